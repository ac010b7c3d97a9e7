/*
 * Opens a camera by facing direction, starts its preview on a TextureView at a size near 640x480,
 * and lends the camera to a MediaRecorder. prepareCamera stores mCamera and mPrepareResult only
 * after the preview has started. Together these two fields mark the prepared state, and while they
 * are set, repeat calls do nothing. The recorder hooks unlock the camera to bind it and lock it
 * back afterwards. releaseCamera, also called from the camera's error callback, relocks, stops and
 * releases the camera and clears both fields.
 */
package com.bellador.mfaceid.camera.imp;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.TextureView;

import java.io.IOException;
import java.util.List;

/**
 * 打开相机的帮助类
 */
public class CameraHelper implements CamcorderImpl.OnMediaRecorderSetupListener {

    private static final String TAG = "CameraHelper";

    private Camera mCamera;
    private CameraPrepareResult mPrepareResult;

    private Logger mLogger;

    CameraHelper(Logger logger) {
        mLogger = logger;
    }

    // 打开相机 && 设置预览
    void prepareCamera(int position, TextureView textureView)
            throws
            CameraNotFoundException,
            IOException,
            TextureViewNotAvailableException {

        // When already prepared, the call returns without comparing position or view; to switch
        // cameras or surfaces, call releaseCamera first.
        if (isPrepared()) {
            return;
        }

        // 打开相机
        int cameraId = getCameraId(position);
        // Camera.open throws RuntimeException if the camera is busy or unavailable; nothing has
        // been stored yet at that point.
        Camera camera = Camera.open(cameraId);

        camera.setErrorCallback(new Camera.ErrorCallback() {
            @Override
            public void onError(int error, Camera camera) {
                String msg;
                switch (error) {
                    case Camera.CAMERA_ERROR_UNKNOWN:
                        msg = "Camera.ErrorCallback.onError( CAMERA_ERROR_UNKNOWN )";
                        break;
                    case Camera.CAMERA_ERROR_EVICTED:
                        msg = "Camera.ErrorCallback.onError( CAMERA_ERROR_EVICTED )";
                        break;
                    case Camera.CAMERA_ERROR_SERVER_DIED:
                        msg = "Camera.ErrorCallback.onError( CAMERA_ERROR_SERVER_DIED )";
                        break;
                    default:
                        msg = "Camera.ErrorCallback.onError( code=" + error + " )";
                        break;
                }
                // Clearing the fields means the next prepareCamera opens a fresh camera.
                releaseCamera();
                mLogger.onCameraHelperLog(msg + "\nreleaseCamera() was invoked !!");
            }
        });

        // 预览
        Camera.Size videoSize;
        try {
            videoSize = preview(camera, textureView);
        } catch (IOException | TextureViewNotAvailableException | RuntimeException e) {
            // 相机尚未保存到 mCamera，需在此处释放
            camera.release();
            throw e;
        }
        // Both fields are set together and only after the preview runs, so isPrepared never sees a
        // half-built state.
        mPrepareResult = new CameraPrepareResult(cameraId, videoSize.width, videoSize.height);
        mCamera = camera;
    }

    private boolean isPrepared() {
        return !(mCamera == null || mPrepareResult == null);
    }

    CameraPrepareResult getPrepareResult() {
        return mPrepareResult;
    }

    private Camera.Size preview(Camera camera, TextureView textureView)
            throws IOException, TextureViewNotAvailableException {

        Camera.Parameters cameraP = camera.getParameters();

        // apply the size we want
        Camera.Size videoSize = getOptimalVideoSize(
                cameraP.getSupportedVideoSizes(),
                cameraP.getSupportedPreviewSizes(),
                640, 480);

        cameraP.setPreviewSize(videoSize.width, videoSize.height);
        camera.setParameters(cameraP);
        // Rotates only what is displayed; per the Camera API, it does not rotate recorded video.
        camera.setDisplayOrientation(90);

        // use the fixed size textureView for camera preview
        if (!textureView.isAvailable()) {
            // Checked after the parameters are set, so a missing surface fails before
            // startPreview. prepareCamera then releases the camera.
            throw new TextureViewNotAvailableException("textureView.isAvailable()=false");
        }
        camera.setPreviewTexture(textureView.getSurfaceTexture());
        camera.startPreview();

        return videoSize;
    }

    // MediaRecorder开始录制时 绑定 摄像机
    @Override
    public void onMediaRecorderBindCamera(MediaRecorder mediaRecorder) {
        try {
            // MediaRecorder needs the camera unlocked before setCamera. A failure stops the
            // recorder setup, which then reports it.
            mCamera.unlock();
            mediaRecorder.setCamera(mCamera);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("camera not bound to MediaRecorder", e);
        }
    }

    // MediaRecorder结束录制时 释放 摄像机
    @Override
    public void onMediaRecorderRelease() {
        try {
            // Takes the camera back from the recorder; a failure is only printed.
            mCamera.lock();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 释放摄像机
    void releaseCamera() {
        if (mCamera != null) {
            try {
                // Locks first, in case a recorder still holds the camera.
                mCamera.lock();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // Cleared even when no camera was open, so isPrepared is false afterwards.
        mPrepareResult = null;
    }

    // 获取视频大小：优先选择宽高比接近、高度最接近且同时支持预览的尺寸
    private Camera.Size getOptimalVideoSize(
            List<Camera.Size> supportedVideoSizes,
            List<Camera.Size> previewSizes,
            int desiredWidth, int desiredHeight) {
        // preview的宽高比例是640：480
        // 即 w/h = 4/3
        double targetRatio = (double) desiredWidth / desiredHeight;

        // Without a separate list of video sizes, the preview sizes serve as video sizes.
        List<Camera.Size> videoSizes;
        if (supportedVideoSizes != null) {
            videoSizes = supportedVideoSizes;
        } else {
            videoSizes = previewSizes;
        }

        Camera.Size optimalSize = null;

        double minDiff = Double.MAX_VALUE;

        // First pass keeps the size within 0.1 of the 4:3 ratio, also offered for preview, whose
        // height is closest to 480; a strict < keeps the earlier size on ties. For example, from
        // 1280x720, 640x480 and 320x240 it picks 640x480, with height difference 0.
        for (Camera.Size size : videoSizes) {
            double ratio = (double) size.width / size.height;
            // Try to find an size match aspect ratio and size
            if (Math.abs(ratio - targetRatio) <= 0.1
                    && Math.abs(size.height - desiredHeight) < minDiff
                    && previewSizes.contains(size)) {
                optimalSize = size;
                minDiff = Math.abs(size.height - desiredHeight);
            }
        }

        // Cannot find the one match the aspect ratio
        if (optimalSize == null) {
            // Second pass drops the ratio test. For example, from 1920x1080 and 1280x720 it picks
            // 1280x720, with height difference 240. optimalSize stays null only if no video size
            // is also a preview size.
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : videoSizes) {
                if (Math.abs(size.height - desiredHeight) < minDiff
                        && previewSizes.contains(size)) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - desiredHeight);
                }
            }
        }

        // 打印出所有的 视频大小 和 预览大小
        StringBuilder sb = new StringBuilder();
        sb.append("Supported Video Sizes:").append("\n");
        if (supportedVideoSizes != null) {
            for (Camera.Size s : supportedVideoSizes) {
                sb.append(s.width).append(" x ").append(s.height).append(",  w/h=" + ((float) s.width / (float) s.height))
                        .append("\n");
            }
        } else {
            sb.append("null").append("\n");
        }

        sb.append("Supported Preview Sizes:").append("\n");
        if (previewSizes != null) {
            for (Camera.Size s : previewSizes) {
                sb.append(s.width).append(" x ").append(s.height).append(",  w/h=" + ((float) s.width / (float) s.height))
                        .append("\n");
            }
        } else {
            sb.append("null").append("\n");
        }

        sb.append("View is: ").append(desiredWidth).append(" x ").append(desiredHeight)
                .append(",  w/h=" + ((float) desiredWidth / (float) desiredHeight)).append("\n");

        if (optimalSize != null) {
            sb.append("Chosen Video Size is: ").append(optimalSize.width).append(" x ").append(optimalSize.height)
                    .append(",  w/h=" + ((float) optimalSize.width / (float) optimalSize.height));
        } else {
            sb.append("Chosen Video Size is: ").append("null");
        }
        log(sb.toString());

        return optimalSize;
    }

    /**
     * Returns the first index whose facing matches. For example, asking for the front camera on a
     * device with only a back camera throws "Camera at position CameraInfo.CAMERA_FACING_FRONT Not
     * Found".
     */
    private static int getCameraId(int position) throws CameraNotFoundException {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == position) {
                return i;
            }
        }
        String positionName;
        if (position == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            positionName = "CameraInfo.CAMERA_FACING_FRONT";
        } else if (position == Camera.CameraInfo.CAMERA_FACING_BACK) {
            positionName = "CameraInfo.CAMERA_FACING_BACK";
        } else {
            positionName = "unknown";
        }
        throw new CameraNotFoundException("Camera at position " + positionName + " Not Found");
    }

    private void log(String msg) {
        if (mLogger != null) {
            mLogger.onCameraHelperLog(msg);
        }
    }

    interface Logger {
        void onCameraHelperLog(String msg);
    }

    /**
     * Immutable record of the chosen camera id and preview size, which
     * CamcorderImpl.prepareRecorder passes to the recorder.
     */
    static class CameraPrepareResult {
        final int cameraId;
        final int videoWidth;
        final int videoHeight;

        CameraPrepareResult(int cameraId, int width, int height) {
            this.cameraId = cameraId;
            videoWidth = width;
            videoHeight = height;
        }
    }

    static class CameraNotFoundException extends Exception {
        CameraNotFoundException(String message) {
            super(message);
        }
    }

    static class TextureViewNotAvailableException extends Exception {
        TextureViewNotAvailableException(String message) {
            super(message);
        }
    }
}
