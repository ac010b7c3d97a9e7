/*
 * Captures a hand-drawn signature in landscape, saves it as an image on a background thread,
 * uploads it to Alibaba Cloud OSS and returns the object key to the caller. commitSign saves the
 * bitmap on a new thread, then posts the outcome to the handler on the main thread. The handler
 * reports a failed save or starts the upload. The upload callbacks switch back to the UI thread to
 * dismiss the progress dialog and either finish with RESULT_OK or show an error.
 */
package com.bellador.authentication.models.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bellador.authentication.R;
import com.bellador.authentication.base.App;
import com.bellador.authentication.base.BaseActivity;
import com.bellador.authentication.manager.SaveManager;
import com.bellador.authentication.view.SignView;
import com.bellador.malisave.ALiSaveUtils;
import com.bellador.malisave.BitmapUtils;
import com.bellador.mlibrary.util.ToastUtil;

import java.io.File;

/**
 * Implements SignChangeListener so that the stroke count reported by SignView can enable or
 * disable the commit button.
 */
public class SignActivity extends BaseActivity
        implements SignView.SignChangeListener {

    private Button clearBtn;
    private Button commitBtn;

    /**
     * Starts the activity without a request code, so the "RESULT" extra set on a successful upload
     * never reaches this caller.
     */
    public static void toSignAct(Activity mContext) {
        Intent intent = new Intent(mContext, SignActivity.class);
        mContext.startActivity(intent);
    }
    public static void toSignActForResult(Activity mContext, int requestCode) {
        Intent intent = new Intent(mContext, SignActivity.class);
        mContext.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getTitleStr() {
        return "签名";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign;
    }

    @Override
    protected void initIntentDatas() {
        // Forces landscape. When the orientation actually changes, the activity may be recreated.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void initViews() {
        // Registers the stroke listener before the commit button is found; the null checks in
        // onSignChangeListener cover a callback that arrives in between.
        signView = (SignView) findViewById(R.id.silupay_sign_signview);
        signView.setOnSignChangedListener(this);
        commitBtn = (Button) findViewById(R.id.silupay_sign_commit_btn);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitSign();
            }
        });
        clearBtn = (Button) findViewById(R.id.silupay_sign_clear_btn);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signView != null)
                    signView.clearScreen();
            }
        });
    }

    private SignView signView;

    protected void commitSign() {
        // The bitmap is taken on the main thread; only the file write runs on the worker thread.
        final Bitmap bitmap = signView.getBitmap();
        showProgressDialog("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file name is built from the saved phone number and the user's ID card field,
                // so it needs non-null saved user info. Each commit by the same user reuses that
                // name.
                String filePath = BitmapUtils.saveBitmap(SignActivity.this, bitmap,
                        SaveManager.getUserTel() + "_" +
                                SaveManager.getUserInfoResult().getId_card());
                // An empty path from saveBitmap means the save failed; what 0 reports the failure,
                // and what 1 carries the path in obj.
                if (TextUtils.isEmpty(filePath)){
                    handler.sendEmptyMessage(0);
                }else {
                    Message message = new Message();
                    message.obj = filePath;
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    @Override
    public void onSignChangeListener(int strokesCount) {
        // Commit is enabled only while at least one stroke exists. Clearing the screen should
        // report 0 strokes and disable it again.
        if (strokesCount >= 1) {
            if (commitBtn != null && !commitBtn.isEnabled())
                commitBtn.setEnabled(true);
        } else {
            if (commitBtn != null && commitBtn.isEnabled())
                commitBtn.setEnabled(false);
        }
    }


    /**
     * Created when the activity is constructed, so it is bound to the main looper and
     * handleMessage runs on the UI thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                   dismissProgressDialog();
                   ToastUtil.ss("图片保存失败，请重试");
                   break;
                case 1:
                    // The OSS key is "image/" plus the saved file's name; for a file named
                    // "a_b.png" it would be "image/a_b.png".
                    final String objectKey = "image/" + new File(msg.obj.toString()).getName();
                    ALiSaveUtils.uploadFile(App.get().ossClient,objectKey, msg.obj.toString(), new ALiSaveUtils.IUploadFileListener() {
                        @Override
                        public void onProgress(long currentSize, long totalSize) {
                        }

                        @Override
                        public void onSuccess(PutObjectResult result) {
                            // runOnUiThread puts the dialog and finish calls on the main thread
                            // whatever thread the upload callback arrives on.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sl("上传成功");
                                    dismissProgressDialog();
                                    Intent intent = new Intent();
                                    // Returns the OSS object key under "RESULT", not the local
                                    // file path.
                                    intent.putExtra("RESULT", objectKey);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            });

                        }

                        @Override
                        public void onFailure(final ClientException clientExcepion, final ServiceException serviceException) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    // The client exception is checked first, so when both are
                                    // non-null the network message is shown.
                                    if (clientExcepion != null) {
                                        // 本地异常如网络异常等
                                        sl("网络异常，请检查网络，重新上传");
                                    } else if (serviceException != null) {
                                        // 服务异常
                                        sl("服务器异常，请稍后重试");
                                    } else {
                                        sl("上传失败，请重新上传");
                                    }
                                }
                            });

                        }
                    });

            }
        }
    };
}
