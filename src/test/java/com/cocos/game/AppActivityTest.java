/*
 * Tests how AppActivity answers script events and uses the platform under Robolectric. Replies
 * wait for COCOS_IS_READY. The shop state follows a remote config file. Vibration waits for the
 * deferred init thread. RATE opens the store page, preferring the Play Store when one is
 * installed. Other tests cover available memory, connectivity, reading a JSON asset, lifecycle and
 * touch events reaching the logged SDK calls, and Firebase events logged with a default item name.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.cocos2dx.javascript.JsonReader;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppActivityTest extends ScriptSide {
    private static final String STORE_PAGE = "market://details?id=piano.music.fantasy.tiles";

    @Test
    public void startAnswersTheScriptOnlyOnceItIsReady() throws Exception {
        start();
        // Even after the deferred init has run and the looper is idle, nothing reaches the script
        // before it says it is ready.
        awaitDeferredInit();
        idle();
        assertEquals(List.of(), toScript);
        send("COCOS_IS_READY");
        assertEquals(List.of("LANGUAGE en", "IS_MAX NO", "GET_SHOPLAYER_STATE OPEN"), toScript);
    }

    @Test
    public void shopStateIsSentOnlyForAnOpenShop() throws Exception {
        File config = File.createTempFile("remote_config", ".properties");
        try {
            // A config that sets the shop to CLOSE makes the ready reply leave out
            // GET_SHOPLAYER_STATE. The system property points the app at this temporary file.
            Files.writeString(config.toPath(), "SHOW_VT_SHOP=CLOSE\n");
            System.setProperty("remoteconfig.file", config.getPath());
            start();
            send("COCOS_IS_READY");
            // The file is deleted before the second COCOS_IS_READY, yet the shop state is still
            // missing from the reply, so the value read at start is still in use.
            assertTrue(config.delete());
            send("COCOS_IS_READY");
            assertEquals(List.of("LANGUAGE en", "IS_MAX NO", "LANGUAGE en", "IS_MAX NO"), toScript);
        } finally {
            // Cleared so that later tests read their default config.
            System.clearProperty("remoteconfig.file");
            config.delete();
        }
    }

    @Test
    public void shakeVibratesOnceTheDeferredInitRan() throws Exception {
        start();
        send("SHAKE");
        awaitDeferredInit();
        // The first SHAKE came before the deferred init, so even after waiting there has been no
        // vibration.
        assertFalse(shadowOf(AppActivity.myVibrator).isVibrating());
        send("SHAKE");
        // A SHAKE after the init vibrates for 25 ms.
        assertEquals(25, shadowOf(AppActivity.myVibrator).getMilliseconds());
    }

    @Test
    public void memoryAnswersTheAvailableMegabytes() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // One byte over 1536 MB. The reply is whole megabytes, 1610612737 / 1048576 rounded down
        // to 1536.
        memory.availMem = 1536L * 1024 * 1024 + 1;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
        start();
        send("COCOS_IS_READY");
        toScript.clear();
        send("GET_MEMORY");
        assertEquals(List.of("GET_MEMORY 1536"), toScript);
    }

    @Test
    public void rateOpensTheStorePagePreferringThePlayStore() {
        start();
        send("RATE");
        // RATE before the script is ready starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        send("COCOS_IS_READY");
        send("RATE");
        Intent anyHandler = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(STORE_PAGE), anyHandler.getData());
        // With no store app registered, the intent names no component and is left to any handler.
        assertNull(anyHandler.getComponent());

        ResolveInfo playStore = new ResolveInfo();
        playStore.activityInfo = new ActivityInfo();
        playStore.activityInfo.name = "StoreActivity";
        playStore.activityInfo.packageName = "com.android.vending";
        playStore.activityInfo.applicationInfo = new ApplicationInfo();
        playStore.activityInfo.applicationInfo.packageName = "com.android.vending";
        // Once the Play Store package handles the page, RATE targets that package directly and
        // adds FLAG_ACTIVITY_NEW_TASK.
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)), playStore);
        send("RATE");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", store.getComponent().getPackageName());
        assertEquals(Uri.parse(STORE_PAGE), store.getData());
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The store click is also reported under the SafeDK tag.
        assertTrue(logged("SafeDK").contains("detectAdClick com.chukong.cocosplay " + STORE_PAGE));
    }

    @Test
    public void networkIsConnectedOnlyWithAnActiveNetworkAfterOnCreate() {
        // With no app set, the check answers false instead of throwing. Starting the activity sets
        // app.
        AppActivity.app = null;
        assertFalse(AppActivity.isNetworkConnected());
        start();
        assertTrue(AppActivity.isNetworkConnected());
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no active network info counts as disconnected.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(AppActivity.isNetworkConnected());
    }

    @Test
    public void jsonAssetIsReadAndAMissingOneIsNull() {
        start();
        String json = JsonReader.loadJSONFromAsset(activity, "data.json");
        assertEquals("{\"arrayKey\":[{\"key\":\"value\"}]}", json);
        JsonReader.parseJSON(json);
        // A missing asset gives null, not an exception.
        assertNull(JsonReader.loadJSONFromAsset(activity, "missing.json"));
    }

    @Test
    public void lifecycleAndTouchesReachTheSdks() {
        start();
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(logged("SafeDK").contains("activityOnTouch com.chukong.cocosplay ACTION_DOWN"));
        // Drives the rest of the lifecycle after setup. The SDKWrapper log must show init once and
        // every callback in order, including onStart and onResume after the restart.
        controller.pause().stop().restart().resume().pause().stop().destroy();
        assertEquals(List.of("init", "onStart", "onResume", "onPause", "onStop", "onRestart", "onStart",
                "onResume", "onPause", "onStop", "onDestroy"), logged("SDKWrapper"));
    }

    @Test
    public void firebaseEventIsLoggedWithItsNameKeptAsDefault() throws Exception {
        start();
        send("COCOS_IS_READY");
        // An event sent before the deferred init still appears first in the expected log.
        send("EVENT_FIREBASE", "launch");
        awaitDeferredInit();
        send("EVENT_FIREBASE", "level_up");
        // The default event keeps the item_name of the last event (level_up) alongside the
        // category, label and value it was given.
        activity.setDefaultEvent("ALL_VALUE", 0.5, "SUB", "SUB");
        assertEquals(List.of("logEvent launch {item_name=launch}", "logEvent level_up {item_name=level_up}",
                "logEvent ALL_VALUE {category=SUB, item_name=level_up, label=SUB, value=0.5}"),
                logged("FirebaseAnalytics"));
    }
}
