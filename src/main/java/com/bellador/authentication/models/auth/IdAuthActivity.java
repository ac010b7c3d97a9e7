/*
 * Runs the ID-card verification screen, from photographing both sides of the card to posting the
 * results to the app's server. Each side goes camera, then crop, then FaceUtils.uploadIdImg for
 * text extraction, then an OSS upload whose key is stored through SaveManager. The commit button
 * is enabled only once both userFrontInfo and userBackInfo are held. Commit fetches validate data,
 * records a video through RecorderV2Activity and checks it with FaceUtils.startLive against the
 * front card's name and id. Either outcome uploads the video to OSS, then posts the three keys and
 * JSON details to URL_PERSON_INFO, notifies IL listeners and finishes on success.
 */
package com.bellador.authentication.models.auth;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.bellador.authentication.http.TRequestStringCallBack;
import com.bellador.authentication.listeners.IL;
import com.bellador.authentication.manager.SaveManager;
import com.bellador.malisave.ALiSaveUtils;
import com.bellador.mcamera.ImageTools;
import com.bellador.mcamera.PhotographActivity;
import com.bellador.mfaceid.BackResult;
import com.bellador.mfaceid.BackResults;
import com.bellador.mfaceid.FaceUtils;
import com.bellador.mfaceid.FrontResult;
import com.bellador.mfaceid.FrontResults;
import com.bellador.mfaceid.LiveFourResult;
import com.bellador.mfaceid.net.MyCallBack;
import com.bellador.mlibrary.permission.PermissionChecker;
import com.bellador.mlibrary.util.Logger;
import com.bellador.mphoto.util.PhotoCommon;
import com.tencent.faceid.model.VideoIdCardIdentityResult;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * 身份认证
 */

public class IdAuthActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values for CURRENT_STEP. It becomes STEP_AUTHED when the video upload begins and STEP_UPLOAD
     * when the server request is built.
     */
    private static final int STEP_START = 0;//开始上传
    private static final int STEP_AUTHED = 1;//认证完成
    private static final int STEP_UPLOAD = 2;//上传到自己服务器
    /**
     * Request codes for startActivityForResult that route results in onActivityResult. The first,
     * second and fourth are also stored in currentType so an action can resume after a permission
     * grant.
     */
    private static final int REQUEST_CODE_FRONT = 0;//身份证正面资料=0
    private static final int REQUEST_CODE_BACK = 1;//身份证背面资料=1
    private static final int REQUEST_CODE_RECORD_VIDEO = 3;// 摇头动作录制
    private static final int REQUEST_CODE_FRONT_CUT = 4;//身份证正面裁剪
    private static final int REQUEST_CODE_BACK_CUT = 5;//身份证背面裁剪
    /**
     * Values of currentAuth, also passed to notifyAuthListener. The server request maps
     * AUTHED_TYPE to auth 1 and anything else to 3.
     */
    private static final int AUTHED_TYPE = 1;//腾讯云验证成功
    private static final int AUTHINF_TYPE = 2;//腾讯云验证失败
    /**
     * Holds the camera's image path first, then is replaced by the cropped image's path when the
     * crop returns.
     */
    private String frontPath;
    private String backPath;
    private int CURRENT_STEP = 0;
    /**
     * Remembers which action triggered a permission request, so onRequestPermissionsResult can
     * start that same action once permissions are granted.
     */
    private int currentType;
    private PermissionChecker permissionChecker;
    private ImageView idFrontIv, idBackIv;
    private Button nextBtn;
    private TextView tvTakePhotoIdcardZ, tvTakePhotoIdcardF;
    /**
     * Set only by a successful extraction, and the back info is cleared again if it has no valid
     * date. setBtnEnable reads both fields to gate the commit button.
     */
    private BackResult.UserBackInfo userBackInfo;
    private FrontResult.UserFrontInfo userFrontInfo;
    private String mVideoPath;
    /**
     * Assigned only when the live check passes. If it stays null, uploadToServer sends "{}" as
     * info3.
     */
    private VideoIdCardIdentityResult videoIdCardIdentityResult;
    private String validateData;
    /**
     * Overwritten by every successful startLive callback. It decides both the auth value sent to
     * the server and the listener notification.
     */
    private int currentAuth = AUTHED_TYPE;
    /**
     * OSS key of the recorded video, set in uploadToAliyun and sent as path3. The local objectKey
     * variables in getFrontInfo and getBackInfo shadow this field.
     */
    private String objectKey;
    /**
     * Checked before each of the three clickable actions: front photo, back photo and video
     * recording.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Starts the screen with no extras, matching the empty initIntentDatas.
     */
    public static void startIdAuthActivity(Context mContext) {
        Intent intent = new Intent(mContext, IdAuthActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    protected String getTitleStr() {
        return "身份认证";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_id_auth;
    }

    @Override
    protected void initIntentDatas() {

    }

    @Override
    protected void initViews() {
        // The title and message configure the dialog the checker shows when a permission is
        // refused.
        permissionChecker = new PermissionChecker(this);
        permissionChecker.setTitle(getString(R.string.check_info_title));
        permissionChecker.setMessage(getString(R.string.check_info_message));

        idFrontIv = (ImageView) findView(R.id.ivTakePhotoIdcardZ);
        idBackIv = (ImageView) findView(R.id.ivTakePhotoIdcardF);
        tvTakePhotoIdcardZ = (TextView) findView(R.id.tvTakePhotoIdcardZ);
        tvTakePhotoIdcardF = (TextView) findView(R.id.tvTakePhotoIdcardF);

        idFrontIv.setOnClickListener(this);
        idBackIv.setOnClickListener(this);

        nextBtn = (Button) findView(R.id.btn_commit);
        nextBtn.setOnClickListener(this);
        // Stays disabled until both card sides are extracted, because the video check needs the
        // front card's name and id.
        nextBtn.setEnabled(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTakePhotoIdcardZ://身份证正面
                // If any permission is missing, the target is remembered and permissions are
                // requested. The photo is then opened from onRequestPermissionsResult instead of
                // here.
                if (permissionChecker.isLackPermissions(PERMISSIONS)) {
                    currentType = REQUEST_CODE_FRONT;
                    permissionChecker.requestPermissions();
                } else {
                    open(REQUEST_CODE_FRONT);
                }
                break;
            case R.id.ivTakePhotoIdcardF://身份证反面
                if (permissionChecker.isLackPermissions(PERMISSIONS)) {
                    currentType = REQUEST_CODE_BACK;
                    permissionChecker.requestPermissions();
                } else {
                    open(REQUEST_CODE_BACK);
                }
                break;
            case R.id.btn_commit://提交
                // Recording also uses the camera, so commit goes through the same permission gate
                // and resumes with recordVideo.
                if (permissionChecker.isLackPermissions(PERMISSIONS)) {
                    currentType = REQUEST_CODE_RECORD_VIDEO;
                    permissionChecker.requestPermissions();
                } else {
                    recordVideo();
                }
                break;
            default:

                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 0 is handled. If every permission is granted, the remembered action
        // runs; otherwise the checker's dialog is shown.
        switch (requestCode) {
            case 0:
                if (permissionChecker.hasAllPermissionsGranted(grantResults)) {
                    if (currentType == REQUEST_CODE_FRONT || currentType == REQUEST_CODE_BACK) {
                        // currentType holds the same request code that onActivityResult routes on,
                        // so it can be passed straight to open.
                        open(currentType);
                    } else if (currentType == REQUEST_CODE_RECORD_VIDEO) {
                        recordVideo();
                    }
                } else {
                    permissionChecker.showDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * requestCode goes back unchanged in onActivityResult and tells whether the photo is the front
     * or back.
     */
    private void open(int requestCode) {
        Intent intent = new Intent(this, PhotographActivity.class);
        startActivityForResult(intent, requestCode);

    }

    /**
     * Reads the whole file through an 8 KB buffer into a byte array. It returns null when the file
     * is missing or a read fails, because both exceptions are caught and buffer keeps its initial
     * null.
     */
    private byte[] getBytes(File file) {
        byte[] buffer = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024 * 8);
            byte[] b = new byte[1024 * 8];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * A null path leaves the ImageView as it was.
     */
    private void showPic(String path, ImageView imageView) {
        if (path != null) {
            File file = new File(path);
            byte[] byimag = getBytes(file);
            Bitmap map = ImageTools.byteToBitmap(byimag);
            imageView.setImageBitmap(map);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without an Intent or extras are ignored. resultCode is not checked, so any
        // returned extras are treated as a result.
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                switch (requestCode) {
                    case REQUEST_CODE_FRONT:
                        // The camera returns its path under "maximgPath", which goes straight to
                        // the crop screen with the matching *_CUT code. Each side therefore takes
                        // two activity round trips before extraction starts.
                        frontPath = extras.getString("maximgPath");
                        PhotoCommon.startCutPhoto(IdAuthActivity.this, REQUEST_CODE_FRONT_CUT, frontPath);
                        break;
                    case REQUEST_CODE_BACK:
                        backPath = extras.getString("maximgPath");
                        PhotoCommon.startCutPhoto(IdAuthActivity.this, REQUEST_CODE_BACK_CUT, backPath);
                        break;
                    case REQUEST_CODE_RECORD_VIDEO://录制摇头视频
                        onVideoRecordActivityResult(data);
                        break;
                    case REQUEST_CODE_FRONT_CUT://正面裁剪完成
                        // The cropped path replaces frontPath, is saved and shown, and is sent for
                        // extraction as card type "0" only when non-empty.
                        frontPath = extras.getString("com.bellador.mphoto.FILE_PATH");
                        SaveManager.saveFrontPath(frontPath);
                        showPic(frontPath, idFrontIv);
                        if (!TextUtils.isEmpty(frontPath))
                            getIdInfo("0", frontPath);
                        break;
                    case REQUEST_CODE_BACK_CUT://反面裁剪完成
                        // Same steps as the front, using card type "1".
                        backPath = extras.getString("com.bellador.mphoto.FILE_PATH");
                        SaveManager.saveBackPath(backPath);
                        showPic(backPath, idBackIv);
                        if (!TextUtils.isEmpty(backPath))
                            getIdInfo("1", backPath);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 身份证信息提取
     *
     * @param path     路径
     * @param cardType 身份证类型
     */
    private void getIdInfo(final String cardType, String path) {
        // Arguments arrive in the order cardType then path, as the callers pass them. The card
        // type is "0" for the front and "1" for the back, and it also picks the parser for the
        // reply.
        showProgressDialog("Loading");
        FaceUtils.uploadIdImg(cardType, new String[]{path}, new MyCallBack() {
            @Override
            public void onFailure(int errorCode, final String errorMessage) {

                // Only the dialog dismissal is posted to the UI thread; sl is called directly from
                // the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
                sl(errorMessage);
            }

            @Override
            public void onResponse(final String json) {
                IdAuthActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // The reply holds the card's personal data: logged only where the tag is set to debug.
                        if (Log.isLoggable("NGC", Log.DEBUG)) {
                            Log.e("NGC", json);
                        }
                        // Any card type other than "0" or "1" leaves the reply unparsed.
                        if ("0".equals(cardType)) {
                            getFrontInfo(json);
                        } else if ("1".equals(cardType)) {
                            getBackInfo(json);
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取正面身份证信息
     *
     * @param json 结果
     */
    private void getFrontInfo(String json) {
        // Only the first element of result_list is used, and an empty or null list does nothing.
        // On success the info is kept and the cropped image is uploaded with key "image/" + tel +
        // "_" + file name. For example, tel "123" and file "a.jpg" give "image/123_a.jpg".
        FrontResults frontResults = new Gson().fromJson(json, FrontResults.class);
        if (frontResults != null) {
            List<FrontResult> results = frontResults.getResult_list();
            if (results != null && results.size() > 0) {
                FrontResult result = results.get(0);
                if (result.isSuccess()) {
                    userFrontInfo = result.getData();
                    String objectKey = "image/" + SaveManager.getUserTel() + "_" + new File(frontPath).getName();
                    uploadImge(objectKey, frontPath, "0");

                } else {
                    // On failure the label turns red with the server's message and a re-upload
                    // prompt. Any earlier userFrontInfo is left in place.
                    sl(result.getMessage());
                    tvTakePhotoIdcardZ.setTextColor(Color.parseColor("#ff5f5f"));
                    tvTakePhotoIdcardZ.setText(result.getMessage() + "\n请重新上传");
                }
            }
        } else {
            // A reply that parses to null is only logged, so the user gets no feedback.
            Logger.e("---", "---" + json);
        }

    }

    /**
     * 获取反面身份证信息
     *
     * @param json 结果
     */
    private void getBackInfo(String json) {
        // Mirrors getFrontInfo for the back side, with the same key scheme, except that a null
        // parse is not logged.
        BackResults backResults = new Gson().fromJson(json, BackResults.class);
        if (backResults != null) {
            List<BackResult> results = backResults.getResult_list();
            if (results != null && results.size() > 0) {
                BackResult result = results.get(0);
                if (result.isSuccess()) {
                    userBackInfo = result.getData();
                    String objectKey = "image/" + SaveManager.getUserTel() + "_" + new File(backPath).getName();
                    uploadImge(objectKey, backPath, "1");
                } else {
                    sl(result.getMessage());
                    tvTakePhotoIdcardF.setTextColor(Color.parseColor("#ff5f5f"));
                    tvTakePhotoIdcardF.setText(result.getMessage() + "\n请重新上传");
                }
            }
        }
    }

    /**
     * 判断按钮是否属于可点击状态
     */
    private void setBtnEnable() {
        // Both sides must be extracted. Either being null, including a back info cleared for a
        // missing valid date, disables the button again.
        if (userBackInfo != null && userFrontInfo != null) {
            nextBtn.setEnabled(true);
        } else {
            nextBtn.setEnabled(false);
        }
    }

    /**
     * 摇头验证
     */
    private void recordVideo() {
        // Fetches validate data first, then opens the recorder with it. The recording comes back
        // to onActivityResult under REQUEST_CODE_RECORD_VIDEO.
        FaceUtils.getLiveFour(new MyCallBack() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                sl(errorMessage);
            }

            @Override
            public void onResponse(String json) {
                Log.e("NGC", json);
                LiveFourResult result = new Gson().fromJson(json, LiveFourResult.class);
                if (result.isSuccess()) {
                    RecorderV2Activity.toRecordVideoAct(IdAuthActivity.this, result.getData().getValidate_data(), REQUEST_CODE_RECORD_VIDEO);
                } else {
                    sl(result.getMessage());
                }
            }
        });
    }

    /**
     * 录制动作回调
     *
     * @param data intent
     */
    public void onVideoRecordActivityResult(Intent data) {
        try {
            // The recorder returns the video file path and the validate code under these two extra
            // keys.
            mVideoPath = data.getStringExtra("INTENT_KEY_VIDEO_PATH");
            validateData = data.getStringExtra("INTENT_KEY_CODE");
            // This dialog stays open through startLive and the video upload, and is dismissed only
            // in their callbacks or in the catch.
            showProgressDialog("");
            // Needs userFrontInfo to be non-null. Any exception thrown here, including a null
            // dereference, lands in the catch below, which dismisses the dialog and shows the
            // message.
            FaceUtils.startLive(this, userFrontInfo.getName(), userFrontInfo.getId(), validateData, mVideoPath, "", new FaceUtils.ILiveResult() {
                @Override
                public void onSuccess(VideoIdCardIdentityResult videoIdCardIdentityResult) {

                    // The check passes only when both compare status and live status are 0. Both
                    // branches upload the video; they differ in the auth flag and in whether the
                    // result is kept for info3.
                    if (videoIdCardIdentityResult.getCompareStatus() == 0 && videoIdCardIdentityResult.getLiveStatus() == 0) {
                        IdAuthActivity.this.videoIdCardIdentityResult = videoIdCardIdentityResult;
                        currentAuth = AUTHED_TYPE;
                        uploadToAliyun();
                    } else {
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
     * 上传视频到阿里云
     */
    private void uploadToAliyun() {
        // Builds the video key with the same "image/" + tel + "_" + file name scheme as the card
        // images. The key is stored in the field because uploadToServer sends it as path3.
        CURRENT_STEP = STEP_AUTHED;
        objectKey = "image/" + SaveManager.getUserTel() + "_" + new File(mVideoPath).getName();
        ALiSaveUtils.uploadFile(App.get().ossClient, objectKey, mVideoPath, new ALiSaveUtils.IUploadFileListener() {
            @Override
            public void onProgress(long currentSize, long totalSize) {

            }

            @Override
            public void onSuccess(PutObjectResult result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // The server request is built only after the video is in OSS, so path3
                        // always names an uploaded object.
                        uploadToServer();
                    }
                });

            }

            @Override
            public void onFailure(final ClientException clientExcepion, final ServiceException serviceException) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // A ClientException is reported as a network problem and a
                        // ServiceException as a server problem. If both are null, a generic
                        // re-upload message is shown.
                        if (clientExcepion != null) {
                            sl("网络异常，请检查网络，重新上传");
                        } else if (serviceException != null) {
                            sl("服务器异常，请稍后重试");
                        } else {
                            sl("上传失败，请重新上传");
                        }
                    }
                });

            }
        });
    }

    /**
     * 上传腾讯信息到服务器
     */
    private void uploadToServer() {
        CURRENT_STEP = STEP_UPLOAD;
        // Gson writes a null info object as the text "null".
        String frontJson = new Gson().toJson(userFrontInfo);
        String backJson = new Gson().toJson(userBackInfo);
        String videoJson = "{}";
        if (videoIdCardIdentityResult != null) {
            videoJson = new Gson().toJson(videoIdCardIdentityResult);
        }
        Logger.e("NGC", frontJson);
        Logger.e("NGC", backJson);
        Logger.e("NGC", videoJson);
        Logger.e("NGC", SaveManager.getFrontKey());
        Logger.e("NGC", SaveManager.getBackKey());
        Logger.e("NGC", objectKey);
        Logger.e("NGC", "info3:" + videoJson.getBytes().length);

        InfoUploadRequest request = new InfoUploadRequest();
        // The front and back keys come from SaveManager, where onUploadSuccess stored them, not
        // from the local variables in the parsers.
        request.setPath1(SaveManager.getFrontKey());
        request.setPath2(SaveManager.getBackKey());
        request.setPath3(objectKey);
        request.setVersion("");
        Logger.e("NGC", new Gson().toJson(request));
        // token is set after logging so it never reaches the log
        request.setToken(SaveManager.getUserToken());

        request.setInfo1(frontJson);
        request.setInfo2(backJson);
        request.setInfo3(videoJson);
        // A passed live check sends auth 1; a failed check sends 3, and the data is still
        // submitted.
        if (currentAuth == AUTHED_TYPE) {
            request.setAuth(1);
        } else {
            request.setAuth(3);
        }

        requestJsonData(ApiConstant.URL_PERSON_INFO, true, new Gson().toJson(request), "", new TRequestStringCallBack() {
            @Override
            public void callback(BaseResponse baseResult, String msg, int code) {
                // Only a successful response notifies listeners and closes the screen. Otherwise
                // the message is shown and the user can press commit again.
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


            @Override
            protected Class<? extends BaseResponse> getResultClass() {
                return BaseResponse.class;
            }
        }, RequestMethod.POST);
    }

    /**
     * 上传图片到云服务器
     *
     * @param objectKey 路径
     * @param filePath  路径
     * @param type      上传类型:0=身份证正面，1=身份证反面
     */
    private void uploadImge(final String objectKey, String filePath, final String type) {
        // Shows a dialog and uploads one card image to OSS. On success it calls onUploadSuccess on
        // the UI thread; on failure it shows the same three-way message as the video upload.
        showProgressDialog("");
        ALiSaveUtils.uploadFile(App.get().ossClient, objectKey, filePath, new ALiSaveUtils.IUploadFileListener() {
            @Override
            public void onProgress(long currentSize, long totalSize) {

            }

            @Override
            public void onSuccess(PutObjectResult result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        onUploadSuccess(objectKey, type);
                    }
                });

            }

            @Override
            public void onFailure(final ClientException clientExcepion, final ServiceException serviceException) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (clientExcepion != null) {
                            sl("网络异常，请检查网络，重新上传");
                        } else if (serviceException != null) {
                            sl("服务器异常，请稍后重试");
                        } else {
                            sl("上传失败，请重新上传");
                        }
                    }
                });

            }
        });
    }

    /**
     * 上传图片到服务器成功
     *
     * @param objectKey 路径
     * @param type      上传类型:0=身份证正面，1=身份证反面
     */
    private void onUploadSuccess(final String objectKey, final String type) {
        // Every successful key is saved with saveData, then again as the back or front key
        // according to type.
        SaveManager.saveData(objectKey);
        if ("1".equals(type)) {
            SaveManager.saveBackKey(objectKey);
            // The back side counts as a success only when its valid date is non-empty. Otherwise
            // userBackInfo is cleared, the label turns red and setBtnEnable disables commit.
            if (!TextUtils.isEmpty(userBackInfo.getValid_date())) {
                tvTakePhotoIdcardF.setTextColor(Color.parseColor("#00c76c"));
                tvTakePhotoIdcardF.setText("成功");
                if (userBackInfo != null) {
                    SaveManager.saveBackInfo(userBackInfo);
                }
                setBtnEnable();
            } else {
                userBackInfo = null;
                tvTakePhotoIdcardF.setTextColor(Color.parseColor("#ff5f5f"));
                tvTakePhotoIdcardF.setText("失败\n请重新上传");
                setBtnEnable();
            }

        } else if ("0".equals(type)) {
            // The front side has no field check, so any successful extraction plus upload marks it
            // as a success.
            SaveManager.saveFrontKey(objectKey);
            tvTakePhotoIdcardZ.setTextColor(Color.parseColor("#00c76c"));
            tvTakePhotoIdcardZ.setText("成功");
            if (userFrontInfo != null)
                SaveManager.saveFrontInfo(userFrontInfo);
            setBtnEnable();
        }
    }
}
