/*
 * Covers the older verification screens: IdCardFActivity or IdCardFActivityN for the front,
 * IdCardBActivity for the back, then FaceActivity recording, against StandInServer. photo hands in
 * a JPEG as the camera result and waits for the recognised text. commit clicks and waits for the
 * next screen to start, and backAndFace runs the back-side and face steps both tests share.
 * Success is judged by the objects stored on the server, the keys in SaveManager and the account's
 * is_auth flag.
 */
package com.bellador.authentication.models.auth;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bellador.authentication.R;
import com.bellador.authentication.StandInServer;
import com.bellador.authentication.TestWait;
import com.bellador.authentication.manager.SaveManager;
import com.bellador.authentication.models.main.MainNewActivity;
import com.bellador.mcamera.PhotographActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.bellador.authentication.models.auth.IdAuthActivityTest.grant;
import static com.bellador.authentication.models.auth.IdAuthActivityTest.handVideo;
import static com.bellador.authentication.models.auth.IdAuthActivityTest.jpeg;
import static com.bellador.authentication.models.auth.IdAuthActivityTest.nextForResult;
import static com.bellador.authentication.models.auth.IdAuthActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older card screens (front, back) and the face screen. */
@RunWith(RobolectricTestRunner.class)
public class IdCardFlowTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Camera result handed in, then waits until the view shows the expected text. */
    private static void photo(final Activity activity, int imageId, String name, final int textId, final String expected)
            throws Exception {
        // Clearing first ensures that the camera intent taken below is the one this click started.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(imageId).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotographActivity.class.getName(), camera.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("maximgPath", jpeg(name).getAbsolutePath()));
        shows(activity, textId, expected);
    }

    private static void shows(final Activity activity, final int textId, final String expected) throws Exception {
        TestWait.until(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(text(activity, textId));
            }
        });
    }

    /** Commit; waits for the next screen (after the OSS upload) and checks it. */
    private static Intent commit(final Activity activity, Class<?> next) throws Exception {
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.btn_commit).performClick();
        TestWait.until(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        // get also removes the intent from the list, so later checks on this screen see only newer
        // starts.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void frontBackAndFaceVerifyTheAccount() throws Exception {
        StandInServer.login("13930000011", "pw123456");
        grant(IdCardFActivity.PERMISSIONS);
        grant(FaceActivity.PERMISSIONS);
        final IdCardFActivity front = Robolectric.buildActivity(IdCardFActivity.class).setup().get();
        photo(front, R.id.ivTakePhotoIdcardZ, "f11.jpg", R.id.tvName, "陈测试");
        assertEquals("330106199003071236", text(front, R.id.tvIdNo));
        assertEquals("浙江省杭州市西湖区示例路1号", text(front, R.id.et_address));
        // The front info kept in SaveManager holds the birth date as year/month/day without
        // leading zeros.
        assertEquals("1990/3/7", SaveManager.getFrontInfo().getBirth());
        Intent back = commit(front, IdCardBActivity.class);
        assertTrue(StandInServer.get().hasObject("image/13930000011_f11.jpg"));
        // uploaded once per file: a second commit goes on at once
        front.findViewById(R.id.btn_commit).performClick();
        // Read straight after the click with no wait: since the file is already uploaded, the next
        // screen starts at once on the main thread.
        assertEquals(IdCardBActivity.class.getName(), shadowOf(front).getNextStartedActivity().getComponent().getClassName());

        IdCardBActivity backSide = backAndFace(back, "b11.jpg", "face11.mp4");
        assertTrue(StandInServer.get().hasObject("image/13930000011_face11.mp4"));
        // Queries the server's /info endpoint directly with the saved token. is_auth "1" shows the
        // account was marked verified after the face video.
        String info = new OkHttpClient().newCall(new Request.Builder().url(StandInServer.get().getBaseUrl()
                + "/info?token=" + SaveManager.getUserToken()).build()).execute().body().string();
        assertTrue(info, info.contains("\"is_auth\":\"1\""));
        // the card screens listen and close
        assertTrue(front.isFinishing());
        assertTrue(backSide.isFinishing());
    }

    /** Back side photo, commit (after the uploads) -> FaceActivity, a video handed in -> /person/info accepted. */
    private static IdCardBActivity backAndFace(Intent back, String backName, String videoName) throws Exception {
        final IdCardBActivity backSide = (IdCardBActivity) start(back);
        assertEquals("国徽面照片", text(backSide, R.id.tvNavigationTitle));
        // The back side's verdict is the validity range it read, shown in the valid-date view.
        photo(backSide, R.id.ivTakePhotoIdcardF, backName, R.id.tvValidDate, "2015.06.01-2035.06.01");
        assertTrue(SaveManager.getBackPath().endsWith(backName));
        Intent faceIntent = commit(backSide, FaceActivity.class);
        assertEquals("image/" + SaveManager.getUserTel() + "_" + backName, SaveManager.getBackKey());
        assertTrue(StandInServer.get().hasObject(SaveManager.getBackKey()));

        FaceActivity face = (FaceActivity) start(faceIntent);
        // FaceActivity shows the name and id number carried over from the front side.
        assertEquals("陈测试", text(face, R.id.tvName));
        assertEquals("330106199003071236", text(face, R.id.tvIdNo));
        shadowOf(face).clearNextStartedActivities();
        face.findViewById(R.id.btn_record).performClick();
        Intent recorder = nextForResult(face).intent;
        // The code the face screen passed to the recorder is handed back unchanged, so liveness
        // passes and the face screen finishes.
        handVideo(face, recorder, recorder.getStringExtra("Code"), videoName);
        TestWait.finished(face);
        return backSide;
    }

    @Test
    public void newFrontSideIsUploadedFromTheBackSideAndVerifies() throws Exception {
        StandInServer.login("13930000012", "pw123456");
        grant(IdCardFActivity.PERMISSIONS);
        grant(FaceActivity.PERMISSIONS);
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        shows(main, R.id.tvName, "请认证或重新认证");
        IdCardFActivityN front = Robolectric.buildActivity(IdCardFActivityN.class).setup().get();
        photo(front, R.id.ivTakePhotoIdcardZ, "f12.jpg", R.id.tvName, "陈测试");
        Intent back = commit(front, IdCardBActivity.class);
        // This front screen passes its picture to the back screen as the frontPath extra rather
        // than as an upload key.
        assertTrue(back.getStringExtra("frontPath").endsWith("f12.jpg"));
        // this front screen uploads nothing; the back side uploads it first
        assertFalse(StandInServer.get().hasObject("image/13930000012_f12.jpg"));
        IdCardBActivity backSide = backAndFace(back, "b12.jpg", "face12.mp4");
        // The front key is set only during the back side's commit, in the same image/<tel>_<name>
        // form.
        assertEquals("image/13930000012_f12.jpg", SaveManager.getFrontKey());
        assertTrue(StandInServer.get().hasObject(SaveManager.getFrontKey()));
        // The MainNewActivity built before the flow updates its name label once verification ends.
        shows(main, R.id.tvName, "陈测试");
        assertTrue(front.isFinishing());
        assertTrue(backSide.isFinishing());
    }
}
