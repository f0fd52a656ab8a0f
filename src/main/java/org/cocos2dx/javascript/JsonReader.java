/*
 * Reads a text asset into one string and walks the "arrayKey" array of a JSON object, reading each
 * element's "key" string; the string from loadJSONFromAsset can be passed to parseJSON.
 */
package org.cocos2dx.javascript;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonReader {
   //从Asset资产目录读取文件
    public static String loadJSONFromAsset(Context context,String fileName) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder stringBuilder = new StringBuilder();
            String line;

            // readLine drops line terminators and lines are appended as they are, so an asset with
            // lines "a" and "b" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }

            reader.close();
            json = stringBuilder.toString();

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null when the asset can't be opened or read, because json is assigned only after the
        // whole loop finishes.
        return json;
    }
    //解析获取的字符串内容
    public static void parseJSON(String json) {
        try {
            // A non-object string, a missing "arrayKey" or an element without "key" throws
            // JSONException, which is caught below.
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("arrayKey");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonArrayObject = jsonArray.getJSONObject(i);
                jsonArrayObject.getString("key");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
