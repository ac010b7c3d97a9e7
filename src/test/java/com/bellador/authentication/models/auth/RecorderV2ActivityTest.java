/*
 * Exercises RecorderV2Activity on a host set up with a front camera. It covers the prompt built
 * from the Code and Type extras and the saved real name, recording and stopping through one
 * button, playback through PlayVideoActivity, and the result the use button returns. Each
 * recording test opens the screen with code 4821, gives its preview a surface and waits for the
 * Ready toast before recording. The retake test reaches into the camcorder by reflection to
 * compare MediaRecorder objects.
 */
package com.bellador.authentication.models.auth;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.TextureView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.bellador.authentication.R;
import com.bellador.authentication.TestWait;
import com.bellador.authentication.bean.result.UserInfoResponse;
import com.bellador.authentication.manager.SaveManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import static com.bellador.authentication.models.auth.IdAuthActivityTest.grant;
import static com.bellador.authentication.models.auth.IdAuthActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video screen: prompt, record/stop, use and check. */
@RunWith(RobolectricTestRunner.class)
public class RecorderV2ActivityTest {

    @Before
    public void frontCamera() {
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 1));
    }

    private static RecorderV2Activity open(int type) {
        // The intent needs a Context, and a bare Activity built without setup is enough to provide
        // one.
        Intent intent = new Intent(Robolectric.buildActivity(Activity.class).get(), RecorderV2Activity.class)
                .putExtra("Code", "4821").putExtra("Type", type);
        return Robolectric.buildActivity(RecorderV2Activity.class, intent).setup().get();
    }

    /** Gives the preview a surface (the host makes none) and waits for the camcorder. */
    private static void ready(RecorderV2Activity activity) throws Exception {
        final TextureView preview = (TextureView) activity.findViewById(R.id.surface_view);
        // The preview gets a texture with name 0. The camcorder counts as ready only once the
        // Ready toast appears.
        preview.setSurfaceTexture(new SurfaceTexture(0));
        TestWait.until(new Callable<Boolean>() {
            public Boolean call() {
                // Each check advances looper time by 100 ms, so delayed posts from the camera
                // setup run; TestWait.idle alone runs only what is already due.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return "Ready".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static String prompt(int type) {
        return ((TextView) open(type).findViewById(R.id.read_text)).getText().toString();
    }

    @Test
    public void promptPerType() {
        // The setup and change prompts include the saved real name, while the live prompt uses
        // only the code.
        SaveManager.saveUserInfoResult(new Gson().fromJson("{\"real_name\":\"陈测试\"}", UserInfoResponse.UserInfoResult.class));
        assertEquals("请面对镜头，用普通话读出数字：4821", prompt(RecorderV2Activity.TYPE_LIVE));
        assertEquals("我是陈测试，办理4821企业设立，在此声明签字和视频都是我真实意愿表述。", prompt(RecorderV2Activity.TYPE_SETUP));
        assertEquals("我是陈测试，在4821区县做变更，在此声明签字和视频都是我真实意愿表述。", prompt(RecorderV2Activity.TYPE_CHANGE));
    }

    @Test
    public void recordedTakeIsUsedAndChecked() throws Exception {
        RecorderV2Activity activity = open(RecorderV2Activity.TYPE_LIVE);
        ready(activity);
        Button record = (Button) activity.findViewById(R.id.start_video);
        record.performClick();
        assertEquals("停止", record.getText().toString());
        // Waits past one second of real time before stopping, because a shorter take is not
        // usable, as takeUnderOneSecondIsNotUsable shows.
        Thread.sleep(1100);
        record.performClick();
        assertEquals("重录", record.getText().toString());
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.check_video).performClick();
        // The check button opens the player for this take, and its VideoView must already be
        // started.
        PlayVideoActivity player = (PlayVideoActivity) start(shadowOf(activity).getNextStartedActivity());
        ShadowVideoView shadowVideo = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
        activity.findViewById(R.id.use_video).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("4821", result.getStringExtra("INTENT_KEY_CODE"));
        String path = result.getStringExtra("INTENT_KEY_VIDEO_PATH");
        assertTrue(new File(path).isFile());
        // The returned path is the same file the player was given, so the take that was checked is
        // the one that is used.
        assertEquals(path, shadowVideo.getVideoPath());
    }

    /** The camcorder's MediaRecorder once it records. */
    private static MediaRecorder recording(final RecorderV2Activity activity) throws Exception {
        final MediaRecorder[] recorder = new MediaRecorder[1];
        TestWait.until(new Callable<Boolean>() {
            public Boolean call() {
                // The recorder sits two private fields deep, under mCamcorder and then
                // mRecorderHelper. Reading them on every poll picks up a new MediaRecorder once
                // recording starts again.
                Object helper = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mCamcorder"), "mRecorderHelper");
                recorder[0] = ReflectionHelpers.getField(helper, "mMediaRecorder");
                return recorder[0] != null && shadowOf(recorder[0]).getState() == ShadowMediaRecorder.STATE_RECORDING;
            }
        });
        return recorder[0];
    }

    @Test
    public void retakeReleasesTheStoppedRecorder() throws Exception {
        RecorderV2Activity activity = open(RecorderV2Activity.TYPE_LIVE);
        ready(activity);
        Button record = (Button) activity.findViewById(R.id.start_video);
        record.performClick();
        MediaRecorder first = recording(activity);
        // The second click stops the take and the third starts a new one. The new take must use a
        // different MediaRecorder, while the first is released.
        record.performClick();
        record.performClick();
        MediaRecorder second = recording(activity);
        assertTrue(first != second);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(first).getState());
    }

    @Test
    public void takeUnderOneSecondIsNotUsable() throws Exception {
        RecorderV2Activity activity = open(RecorderV2Activity.TYPE_LIVE);
        ready(activity);
        Button record = (Button) activity.findViewById(R.id.start_video);
        record.performClick();
        // Stopping right after starting leaves a take under one second. The button then reads 录制
        // rather than the 重录 shown after a usable take, and use and check stay disabled.
        record.performClick();
        assertEquals("录制", record.getText().toString());
        assertFalse(activity.findViewById(R.id.use_video).isEnabled());
        assertFalse(activity.findViewById(R.id.check_video).isEnabled());
    }
}
