/*
 * Robolectric checks of the card camera screen. A shutter click must finish the activity with
 * RESULT_OK and a "maximgPath" extra that names an existing file. Driving the finished activity
 * through pause, stop and destroy must leave the Camera it held released. A back press must finish
 * with RESULT_CANCELED and no result intent. A separate check measures a FinderView and compares
 * its scan rectangle with hand-computed numbers.
 */
package com.bellador.mcamera;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The card camera (the host's camera delivers an empty picture). */
@RunWith(RobolectricTestRunner.class)
public class PhotographActivityTest {

    @Test
    public void shutterReturnsTheSavedPictureAndReleasesTheCamera() {
        ActivityController<PhotographActivity> controller = Robolectric.buildActivity(PhotographActivity.class).setup();
        PhotographActivity activity = controller.get();
        assertTrue(activity.findViewById(R.id.finder_view) instanceof FinderView);
        // The private camera field is read before the click, so the release check at the end tests
        // the same object the activity opened.
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        activity.findViewById(R.id.btn_shutter).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Robolectric runs against the real disk, so isFile shows the activity wrote the picture
        // before returning its path.
        File picture = new File(shadowOf(activity).getResultIntent().getStringExtra("maximgPath"));
        assertTrue(picture.isFile());
        // Under Robolectric, finishing runs no lifecycle callbacks on its own, so they are driven
        // here; the camera's release can only be seen after destroy.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void frameIsHalfTheViewHighAndCentred() {
        FinderView finder = new FinderView(RuntimeEnvironment.getApplication());
        // Centring gives left (1080 - 600) / 2 = 240 and top (1800 - 900) / 2 = 450. After the
        // swap, left 450 plus height 900 gives right 1350, and top 240 plus width 600 gives bottom
        // 840.
        finder.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1800, MeasureSpec.EXACTLY));
        // frame 600 x 900 at (240, 450); a preview of the view's size gets it with x and y swapped
        assertEquals(new Rect(450, 240, 1350, 840), finder.getScanImageRect(1080, 1800));
    }

    @Test
    public void backReturnsNoData() {
        PhotographActivity activity = Robolectric.buildActivity(PhotographActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
