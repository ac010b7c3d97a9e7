/*
 * Robolectric checks of ZoomCutPhotoActivity as PhotoCommon.startCutPhoto launches it. cutIntent
 * captures the intent that call starts, so each test uses the app's own extras. The shared crop
 * helper returns the activity's result intent, whose FILE_PATH names the saved crop. The checks
 * cover the crop's aspect ratio and size, a SCALE override, and that the return button cancels
 * with no data.
 */
package com.bellador.mphoto.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bellador.mphoto.R;
import com.bellador.mphoto.util.LBasePhoto;
import com.bellador.mphoto.util.PhotoCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.bellador.authentication.models.auth.IdAuthActivityTest.crop;
import static com.bellador.authentication.models.auth.IdAuthActivityTest.jpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The crop screen as PhotoCommon starts it. */
@RunWith(RobolectricTestRunner.class)
public class ZoomCutPhotoActivityTest {

    private static Intent cutIntent(String path) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The launched intent is taken from the throwaway caller's shadow, not built by hand, so
        // its extras match what the app sends.
        PhotoCommon.startCutPhoto(caller, 4, path);
        return shadowOf(caller).getNextStartedActivityForResult().intent;
    }

    @Test
    public void okSavesTheFramedPartOfThePicture() throws Exception {
        String path = jpeg("crop.jpg").getAbsolutePath();
        Bitmap picture = BitmapFactory.decodeFile(path);
        Intent result = crop(cutIntent(path));
        Bitmap cropped = BitmapFactory.decodeFile(result.getStringExtra(ZoomCutPhotoActivity.FILE_PATH));
        // the frame the activity sets: screen width : (width * scale 11/17), as large as fits the picture
        int w = LBasePhoto.getDisplayWidth(RuntimeEnvironment.getApplication());
        // The expected ratio copies the activity's integer truncation. For a width of 320, 320 *
        // 11 / 17 = 207.06, which truncates to 207, giving about 1.546; the 0.02 tolerance absorbs
        // pixel rounding.
        assertEquals((double) w / (int) (w * (11f / 17f)), (double) cropped.getWidth() / cropped.getHeight(), 0.02);
        // At least one side must span nearly the whole picture, so the frame is as large as the
        // ratio allows.
        assertTrue(cropped.getWidth() > picture.getWidth() * 0.95 || cropped.getHeight() > picture.getHeight() * 0.95);
    }

    @Test
    public void frameFollowsTheRequestedScale() throws Exception {
        // SCALE is overridden after the intent is captured, so only the ratio changes; 1f must
        // give a square crop.
        Intent square = cutIntent(jpeg("square.jpg").getAbsolutePath()).putExtra(ZoomCutPhotoActivity.SCALE, 1f);
        Bitmap cropped = BitmapFactory.decodeFile(crop(square).getStringExtra(ZoomCutPhotoActivity.FILE_PATH));
        assertEquals(1.0, (double) cropped.getWidth() / cropped.getHeight(), 0.02);
    }

    @Test
    public void backReturnsNothing() throws Exception {
        ZoomCutPhotoActivity cut = Robolectric.buildActivity(ZoomCutPhotoActivity.class,
                cutIntent(jpeg("back.jpg").getAbsolutePath())).setup().get();
        // The return button must finish with RESULT_CANCELED and no result intent.
        cut.findViewById(R.id.btn_return).performClick();
        assertTrue(cut.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cut).getResultCode());
        assertNull(shadowOf(cut).getResultIntent());
    }
}
