/*
 * Drives identity verification end to end against StandInServer, from MainNewActivity through
 * IdPerActivity into IdAuthActivity. On that screen, each card side goes from a camera result to
 * the crop screen to a recognition verdict, and commit opens RecorderV2Activity, whose result the
 * test hands back. bothSidesRead fills the main, per and auth fields that commitWithVideo then
 * uses, so it must run first. The static helpers are also used by the other test classes, and
 * restoreCard resets the card after every test.
 */
package com.bellador.authentication.models.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellador.authentication.R;
import com.bellador.authentication.StandInServer;
import com.bellador.authentication.TestWait;
import com.bellador.authentication.manager.SaveManager;
import com.bellador.authentication.models.main.MainNewActivity;
import com.bellador.mcamera.PhotographActivity;
import com.bellador.mfaceid.net.MyCallBack;
import com.bellador.mfaceid.net.NetClient;
import com.bellador.mphoto.activity.ZoomCutPhotoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Identity verification from the main screen to the new status, through the camera and crop screens it starts. */
@RunWith(RobolectricTestRunner.class)
public class IdAuthActivityTest {

    private MainNewActivity main;
    private IdPerActivity per;
    private IdAuthActivity auth;

    /**
     * Runs after every test, so a card set to null or stripped of its valid date in one test does
     * not carry into the next.
     */
    @After
    public void restoreCard() throws Exception {
        StandInServer.get().setCard(card());
    }

    /** The card the stand-in presents by default. */
    public static Properties card() throws Exception {
        Properties p = new Properties();
        // The path is relative to the working directory and the file is read as UTF-8, so the
        // tests must run from the directory that holds stubs.
        p.load(new InputStreamReader(new FileInputStream("stubs/standin-data/card.properties"), "UTF-8"));
        return p;
    }

    /** A real JPEG picture, 1600 x 1200. */
    public static File jpeg(String name) throws Exception {
        // A solid grey bitmap, compressed at quality 90, gives a valid JPEG file on disk that the
        // screens can decode and crop.
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** Hands a video (the host's MediaRecorder writes none) back as the recorder's result; returns it. */
    public static File handVideo(Activity caller, Intent recorder, String code, String name) throws Exception {
        assertEquals(RecorderV2Activity.class.getName(), recorder.getComponent().getClassName());
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // The recorder result carries only a path, so a 2048-byte file of zeros is enough for the
        // upload step to find and send.
        Files.write(file.toPath(), new byte[2048]);
        // receiveResult reaches the caller's onActivityResult as if the recorder had finished with
        // RESULT_OK, carrying the path and the code that was read. Passing a code that differs
        // from the one issued drives the failed-liveness path.
        shadowOf(caller).receiveResult(recorder, Activity.RESULT_OK, new Intent()
                .putExtra(RecorderV2Activity.INTENT_KEY_VIDEO_PATH, file.getAbsolutePath())
                .putExtra(RecorderV2Activity.INTENT_KEY_CODE, code));
        return file;
    }

    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    public static Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next screen started for a result (it may be started from a network thread). */
    public static ShadowActivity.IntentForResult nextForResult(final Activity activity) throws Exception {
        // Peeking leaves the entry in place, so the get below still returns it.
        TestWait.until(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivityForResult() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Runs the crop screen: waits for the picture, taps OK; returns its result. */
    public static Intent crop(Intent cutIntent) throws Exception {
        final ZoomCutPhotoActivity cut = (ZoomCutPhotoActivity) start(cutIntent);
        // The picture may not be in the ImageView when the crop screen starts; tapping OK before
        // it appears would leave nothing to crop.
        TestWait.until(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) cut.findViewById(com.bellador.mphoto.R.id.iv_photo)).getDrawable() != null;
            }
        });
        cut.findViewById(com.bellador.mphoto.R.id.btn_ok).performClick();
        TestWait.finished(cut);
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        return shadowOf(cut).getResultIntent();
    }

    /** One card side: camera, crop, then the verdict shown under it. */
    private String side(int imageId, final int textId, String photoName) throws Exception {
        final TextView tip = (TextView) auth.findViewById(textId);
        // The wait below ends only when the tip differs from this text. Two calls on the same side
        // must therefore produce different verdicts, as in the back-side sequence of
        // commitNeedsBothSidesReadAndAValidDate.
        final String before = tip.getText().toString();
        auth.findViewById(imageId).performClick();
        // The camera is started for a result at once because the permissions were granted
        // beforehand.
        ShadowActivity.IntentForResult camera = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(PhotographActivity.class.getName(), camera.intent.getComponent().getClassName());
        shadowOf(auth).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("maximgPath", jpeg(photoName).getAbsolutePath()));
        ShadowActivity.IntentForResult cut = shadowOf(auth).getNextStartedActivityForResult();
        // The crop screen's own result intent is handed back as the second result, and recognition
        // starts from it.
        shadowOf(auth).receiveResult(cut.intent, Activity.RESULT_OK, crop(cut.intent));
        TestWait.until(new Callable<Boolean>() {
            public Boolean call() {
                // The screen must also not be finishing, so a verdict shown while it closes does
                // not count.
                return !tip.getText().toString().equals(before) && !auth.isFinishing();
            }
        });
        return tip.getText().toString();
    }

    /** Main screen of a fresh account -> IdPer -> IdAuth with both sides read. */
    private void bothSidesRead(String phone) throws Exception {
        // Each test logs in with its own phone number, so the main screen starts in the unverified
        // state.
        StandInServer.login(phone, "pw123456");
        grant(IdAuthActivity.PERMISSIONS);
        main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        final TextView name = (TextView) main.findViewById(R.id.tvName);
        // Waits until the main screen shows the text asserted here for an unverified account,
        // which appears once its user-info reply has been handled.
        TestWait.until(new Callable<Boolean>() {
            public Boolean call() {
                return "请认证或重新认证".equals(name.getText().toString());
            }
        });
        main.findViewById(R.id.setup_view).performClick();
        per = (IdPerActivity) start(shadowOf(main).getNextStartedActivity());
        per.findViewById(R.id.auth_dialog).performClick();
        auth = (IdAuthActivity) start(shadowOf(per).getNextStartedActivity());
        // Commit stays disabled after the front side alone. It turns on only after the back side
        // is read, and the back tip turns green at that point.
        assertFalse(auth.findViewById(R.id.btn_commit).isEnabled());
        assertEquals("成功", side(R.id.ivTakePhotoIdcardZ, R.id.tvTakePhotoIdcardZ, "front.jpg"));
        assertFalse(auth.findViewById(R.id.btn_commit).isEnabled());
        assertEquals("成功", side(R.id.ivTakePhotoIdcardF, R.id.tvTakePhotoIdcardF, "back.jpg"));
        assertEquals(Color.parseColor("#00c76c"), ((TextView) auth.findViewById(R.id.tvTakePhotoIdcardF)).getCurrentTextColor());
        assertTrue(auth.findViewById(R.id.btn_commit).isEnabled());
    }

    /** Commit -> the code to read -> the video handed back (code as given) -> main screen shows the result. */
    private void commitWithVideo(boolean rightCode, final String expectedName, int statusIcon) throws Exception {
        // Old started intents are cleared, so nextForResult finds the recorder this commit starts
        // and not an earlier camera or crop screen.
        shadowOf(auth).clearNextStartedActivities();
        auth.findViewById(R.id.btn_commit).performClick();
        Intent recorder = nextForResult(auth).intent;
        String code = recorder.getStringExtra("Code");
        assertEquals(StandInServer.get().lastLiveCode(), code);
        // A wrong code is made by prefixing "x", so "1234" becomes "x1234" and no longer matches
        // the server's last live code. The file is named live_<tel>.mp4, so the uploaded key is
        // image/<tel>_live_<tel>.mp4.
        File video = handVideo(auth, recorder, rightCode ? code : "x" + code, "live_" + SaveManager.getUserTel() + ".mp4");
        TestWait.finished(auth);
        // Finishing the auth screen must also close the IdPer screen beneath it.
        assertTrue(per.isFinishing());
        assertTrue(StandInServer.get().hasObject("image/" + SaveManager.getUserTel() + "_" + video.getName()));
        final TextView name = (TextView) main.findViewById(R.id.tvName);
        TestWait.until(new Callable<Boolean>() {
            public Boolean call() {
                return expectedName.equals(name.getText().toString());
            }
        });
        assertEquals("330106199003071236", ((TextView) main.findViewById(R.id.tvIdNo)).getText().toString());
        // The status icon is compared by the drawable resource it was created from: ic_authed
        // after a matching code, ic_authing after a wrong one.
        assertEquals(statusIcon, shadowOf(((ImageView) main.findViewById(R.id.auth_status_iv)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void unverifiedAccountEndsVerified() throws Exception {
        bothSidesRead("13930000001");
        // the recognised card's personal data is not written to the log
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(card().getProperty("id")));
        }
        // OSS key names: image/<phone>_<file name of the cropped picture>
        assertEquals("image/13930000001_" + new File(SaveManager.getFrontPath()).getName(), SaveManager.getFrontKey());
        assertEquals("image/13930000001_" + new File(SaveManager.getBackPath()).getName(), SaveManager.getBackKey());
        // hasObject checks the server's store, so both pictures are uploaded while each side is
        // read, before any commit.
        assertTrue(StandInServer.get().hasObject(SaveManager.getFrontKey()));
        assertTrue(StandInServer.get().hasObject(SaveManager.getBackKey()));
        commitWithVideo(true, "陈测试", R.drawable.ic_authed);
    }

    @Test
    public void failedLivenessEndsPending() throws Exception {
        bothSidesRead("13930000002");
        commitWithVideo(false, "陈测试(认证中)", R.drawable.ic_authing);
    }

    @Test
    public void commitNeedsBothSidesReadAndAValidDate() throws Exception {
        StandInServer.login("13930000003", "pw123456");
        grant(IdAuthActivity.PERMISSIONS);
        auth = Robolectric.buildActivity(IdAuthActivity.class).setup().get();
        assertEquals("成功", side(R.id.ivTakePhotoIdcardZ, R.id.tvTakePhotoIdcardZ, "f3.jpg"));
        // a picture the stand-in can't read
        StandInServer.get().setCard(null);
        // With no card, the back tip shows this message in red, and commit stays off even though
        // the front was read.
        assertEquals("未检测到身份证\n请重新上传", side(R.id.ivTakePhotoIdcardF, R.id.tvTakePhotoIdcardF, "b3.jpg"));
        assertEquals(Color.parseColor("#ff5f5f"), ((TextView) auth.findViewById(R.id.tvTakePhotoIdcardF)).getCurrentTextColor());
        assertFalse(auth.findViewById(R.id.btn_commit).isEnabled());
        // a back side without a valid date
        Properties noDate = card();
        noDate.remove("valid_date");
        StandInServer.get().setCard(noDate);
        assertEquals("失败\n请重新上传", side(R.id.ivTakePhotoIdcardF, R.id.tvTakePhotoIdcardF, "b3b.jpg"));
        assertFalse(auth.findViewById(R.id.btn_commit).isEnabled());
        // With the card restored, the third back attempt succeeds, and only then does commit turn
        // on.
        StandInServer.get().setCard(card());
        assertEquals("成功", side(R.id.ivTakePhotoIdcardF, R.id.tvTakePhotoIdcardF, "b3c.jpg"));
        assertTrue(auth.findViewById(R.id.btn_commit).isEnabled());
    }

    @Test
    public void failedStatusWithABodyThatIsNotJsonStillFails() throws Exception {
        StandInServer.get();
        final String[] failure = new String[1];
        // the OSS host answers a POST with 405 and an XML error body
        NetClient.getNetClient().callNet(new MyCallBack() {
            public void onResponse(String result) {
            }

            // Expected to receive -1 and a message ending in the HTTP status, even though the body
            // is XML and not JSON.
            public void onFailure(int code, String message) {
                failure[0] = code + " " + message;
            }
        }, new Request.Builder().url("http://oss-cn-hangzhou.aliyuncs.com/bellador-auth/x")
                .post(RequestBody.create(null, new byte[0])).build());
        TestWait.until(new Callable<Boolean>() {
            public Boolean call() {
                return failure[0] != null;
            }
        });
        assertEquals("-1 未知错误 405", failure[0]);
    }

    @Test
    public void permissionsAskedThenDialogWhenDenied() throws Exception {
        StandInServer.get();
        auth = Robolectric.buildActivity(IdAuthActivity.class).setup().get();
        auth.findViewById(R.id.ivTakePhotoIdcardF).performClick();
        // Tapping a side while permissions are missing requests all of them with request code 0
        // instead of opening the camera.
        assertEquals(0, shadowOf(auth).getLastRequestedPermission().requestCode);
        assertArrayEquals(IdAuthActivity.PERMISSIONS, shadowOf(auth).getLastRequestedPermission().requestedPermissions);
        shadowOf(auth).clearNextStartedActivities();
        // One denied entry among the three results is enough to bring up the permission dialog.
        int[] denied = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        auth.onRequestPermissionsResult(0, IdAuthActivity.PERMISSIONS, denied);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限申请", shadowOf(dialog).getTitle().toString());
        // The positive button opens this app's details page in system settings, checked below by
        // action and package URI.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestWait.idle();
        Intent settings = shadowOf(auth).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + auth.getPackageName(), settings.getDataString());
        // granted: the camera of the side asked for
        grant(IdAuthActivity.PERMISSIONS);
        // new int[3] is all zeros, which equals PERMISSION_GRANTED, so this reports every
        // permission granted. The camera then starts with request code 1, the code expected for
        // the back side tapped earlier.
        auth.onRequestPermissionsResult(0, IdAuthActivity.PERMISSIONS, new int[3]);
        ShadowActivity.IntentForResult camera = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(PhotographActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(1, camera.requestCode);
    }
}
