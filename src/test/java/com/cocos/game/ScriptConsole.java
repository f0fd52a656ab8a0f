/*
 * Runs AppActivity under Robolectric as an interactive console. Lines from standard input become
 * script events, replies are printed, and the main looper is advanced in 16 ms steps in real time.
 * main runs the single test through JUnit and exits with 0 only when it passes.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cocos.lib.JsbBridgeWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android (Robolectric) launches AppActivity, and this plays the game script. Each line of
 * standard input is a script event, "EVENT" or "EVENT argument"; each event that reaches the script is
 * printed as "NAME message". Input is read once the deferred init (2 s) has run, as a loaded script would
 * speak. With -Dlogcat=true the Android log goes to standard error.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptConsole {
    /**
     * Compared with != in the loop, so only this exact instance ends it. No input line can end the
     * loop, whatever its text.
     */
    private static final String END_OF_INPUT = new String();

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(ScriptConsole.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        JsbBridgeWrapper bridge = JsbBridgeWrapper.getInstance();
        bridge.setScriptReceiver((name, message) -> System.out.println(name + " " + message));
        if (Boolean.getBoolean("logcat")) {
            ShadowLog.stream = System.err;
        }
        Robolectric.buildActivity(AppActivity.class).setup();
        // Runs for 2.5 s, so the 2 s deferred init has finished and its posted work has run before
        // any input is read.
        runLooper(Duration.ofMillis(2500));

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // Reads on its own thread so the main loop keeps advancing the looper while input blocks.
        // It is a daemon, so a reader still blocked on input does not keep the JVM alive.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line.trim());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add(END_OF_INPUT);
        });
        reader.setDaemon(true);
        reader.start();
        // At most one event a frame, as the script sends them.
        for (String line; (line = lines.poll(16, TimeUnit.MILLISECONDS)) != END_OF_INPUT; ) {
            if (line != null) {
                // Splits at the first space only, so the argument may contain spaces.
                String[] event = line.split(" ", 2);
                bridge.sendFromScript(event[0], event.length > 1 ? event[1] : "");
            }
            runLooper(Duration.ofMillis(16));
        }
        // Gives replies to the last events time to arrive before the test ends.
        runLooper(Duration.ofMillis(500));
    }

    private static void runLooper(Duration duration) throws InterruptedException {
        // Paced by the wall clock: each round idles 16 ms of looper time and then sleeps 16 ms,
        // keeping looper time in step with real threads such as the deferred init.
        for (long end = System.currentTimeMillis() + duration.toMillis(); System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(16);
        }
    }
}
