/*
 * Receives a video path from its static starter and plays it in a VideoView, looping until the
 * screen is destroyed.
 */
package com.bellador.authentication.models.auth;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.bellador.authentication.R;
import com.bellador.authentication.base.BaseActivity;

/**
 * Plays back a recorded video in a loop.
 */
public class PlayVideoActivity extends BaseActivity {

    private static final String INTENT_KEY_VIDEO_PATH = "INTENT_KEY_VIDEO_PATH";
    private String videoPath;
    private VideoView videoView;

    /**
     * The only place that fills the path extra; initIntentDatas reads it back under the same key.
     */
    public static void startPayVideoAct(Activity act, String videoPath) {
        Intent intent = new Intent(act, PlayVideoActivity.class);
        intent.putExtra(INTENT_KEY_VIDEO_PATH, videoPath);
        act.startActivity(intent);
    }

    @Override
    protected String getTitleStr() {
        return "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_play_video;
    }

    @Override
    protected void initIntentDatas() {
        videoPath = getIntent().getStringExtra(INTENT_KEY_VIDEO_PATH);
    }

    @Override
    protected void initViews() {
        videoView = findView(R.id.video_view);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //循环播放
                mp.setLooping(true);
            }
        });
        // The listener is attached before the path is set, so it is already in place when
        // preparation finishes.
        videoView.setVideoPath(videoPath);
        // VideoView accepts start before preparation and begins playing once the player is ready.
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the player before the base teardown runs.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
