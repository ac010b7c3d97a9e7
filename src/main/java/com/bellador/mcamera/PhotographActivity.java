/*
 * Camera screen used for ID photos. The camera opens on resume, and the preview starts once both
 * the camera and the TextureView surface are ready; a shutter press saves the JPEG and returns its
 * path. FinderView's static focus flag is cleared and then set by autofocus to redraw the frame.
 * The camera is released on pause, destroy and surface loss, so each resume opens it again.
 */
package com.bellador.mcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 身份证拍照界面：预览 + 取景框，拍照后把图片路径放在 "maximgPath" 中返回。
 * 返回键直接结束，不带数据。
 */
public class PhotographActivity extends Activity implements TextureView.SurfaceTextureListener {

    /**
     * Extra name for the returned path; IdCardBActivity reads this same key.
     */
    private static final String KEY_IMAGE_PATH = "maximgPath";

    private TextureView cameraPreview;
    private FinderView finderView;
    private Button shutterBtn;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photograph);
        cameraPreview = (TextureView) findViewById(R.id.camera_preview);
        finderView = (FinderView) findViewById(R.id.finder_view);
        shutterBtn = (Button) findViewById(R.id.btn_shutter);
        // The listener is set before onResume, so the preview starts from whichever comes last: a
        // ready surface or an opened camera.
        cameraPreview.setSurfaceTextureListener(this);
        shutterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens on every resume, because onPause releases the camera.
        openCamera();
        // When coming back from pause the surface already exists and onSurfaceTextureAvailable
        // will not fire again, so the preview is started here.
        if (cameraPreview.isAvailable()) {
            startPreview(cameraPreview.getSurfaceTexture());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
    }

    /**
     * 打开后置相机，竖屏预览，照片按竖屏方向输出
     */
    private void openCamera() {
        // Guards against a second open while a camera is already held.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() without arguments opens the first back-facing camera and returns null
            // when there is none.
            camera = Camera.open();
            if (camera == null) {
                showTip("未找到相机");
                finish();
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            // setRotation(90) marks the saved JPEG as rotated for portrait, while
            // setDisplayOrientation(90) rotates only the preview.
            parameters.setRotation(90);
            camera.setParameters(parameters);
            camera.setDisplayOrientation(90);
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Frees a half-opened camera before leaving, so the device is not kept busy.
            releaseCamera();
            showTip("相机打开失败");
            finish();
        }
    }

    private void startPreview(SurfaceTexture surface) {
        // Without an open camera, for example after a failed open, there is nothing to preview.
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewTexture(surface);
            camera.startPreview();
            // Autofocus is requested only after the preview is running, which autoFocus needs.
            focus();
        } catch (IOException e) {
            e.printStackTrace();
            showTip("相机预览失败");
        }
    }

    /**
     * 自动对焦，对焦结果决定取景框颜色
     */
    private void focus() {
        // The flag is static and read by FinderView; it is cleared before each attempt so the
        // frame shows unfocused until the callback reports.
        FinderView.bFocused = false;
        finderView.invalidate();
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                FinderView.bFocused = success;
                finderView.invalidate();
            }
        });
    }

    private void takePhoto() {
        if (camera == null) {
            return;
        }
        // Disabled so a second press cannot call takePicture during capture; it is re-enabled only
        // on a save failure, because success ends the screen.
        shutterBtn.setEnabled(false);
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                String path = savePicture(data);
                if (path == null) {
                    showTip("图片保存失败");
                    shutterBtn.setEnabled(true);
                    // Taking a picture stops the preview, so it is restarted for another try.
                    camera.startPreview();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra(KEY_IMAGE_PATH, path);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * 保存 JPEG 数据，返回绝对路径，失败返回 null
     */
    private String savePicture(byte[] data) {
        // Uses the app's external pictures directory, and the cache directory when external
        // storage is unavailable.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getCacheDir();
        }
        // A millisecond timestamp in the name keeps each shot from overwriting the last.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(data);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Safe to call repeatedly: the null check and reset let pause, destroy and surface loss all
     * release without double-freeing.
     */
    private void releaseCamera() {
        if (camera != null) {
            // Pending focus is cancelled and the preview stopped before release; camera is then
            // set to null so openCamera opens a fresh one next time.
            camera.cancelAutoFocus();
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void showTip(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        startPreview(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // 尺寸固定为全屏，无需处理
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releaseCamera();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // 每帧回调，无需处理
    }
}
