/*
 * Tests the signature screen under Robolectric by building SignActivity for a logged-in, verified
 * user and drawing on its pad with synthetic touch events. setUp saves that user before the
 * activity is built, because the first test expects a result key made from the saved phone and id
 * number. verifiedUser and stroke are static so the set-up list tests can reuse the same user and
 * the same gesture. One test follows a stroke through commit to the uploaded PNG and the returned
 * key. The other checks that the commit button is enabled only while the pad holds a stroke, and
 * that clearing the pad disables it again.
 */
package com.bellador.authentication.models.auth;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bellador.authentication.R;
import com.bellador.authentication.StandInServer;
import com.bellador.authentication.TestWait;
import com.bellador.authentication.bean.result.UserInfoResponse;
import com.bellador.authentication.manager.SaveManager;
import com.bellador.authentication.view.SignView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The signature pad, its commit and the key it returns. */
@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {

    /**
     * setUp builds a new activity for each test, and the pad and commit fields are looked up from
     * it.
     */
    private SignActivity activity;
    private SignView pad;
    private View commit;

    /** A verified user logged in, saved as the main screen saves it after /info (the signature key takes the id). */
    public static void verifiedUser(String phone) throws Exception {
        StandInServer.login(phone, "pw123456");
        SaveManager.saveUserInfoResult(new Gson().fromJson(
                "{\"is_auth\":\"1\",\"real_name\":\"张三\",\"id_card\":\"330102199001011234\"}",
                UserInfoResponse.UserInfoResult.class));
    }

    @Before
    public void setUp() throws Exception {
        verifiedUser("13940000101");
        activity = Robolectric.buildActivity(SignActivity.class).setup().get();
        pad = (SignView) activity.findViewById(R.id.silupay_sign_signview);
        commit = activity.findViewById(R.id.silupay_sign_commit_btn);
    }

    /** A stroke across the middle of the pad. */
    public static void stroke(View pad) {
        // All three events share this down time, and their event times are 10 ms apart so the pad
        // reads them as one gesture.
        long t = SystemClock.uptimeMillis();
        // This uses the laid-out size, so it must run after the activity's setup has measured the
        // pad; with a height of 0 the stroke would run along the top edge.
        int y = pad.getHeight() / 2;
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, pad.getWidth() / 2, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, pad.getWidth() - 10, y, 0));
    }

    @Test
    public void committedSignatureIsUploadedAndItsKeyReturned() throws Exception {
        // The pad screen asks for landscape orientation before anything is drawn.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        stroke(pad);
        commit.performClick();
        // Commit finishes the activity only after its upload, so the result is read once the
        // activity has finished.
        TestWait.finished(activity);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String key = shadow.getResultIntent().getStringExtra("RESULT");
        // The key is image/ followed by the saved phone, an underscore, the saved id number and
        // .png.
        assertEquals("image/13940000101_330102199001011234.png", key);
        byte[] png = StandInServer.get().object(key);
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertNotNull(saved);
        // The uploaded image has exactly the pad's width and height, so it is the whole pad bitmap
        // and not a scaled or cropped copy.
        assertEquals(pad.getWidth(), saved.getWidth());
        assertEquals(pad.getHeight(), saved.getHeight());
    }

    @Test
    public void commitEnabledOnlyWhileThereIsAStroke() {
        // The button starts disabled because nothing has been drawn after setup.
        assertFalse(commit.isEnabled());
        stroke(pad);
        assertTrue(commit.isEnabled());
        // legacy graphics: the bitmap tells what was drawn on it
        assertTrue(shadowOf(pad.getBitmap()).getDescription().contains("MOVE_TO"));
        activity.findViewById(R.id.silupay_sign_clear_btn).performClick();
        assertFalse(commit.isEnabled());
        assertTrue(shadowOf(pad.getBitmap()).getDescription().contains("Path []"));
    }
}
