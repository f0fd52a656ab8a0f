// Stand-in for SafeDK's brand-safety tracker (an ad-safety SDK that is not rebuilt here): each
// intent that it is shown is logged instead of being reported.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;
import android.util.Log;

public class BrandSafetyUtils {
    public static void detectAdClick(Intent intent, String sdkPackage) {
        Log.d("SafeDK", "detectAdClick " + sdkPackage + " " + intent.getData());
    }
}
