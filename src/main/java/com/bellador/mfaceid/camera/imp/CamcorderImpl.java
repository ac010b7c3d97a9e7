/*
 * Drives a front-camera preview and a MediaRecorder behind the ICamcorder calls. init builds the
 * file, camera and recorder helpers and installs a surface listener; when the TextureView surface
 * becomes available or changes size, preparation runs on a background PrepareAsyncTask. That task
 * opens the camera into the view, then creates the video file and binds the recorder, and reports
 * one result to the state listener on the main thread. Only one preparation is started at a time.
 * startRecord and stopRecord delegate to the recorder helper; any exception releases the recorder
 * and is reported through onAnythingFailed.
 */
package com.bellador.mfaceid.camera.imp;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.bellador.mfaceid.camera.ICamcorder;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 摄像机实现类
 */
public class CamcorderImpl implements ICamcorder {

    private static final String TAG = "CameraModelImpl";

    private CameraHelper mCameraHelper;
    private RecorderHelper mRecorderHelper;
    private VideoFileHelper mFileHelper;

    private File mFile;
    private TextureView mTextureView;
    private OnStateListener mOnStateListener;

    /**
     * Latest preparation task. While its isFinish() is false, prepareAsync and the size-change
     * handler start nothing new.
     */
    private PrepareAsyncTask mRunningPrepareAsyncTask;

    /**
     * 初始化 Camcorder 所需View
     *
     * @param textureView 预览View
     */
    @Override
    public void init(TextureView textureView) {
        mTextureView = textureView;
        // prepareRecorder later takes mFile from this helper's prepare().
        mFileHelper = new VideoFileHelper(textureView.getContext());

        // Camera helper messages reach the state listener under the tag "CameraHelper". Some are
        // sent from the preparation's background thread, so onLog may run off the main thread.
        mCameraHelper = new CameraHelper(new CameraHelper.Logger() {
            @Override
            public void onCameraHelperLog(String msg) {
                onLog("CameraHelper", msg);
            }
        });

        mRecorderHelper = new RecorderHelper(mCameraHelper, new RecorderHelper.OnMediaRecorderStateListener() {
            @Override
            public void onLog(String msg) {
                CamcorderImpl.this.onLog("MediaRecorder log", msg);
            }

            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                // Only the recorder is released here, before the failure is reported; the camera
                // stays open.
                mRecorderHelper.releaseMediaRecorder();
                onAnythingFailed(
                        new RuntimeException("MediaRecorder onError() called with: " +
                                "mr = [" + mr + "], " +
                                "what = [" + what + "], " +
                                "extra = [" + extra + "]")
                );
            }

            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                CamcorderImpl.this.onLog("MediaRecorder info: ",
                        "onInfo() called with: " +
                                "mr = [" + mr + "], " +
                                "what = [" + what + "], " +
                                "extra = [" + extra + "]");
            }
        });

        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                onLog(TAG, "onSurfaceTextureAvailable() called with: " +
                        "surface = [" + surface + "], " +
                        "width = [" + width + "], " +
                        "height = [" + height + "]");
                // The first time a surface exists, preparation starts, since CameraHelper.preview
                // throws when the view is not yet available.
                prepareAsync();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                onLog(TAG, "onSurfaceTextureSizeChanged() called with: " +
                        "surface = [" + surface + "], " +
                        "width = [" + width + "], " +
                        "height = [" + height + "]");
                // The recorder is released before the camera, because releaseCamera locks the
                // camera back from the recorder. A preparation that is still running keeps both:
                // it works on this same surface and reports the result itself.
                if (mRunningPrepareAsyncTask != null && !mRunningPrepareAsyncTask.isFinish()) {
                    onLog(TAG, "onSurfaceTextureSizeChanged(): still preparing, will not release");
                } else {
                    mRecorderHelper.releaseMediaRecorder();
                    mCameraHelper.releaseCamera();
                    prepareAsync();
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                onLog(TAG, "onSurfaceTextureDestroyed() called with: surface = [" + surface + "]");
                // Same teardown as a size change, but nothing is prepared again until a new
                // surface appears.
                mRecorderHelper.releaseMediaRecorder();
                mCameraHelper.releaseCamera();
                surface.release();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    /**
     * 设置 开启/关闭 摄像机的状态监听器
     *
     * @param listener listener
     */
    @Override
    public void setOnStateListener(OnStateListener listener) {
        mOnStateListener = listener;
    }

    @Override
    public void prepareAsync() {
        // AsyncTask instances run once, so each preparation needs a fresh task.
        if (mRunningPrepareAsyncTask != null && !mRunningPrepareAsyncTask.isFinish()) {
            onLog(TAG, "prepareAsync(): already preparing, will ignore");
        } else {
            // The task keeps the listener set at this moment, through a weak reference. A later
            // setOnStateListener does not redirect it, and results are dropped if nothing else
            // holds the listener.
            mRunningPrepareAsyncTask = new PrepareAsyncTask(this, mOnStateListener);
            mRunningPrepareAsyncTask.execute();
        }
    }

    @Override
    public void startRecord() {
        try {
            // A failure here releases only the recorder. The camera stays prepared, so the next
            // prepareAsync reuses it through CameraHelper's early return.
            mRecorderHelper.startRecord();
        } catch (Exception e) {
            mRecorderHelper.releaseMediaRecorder();
            onAnythingFailed(e);
        }
    }

    @Override
    public void stopRecord() {
        try {
            mRecorderHelper.stopRecord();
        } catch (Exception e) {
            mRecorderHelper.releaseMediaRecorder();
            onAnythingFailed(e);
        }
    }

    @Override
    public File getVideoFile() {
        // Null until a preparation reaches prepareRecorder. After that it is the file from the
        // latest attempt, even if binding the recorder then failed.
        return mFile;
    }

    /**
     * Runs on the task's background thread. It does nothing when the camera is already prepared.
     */
    private void prepareCamera() throws
            IOException,
            RuntimeException,
            CameraHelper.TextureViewNotAvailableException,
            CameraHelper.CameraNotFoundException {

        // 打开相机
        mCameraHelper.prepareCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, mTextureView);
    }

    /**
     * Must follow a successful prepareCamera, because it reads getPrepareResult for size and
     * camera id.
     */
    private void prepareRecorder()
            throws
            SecurityException,
            IOException,
            IllegalStateException,
            RecorderHelper.CamcorderProfileNotFoundException {

        // 准备视频文件
        mFile = mFileHelper.prepare();

        // 准备 MediaRecorder
        CameraHelper.CameraPrepareResult prepareResult = mCameraHelper.getPrepareResult();
        // Recording uses the same size that was chosen for the preview.
        mRecorderHelper.prepareMediaRecorder(
                mFile,
                prepareResult.videoWidth,
                prepareResult.videoHeight,
                prepareResult.cameraId);
    }

    /**
     * With no listener set, log lines are discarded.
     */
    private void onLog(String tag, String msg) {
        if (mOnStateListener != null) {
            mOnStateListener.onLog(tag, msg);
        }
    }

    private void onAnythingFailed(Exception e) {
        if (mOnStateListener != null) {
            mOnStateListener.onAnythingFailed(e);
        }
    }

    // MediaRecorder的 开始、准备、结束录制的状态监听器
    interface OnMediaRecorderSetupListener {
        void onMediaRecorderBindCamera(MediaRecorder mediaRecorder);

        void onMediaRecorderRelease();
    }

    /**
     * 准备摄像头异步任务
     */
    private static class PrepareAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * 5000 ms, counted from onPreExecute on the main thread.
         */
        private static final int TIMEOUT = 5 * 1000;

        private WeakReference<CamcorderImpl> mCamcorderWeakReference;
        private WeakReference<OnStateListener> mOnPrepareListenerWeakReference;

        /**
         * First failure of the background step. If it is null when the task is cancelled, the
         * cancellation came from the timeout.
         */
        private Exception mExceptionDuringDoInBackground;
        private volatile boolean isFinish = false;
        /**
         * Lets onCancelled name the stage that timed out: true means the camera opened and the
         * recorder was still pending.
         */
        private volatile boolean mIsCameraPrepared = false;

        PrepareAsyncTask(CamcorderImpl camcorder, OnStateListener listener) {
            mCamcorderWeakReference = new WeakReference<>(camcorder);
            mOnPrepareListenerWeakReference = new WeakReference<>(listener);
        }

        @Override
        protected void onPreExecute() {
            // Each task posts its own timer. If the task has not finished after 5 s, cancel(true)
            // interrupts the background thread, and AsyncTask then calls onCancelled instead of
            // onPostExecute. For example, a camera that takes 6 s to open is reported as
            // PrepareCameraTimeoutException.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinish) {
                        cancel(true);  // 内部会调用onCancelled()
                    }
                }
            }, TIMEOUT);
        }

        @Override
        protected Void doInBackground(Void... params) {
            CamcorderImpl camcorder = mCamcorderWeakReference.get();
            // If the camcorder has already been collected, an exception is still reported through
            // onPostExecute.
            if (camcorder == null) {
                mExceptionDuringDoInBackground = new NullPointerException("CamcorderImpl null !!");
            } else {
                try {
                    camcorder.prepareCamera();
                } catch (Exception e) {
                    // A camera failure releases the camera, so the next attempt opens it again. A
                    // recorder failure below releases only the recorder and leaves the camera for
                    // reuse.
                    camcorder.mCameraHelper.releaseCamera();
                    mExceptionDuringDoInBackground = e;
                    return null;
                }
                mIsCameraPrepared = true;
                try {
                    camcorder.prepareRecorder();
                } catch (Exception e) {
                    camcorder.mRecorderHelper.releaseMediaRecorder();
                    mExceptionDuringDoInBackground = e;
                    return null;
                }
                // Set before onPostExecute, so a timer firing in between does not cancel work that
                // is complete. The failure paths return without setting it.
                isFinish = true;
            }
            return null;
        }

        @Override
        protected void onCancelled(Void aVoid) {
            // Marking the task finished lets prepareAsync start a new one. AsyncTask calls only
            // one of onCancelled and onPostExecute, so one result is reported per task.
            isFinish = true;
            OnStateListener listener = mOnPrepareListenerWeakReference.get();
            if (listener != null) {
                if (mExceptionDuringDoInBackground == null) {
                    listener.onAnythingFailed(
                            mIsCameraPrepared ?
                                    new PrepareRecorderTimeoutException("Prepare Recorder Timeout!") :
                                    new PrepareCameraTimeoutException("Prepare Camera Timeout!")
                    );
                } else {
                    listener.onAnythingFailed(mExceptionDuringDoInBackground);
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            isFinish = true;
            OnStateListener listener = mOnPrepareListenerWeakReference.get();
            if (listener != null) {
                if (mExceptionDuringDoInBackground == null) {
                    listener.onCamcorderPrepared();
                } else {
                    listener.onAnythingFailed(mExceptionDuringDoInBackground);
                }
            }
        }

        boolean isFinish() {
            return isFinish;
        }
    }
}
