/*
 * Loads and shows AdMob ads for the game script, always on the activity's UI thread: a rewarded
 * ad, two interstitial units, an app-open ad and two banners anchored at the bottom. Each
 * full-screen ad is kept in a field once it loads and is taken out of that field before it is
 * shown, so a state getter reports ready only until the next show. Rewarded ads load again only
 * when the script asks. Interstitials and the app-open ad reload themselves when dismissed or when
 * they fail to show, so the script loads each of them just once. init must run first, because
 * every method goes through mActivity.
 */
package org.cocos2dx.javascript;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cocos.game.AppActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.function.Consumer;

public class AdManage {

    /**
     * Made on the first getInstance call and kept from then on.
     */
    private static AdManage mInstance = null;
    private static final String TAG = "---AD---";
    //Google公开的示例广告单元ID
    private static final String REWARD_ID = "ca-app-pub-3940256099942544/5224354917";
    private static final String INTERSTITIAL_ID = "ca-app-pub-3940256099942544/8691691433";
    private static final String INTERSTITIAL_IMAGE_ID = "ca-app-pub-3940256099942544/1033173712";
    private static final String BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    private static final String BIG_BANNER_ID = "ca-app-pub-3940256099942544/9214589741";
    private static final String OPEN_ID = "ca-app-pub-3940256099942544/9257395921";

    public static AdManage getInstance(){
        if(mInstance==null){
            mInstance = new AdManage();
        }
        return mInstance;
    }

    /**
     * Set by init and null until then, so any load or show before init throws
     * NullPointerException.
     */
    private AppActivity mActivity;
    //已加载、等待展示的广告，展示后置空
    private RewardedAd rewardedAd;
    private InterstitialAd interstitialAd;
    private InterstitialAd interstitialAdImage;
    private AppOpenAd appOpenAd;
    private AdView bannerView;
    private AdView bigBannerView;

    public void init(AppActivity activity){
        mActivity = activity;
    }

    //激励视频：每次需要时由脚本请求加载
    public void loadRewardedVideoAd(){
        // Only a successful load is handled. A failed load leaves rewardedAd as it was, so
        // getRewardState stays false until the script asks for another load.
        mActivity.runOnUiThread(() -> RewardedAd.load(mActivity, REWARD_ID, new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        Log.d(TAG, "Reward加载完成");
                        rewardedAd = ad;
                    }
                }));
    }

    /**
     * True from a successful load until the next showReward, whether or not that show works.
     */
    public boolean getRewardState(){
        return rewardedAd != null;
    }

    public void showReward(){
        mActivity.runOnUiThread(() -> {
            // The ad is taken out of the field before it is shown, so a second showReward while it
            // is on screen reports REWARD_FAIL instead of showing the same ad twice.
            RewardedAd ad = rewardedAd;
            rewardedAd = null;
            if (ad == null) {
                mActivity.setEventToCocos("SHOW_REWARD", "REWARD_FAIL");
                return;
            }
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    mActivity.setEventToCocos("SHOW_REWARD", "REWARD_FAIL");
                }
            });
            // Success is sent from the earned-reward callback, not on dismissal. A user who closes
            // the ad early gets neither REWARD_SUCCESS nor any other event.
            ad.show(mActivity, rewardItem -> mActivity.setEventToCocos("SHOW_REWARD", "REWARD_SUCCESS"));
        });
    }

    //插屏、图片插屏、开屏只由脚本加载一次，关闭后自动加载下一个
    public void loadInterstitialAd(){
        // This method passes itself as the reload step, so every dismissed or failed-to-show ad
        // starts a fresh load of the same unit.
        loadInterstitial(INTERSTITIAL_ID, ad -> interstitialAd = ad, this::loadInterstitialAd);
    }

    public boolean getInterstitialState(){
        return interstitialAd != null;
    }

    public void showInterstitialAd(){
        // showInterstitial returns null, and the field takes that value even when no ad was
        // loaded, so getInterstitialState is false right after any show.
        mActivity.runOnUiThread(() -> interstitialAd = showInterstitial(interstitialAd));
    }

    public void loadInterstitialAdImage(){
        loadInterstitial(INTERSTITIAL_IMAGE_ID, ad -> interstitialAdImage = ad, this::loadInterstitialAdImage);
    }

    public boolean getInterstitialImageState(){
        return interstitialAdImage != null;
    }

    public void showInterstitialAdImage(){
        mActivity.runOnUiThread(() -> interstitialAdImage = showInterstitial(interstitialAdImage));
    }

    //展示后用掉：返回null
    private InterstitialAd showInterstitial(InterstitialAd ad){
        if (ad != null) {
            ad.show(mActivity);
        }
        return null;
    }

    /**
     * keep stores the loaded ad in the caller's field. The close callback is attached before the
     * ad is stored, so by the time a state check can see the ad it is already set to reload
     * itself. A failed load has no handler, which ends the reload chain until the script loads
     * again.
     */
    private void loadInterstitial(String adUnitId, Consumer<InterstitialAd> keep, Runnable loadNext){
        mActivity.runOnUiThread(() -> InterstitialAd.load(mActivity, adUnitId, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        Log.d(TAG, "Inter加载完成 " + adUnitId);
                        ad.setFullScreenContentCallback(loadNextOnClose(loadNext));
                        keep.accept(ad);
                    }
                }));
    }

    public void loadOpenAd(){
        mActivity.runOnUiThread(() -> AppOpenAd.load(mActivity, OPEN_ID, new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        Log.d(TAG, "OpenAd加载完成");
                        // Same pattern as loadInterstitial: the dismissal callback reloads the
                        // app-open unit, so the script only needs to load it once.
                        ad.setFullScreenContentCallback(loadNextOnClose(AdManage.this::loadOpenAd));
                        appOpenAd = ad;
                    }
                }));
    }

    /**
     * Shows an ad only if one is already loaded. The field is cleared first, so the next ad
     * arrives only through the reload in the dismissal callback.
     */
    public void showAdIfAvailable(){
        mActivity.runOnUiThread(() -> {
            if (appOpenAd != null) {
                AppOpenAd ad = appOpenAd;
                appOpenAd = null;
                ad.show(mActivity);
            }
        });
    }

    /**
     * Both dismissal and failure to show reload, so the chain continues either way. A failure to
     * load never reaches this callback.
     */
    private FullScreenContentCallback loadNextOnClose(Runnable loadNext){
        return new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                loadNext.run();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                loadNext.run();
            }
        };
    }

    //横幅：加在页面底部，加载后隐藏，由脚本显示或隐藏
    public void loadBannerAd(){
        // Assigning the new view to the field drops the old one. A repeated load replaces the
        // banner instead of adding a second one.
        mActivity.runOnUiThread(() -> bannerView = loadAdView(bannerView, AdSize.BANNER, BANNER_ID));
    }

    public void showBannerAd(){
        mActivity.runOnUiThread(() -> setVisibility(bannerView, View.VISIBLE));
    }

    public void hideBannerAd(){
        mActivity.runOnUiThread(() -> setVisibility(bannerView, View.GONE));
    }

    public void loadBigBannerAd(){
        mActivity.runOnUiThread(() -> bigBannerView = loadAdView(bigBannerView, AdSize.MEDIUM_RECTANGLE, BIG_BANNER_ID));
    }

    public void showBigBannerAd(){
        mActivity.runOnUiThread(() -> setVisibility(bigBannerView, View.VISIBLE));
    }

    public void hideBigBannerAd(){
        mActivity.runOnUiThread(() -> setVisibility(bigBannerView, View.GONE));
    }

    /**
     * Removes the previous view from its parent first, so repeated loads keep one view per slot,
     * centred at the bottom. The new view starts GONE and stays hidden until a show call, even
     * after its ad arrives.
     */
    private AdView loadAdView(AdView old, AdSize adSize, String adUnitId){
        if (old != null) {
            ((ViewGroup) old.getParent()).removeView(old);
        }
        AdView adView = new AdView(mActivity);
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);
        adView.setVisibility(View.GONE);
        mActivity.addContentView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /**
     * A show or hide that comes before the matching load is ignored.
     */
    private static void setVisibility(AdView adView, int visibility){
        if (adView != null) {
            adView.setVisibility(visibility);
        }
    }
}
