/*
 * Robolectric checks of the photo-picking flow. ImageLoadDialog starts the album or camera for
 * result on a host activity. Each result is passed to HandlePicManager.handlePic through the
 * handle helper, whose callback stores a File or "fail" in a one-slot array, and outcome() waits
 * for that slot. An album pick first opens SelectAlbumActivity for confirmation, and only its
 * result is compressed. Camera and crop results go straight on to compression. Missing files only
 * raise a toast and start no further activity.
 */
package com.bellador.mphoto;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bellador.authentication.TestWait;
import com.bellador.authentication.models.auth.IdAuthActivityTest;
import com.bellador.mphoto.activity.SelectAlbumActivity;
import com.bellador.mphoto.manager.HandlePicManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ImageLoadDialog -> PhotoCommon camera / album -> HandlePicManager -> the caller's compressed file. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh host with no started
     * intents left over.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The callback may fire off the test thread, so the result is written into this shared slot
     * and polled.
     */
    private final Object[] outcome = new Object[1]; // the file, or "fail"

    /**
     * The stream is closed here so the written picture is complete before handlePic reads it.
     */
    private static void jpeg(OutputStream out) throws Exception {
        Files.copy(IdAuthActivityTest.jpeg("pick.jpg").toPath(), out);
        out.close();
    }

    /**
     * The slot is cleared first, so outcome() waits for this call's answer and not a value left by
     * an earlier call.
     */
    private void handle(int requestCode, int resultCode, Intent data) {
        outcome[0] = null;
        HandlePicManager.handlePic(host, requestCode, resultCode, data, false, new HandlePicManager.IHandlePic() {
            public void startHandlePic() {
            }

            public void handlePicFail() {
                outcome[0] = "fail";
            }

            public void handlePicSuccess(File file) {
                outcome[0] = file;
            }
        });
    }

    /** Waits for the outcome; a file must be the compressed copy, long side 800 px. */
    private Object outcome() throws Exception {
        // Blocks until one of the callbacks has filled the slot; startHandlePic leaves it empty.
        TestWait.until(new Callable<Boolean>() {
            public Boolean call() {
                return outcome[0] != null;
            }
        });
        if (outcome[0] instanceof File) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(((File) outcome[0]).getAbsolutePath(), options);
            // Only the product is compared, so a portrait 600 x 800 copy passes as well as a
            // landscape 800 x 600 one.
            assertEquals(800 * 600, options.outWidth * options.outHeight);
        }
        return outcome[0];
    }

    @Test
    public void albumPickIsConfirmedThenCompressed() throws Exception {
        // The two-argument dialog shows the album entry; the three-argument form with false hides
        // it.
        new ImageLoadDialog(host, "LEASE_CONTRACTS_PIC").show();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.rl_fmale).performClick();
        assertFalse(sheet.isShowing());
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("image/*", pick.intent.getType());

        // the album answers with the media Uri of a real photo
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "album.jpg");
        // The photo is put into the MediaStore and written through its content Uri, so handlePic
        // must read it through the resolver.
        Uri media = host.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        jpeg(host.getContentResolver().openOutputStream(media));
        handle(pick.requestCode, Activity.RESULT_OK, new Intent().setData(media));

        // An album result is not compressed at once; it starts SelectAlbumActivity for result,
        // which must be consumed and run by hand.
        ShadowActivity.IntentForResult confirm = shadowOf(host).getNextStartedActivityForResult();
        final SelectAlbumActivity album = Robolectric.buildActivity(SelectAlbumActivity.class, confirm.intent).setup().get();
        // The preview loads asynchronously, so the test waits for the ImageView to get a drawable.
        TestWait.until(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) album.findViewById(R.id.imageview)).getDrawable() != null;
            }
        });
        // the status bar tint sits on the decor beside the content
        ViewGroup decor = (ViewGroup) album.getWindow().getDecorView();
        boolean tinted = false;
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            // The tint is found as a decor child whose background is a ColorDrawable with exactly
            // the colour the test expects.
            tinted |= child.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) child.getBackground()).getColor() == 0xFF50D2C2;
        }
        assertTrue(tinted);
        // The confirm button's result code and intent are fed back under the confirm request code,
        // and that call must end in a compressed file.
        album.findViewById(R.id.title_tv_btn_3).performClick();
        handle(confirm.requestCode, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        assertTrue(outcome() instanceof File);
    }

    @Test
    public void cameraAndCropGoStraightOnOrFail() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // unreadable files decode to nothing, as on a phone
        // With false the album row must be GONE; cancel closes the sheet, and the same dialog can
        // be shown again.
        ImageLoadDialog dialog = new ImageLoadDialog(host, "ID_CARD", false);
        dialog.show();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, sheet.findViewById(R.id.rl_fmale).getVisibility());
        sheet.findViewById(R.id.rl_cancel).performClick();
        assertFalse(sheet.isShowing());
        dialog.show();
        sheet.findViewById(R.id.rl_male).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target is a content Uri from the app's own file provider, so the test can
        // write to it as the camera would.
        assertEquals("comxf.activity.provider.download_auth", output.getAuthority());

        // cancelled: nothing; the camera wrote nothing: failure; then it writes through the Uri
        handle(shot.requestCode, Activity.RESULT_CANCELED, null);
        // A cancelled shot calls no callback, so nothing would end a wait; the test lets pending
        // work run, then checks that the slot is still empty.
        TestWait.idle();
        assertNull(outcome[0]);
        // RESULT_OK with null data reads the output Uri; with nothing written there, the result is
        // a failure and a toast.
        handle(shot.requestCode, Activity.RESULT_OK, null);
        assertEquals("fail", outcome());
        assertEquals("图片获取失败", ShadowToast.getTextOfLatestToast());
        // After the picture is written through the Uri, the same request code with null data
        // succeeds.
        jpeg(host.getContentResolver().openOutputStream(output));
        handle(shot.requestCode, Activity.RESULT_OK, null);
        assertTrue(outcome() instanceof File);

        // a crop result (113) goes straight on; a missing crop or album file only says so
        File cut = IdAuthActivityTest.jpeg("cut.jpg");
        // Request 113 carries the cropped file's path in the FILE_PATH extra and is compressed
        // with no confirmation step.
        handle(113, Activity.RESULT_OK, new Intent().putExtra("com.bellador.mphoto.FILE_PATH", cut.getAbsolutePath()));
        assertTrue(outcome() instanceof File);
        // No outcome is awaited for these two; the only result checked is each toast.
        handle(113, Activity.RESULT_OK, new Intent().putExtra("com.bellador.mphoto.FILE_PATH", "/nowhere.jpg"));
        assertEquals("失败", ShadowToast.getTextOfLatestToast());
        handle(111, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/nowhere.jpg"))));
        assertEquals("选择图片失败", ShadowToast.getTextOfLatestToast());
        // None of these results started another activity; getNextStartedActivityForResult consumes
        // entries, so the earlier ones are gone.
        assertNull(shadowOf(host).getNextStartedActivityForResult());
    }
}
