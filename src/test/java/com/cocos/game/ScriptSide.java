package com.cocos.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cocos.lib.JsbBridgeWrapper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AdManage;
import org.cocos2dx.javascript.PayManage;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Plays the game script's side for the tests: AppActivity as Android starts it, events through the bridge. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScriptSide {
    /** What reached the script, as "NAME message". */
    protected final List<String> toScript = new ArrayList<>();
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void newProcess() throws ReflectiveOperationException {
        // One process a test: the singletons and flags that a new process would start without.
        forget(PayManage.class, "mInstace");
        forget(AdManage.class, "mInstance");
        AppActivity.bCocosReady = false;
        AppActivity.myVibrator = null;
        JsbBridgeWrapper.getInstance().removeAllListeners();
        JsbBridgeWrapper.getInstance().setScriptReceiver((name, message) -> toScript.add(name + " " + message));
    }

    private static void forget(Class<?> singleton, String field) throws ReflectiveOperationException {
        Field instance = singleton.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected void start() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    protected void send(String event) {
        send(event, "");
    }

    protected void send(String event, String arg) {
        JsbBridgeWrapper.getInstance().sendFromScript(event, arg);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for AppActivity's deferred init (2 s on its own thread); what it posted is left to idle(). */
    protected void awaitDeferredInit() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (ShadowLog.getLogsForTag("JSB").stream().noneMatch(log -> log.msg.equals("子线程加载完成"))) {
            assertTrue("deferred init", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
        Thread.sleep(50);
    }

    @After
    public void leaveNoThreadBehind() throws InterruptedException {
        if (activity != null) {
            awaitDeferredInit();
        }
    }

    protected static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        ShadowLog.getLogsForTag(tag).forEach(log -> messages.add(log.msg));
        return messages;
    }
}
