// Stand-in for Google Mobile Ads (an ad service is not rebuilt here): initializing is only logged.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context) {
        Log.d("Ads", "initialize");
    }
}
