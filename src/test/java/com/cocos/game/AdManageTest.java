/*
 * Tests the ad commands end to end, the way the script sends them. Each test starts AppActivity,
 * announces COCOS_IS_READY, sends events, and then compares the replies to the script and the
 * lines logged under the Ads tag. The rewarded test follows one ad from unready through a failed
 * show, a load and a paid show. Shared helpers run the interstitial and banner tests once per
 * unit. The consent tests check that mobile ads start only once and that changing consent
 * initializes nothing.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.cocos.lib.JsbBridgeWrapper;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation.PrivacyOptionsRequirementStatus;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AdManageTest extends ScriptSide {

    @Test
    public void rewardIsEarnedOnlyFromALoadedAd() {
        start();
        send("COCOS_IS_READY");
        // Drops the replies to COCOS_IS_READY so that only the ad answers are compared.
        toScript.clear();
        send("CHECK_REWARD_READY");
        send("SHOW_REWARD");
        send("LOAD_REWARD");
        send("CHECK_REWARD_READY");
        send("SHOW_REWARD");
        send("CHECK_REWARD_READY");
        // The first SHOW_REWARD fails because nothing is loaded. The second succeeds and uses the
        // ad up, so the last check is unready again.
        assertEquals(List.of("CHECK_REWARD_READY REWARD_UN_READY", "SHOW_REWARD REWARD_FAIL",
                "CHECK_REWARD_READY REWARD_READY", "SHOW_REWARD REWARD_SUCCESS",
                "CHECK_REWARD_READY REWARD_UN_READY"), toScript);
    }

    @Test
    public void interstitialShowsAndTheNextLoadsWhenItIsDismissed() {
        assertInterstitialShowsAndReloads("", "ca-app-pub-3940256099942544/8691691433");
    }

    @Test
    public void imageInterstitialShowsAndTheNextLoadsWhenItIsDismissed() {
        assertInterstitialShowsAndReloads("_IMAGE", "ca-app-pub-3940256099942544/1033173712");
    }

    /**
     * kind is appended to every event name: empty for the plain interstitial, _IMAGE for the image
     * one. adUnitId must match the unit loaded for that kind, because it is compared with the Ads
     * log.
     */
    private void assertInterstitialShowsAndReloads(String kind, String adUnitId) {
        start();
        send("COCOS_IS_READY");
        toScript.clear();
        send("CHECK_INTERSTITIAL_READY" + kind);
        send("LOAD_INTERSTITIAL" + kind);
        send("CHECK_INTERSTITIAL_READY" + kind);
        // Shown and used up at once; the next ad is loaded when the looper runs.
        JsbBridgeWrapper.getInstance().sendFromScript("SHOW_INTERSTITIAL" + kind, "");
        // send replies before it idles the looper, so this check still sees the used-up field and
        // answers UN_READY. The next check sees the reloaded ad.
        send("CHECK_INTERSTITIAL_READY" + kind);
        send("CHECK_INTERSTITIAL_READY" + kind);
        String check = "CHECK_INTERSTITIAL_READY" + kind;
        assertEquals(List.of(check + " INTERSTITIAL_UN_READY", check + " INTERSTITIAL_READY",
                check + " INTERSTITIAL_UN_READY", check + " INTERSTITIAL_READY"), toScript);
        // Exactly one reload follows the show, and it is logged after the show.
        assertEquals(List.of("load " + adUnitId, "show " + adUnitId, "load " + adUnitId), logged("Ads"));
    }

    @Test
    public void bannerShowsAndHidesAtTheBottom() {
        assertBannerShowsAndHides("BANNER", AdSize.BANNER);
    }

    @Test
    public void bigBannerShowsAndHidesAsAMediumRectangle() {
        assertBannerShowsAndHides("BIG_BANNER", AdSize.MEDIUM_RECTANGLE);
    }

    private void assertBannerShowsAndHides(String kind, AdSize size) {
        start();
        send("COCOS_IS_READY");
        send("LOAD_" + kind);
        // After the load, exactly one AdView must sit in the content view.
        List<AdView> adViews = adViews();
        assertEquals(1, adViews.size());
        AdView adView = adViews.get(0);
        assertEquals(size, adView.getAdSize());
        assertEquals(View.GONE, adView.getVisibility());
        send("SHOW_" + kind);
        assertEquals(View.VISIBLE, adView.getVisibility());
        send("HIDE_" + kind);
        assertEquals(View.GONE, adView.getVisibility());
    }

    /**
     * Collects the AdViews directly under android.R.id.content, which is where addContentView puts
     * them.
     */
    private List<AdView> adViews() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<AdView> adViews = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof AdView) {
                adViews.add((AdView) content.getChildAt(i));
            }
        }
        return adViews;
    }

    @Test
    public void openAdLoadsOnceShowsAndLoadsTheNext() {
        start();
        send("COCOS_IS_READY");
        // The show before any load does nothing. The second LOAD_OPEN_AD must add no second load
        // to the log. The last load in the expected list is the reload after the show.
        send("SHOW_OPEN_AD");
        send("LOAD_OPEN_AD");
        send("LOAD_OPEN_AD");
        send("SHOW_OPEN_AD");
        String open = "ca-app-pub-3940256099942544/9257395921";
        assertEquals(List.of("load " + open, "show " + open, "load " + open), logged("Ads"));
    }

    @Test
    public void consentStartsMobileAdsOnce() {
        start();
        send("COCOS_IS_READY");
        // Two SHOW_GDPR events must still give a single initialize line.
        send("SHOW_GDPR");
        send("SHOW_GDPR");
        assertEquals(List.of("initialize"), logged("Ads"));
    }

    @Test
    public void changeConsentUpdatesTheConsentInfo() {
        start();
        send("COCOS_IS_READY");
        assertEquals(PrivacyOptionsRequirementStatus.UNKNOWN,
                UserMessagingPlatform.getConsentInformation(activity).getPrivacyOptionsRequirementStatus());
        send("CHANGE_GDPR");
        assertEquals(PrivacyOptionsRequirementStatus.NOT_REQUIRED,
                UserMessagingPlatform.getConsentInformation(activity).getPrivacyOptionsRequirementStatus());
        // Changing consent must not initialize or load any ads.
        assertTrue(logged("Ads").isEmpty());
    }
}
