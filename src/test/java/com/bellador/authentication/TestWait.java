/*
 * Polls a condition on the test thread while running the main looper's queued work, so callbacks
 * posted from network threads are delivered between checks. finished and toast are built on until.
 */
package com.bellador.authentication;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Waits for replies that arrive on other threads, idling the main looper meanwhile. */
public final class TestWait {

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the condition holds; fails after 10 s. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // The deadline uses wall-clock time, not looper time, because replies come from real
        // threads. The looper is idled before each check, and the 20 ms sleep gives those threads
        // time to run.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    public static void finished(final Activity activity) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    public static void toast(final String text) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
