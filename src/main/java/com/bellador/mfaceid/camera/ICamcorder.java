package com.bellador.mfaceid.camera;

import android.view.TextureView;

import java.io.File;

/**
 * 摄像机接口
 */
public interface ICamcorder {

    /**
     * 初始化 Camcorder 所需View
     *
     * @param textureView 预览View
     */
    void init(TextureView textureView);

    /**
     * 设置 开启/关闭 摄像机的状态监听器
     *
     * @param listener listener
     */
    void setOnStateListener(OnStateListener listener);

    /**
     * 异步准备摄像机
     *
     * @see OnStateListener#onCamcorderPrepared()
     * @see OnStateListener#onAnythingFailed(Exception)
     */
    void prepareAsync();

    /**
     * 开始录制
     */
    void startRecord();

    /**
     * 停止录制
     */
    void stopRecord();

    /**
     * 获取录制的视频文件
     */
    File getVideoFile();

    /**
     * {@link ICamcorder} 开启/关闭状态监听器
     */
    interface OnStateListener {
        void onCamcorderPrepared();

        /**
         * Receives every failure the camcorder reports, including the two timeout exceptions
         * declared below.
         */
        void onAnythingFailed(Exception e);

        void onLog(String tag, String msg);
    }

    /**
     * Reported through onAnythingFailed when the camera has not finished opening before the
     * preparation timeout.
     */
    class PrepareCameraTimeoutException extends Exception {
        public PrepareCameraTimeoutException(String message) {
            super(message);
        }
    }

    /**
     * Reported through onAnythingFailed when the camera opened but the recorder did not finish
     * preparing in time.
     */
    class PrepareRecorderTimeoutException extends Exception {
        public PrepareRecorderTimeoutException(String message) {
            super(message);
        }
    }
}
