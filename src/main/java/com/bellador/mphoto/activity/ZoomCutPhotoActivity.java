/*
 * Lets the user crop an image file to a fixed aspect ratio and returns the saved crop's path to
 * the caller. onCreate validates the scale and path extras, wires the two buttons, and starts
 * LoadOriginalInitRunnable. That runnable's Bitmap comes back through handler as what 0 and goes
 * to initBitmap, which sets the crop frame. OK shows a progress dialog and runs CutBitmapRunnable;
 * it saves the crop to a cache file and replies with what 1, after which handler closes the dialog
 * and calls doResult. Every failure path ends in doResult(null).
 */
package com.bellador.mphoto.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.isseiaoki.simplecropview.CropImageView;
import com.bellador.mphoto.R;
import com.bellador.mphoto.util.LBasePhoto;
import com.bellador.mphoto.util.LBitmap;

import java.io.File;

public class ZoomCutPhotoActivity extends FragmentActivity {
    /**
     * Created with the activity, so it runs on the main thread's Looper; both worker threads
     * report here. what 0 carries the loaded Bitmap, which is null on load failure. what 1 carries
     * the saved crop path, or null if saving failed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                Bitmap bitmap = (Bitmap) msg.obj;
                if (bitmap != null) {
                    initBitmap(bitmap);
                } else {
                    showTip("图片加载失败");
                    doResult(null);
                }
            } else if (msg.what == 1) {
                dismissProgressDialog();
                String tempCrop = (String) msg.obj;
                doResult(tempCrop);
            }
            return true;
        }
    });

    /**
     * Height-to-width ratio for the crop frame. It must be positive, so a missing SCALE extra
     * (default 0f) closes the screen.
     */
    private float scale;
    private String originalFilePath;
    private CropImageView mImageView;
    public static final String FILE_PATH = "com.bellador.mphoto.FILE_PATH";
    public static final String SCALE = "com.bellador.mphoto.SCALE";

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scale = getIntent().getFloatExtra(SCALE, 0f);
        // Each early exit calls doResult(null) before setContentView, so the screen closes without
        // a layout and without a result.
        if (scale <= 0f) {
            doResult(null);
        } else {
            originalFilePath = getIntent().getStringExtra(FILE_PATH);
            if (TextUtils.isEmpty(originalFilePath)) {
                showTip("数据异常");
                doResult(null);
            } else {
                File filePath = new File(originalFilePath);
                if (!filePath.exists()) {
                    showTip("图片获取失败");
                    doResult(null);
                } else {
                    setContentView(R.layout.act_zoom_photo_cut);
                    findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is cancelable, but cancelling it does not stop the crop
                            // thread, whose message still reaches handler and calls doResult.
                            showProgressDialog("正在剪裁");
                            new Thread(new CutBitmapRunnable()).start();
                        }
                    });
                    findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doResult(null);
                        }
                    });
                    mImageView = (CropImageView) findViewById(R.id.iv_photo);
                    new Thread(new LoadOriginalInitRunnable(filePath)).start();
                }
            }
        }
    }

    private class CutBitmapRunnable implements Runnable {

        @Override
        public void run() {
            // The crop is read from mImageView on this worker thread. The message is obtained
            // before saving, so a failed save still sends what 1 with a null obj, which doResult
            // treats as a cancel.
            Bitmap bitmap = mImageView.getCroppedBitmap();
            File file = LBitmap.getCacheFile();
            Message message = handler.obtainMessage(1);
            if (LBitmap.saveBitmap(bitmap, file)) {
                message.obj = file.getAbsolutePath();
            }
            // Only the file path is passed on, so the cropped Bitmap is recycled here after the
            // save attempt.
            LBitmap.recycle(bitmap);
            handler.sendMessage(message);
        }
    }

    private class LoadOriginalInitRunnable implements Runnable {
        private File file;

        LoadOriginalInitRunnable(File file) {
            this.file = file;
        }

        @Override
        public void run() {
            Bitmap bitmap = LBitmap.getRotatePhotoBitmap(file);
            Message message = handler.obtainMessage();
            message.obj = bitmap;
            message.what = 0;
            handler.sendMessage(message);
        }
    }

    private void initBitmap(Bitmap bitmap) {
        mImageView.setTouchPaddingInDp(15);
        mImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        mImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);
        mImageView.setImageBitmap(bitmap);
        int mBitmapWidth = LBasePhoto.getDisplayWidth(this);
        int mBtimapHeight = (int) (mBitmapWidth * scale);
        // Clamp example: a 1080-wide, 1920-high screen with scale 2 gives 2160, which is cut to
        // 1920, so the frame ratio becomes 1080:1920.
        if (mBtimapHeight > LBasePhoto.getDisplayHeight(this)) {
            mBtimapHeight = LBasePhoto.getDisplayHeight(this);
        }
        // The frame is screen width : (width * scale), the height at most the screen height. For
        // example, 1080 and scale 11/17 give a 1080:698 crop ratio.
        mImageView.setCustomRatio(mBitmapWidth, mBtimapHeight);
    }

    /**
     * @param file 裁剪完成后的文件。
     */
    private void doResult(String file) {
        // An empty path finishes without setResult, so the caller receives RESULT_CANCELED; only a
        // real crop path is returned with RESULT_OK.
        if (TextUtils.isEmpty(file)) {
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra(FILE_PATH, file);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void showTip(final String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog that is still showing from outliving the activity's
        // window.
        dismissProgressDialog();
    }

    /**
     * 显示进度对话框
     */
    protected void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * 销毁进度对话框
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Clearing the reference makes the next showProgressDialog build a fresh dialog.
        progressDialog = null;
    }
}
