/*
 * Base class for the tests. Before each test it resets the static state that a fresh process would
 * start without, and routes bridge replies into toScript. start builds the activity and records
 * the non-daemon threads it started. awaitDeferredInit joins those threads after every test. send
 * delivers one event and idles the main looper, so its effects are visible before the next line
 * runs.
 */
package com.cocos.game;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cocos.lib.JsbBridgeWrapper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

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
    private final List<Thread> startedThreads = new ArrayList<>();

    @Before
    public void newProcess() throws ReflectiveOperationException {
        // One process a test: the singletons and flags that a new process would start without.
        forget(PayManage.class, "mInstace");
        forget(AdManage.class, "mInstance");
        AppActivity.bCocosReady = false;
        AppActivity.myVibrator = null;
        // Drops listeners left by the previous test's activity, so events reach only this test's
        // activity.
        JsbBridgeWrapper.getInstance().removeAllListeners();
        JsbBridgeWrapper.getInstance().setScriptReceiver((name, message) -> toScript.add(name + " " + message));
    }

    /**
     * Clears a private static field by reflection. The name must match the declaration exactly, or
     * getDeclaredField throws NoSuchFieldException and the test fails before it starts.
     */
    private static void forget(Class<?> singleton, String field) throws ReflectiveOperationException {
        Field instance = singleton.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected void start() {
        // Threads already alive before setup are excluded, so only the threads the activity starts
        // are awaited.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> !before.contains(thread) && !thread.isDaemon())
                .forEach(startedThreads::add);
    }

    protected void send(String event) {
        send(event, "");
    }

    protected void send(String event, String arg) {
        JsbBridgeWrapper.getInstance().sendFromScript(event, arg);
        // Idling runs whatever the event posted to the main looper before the test checks
        // anything.
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for AppActivity's deferred init, the thread that onCreate starts (2 s); what it posted is left to idle(). */
    @After
    public void awaitDeferredInit() throws InterruptedException {
        for (Thread thread : startedThreads) {
            // Joins each thread for up to 20 s and fails if one is still running. As an @After
            // method it also runs for tests that never call it.
            thread.join(20000);
            assertFalse("deferred init", thread.isAlive());
        }
    }

    protected static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        // Keeps only the messages, in the order they were logged.
        ShadowLog.getLogsForTag(tag).forEach(log -> messages.add(log.msg));
        return messages;
    }
}
