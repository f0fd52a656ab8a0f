// Stand-in for Google Mobile Ads: what its rewarded, interstitial and app-open ads share here. A load
// completes on the main looper; a show runs the ad's callbacks at once: shown, the reward earned if the
// ad has one, dismissed.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class FullScreenAd {
    private final String adUnitId;
    private FullScreenContentCallback callback = new FullScreenContentCallback() { };

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    protected static <AdT extends FullScreenAd> void deliver(AdT ad, AdLoadCallback<AdT> loadCallback) {
        Log.d("Ads", "load " + ((FullScreenAd) ad).adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(ad));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void present(Runnable reward) {
        Log.d("Ads", "show " + adUnitId);
        callback.onAdShowedFullScreenContent();
        reward.run();
        callback.onAdDismissedFullScreenContent();
    }
}
