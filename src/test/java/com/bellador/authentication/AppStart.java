/*
 * Runs the app's launch path under Robolectric and prints what appears on screen. main starts a
 * StandIns server, points api.base.url and the HTTP proxy properties at it, runs the test through
 * JUnitCore, prints failure traces and exits with 0 or 1. The test launches the launcher activity,
 * advances the main looper 2 seconds, launches whatever activity that one started, and prints its
 * visible text views.
 */
package com.bellador.authentication;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.StandIns;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): starts the stand-ins of stubs/, points the app at them, then runs the app in
 * its host, Robolectric, as a phone does: the manifest's App, its LAUNCHER activity, the splash's
 * 2 s, and prints the screen that shows with the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) throws Exception {
        StandIns standIns = new StandIns();
        standIns.start(0);
        // These are set before JUnitCore starts the test, so they are already in place for
        // everything the test loads.
        System.setProperty("api.base.url", standIns.getBaseUrl());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(standIns.getPort()));
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The server stops only after the traces are printed, and System.exit then ends the JVM.
        standIns.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its window content exists for print.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void print(View view, String indent) {
        // An invisible view is skipped together with its whole subtree. The indent never grows, so
        // nested views print as one flat list.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextView subclasses, so their text and hint print as well.
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String hint = tv.getHint() == null ? "" : "  (" + tv.getHint() + ")";
            System.out.println(indent + view.getClass().getSimpleName() + ": " + tv.getText() + hint);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        System.out.println("Started " + app.getClass().getName() + ", launcher " + splash.getClass().getSimpleName());
        // Runs the main-looper tasks that fall due within 2 seconds, including any the launcher
        // posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The launcher must have started an activity within those 2 seconds, or there is no Intent
        // to launch.
        Activity screen = launch(shadowOf(splash).getNextStartedActivity());
        System.out.println("Screen after 2 s: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
    }
}
