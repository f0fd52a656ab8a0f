// Stand-in for Firebase Analytics (its servers can't be had here): logEvent records the event with
// its parameters over the default parameters in the Android log, where the upload would start.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseAnalytics {
    public static class Param {
        public static final String ITEM_NAME = "item_name";
        public static final String VALUE = "value";
    }

    private static FirebaseAnalytics instance;
    private final Bundle defaultParameters = new Bundle();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setDefaultEventParameters(Bundle parameters) {
        if (parameters == null) {
            defaultParameters.clear();
        } else {
            // A key mapped to null is stored here; the library clears that default instead.
            defaultParameters.putAll(parameters);
        }
    }

    /**
     * No name check here; the library drops events with invalid names.
     */
    public void logEvent(String name, Bundle params) {
        Bundle event = new Bundle(defaultParameters);
        if (params != null) {
            event.putAll(params);
        }
        Map<String, Object> recorded = new TreeMap<>();
        for (String key : event.keySet()) {
            recorded.put(key, event.get(key));
        }
        Log.i("FirebaseAnalytics", "logEvent " + name + " " + recorded);
    }
}
