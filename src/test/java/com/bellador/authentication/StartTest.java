/*
 * Checks where the splash screen sends the user when its delay runs out, once with no saved token
 * and once with a token saved through SaveManager. Each test drives the main looper in virtual
 * time through afterSplash, then reads the intent the splash started.
 */
package com.bellador.authentication;

import android.content.Intent;
import android.os.Looper;

import com.bellador.authentication.manager.SaveManager;
import com.bellador.authentication.models.main.MainNewActivity;
import com.bellador.authentication.models.main.SplashActivity;
import com.bellador.authentication.models.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash leads on after its 2 s, by the saved token. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Intent afterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After 1.9 s nothing may have started yet, so an early launch fails. The further 0.2 s
        // takes the clock past 2 s, when the splash must have started its next screen and be
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void freshInstallOpensLogin() {
        assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void savedTokenOpensMain() {
        SaveManager.saveUserToken("token-1");
        assertEquals(MainNewActivity.class.getName(), afterSplash().getComponent().getClassName());
    }
}
