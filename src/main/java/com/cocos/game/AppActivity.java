/*
 * Hosts the Cocos game on Android and connects its script side to ads, billing, analytics, remote
 * config, consent and vibration. onCreate measures device memory and picks an ad network for each
 * ad type from the equipClass tier. It then starts Firebase Analytics, defers billing and vibrator
 * setup to a background thread, and registers script listeners through JsbBridgeWrapper. Every
 * listener except SHAKE, COCOS_IS_READY and GET_MEMORY ignores calls until the script sends
 * COCOS_IS_READY, which sets the shared bCocosReady flag. setEventToCocos also drops replies until
 * then, and otherwise posts them to the game thread. Ad calls go to AdManage and purchases to
 * PayManage, and the static target fields record which network serves the next ad.
 */
package com.cocos.game;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.javascript.AdManage;
import org.cocos2dx.javascript.JsonReader;
import org.cocos2dx.javascript.PayManage;

/**
 * The static field app exposes the running instance, so static helpers such as isNetworkConnected
 * and GoogleAppStoreOpen can reach the activity.
 */
public class AppActivity extends CocosActivity {
    /**
     * Assigned in onCreate after the ad branch and after the worker thread starts; it is null
     * before that, which isNetworkConnected checks for.
     */
    public static AppActivity app;
    /**
     * Device tier, starting at EQUIP_LOW. onCreate reads it to choose ad networks, and the next*Ad
     * methods and the LOAD handlers read it again.
     */
    public static int equipClass = AppActivity.EQUIP_LOW;
    public static final int EQUIP_HIGH = 1;
    public static final int EQUIP_MED = 2;
    public static final int EQUIP_LOW = 3;

    /**
     * Each target holds one of the network codes below, 1 for AdMob and 2 for MAX. Handlers read a
     * target to decide whether to query AdManage, and the next*Ad methods flip it.
     */
    public static int openAd_target;
    public static int banner_target;
    public static int rewardAd_target;
    public static int interAd_target;
    public static int interAdImage_target;

    /**
     * All ad types share the same codes, so 1 means AdMob and 2 means MAX whichever target field
     * holds the value.
     */
    public static final int BANNER_AD_ADMOB = 1;
    public static final int BANNER_AD_MAX = 2;
    public static final int OPEN_AD_ADMOB = 1;
    public static final int OPEN_AD_MAX = 2;
    public static final int REWARD_AD_ADMOB = 1;
    public static final int REWARD_AD_MAX = 2;
    public static final int INTER_AD_ADMOB = 1;
    public static final int INTER_AD_MAX = 2;

    /**
     * Gate for nearly every script listener and for setEventToCocos; only the COCOS_IS_READY
     * listener sets it to true.
     */
    public static boolean bCocosReady = false;
    /**
     * Set by getTotalMem: bIsMax when total memory is at least 3 GB, bPool when it is below. Both
     * stay false if the reflective read fails, which makes COCOS_IS_READY report IS_MAX as NO.
     */
    public static boolean bIsMax = false;
    public static boolean bPool = false;

    /**
     * Logs a custom analytics event with a numeric value plus label and category strings. It
     * relies on mFirebaseAnalytics, which is assigned in onCreate, so calling it earlier throws a
     * NullPointerException.
     */
    public void setDefaultEvent(String eventName, double value, String label, String category) {
        Bundle bundle = new Bundle();
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, value);
        bundle.putString("label", label);
        bundle.putString("category", category);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }
    private ConsentInformation consentInformation;
    public static Vibrator myVibrator;
    /**
     * Declared volatile, so the write in onCreate is visible to callbacks that run on other
     * threads.
     */
    private volatile FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Free memory in whole MB, measured once in onCreate; GET_MEMORY reports this value unchanged.
     */
    private long availableMemoryMB;
    private int nShowInterAd = 0;
    private int nShowRewardAd = 0;

    @Override
    public void finishAffinity() {
        super.finishAffinity();
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets bIsMax or bPool synchronously, before any listener exists, so the IS_MAX reply sent
        // by COCOS_IS_READY always reflects this check.
        getTotalMem();


        // Stores free RAM in availableMemoryMB for later GET_MEMORY replies.
        getAvailableMemory();
        AdManage.getInstance().init(this);
        // In EQUIP_HIGH, rewarded, interstitial and open ads start on MAX while banners use AdMob,
        // and the next*Ad methods alternate reward and interstitial targets after each show.
        // EQUIP_MED keeps MAX for every type including banners, and any other tier uses AdMob for
        // all.
        if(equipClass == EQUIP_HIGH){
            AdManage.getInstance().init(this);

            rewardAd_target = REWARD_AD_MAX;
            interAd_target = INTER_AD_MAX;
            interAdImage_target  = INTER_AD_MAX;
            banner_target = BANNER_AD_ADMOB;
            openAd_target = OPEN_AD_MAX;
            Log.d("---AD---","EQUIP_HIGH");
        }else if(equipClass == EQUIP_MED){
//                所有BANNRE是MAX
            rewardAd_target = REWARD_AD_MAX;
            interAd_target = INTER_AD_MAX;
            interAdImage_target  = INTER_AD_MAX;
            banner_target = BANNER_AD_MAX;
            openAd_target = OPEN_AD_MAX;
            Log.d("---AD---","EQUIP_MED");
        }else{
//                所有BANNRE是ADMOB
            AdManage.getInstance().init(this);

            rewardAd_target = REWARD_AD_ADMOB;
            interAd_target = INTER_AD_ADMOB;
            interAdImage_target  = INTER_AD_ADMOB;
            banner_target = BANNER_AD_ADMOB;
            openAd_target = OPEN_AD_ADMOB;
            Log.d("---AD---","EQUIP_LOW");
        }

        // Analytics is ready at once, as the script may send EVENT_FIREBASE right away.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Pay, vibrator and the language report are deferred by about 2 s off the UI
        // thread. Until then myVibrator is still null.
        new Thread(() -> {
            try {
                // Blocks only this worker thread. If the thread is interrupted, the rest of the
                // setup is skipped, including the vibrator, and doShake stays a no-op.
                Thread.sleep(2000);
                PayManage.getInstance().initPay(this);
                createShake();
                Log.d("JSB","子线程加载完成");
                // setEventToCocos drops this if the script has not yet sent COCOS_IS_READY. That
                // handler sends LANGUAGE again, so the script still receives it.
                getLanguage();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.d("JSB","子线程加载出错");
            }
        }).start();

        // Static helpers see null for app until this line runs.
        app = this;

        // DO OTHER INITIALIZATION BELOW
        SDKWrapper.shared().init(this);

        // Registers every script listener; any replies they send are discarded until
        // COCOS_IS_READY arrives.
        eventFromCocos();
    }

    /**
     * Alternates the interstitial target between AdMob and MAX after each show, but only in
     * EQUIP_HIGH; other tiers keep the network chosen in onCreate. Example: a MAX target becomes
     * ADMOB after one SHOW_INTERSTITIAL and flips back after the next.
     */
    private void nextInterAd(){
        if(equipClass == EQUIP_HIGH) {
            if (interAd_target == INTER_AD_ADMOB) {
                interAd_target = INTER_AD_MAX;
            } else {
                interAd_target = INTER_AD_ADMOB;
            }
        }
    }
    /**
     * Same alternation for image interstitials, kept in a separate field so the two interstitial
     * kinds rotate independently.
     */
    private void nextImageInterAd(){
        if(equipClass == EQUIP_HIGH) {
            if (interAdImage_target == INTER_AD_ADMOB) {
                interAdImage_target = INTER_AD_MAX;
            } else {
                interAdImage_target = INTER_AD_ADMOB;
            }
        }
    }
    /**
     * Same rotation for rewarded ads. In EQUIP_HIGH, a reward target starting on MAX moves to
     * AdMob after one SHOW_REWARD and returns to MAX after the next.
     */
    private void nextRewardAd(){
        if(equipClass == EQUIP_HIGH) {
            if (rewardAd_target == REWARD_AD_ADMOB) {
                rewardAd_target = REWARD_AD_MAX;
                Log.d("---AD---","Reward下一次是MAX");
            } else {
                rewardAd_target = REWARD_AD_ADMOB;
                Log.d("---AD---","Reward下一次是ADMOB");
            }
        }
    }

    private void loadJsonData() {
        JsonReader.loadJSONFromAsset(this, "data.json");
    }


    /**
     * Makes MobileAds.initialize run at most once per activity instance, even though showGDPR can
     * reach initializeMobileAdsSdk twice: once right away and once from the consent-form callback.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    private void initializeMobileAdsSdk() {
        // getAndSet flips the flag and returns the old value atomically, so only the first caller
        // sees false and goes on to initialize.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        MobileAds.initialize(this);
    }

    private void allAboutAd() {
    }

    /**
     * Returns true whenever the system reports any active network, and false when no activity has
     * been created yet.
     */
    public static boolean isNetworkConnected() {
        if (AppActivity.app == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager)
                AppActivity.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null;
    }

    /**
     * Opens this app's store listing, pinning the intent to the store package com.android.vending
     * when a matching activity is found.
     */
    public static void GoogleAppStoreOpen() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=piano.music.fantasy.tiles"));
            PackageManager packageManager = app.getPackageManager();
            // Lists every activity that can handle the market URI, so the loop can pick out the
            // store's own component.
            List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
            boolean isStartGPDSuc = false;
            for (ResolveInfo info : infos) {
                if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                    ActivityInfo activityInfo = info.activityInfo;
                    ComponentName comp = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                    // NEW_TASK launches the store in its own task, and RESET_TASK_IF_NEEDED brings
                    // an existing store task to its front activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.setComponent(comp);
                    safedkStartActivity(app, intent);
                    isStartGPDSuc = true;
                    break;
                }
            }
            // When no component from the store package matched, a plain intent lets the system
            // choose any handler for the market URI.
            if (!isStartGPDSuc) {
                Intent fallbackIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=piano.music.fantasy.tiles"));
                safedkStartActivity(app, fallbackIntent);
            }
        } catch (Exception e) {
            // Any exception during the lookup also falls back to the plain intent.
            Intent fallbackIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=piano.music.fantasy.tiles"));
            safedkStartActivity(app, fallbackIntent);
        }
    }


    /**
     * Caches the system vibrator. It runs on the deferred worker thread, so doShake does nothing
     * for roughly the first two seconds.
     */
    public void createShake() {
        myVibrator = ((Vibrator) getSystemService(VIBRATOR_SERVICE));
    }

    /**
     * time is a duration in milliseconds; the null check covers the period before createShake has
     * run.
     */
    public void doShake(int time) {
        if (myVibrator != null) {
            myVibrator.vibrate(time);
        }
    }

    /**
     * Reads consentInformation, which only showGDPR or changeGDPR assign, so it must run after one
     * of them; before that the field is null.
     */
    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;

    }

    /**
     * Refreshes consent status on the UI thread and shows the form if UMP requires one. Unlike
     * showGDPR, it never starts the ads SDK; instead it refreshes the options menu when privacy
     * options are required.
     */
    public void changeGDPR() {
        AppActivity mActivity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConsentRequestParameters params = new ConsentRequestParameters
                        .Builder()
                        .build();
                // Replaces the shared consentInformation that isPrivacyOptionsRequired and
                // showGDPR also read.
                consentInformation = UserMessagingPlatform.getConsentInformation(mActivity);
                consentInformation.requestConsentInfoUpdate(mActivity,
                        params,
                        () -> {
                            UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                    mActivity,
                                    loadAndShowError -> {

                                        // A form error is only logged; the privacy-options check
                                        // below still runs.
                                        if (loadAndShowError != null) {
                                            Log.w("GDPR", String.format("loadAndShowError：%s: %s",
                                                    loadAndShowError.getErrorCode(),
                                                    loadAndShowError.getMessage()));
                                        }
                                        // invalidateOptionsMenu asks the system to rebuild the
                                        // options menu from the new consent status.
                                        if (isPrivacyOptionsRequired()) {
                                            invalidateOptionsMenu();
                                        }

                                    });
                        },
                        requestConsentError -> {
                            // A failed consent update is only logged; no form is shown and nothing
                            // is sent to the script.
                            Log.w("GDPR", String.format("requestConsentError:%s: %s",
                                    requestConsentError.getErrorCode(),
                                    requestConsentError.getMessage()));
                        });
            }
        });
    }

    /**
     * The event name also becomes the ITEM_NAME parameter.
     */
    public void setFireBaseEvent(String eventName) {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, eventName);
        mFirebaseAnalytics.logEvent(eventName, bundle);
        // Also sets this bundle as the default parameters, so every later event logged through
        // mFirebaseAnalytics carries the most recent ITEM_NAME until another call replaces it.
        // This includes events from setDefaultEvent. Example: after setFireBaseEvent("win"), a
        // following setDefaultEvent call also sends ITEM_NAME "win".
        mFirebaseAnalytics.setDefaultEventParameters(bundle);
    }

    /**
     * Fetches remote config with a one-hour minimum interval, so repeated fetches within 3600 s
     * use cached values.
     */
    public void getFirebaseConfig() {
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            String SHOW_VT_SHOP_STATE = mFirebaseRemoteConfig.getString("SHOW_VT_SHOP");
                            Log.d("JSB", "SHOW_VT_SHOP_STATE=" + SHOW_VT_SHOP_STATE);
                            // Only the exact value OPEN triggers GET_SHOPLAYER_STATE. Any other
                            // value, or a failed fetch, is only logged, and the script hears
                            // nothing.
                            if (SHOW_VT_SHOP_STATE.equals("OPEN")) {
                                Log.d("JSB", "SHOW_VT_SHOP_OPEN");
                                setEventToCocos("GET_SHOPLAYER_STATE", "OPEN");
                            } else {
                                Log.d("JSB", "SHOW_VT_SHOP_UN_OPEN");
                            }
                        } else {
                            Log.d("JSB", "SHOW_VT_SHOP_UN_SUCCESSFUL");
                        }
                    }
                });
    }





    /**
     * Reads total RAM from /proc/meminfo through android.os.Process.readProcLines, reached by
     * reflection. Below 3 GB it sets bPool, otherwise bIsMax. Every reflection failure is caught
     * and printed, leaving both flags false.
     */
    public void getTotalMem() {
        try {
            Class<?> procClz = Class.forName("android.os.Process");
            Method method = procClz.getMethod("readProcLines",
                    String.class, String[].class, long[].class);
            if (method != null) {
                final String memInfoPath = "/proc/meminfo";
                final int PROCESS_NUM = 4;
                // readProcLines writes each listed field's value, in kilobytes, into memStats at
                // the same index.
                final String[] PROCESS_FIELDS = new String[]{"MemTotal:", "MemFree:", "Buffers:", "Cached:"};
                //创建数组,数组长度为4
                long[] memStats = new long[]{30, -30, 0, 0};
                //input: 内存配置路径,等待解析的变量名,数组
                method.invoke(null, memInfoPath, PROCESS_FIELDS, memStats);
                // Only index 0, MemTotal, is used. Example: 3,900,000 KB gives 3808 MB, which is
                // at least 3072, so bIsMax is set; 2,800,000 KB gives 2734 MB and sets bPool.
                for (int i = 0; i < PROCESS_NUM; i++) {
                    if (i == 0) {    // MemTotal:  总内存大小
                        int totalmem = (int) (memStats[i] / 1024);  //原值是以KB为单位
                        Log.d("总内存", "总内存=" + totalmem);
                        //当总内存小于3G的时候,初始化低端机模式
                        if (totalmem < 3 * 1024) {
                            bPool = true;
                        } else {
                            bIsMax = true;
                        }
                    }
                }
            } else {
                Log.d("GetFreeMem", "_readProclines=null");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

    /**
     * availMem is in bytes, and integer division by 1048576 truncates to whole MB; for example,
     * 1,610,612,736 bytes gives 1536.
     */
    private void getAvailableMemory() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo myMemoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(myMemoryInfo);
        availableMemoryMB = myMemoryInfo.availMem / (1024 * 1024);
        Log.d("剩余内存", "剩余内存=" + availableMemoryMB);
    }

    /**
     * Sends the default locale's lowercase language code, such as en. It is called from the worker
     * thread and again from COCOS_IS_READY.
     */
    private void getLanguage() {

        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        Log.d("language", language);
        setEventToCocos("LANGUAGE", language);
    }

    /**
     * Once a flag is set, the matching LOAD request returns early, so only the first request after
     * COCOS_IS_READY can reach AdManage.
     */
    boolean bLoadInterAd = false;
    boolean bLoadInterImageAd = false;
    boolean bLoadOpenAd = false;

    private void eventFromCocos() {
        JsbBridgeWrapper jsbBridge = JsbBridgeWrapper.getInstance();
        // Not gated by bCocosReady, so the script can trigger a 25 ms vibration as soon as the
        // worker thread has created the vibrator.
        jsbBridge.addScriptEventListener("SHAKE", arg -> {
            Log.d("JSB", "SHAKE");
            doShake(25);
        });
        // The handshake: unlocks all gated listeners and outgoing events, resends the language,
        // starts the remote-config fetch and reports IS_MAX from the memory check.
        jsbBridge.addScriptEventListener("COCOS_IS_READY", arg -> {
            Log.d("JSB", "COCOS_IS_READY");
            bCocosReady = true;
            getLanguage();
            getFirebaseConfig();
            if(bIsMax == false){
                setEventToCocos("IS_MAX", "NO");
            }else{
                setEventToCocos("IS_MAX", "YES");
            }

        });

        jsbBridge.addScriptEventListener("GET_MEMORY", arg -> {
            // Not gated either, but setEventToCocos drops the reply until ready. The value is the
            // MB figure from onCreate, sent as a decimal string.
            setEventToCocos("GET_MEMORY", "" + availableMemoryMB);
        });

        //广告
        jsbBridge.addScriptEventListener("CHECK_REWARD_READY", arg -> {
            if(bCocosReady == true) {
                Log.d("JSB", "CHECK_REWARD_READY");

                // Only the AdMob path is queried. AdManage's reward state decides between
                // REWARD_READY and REWARD_UN_READY, and a MAX target sends no reply.
                if(rewardAd_target != REWARD_AD_MAX){
                    boolean adState = AdManage.getInstance().getRewardState();
                    if (!adState) {
                        Log.d("---AD---","Admob-Reward没准备好");
                        if (!adState) {
                            setEventToCocos("CHECK_REWARD_READY", "REWARD_UN_READY");
                            Log.d("---AD---","所有Reward都没准备好");
                        } else {
                            setEventToCocos("CHECK_REWARD_READY", "REWARD_READY");
                            Log.d("---AD---","MAX-Reward准备好了");
                            rewardAd_target = REWARD_AD_MAX;
                        }
                    } else {
                        setEventToCocos("CHECK_REWARD_READY", "REWARD_READY");
                        Log.d("---AD---","Admob-Reward准备好了");
                    }
                }
            }
        });

        jsbBridge.addScriptEventListener("SHOW_REWARD", arg -> {
            if(bCocosReady == true) {
                Log.d("JSB", "SHOW_REWARD");
                // With a MAX target nothing is shown, but the target is still rotated below.
                if(rewardAd_target != REWARD_AD_MAX) {
                    AdManage.getInstance().showReward();
                }
                nextRewardAd();

            }
        });

        jsbBridge.addScriptEventListener("LOAD_REWARD", arg -> {
            if(bCocosReady == true) {
                Log.d("JSB", "LOAD_REWARD");
                // Rewarded loads are forwarded only in EQUIP_LOW. There is no once-only flag here,
                // so every request triggers another load.
                if (equipClass == EQUIP_LOW) {
                    AdManage.getInstance().loadRewardedVideoAd();
                }
            }
        });


        jsbBridge.addScriptEventListener("LOAD_OPEN_AD", arg -> {
            if(bCocosReady == true) {
                // Later requests are ignored once a load has been issued.
                if (bLoadOpenAd) {
                    return;
                }
                bLoadOpenAd = true;
                Log.d("JSB", "LOAD_OPEN_AD");
                AdManage.getInstance().loadOpenAd();
            }
        });

        jsbBridge.addScriptEventListener("CHECK_INTERSTITIAL_READY", arg -> {
            if(bCocosReady == true) {
                Log.d("JSB", "CHECK_INTERSTITIAL_READY");
                // Same shape as the reward check: AdMob state decides between INTERSTITIAL_READY
                // and INTERSTITIAL_UN_READY, and a MAX target sends nothing.
                if(interAd_target != INTER_AD_MAX) {
                    boolean adState = AdManage.getInstance().getInterstitialState();
                    if (!adState) {
                        Log.d("---AD---","Admob-Inter没准备好");
                        if (!adState) {
                            setEventToCocos("CHECK_INTERSTITIAL_READY", "INTERSTITIAL_UN_READY");
                            Log.d("---AD---","所有Inter都没准备好");
                        } else {
                            setEventToCocos("CHECK_INTERSTITIAL_READY", "INTERSTITIAL_READY");
                            Log.d("---AD---","MAX-Inter准备好了");
                            interAd_target = INTER_AD_MAX;
                        }
                    } else {
                        setEventToCocos("CHECK_INTERSTITIAL_READY", "INTERSTITIAL_READY");
                        Log.d("---AD---","Admob-Inter准备好了");
                    }
                }
            }
        });


        jsbBridge.addScriptEventListener("CHECK_INTERSTITIAL_READY_IMAGE", arg -> {
            if(bCocosReady == true) {
                Log.d("JSB", "CHECK_INTERSTITIAL_READY_IMAGE");
                // Uses the image interstitial's own target and state, replying under its own event
                // name with the same READY values.
                if(interAdImage_target != INTER_AD_MAX) {
                    boolean adState = AdManage.getInstance().getInterstitialImageState();
                    if (!adState) {
                        Log.d("---AD---","Admob-ImageInter没准备好");
                        if (!adState) {
                            setEventToCocos("CHECK_INTERSTITIAL_READY_IMAGE", "INTERSTITIAL_UN_READY");
                            Log.d("---AD---","所有InterImage都没准备好");
                        } else {
                            setEventToCocos("CHECK_INTERSTITIAL_READY_IMAGE", "INTERSTITIAL_READY");
                            Log.d("---AD---","MAX-ImageInter准备好了");
                            interAd_target = INTER_AD_MAX;
                        }
                    } else {
                        setEventToCocos("CHECK_INTERSTITIAL_READY_IMAGE", "INTERSTITIAL_READY");
                        Log.d("---AD---","Admob-ImageInter准备好了");
                    }
                }
            }
        });

        jsbBridge.addScriptEventListener("SHOW_INTERSTITIAL", arg -> {
            if(bCocosReady == true) {
                Log.d("JSB", "SHOW_INTERSTITIAL");
                // The show is forwarded whatever the target; the target only changes afterwards,
                // in EQUIP_HIGH.
                AdManage.getInstance().showInterstitialAd();
                nextInterAd();
            }
        });

        jsbBridge.addScriptEventListener("SHOW_INTERSTITIAL_IMAGE", arg -> {
            if(bCocosReady == true) {
                Log.d("JSB", "SHOW_INTERSTITIAL_IMAGE");
                AdManage.getInstance().showInterstitialAdImage();
                nextImageInterAd();
            }
        });

        jsbBridge.addScriptEventListener("LOAD_INTERSTITIAL", arg -> {
            if(bCocosReady == true) {
                Log.d("JSB", "LOAD_INTERSTITIAL");
                if (bLoadInterAd) {
                    return;
                }
                // The flag is set before the tier check, so outside EQUIP_LOW the first request is
                // used up without issuing a load.
                bLoadInterAd = true;
                if (equipClass == EQUIP_LOW) {
                    AdManage.getInstance().loadInterstitialAd();
                }
            }
        });

        jsbBridge.addScriptEventListener("LOAD_INTERSTITIAL_IMAGE", arg -> {
            if(bCocosReady == true) {
                if (bLoadInterImageAd) {
                    return;
                }
                // Same once-only rule as LOAD_INTERSTITIAL, tracked with its own flag.
                bLoadInterImageAd = true;
                Log.d("JSB", "LOAD_INTERSTITIAL_IMAGE");
                if (equipClass == EQUIP_LOW) {
                    AdManage.getInstance().loadInterstitialAdImage();
                }
            }
        });

        jsbBridge.addScriptEventListener("LOAD_BANNER", arg -> {
            if(bCocosReady == true) {
                Log.d("JSB", "LOAD_BANNER");
                // Banner calls go straight to AdManage without checking the tier or banner_target.
                AdManage.getInstance().loadBannerAd();
            }
        });

        jsbBridge.addScriptEventListener("LOAD_BIG_BANNER", arg -> {
            if(bCocosReady == true) {
                Log.d("JSB", "LOAD_BIG_BANNER");
                AdManage.getInstance().loadBigBannerAd();
            }
        });

        jsbBridge.addScriptEventListener("SHOW_BANNER", arg -> {
            if(bCocosReady == true) {
                Log.d("JSB", "SHOW_BANNER");
                AdManage.getInstance().showBannerAd();
            }
        });

        jsbBridge.addScriptEventListener("HIDE_BANNER", arg -> {
            if(bCocosReady == true) {
                Log.d("JSB", "HIDE_BANNER");
                AdManage.getInstance().hideBannerAd();
            }
        });

        jsbBridge.addScriptEventListener("SHOW_BIG_BANNER", arg -> {
            if(bCocosReady == true) {
                Log.d("JSB", "SHOW_BIG_BANNER");
                AdManage.getInstance().showBigBannerAd();
            }
        });

        jsbBridge.addScriptEventListener("HIDE_BIG_BANNER", arg -> {
            if(bCocosReady == true) {
                Log.d("JSB", "HIDE_BIG_BANNER");
                AdManage.getInstance().hideBigBannerAd();
            }
        });

        jsbBridge.addScriptEventListener("SHOW_OPEN_AD", arg -> {
            if(bCocosReady == true) {
                Log.d("JSB", "SHOW_OPEN_AD");
                AdManage.getInstance().showAdIfAvailable();
            }
        });

        //评价
        jsbBridge.addScriptEventListener("RATE", arg -> {
            if(bCocosReady == true) {
                Log.d("JSB", "RATE");
                GoogleAppStoreOpen();
            }
        });

        jsbBridge.addScriptEventListener("SHOW_GDPR", arg -> {
            if(bCocosReady == true) {
                Log.d("JSB", "SHOW_GDPR");
                // Inside the lambda, this is the activity itself; showGDPR may also start the ads
                // SDK once consent allows ads.
                app.showGDPR(this);
            }
        });

        jsbBridge.addScriptEventListener("CHANGE_GDPR", arg -> {
            if(bCocosReady == true) {
                Log.d("JSB", "CHANGE_GDPR");
                changeGDPR();
            }
        });

        jsbBridge.addScriptEventListener("PAY_DIAMOND", arg -> {
            if(bCocosReady == true) {
                // arg is passed straight through as the purchase identifier.
                Log.d("JSB", "PAY_DIAMOND_" + arg);
                PayManage.getInstance().toGooglePay(arg);
            }
        });
        jsbBridge.addScriptEventListener("PAY_SUBSCRIBE", arg -> {
            if(bCocosReady == true) {
                Log.d("JSB", "PAY_SUBSCRIBE" + arg);
                // arg is passed to paySubs unchanged.
                PayManage.getInstance().paySubs(arg);
            }
        });
        jsbBridge.addScriptEventListener("EVENT_FIREBASE", arg -> {
            if(bCocosReady == true) {
                Log.d("FIREBASE_TAG", "EVENT_FIREBASE+" + arg);
                // Gated like the other listeners, so analytics events the script sends before
                // COCOS_IS_READY are lost.
                setFireBaseEvent(arg);
            }
        });

        // Logs when registration finishes before the handshake has happened.
        if(!bCocosReady){
            Log.d("JSB", "COCOS_NOT_READY");
        }
    }

    /**
     * Posts an event to the script on the game thread. Events sent before COCOS_IS_READY are
     * logged and discarded, not queued.
     */
    public void setEventToCocos(String eventName, String eventMsg) {
        Log.d("JSB", eventName + "+++" + eventMsg);
        if (!bCocosReady) {
            return;
        }
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JsbBridgeWrapper.getInstance().dispatchEventToScript(eventName, eventMsg);
                    Log.d("JSB", eventName + "+++" + eventMsg);
                } catch (Exception error) {
                    // A dispatch failure is logged and swallowed, so it cannot propagate out of
                    // the game-thread task.
                    Log.e("JSB", "BridgeError");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        SDKWrapper.shared().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        SDKWrapper.shared().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // SDKWrapper is torn down only when this activity is the task root; a non-root instance
        // returns right after super.
        if (!isTaskRoot()) {
            return;
        }
        SDKWrapper.shared().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        SDKWrapper.shared().onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        SDKWrapper.shared().onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        SDKWrapper.shared().onStop();
    }

    @Override
    public void onBackPressed() {
        // SDKWrapper is notified of the back press before super, which may finish the activity.
        SDKWrapper.shared().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.shared().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.shared().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // SDKWrapper writes into outState before super saves the activity state.
        SDKWrapper.shared().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        // Unlike onResume and onPause, this forwards to SDKWrapper before the base class runs.
        SDKWrapper.shared().onStart();
        super.onStart();
    }

    @Override
    public void onLowMemory() {
        SDKWrapper.shared().onLowMemory();
        super.onLowMemory();
    }

    /**
     * Like changeGDPR, but works on the given activity and starts the ads SDK once consent allows
     * ad requests.
     */
    public void showGDPR(final AppActivity appActivity) {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConsentRequestParameters params = new ConsentRequestParameters
                        .Builder()
                        .build();
                appActivity.consentInformation = UserMessagingPlatform.getConsentInformation(appActivity);
                appActivity.consentInformation.requestConsentInfoUpdate(appActivity,
                        params,
                        () -> {
                            UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                    appActivity,
                                    loadAndShowError -> {
                                        if (loadAndShowError != null) {
                                            Log.w("GDPR", String.format("loadAndShowError：%s: %s",
                                                    loadAndShowError.getErrorCode(), loadAndShowError.getMessage()));
                                        }
                                        if (appActivity.consentInformation.canRequestAds()) {
                                            appActivity.initializeMobileAdsSdk();
                                        }
                                    });
                        },
                        requestConsentError -> Log.w("GDPR", String.format("requestConsentError:%s: %s",
                                requestConsentError.getErrorCode(), requestConsentError.getMessage())));
                // Checked right after the update is requested, using consent stored from earlier
                // sessions, so a returning user can have ads initialized before the update
                // finishes. The callback above may call it again, and the atomic flag ignores that
                // second call.
                if (appActivity.consentInformation.canRequestAds()) {
                    appActivity.initializeMobileAdsSdk();
                }
            }
        });
    }

    /**
     * Starts outgoing intents: a null intent is ignored, and any other intent is reported to
     * BrandSafetyUtils.detectAdClick before the activity starts.
     */
    public static void safedkStartActivity(AppActivity receiver, Intent intent) {
        //SafeDK Log Metric
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/cocos/game/AppActivity;->startActivity(Landroid/content/Intent;)V");
        if(intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "com.chukong.cocosplay");
        receiver.startActivity(intent);
    }






    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch is reported to DetectTouchUtils first; the return value is still whatever
        // normal dispatch gives.
        DetectTouchUtils.activityOnTouch("com.chukong.cocosplay", event);
        return super.dispatchTouchEvent(event);
    }


}
