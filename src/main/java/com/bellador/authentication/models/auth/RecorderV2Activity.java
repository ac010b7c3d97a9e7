/*
 * Records a short video from the camera into a TextureView, shows a prompt for what the user
 * should say, and returns the video path plus the prompt code to the caller. initViews reads the
 * "Code" and "Type" extras, sets the prompt, resizes the preview and calls tryInit. tryInit asks
 * for camera and microphone permission one at a time, and once both are held it posts init 500 ms
 * later. init wires the camcorder and the buttons. The start button and the camcorder's prepared
 * callback share isStart, so recording begins only after a prepare completes while a start is
 * pending.
 */
package com.bellador.authentication.models.auth;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bellador.authentication.R;
import com.bellador.authentication.base.BaseActivity;
import com.bellador.authentication.bean.result.UserInfoResponse;
import com.bellador.authentication.manager.SaveManager;
import com.bellador.mfaceid.camera.ICamcorder;
import com.bellador.mfaceid.camera.imp.CamcorderImpl;

public class RecorderV2Activity extends BaseActivity {

    private static final String TAG = "Recorder";
    /**
     * Bundle keys under which the recorded file's absolute path and the prompt code are returned
     * to the caller in the RESULT_OK intent.
     */
    public static final String INTENT_KEY_VIDEO_PATH = "INTENT_KEY_VIDEO_PATH";
    public static final String INTENT_KEY_CODE = "INTENT_KEY_CODE";

    /**
     * Values for the "Type" extra, which pick the prompt text in initViews.
     */
    public static final int TYPE_CHANGE= 1;
    public static final int TYPE_SETUP= 2;
    public static final int TYPE_LIVE= 3;//活体检测, 读出数字

    private static final int REQUEST_PERMISSION_CAMERA_CODE = 1;
    private static final int REQUEST_PERMISSION_MIC_CODE = 2;

    /**
     * Created only in init, so it stays null until both permissions are held and the 500 ms delay
     * has passed.
     */
    private ICamcorder mCamcorder;
    private UserInfoResponse.UserInfoResult userInfo;
    private TextView timeTv;
    private TextureView mTextureView;
    private Button startBtn;
    private Button useBtn;
    private Button checkBtn;
    /**
     * True from a start tap until the next stop tap; the prepared callback reads it to decide
     * whether to start recording.
     */
    private boolean isStart;
    /**
     * Wall-clock time of the start tap, used on stop to measure how long the take lasted.
     */
    private long startTime;
    private String code;
    private int type;

    /**
     * The extra keys "Code" and "Type" must match the ones read in initViews. Type should be
     * TYPE_SETUP, TYPE_CHANGE or TYPE_LIVE; any other value leaves the prompt text as the layout has it.
     */
    public static void toRecordVideoAct(Activity context, String code, int requestCode, int type){
        Intent intent = new Intent(context, RecorderV2Activity.class);
        intent.putExtra("Code", code);
        intent.putExtra("Type", type);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 活体检测录制: the prompt shows the code to read aloud.
     */
    public static void toRecordVideoAct(Activity context, String code, int requestCode){
        toRecordVideoAct(context, code, requestCode, TYPE_LIVE);
    }

    /**
     * Runs on the main thread from the delayed post in tryInit, after the preview's layout
     * listener has been registered.
     */
    private void init() {
        mCamcorder = new CamcorderImpl();
        mCamcorder.init(mTextureView);
        mCamcorder.setOnStateListener(new ICamcorder.OnStateListener() {
            @Override
            public void onCamcorderPrepared() {
                Toast.makeText(RecorderV2Activity.this, "Ready", Toast.LENGTH_SHORT).show();
                // The first prepare, at the end of init, happens with isStart false and only
                // readies the camera; prepares from a start tap find isStart true and begin
                // recording.
                if (isStart){
                    mCamcorder.startRecord();
                }
            }

            @Override
            public void onLog(String tag, String log) {
                Log.d(tag, log);
            }

            // The recovery only re-initialises against the same TextureView; it does not prepare
            // again or reset isStart or the buttons.
            @Override
            public void onAnythingFailed(Exception e) {
                /* 这里执行一定的恢复逻辑：比如，尝试重新初始化 */
                mCamcorder.init(mTextureView);
            }
        });

        AudioManager am = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
        // Raises media volume to its maximum each time init runs, and FLAG_PLAY_SOUND plays the
        // volume-change tone.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_PLAY_SOUND);

        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isStart){
                    isStart = true;
                    startTime = System.currentTimeMillis();
                    // Recording does not begin here; it starts in onCamcorderPrepared once this
                    // prepare finishes.
                    mCamcorder.prepareAsync();
                    startBtn.setText("停止");
                }else {
                    isStart = false;
                    mCamcorder.stopRecord();
                    // A take shorter than one second counts as too short: for example, a stop 800
                    // ms after start disables the use and check buttons and resets the label,
                    // while 1000 ms or more enables them and offers a re-record.
                    if (System.currentTimeMillis() - startTime >= 1000){
                        useBtn.setEnabled(true);
                        checkBtn.setEnabled(true);
                        startBtn.setText("重录");
                    }else {
                        useBtn.setEnabled(false);
                        checkBtn.setEnabled(false);
                        startBtn.setText("录制");
                    }
                }
            }
        });

        // Looked up here rather than in initViews, so these buttons have no listeners until init
        // runs.
        useBtn = (Button) findViewById(R.id.use_video);
        checkBtn = (Button) findViewById(R.id.check_video);
        useBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Proceeds only when the camcorder reports a file with a non-empty path; the file
                // is not checked for existence.
                if (!TextUtils.isEmpty(mCamcorder.getVideoFile().getAbsolutePath())){
                    Intent intent1 = RecorderV2Activity.this.getIntent();
                    Bundle bundle = new Bundle();
                    bundle.putString(INTENT_KEY_VIDEO_PATH,mCamcorder.getVideoFile().getAbsolutePath());
                    bundle.putString(INTENT_KEY_CODE,code);
                    intent1.putExtras(bundle);
                    // Reuses the intent that launched this activity, so the caller also gets back
                    // its own "Code" and "Type" extras next to the two result keys.
                    RecorderV2Activity.this.setResult(RESULT_OK, intent1);
                    RecorderV2Activity.this.finish();
                }
            }
        });
        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(mCamcorder.getVideoFile().getAbsolutePath())){
                    PlayVideoActivity.startPayVideoAct(RecorderV2Activity.this,
                            mCamcorder.getVideoFile().getAbsolutePath());
                }
            }
        });

        //新的状态管理，需要手动调用，进入下一个状态
        mCamcorder.prepareAsync();
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart() called");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart() called");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume() called");
    }

    @Override
    protected String getTitleStr() {
        return "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recorder_v2;
    }

    @Override
    protected void initIntentDatas() {

    }

    @Override
    protected void initViews() {
        userInfo = SaveManager.getUserInfoResult();
        startBtn = (Button) findViewById(R.id.start_video);
        mTextureView = (TextureView) findViewById(R.id.surface_view);
        code = getIntent().getStringExtra("Code");
        // A missing "Type" extra gives 0, which matches none of the three types, so the layout's
        // prompt text stays.
        type =  getIntent().getIntExtra("Type", 0);
        TextView tipTv = (TextView)findViewById(R.id.read_text);
        // The setup and change prompts need the saved user info to be non-null.
        if (type == TYPE_SETUP){
            tipTv.setText("我是" + userInfo.getReal_name() + "，办理" + code +
                    "企业设立，在此声明签字和视频都是我真实意愿表述。");
        }else if (type ==TYPE_CHANGE){
            tipTv.setText("我是" + userInfo.getReal_name() + "，在" + code +
                    "区县做变更，在此声明签字和视频都是我真实意愿表述。");
        }else if (type == TYPE_LIVE){
            tipTv.setText("请面对镜头，用普通话读出数字：" + code);
        }
        // Waits for the first layout pass, because the TextureView's width is 0 before it is
        // measured.
        mTextureView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself first so the height change below, which triggers another layout,
                // does not run this again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mTextureView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mTextureView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                final int w = mTextureView.getWidth();
                // Height becomes width divided by 3/4, a 3:4 portrait preview; for example w = 720
                // gives round(960.0) = 960.
                final float whRatio = 3 / 4f;
                final int newH = Math.round(w / whRatio);

                final ViewGroup.LayoutParams lp = mTextureView.getLayoutParams();
                lp.height = newH;
                mTextureView.setLayoutParams(lp);

                Log.d(TAG, "TextureView,onGlobalLayout(): " + "w=" + w + ", h=" + newH);
            }
        });
        tryInit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause() called");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop() called");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy() called");
    }


    /**
     * Called from initViews and again after each granted permission result, so init runs once both
     * permissions are held.
     */
    private void tryInit() {
        // The && stops at the camera check when it fails, so only the camera permission is
        // requested then; the microphone request follows on the next tryInit after the camera
        // grant.
        if (hasCameraPermission() && hasMicPermission()) {
            /* 延迟一段时间再初始化相机 */
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            }, 500);
        }
    }

    /**
     * Returns false when it has to request the permission; the answer arrives asynchronously in
     * onRequestPermissionsResult. Below API 23 permissions are granted at install time.
     */
    private boolean hasCameraPermission() {
        boolean permission = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA_CODE);
            } else {
                permission = true;
            }
        } else {
            /* API < 23 */
            permission = true;
        }

        return permission;
    }

    private boolean hasMicPermission() {
        boolean permission = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSION_MIC_CODE);
            } else {
                permission = true;
            }
        } else {
            /* API < 23 */
            permission = true;
        }

        return permission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isGranted = false;
        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA_CODE:
            case REQUEST_PERMISSION_MIC_CODE:
                // Only the first result is checked because each request asks for exactly one
                // permission. A denial leaves init unrun with no retry.
                isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                break;
        }

        if (isGranted) {
            tryInit();
        }
    }
}
