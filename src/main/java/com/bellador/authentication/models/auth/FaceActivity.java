/*
 * Drives the face-verification step of identity checking: it records a liveness video, verifies it
 * against the stored ID card name and number, uploads the video to object storage and then posts
 * the collected ID data to the server. ID card info and image paths come from SaveManager in
 * initViews. A button press goes to onClick, which uses CURRENT_STEP to start or resume the chain.
 * The chain runs start → recordVideo → RecorderV2Activity → onVideoRecordActivityResult →
 * uploadToAliyun → uploadToServer. A separate path compresses both ID images on worker threads,
 * with the shared handler chaining front, then back, then the final multipart upload. currentAuth,
 * set from the verification outcome, chooses the auth type reported to IL on success.
 */
package com.bellador.authentication.models.auth;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.bellador.authentication.R;
import com.bellador.authentication.base.App;
import com.bellador.authentication.base.BaseActivity;
import com.bellador.authentication.base.BaseResponse;
import com.bellador.authentication.bean.request.InfoUploadRequest;
import com.bellador.authentication.comman.ApiConstant;
import com.bellador.authentication.http.FileUploadUtils;
import com.bellador.authentication.http.TRequestStringCallBack;
import com.bellador.authentication.listeners.IL;
import com.bellador.authentication.manager.SaveManager;
import com.bellador.malisave.ALiSaveUtils;
import com.bellador.mfaceid.BackResult;
import com.bellador.mfaceid.FaceUtils;
import com.bellador.mfaceid.FrontResult;
import com.bellador.mfaceid.LiveFourResult;
import com.bellador.mfaceid.net.MyCallBack;
import com.bellador.mlibrary.permission.PermissionChecker;
import com.bellador.mlibrary.util.Logger;
import com.bellador.mphoto.util.LBitmap;
import com.tencent.faceid.model.VideoIdCardIdentityResult;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;

public class FaceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to RecorderV2Activity and matched in onActivityResult to recognise the recorded-video
     * result.
     */
    private final static int RECORD_VIDEO_REQUEST_CODE = 0x03;
    private final static int AUTHED_TYPE = 1;//作为基础实名认证的录制视频
    private final static int AUTHINF_TYPE = 2;//作为房东实名认证的录制视频

    private PermissionChecker permissionChecker;
    /**
     * Checked together in start(); if any is missing, the checker requests them before recording
     * can begin.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    private TextView nameET, idET;

    private String idcard_name;
    private String idcard_number;
    /**
     * Parsed ID card front/back data loaded from SaveManager; serialized as info1 and info2 in
     * uploadToServer and sent with the image uploads.
     */
    private FrontResult.UserFrontInfo userFrontInfo;
    private BackResult.UserBackInfo userBackInfo;
    /**
     * Stored only when both compare and live status are 0, so after a failed comparison info3 is
     * sent as "{}" unless an earlier attempt stored a result.
     */
    private VideoIdCardIdentityResult videoIdCardIdentityResult;
    //人脸核身
    private String mVideoPath;  // 视频路径
    /**
     * Code returned by the recorder under INTENT_KEY_CODE and handed to FaceUtils.startLive along
     * with the video.
     */
    private String validateData;
    private String frontPath;
    private String backPath;
    /**
     * Storage key of the uploaded video, set in uploadToAliyun and sent as path3; onClick uses its
     * presence to skip a repeat upload.
     */
    private String objectKey;
    /**
     * Compressed copies of the ID images, written by ImageCompressThread and read by uploadN and
     * uploadVedio.
     */
    private File frontFile;
    private File backFile;
    private int currentAuth = AUTHED_TYPE;//阿里云跟系统服务器都上传成功后的通知类型
    /**
     * Resume point for the record button: STEP_START re-records, STEP_AUTHED retries the storage
     * upload, and STEP_UPLOAD retries the server post.
     */
    private int CURRENT_STEP = 0;
    private final static int STEP_START = 0;
    private final static int STEP_AUTHED = 1;
    private final static int STEP_UPLOAD = 2;

    /**
     * Passes no extras; everything the screen needs is read from SaveManager in initViews, which
     * is why initIntentDatas is empty.
     */
    public static void toFaceAct(Context context){
        Intent i=new Intent(context,FaceActivity.class);
        context.startActivity(i);
    }
    @Override
    protected String getTitleStr() {
        return "人脸核身";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face;
    }

    @Override
    protected void initIntentDatas() {

    }

    @Override
    protected void initViews() {
        permissionChecker = new PermissionChecker(this);
        permissionChecker.setTitle(getString(R.string.check_info_title));
        permissionChecker.setMessage(getString(R.string.check_info_message));
        nameET = findView(R.id.tvName);
        idET = findView(R.id.tvIdNo);
        findView(R.id.btn_record).setOnClickListener(this);


        // The front/back info and image paths must already have been saved by an earlier screen.
        userFrontInfo = SaveManager.getFrontInfo();
        userBackInfo = SaveManager.getBackInfo();
        //从集合中获得数据
        frontPath = SaveManager.getFrontPath();
        backPath = SaveManager.getBackPath();
        // Without front info the name and number stay null and are passed to startLive as null.
        if (userFrontInfo != null) {
            idcard_name = userFrontInfo.getName();
            idcard_number = userFrontInfo.getId();
            nameET.setText(idcard_name);
            idET.setText(idcard_number);
        }


        // getFileSizeString turns the -1 that getFileSize returns for a missing file into a
        // readable message instead of a size.
        Logger.e("getFileSizeString", "zheng:" + getFileSizeString(getFileSize(new File(frontPath))));
        Logger.e("getFileSizeString", "fan:" + getFileSizeString(getFileSize(new File(backPath))));


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_record:
                // Each step re-checks mVideoPath, so a lost video always falls back to start() and
                // a fresh recording.
                switch (CURRENT_STEP) {
                    case STEP_START:
                        start();
                        break;
                    case STEP_AUTHED://实名认证完成
                        if (!TextUtils.isEmpty(mVideoPath)) {
                            showProgressDialog("");
                            uploadToAliyun();
                        } else {
                            start();
                        }
                        break;
                    case STEP_UPLOAD://上传到服务器阶段
                        if (!TextUtils.isEmpty(mVideoPath)) {
                            if (!TextUtils.isEmpty(objectKey)) {//如果已存在则不需要再上传
                                showProgressDialog("");
                                uploadToServer();
                            } else {//之前上传阿里云失败了
                                showProgressDialog("");
                                uploadToAliyun();
                            }
                        } else {
                            start();
                        }
                        break;
                }

                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 0 is handled; recording starts only when every requested permission
        // was granted, otherwise the checker's explanation dialog is shown.
        switch (requestCode) {
            case 0:
                if (permissionChecker.hasAllPermissionsGranted(grantResults)) {
                    //授权录制视频
                    recordVideo();
                } else {
                    permissionChecker.showDialog();
                }
                break;
        }
    }

    /**
     * Fetches the validation data for the liveness check first, because RecorderV2Activity needs
     * it; on failure only a message is shown and no step changes.
     */
    private void recordVideo() {
        FaceUtils.getLiveFour(new MyCallBack() {//收集录制视频的参数
            @Override
            public void onFailure(int what, String url) {
                sl(url);
            }

            @Override
            public void onResponse(String data) {
                Log.e("NGC", data);
                // If the response is not successful, the server message is shown instead of
                // opening the recorder.
                LiveFourResult liveFourResult = new Gson().fromJson(data, LiveFourResult.class);
                if (liveFourResult.isSuccess()) {
                    RecorderV2Activity.toRecordVideoAct(FaceActivity.this, liveFourResult.getData().getValidate_data(), RECORD_VIDEO_REQUEST_CODE);
                } else {
                    sl(liveFourResult.getMessage());
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled recordings or results without data are ignored, leaving CURRENT_STEP
        // unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case RECORD_VIDEO_REQUEST_CODE:
                    //显示上传进度条，调用上传接口且在结果回调中关闭progress ；
                    onVideoRecordActivityResult(data);
                    break;
            }
        }
    }


    public static long getFileSize(File file) {
        long size = -1;
        if (file.exists()) {
            size = file.length();
        }
        return size;
    }


    /**
     * Reads the video path and validation code, then runs the verification with the stored name
     * and number.
     */
    public void onVideoRecordActivityResult(Intent data) {
        try {
            mVideoPath = data.getStringExtra("INTENT_KEY_VIDEO_PATH");
            validateData = data.getStringExtra("INTENT_KEY_CODE");
            // This dialog stays up through the storage upload; uploadToAliyun's callbacks or the
            // failure paths here dismiss it.
            showProgressDialog("");
            FaceUtils.startLive(this, idcard_name, idcard_number, validateData, mVideoPath, "", new FaceUtils.ILiveResult() {
                @Override
                public void onSuccess(VideoIdCardIdentityResult videoIdCardIdentityResult) {
                    //status == 0 代表实名认证成功，可  继续上传数据，反之则需要上传视频
                    if (videoIdCardIdentityResult.getCompareStatus() == 0 && videoIdCardIdentityResult.getLiveStatus() == 0) {
                        FaceActivity.this.videoIdCardIdentityResult = videoIdCardIdentityResult;
                        // Both outcomes upload the video; only the auth type and whether the
                        // result is kept differ, and that later picks auth 1 or 3 in
                        // uploadToServer.
                        currentAuth = AUTHED_TYPE;
                        uploadToAliyun();
                    } else {//实名认证失败之后不需要上传图片
                        currentAuth = AUTHINF_TYPE;
                        uploadToAliyun();
                    }
                }

                @Override
                public void onFail(Exception e) {
                    dismissProgressDialog();
                    sl(e.getLocalizedMessage());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
            sl(e.getLocalizedMessage());
        }
    }

    /**
     * Values under 1 MiB are shown in KB, others in MB, using float division: 512000 gives
     * "500.0KB" and 2097152 gives "2.0MB".
     */
    private static String getFileSizeString(long size) {
        String sizeString;
        if (size < 0) {
            sizeString = "无法获取文件大小";
        } else {
            if (size < 1024 * 1024) {
                sizeString = size * 1.0f / 1024 + "KB";
            } else {
                sizeString = size * 1.0f / (1024 * 1024) + "MB";
            }
        }
        return sizeString;
    }

    /**
     * Compresses only the front image; the handler starts the back image once the front succeeds,
     * so the two run one after the other.
     */
    private void pressFile() {
        new Thread(new ImageCompressThread(frontPath, handler, ImageCompressThread.FRONT_SUCCESS_WHAT)).start();
    }

    /**
     * Created with the no-argument constructor on the activity's thread, so messages from the
     * compression threads run on the UI thread, where dialogs and uploads may be started.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ImageCompressThread.FRONT_SUCCESS_WHAT://正面图片完成后做什么
                    Thread icThread = new Thread(new ImageCompressThread(backPath, handler, ImageCompressThread.BACK_SUCCESS_WHAT));
                    icThread.start();
                    break;

                case ImageCompressThread.BACK_SUCCESS_WHAT://背面图片完成后做什么
                    // At this point both frontFile and backFile have been set; currentAuth decides
                    // whether the video is sent along.
                    if (currentAuth == AUTHED_TYPE) {
                        uploadN(videoIdCardIdentityResult);
                    } else if (currentAuth == AUTHINF_TYPE) {
                        uploadVedio();
                    }
                    break;

                // Failure code sent by ImageCompressThread when decoding or saving fails, which
                // ends the chain.
                case 0://图片操作执行失败后
                    Toast.makeText(FaceActivity.this, "图片获取失败", Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();
                    break;

                // Sent at the start of each compression run, so the progress dialog is shown again
                // for the back image.
                case -1://执行前做什么
                    showProgressDialog("");
                    break;
            }

        }
    };

    /**
     * Scales the image at path, saves it to a cache file and reports either successWhat or 0 to
     * the handler.
     */
    class ImageCompressThread implements Runnable {
        public final static int FRONT_SUCCESS_WHAT = 238;
        public final static int BACK_SUCCESS_WHAT = 170;
        String path;
        private Handler handler;
        private int successWhat;

        public ImageCompressThread(String path, Handler handler, int successWhat) {
            this.path = path;
            this.handler = handler;
            this.successWhat = successWhat;
        }

        @Override
        public void run() {
            // Sent before the slow bitmap work so the UI thread can show progress first.
            handler.sendEmptyMessage(-1);//当前方法在子线程执行前的操作
            Bitmap bt = LBitmap.getSmallBitmap(path, 800);
            if (bt == null) {
                handler.sendEmptyMessage(0);//图片处理失败
            } else {
                // The output file is stored into the matching field before the success message is
                // sent, so the handler's next step can read it.
                File successFile = LBitmap.getCacheFile();
                boolean isSuccess = LBitmap.saveBitmap(bt, successFile);//保存图片
                if (isSuccess && successFile != null && successFile.exists()) {
                    //图片处理成功
                    if (successWhat == FRONT_SUCCESS_WHAT) {
                        frontFile = successFile;
                    } else if (successWhat == BACK_SUCCESS_WHAT) {
                        backFile = successFile;
                    }
                    Message msg = handler.obtainMessage(successWhat);
                    handler.sendMessage(msg);
                } else {
                    //图片处理失败
                    handler.sendEmptyMessage(0);
                }
                //释放图片资源
                LBitmap.recycle(bt);
            }
        }
    }

    //-> 微信核身
    private void uploadN(VideoIdCardIdentityResult videoIdCardIdentityResult) {
        // Logs original and compressed sizes side by side for comparison.
        Logger.e("getFileSizeString", "zheng:" + getFileSizeString(getFileSize(new File(frontPath))));
        Logger.e("getFileSizeString", "fan:" + getFileSizeString(getFileSize(new File(backPath))));
        Logger.e("getFileSizeString", "zheng:" + getFileSizeString(getFileSize(frontFile)));
        Logger.e("getFileSizeString", "fan:" + getFileSizeString(getFileSize(backFile)));
        // Sends the compressed images, both info objects and the verification result; on success
        // it reports AUTHED_TYPE and closes the screen.
        FileUploadUtils.uploadIdImg(frontFile, backFile, userFrontInfo, userBackInfo, videoIdCardIdentityResult, new MyCallBack() {
            @Override
            public void onFailure(int what, String url) {
                dismissProgressDialog();
                sl(url);
            }

            @Override
            public void onResponse(String data) {
                dismissProgressDialog();
                // The dialog is dismissed first so it closes whether or not the server accepts the
                // upload.
                BaseResponse baseRespone = new Gson().fromJson(data, BaseResponse.class);
                if (baseRespone.isSuccess()) {
                    IL.getInstent().notifyAuthListener(AUTHED_TYPE);
                    FaceActivity.this.finish();
                } else {
                    sl(baseRespone.getMsg());
                }
            }
        });
    }

    //-> 房东核身
    private void uploadVedio() {
        // Besides the compressed images, the recorded video itself is sent; on success
        // AUTHINF_TYPE is reported.
        File file = new File(mVideoPath);
        Logger.e("getFileSizeString", "zheng:" + getFileSizeString(getFileSize(new File(frontPath))));
        Logger.e("getFileSizeString", "fan:" + getFileSizeString(getFileSize(new File(backPath))));
        Logger.e("getFileSizeString", "zheng:" + getFileSizeString(getFileSize(frontFile)));
        Logger.e("getFileSizeString", "fan:" + getFileSizeString(getFileSize(backFile)));
        Logger.e("getFileSizeString", "vedio:" + getFileSizeString(getFileSize(file)));
        FileUploadUtils.uploadIdVedio(frontFile, backFile, file, userFrontInfo, userBackInfo, new MyCallBack() {
            @Override
            public void onFailure(int what, String url) {
                dismissProgressDialog();
                sl(url);
            }

            @Override
            public void onResponse(String data) {
                dismissProgressDialog();
                BaseResponse baseRespone = new Gson().fromJson(data, BaseResponse.class);
                if (baseRespone.isSuccess()) {
                    IL.getInstent().notifyAuthListener(AUTHINF_TYPE);
                    FaceActivity.this.finish();
                } else {
                    sl(baseRespone.getMsg());
                }
            }
        });
    }

    //-> 房东提交
    private void uploadO(VideoIdCardIdentityResult videoIdCardIdentityResult) {
        // Sends the original image paths instead of the compressed files and reports AUTHED_TYPE
        // on success.
        FileUploadUtils.uploadIdImg(frontPath,
                backPath, userFrontInfo, userBackInfo, videoIdCardIdentityResult, new MyCallBack() {
                    @Override
                    public void onFailure(int what, String url) {
                        dismissProgressDialog();
                        sl(url);
                    }

                    @Override
                    public void onResponse(String data) {
                        dismissProgressDialog();
                        BaseResponse baseRespone = new Gson().fromJson(data, BaseResponse.class);
                        if (baseRespone.isSuccess()) {
                            IL.getInstent().notifyAuthListener(AUTHED_TYPE);
                            FaceActivity.this.finish();
                        } else {
                            sl(baseRespone.getMsg());
                        }
                    }
                });
    }

    private void start() {
        // Resetting the step means a click after a denied permission or a failed fetch begins
        // again from recording.
        CURRENT_STEP = STEP_START;
        if (permissionChecker.isLackPermissions(PERMISSIONS)) {
            permissionChecker.requestPermissions();
        } else {
            recordVideo();
        }
    }

    private void uploadToAliyun() {
        // Set before the upload starts, so if it fails the next click retries this upload instead
        // of re-recording.
        CURRENT_STEP = STEP_AUTHED;
        // Combines the user's phone number with the video file name, e.g. a video named clip.mp4
        // is stored as "image/<tel>_clip.mp4".
        objectKey = "image/" + SaveManager.getUserTel() + "_" + (new File(mVideoPath)).getName();
        ALiSaveUtils.uploadFile(App.get().ossClient, objectKey, mVideoPath, new ALiSaveUtils.IUploadFileListener() {
            @Override
            public void onProgress(long currentSize, long totalSize) {
            }

            @Override
            public void onSuccess(PutObjectResult result) {
                // The storage callbacks are moved onto the UI thread before the dialog and the
                // next request are touched.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        uploadToServer();
                    }
                });
            }

            @Override
            public void onFailure(ClientException clientExcepion, ServiceException serviceException) {
                // A client exception is reported as a network problem and a service exception as a
                // server problem; if neither is present, a generic retry message is shown.
                if (clientExcepion != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            sl("网络异常，请检查网络，重新上传");
                        }
                    });
                } else if (serviceException != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            sl("服务器异常，请稍后重试");
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            sl("上传失败，请重新上传");
                        }
                    });
                }
            }
        });
    }

    private void uploadToServer() {
        // Marks the post stage so a failed post can be retried from onClick without uploading the
        // video again.
        CURRENT_STEP = STEP_UPLOAD;
        // Photo path1 info1 分别 是正面的照片地址，string类型的实名信息
        // Photo path2 info2 分别 是背面的照片地址，string类型的实名信息
        String info1Json = new Gson().toJson(userFrontInfo);
        String info2Json = new Gson().toJson(userBackInfo);
        String info3Json = "{}";
        if (videoIdCardIdentityResult != null) {
            info3Json = new Gson().toJson(videoIdCardIdentityResult);
        }
        Logger.e("NGC", info1Json);
        Logger.e("NGC", info2Json);
        Logger.e("NGC", info3Json);
        Logger.e("NGC", SaveManager.getFrontKey());
        Logger.e("NGC", SaveManager.getBackKey());
        Logger.e("NGC", objectKey);
        Logger.e("NGC", "info3:" + info3Json.getBytes().length);
        InfoUploadRequest request = new InfoUploadRequest();
        // path1 and path2 are storage keys of the ID images saved earlier; path3 is the video key
        // from uploadToAliyun.
        request.setPath1(SaveManager.getFrontKey());
        request.setPath2(SaveManager.getBackKey());
        request.setPath3(objectKey);
        request.setToken(SaveManager.getUserToken());
        request.setVersion("");

        request.setInfo1(info1Json);
        request.setInfo2(info2Json);
        request.setInfo3(info3Json);
        // Auth 1 is sent for a passed face comparison and 3 for a failed one.
        if (currentAuth == AUTHED_TYPE) {
            request.setAuth(1);
        } else {
            request.setAuth(3);
        }
        String params = new Gson().toJson(request);
        // Posts the request as a JSON body; the callback parses the response as a BaseResponse.
        requestJsonData(ApiConstant.URL_PERSON_INFO, true, params, "", new TRequestStringCallBack() {


            @Override
            protected Class<? extends BaseResponse> getResultClass() {
                return BaseResponse.class;
            }

            @Override
            public void callback(BaseResponse baseResult, String msg, int code) {
                // On success the auth type is reported to IL and the screen closes; otherwise the
                // message is shown and CURRENT_STEP stays at STEP_UPLOAD for a retry.
                if (baseResult.isSuccess()) {
                    if (currentAuth == AUTHED_TYPE) {
                        IL.getInstent().notifyAuthListener(AUTHED_TYPE);
                    } else {
                        IL.getInstent().notifyAuthListener(AUTHINF_TYPE);
                    }

                    finish();
                } else {
                    sl(msg);
                }
            }
        }, RequestMethod.POST);

    }

}
