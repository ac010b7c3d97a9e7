/*
 * Drives the back-side step of ID capture. The photo comes from PhotographActivity, is shown, and
 * is sent to FaceUtils for recognition, whose first result fills the valid date. Front and back
 * paths, info and upload keys are kept in SaveManager so later screens and a reopened screen can
 * read them. On commit, a front image that has not been uploaded is uploaded first;
 * onUploadSuccess then re-clicks commit, which uploads the back image if needed and finally starts
 * FaceActivity. Every upload key is built as "image/" + user tel + "_" + file name.
 */
package com.bellador.authentication.models.auth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bellador.authentication.R;
import com.bellador.authentication.base.BaseActivity;
import com.bellador.authentication.listeners.IL;
import com.bellador.authentication.manager.SaveManager;
import com.bellador.mcamera.PhotographActivity;
import com.bellador.mfaceid.BackResult;
import com.bellador.mfaceid.BackResults;
import com.bellador.mfaceid.FaceUtils;
import com.bellador.mfaceid.FrontResult;
import com.bellador.mfaceid.net.MyCallBack;
import com.bellador.mlibrary.permission.PermissionChecker;

import java.io.File;
import java.util.List;

/**
 * Screen for the national-emblem side of the ID card, the counterpart of IdCardFActivity. It takes
 * a photo, recognises the valid date, uploads the image on commit and moves on to FaceActivity.
 * A front picture handed in that is not uploaded yet (IdCardFActivityN) is uploaded first.
 * It closes itself once IL reports an auth success.
 */
public class IdCardBActivity extends BaseActivity
        implements View.OnClickListener, IL.IAuthListener {
    /**
     * Serves as the request code for the camera screen and as the code onRequestPermissionsResult
     * answers to.
     */
    private static final int REQUEST_CODE_BACK = 0;
    private ImageView idBackIv;
    private TextView validDateTv;
    private String backPath;//身份证反面路徑
    /**
     * frontKey is set only when a front path arrived in the intent; null means commit skips the
     * front-upload step.
     */
    private String frontPath, frontKey;//带来的身份证正面路径及其 key
    private BackResult.UserBackInfo userBackInfo;
    private PermissionChecker permissionChecker;

    /**
     * The front info travels as a Serializable extra and is read back with getSerializableExtra in
     * initIntentDatas.
     */
    public static void toIdCardBAct(Activity act, String frontPath, FrontResult.UserFrontInfo info) {
        Intent intent = new Intent(act, IdCardBActivity.class);
        intent.putExtra("frontPath", frontPath);
        intent.putExtra("frontInfo", info);
        act.startActivity(intent);
    }

    @Override
    protected String getTitleStr() {
        return "国徽面照片";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_idcard_b;
    }

    @Override
    protected void initIntentDatas() {
        // 正面数据随页面带来, 存起来供 FaceActivity 读取
        frontPath = getIntent().getStringExtra("frontPath");
        // Without a front path, frontKey stays null and nothing about the front is saved here.
        if (!TextUtils.isEmpty(frontPath)) {
            SaveManager.saveFrontPath(frontPath);
            // With user tel T and file IMG_5.jpg the key is image/T_IMG_5.jpg. onUploadSuccess
            // compares against this exact string to tell the front upload from the back one.
            frontKey = "image/" + SaveManager.getUserTel() + "_" + new File(frontPath).getName();
        }
        FrontResult.UserFrontInfo info = (FrontResult.UserFrontInfo) getIntent().getSerializableExtra("frontInfo");
        if (info != null) {
            SaveManager.saveFrontInfo(info);
        }
    }

    @Override
    protected void initViews() {
        // Registered here and removed in onDestroy, so onAuthSuccess can close this screen
        // whenever IL reports success.
        IL.getInstent().addAuthListener(this);
        idBackIv = (ImageView) findView(R.id.ivTakePhotoIdcardF);
        validDateTv = (TextView) findView(R.id.tvValidDate);
        idBackIv.setOnClickListener(this);
        findView(R.id.btn_commit).setOnClickListener(this);
        permissionChecker = new PermissionChecker(this);
        permissionChecker.setTitle(getString(R.string.check_info_title));
        permissionChecker.setMessage(getString(R.string.check_info_message));
        //如果之前拍照过身份证反面，则先显示
        backPath = SaveManager.getBackPath();
        showPic(backPath);
        userBackInfo = SaveManager.getBackInfo();
        if (userBackInfo != null) {
            validDateTv.setText(userBackInfo.getValid_date());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                // Commit needs the back file on disk. The message differs by case: with no
                // recognized info the user is asked to take a photo; with saved info but a missing
                // file, to retake it.
                if (TextUtils.isEmpty(backPath) || !new File(backPath).exists()) {
                    sl(userBackInfo == null ? "请先拍照" : "照片文件不存在，请重新拍照");
                    break;
                }
                if (frontKey != null) {
                    //正面未上传过(IdCardFActivityN)则先上传正面, 之后在 onUploadSuccess 里再提交
                    if (TextUtils.isEmpty(SaveManager.getData(frontKey))) {
                        uploadImge(frontKey, frontPath);
                        break;
                    }
                    // Records the front key for the later steps once the front is known to be
                    // uploaded.
                    SaveManager.saveFrontKey(frontKey);
                }
                // Built by the same rule as frontKey, so a given back file always maps to the same
                // key and is not uploaded twice.
                String objectKey = "image/" + SaveManager.getUserTel() + "_" + new File(backPath).getName();
                //未上传过则先上传, 之后在 onUploadSuccess 里继续
                if (TextUtils.isEmpty(SaveManager.getData(objectKey))) {
                    uploadImge(objectKey, backPath);
                } else {
                    // Already uploaded, so the key is recorded and the flow moves on at once.
                    SaveManager.saveBackKey(objectKey);
                    FaceActivity.toFaceAct(this);
                }
                break;
            case R.id.ivTakePhotoIdcardF:
                // Uses IdCardFActivity's permission list, so both card sides ask for the same set.
                if (permissionChecker.isLackPermissions(IdCardFActivity.PERMISSIONS)) {
                    permissionChecker.requestPermissions();
                } else {
                    open();
                }
                break;
            default:
                break;
        }
    }

    private void open() {
        // The photo path comes back in onActivityResult under the "maximgPath" extra.
        startActivityForResult(new Intent(this, PhotographActivity.class), REQUEST_CODE_BACK);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_BACK) {
            if (permissionChecker.hasAllPermissionsGranted(grantResults)) {
                open();
            } else {
                // 弹出对话框引导用户去设置
                permissionChecker.showDialog();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PhotographActivity finishes without a result on the back key, so data is null here and
        // nothing changes.
        if (requestCode != REQUEST_CODE_BACK || data == null) {
            return;
        }
        Bundle extras = data.getExtras();
        if (extras == null) {//没有携带信息
            return;
        }
        // The new path is saved and shown before recognition, so the photo is kept even if
        // recognition fails.
        backPath = extras.getString("maximgPath");
        SaveManager.saveBackPath(backPath);
        showPic(backPath);
        if (TextUtils.isEmpty(backPath)) {
            return;
        }
        showProgressDialog("Loading");
        // Sends the back image for recognition. Both callbacks wrap view changes in runOnUiThread,
        // and the progress dialog is closed on success and on failure alike.
        FaceUtils.uploadIdImg("1", new String[]{backPath}, new MyCallBack() {
            @Override
            public void onFailure(int errorCode, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
                sl(msg);
            }

            @Override
            public void onResponse(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
                // The reply holds the card's personal data: logged only where the tag is set to debug.
                if (Log.isLoggable("NGC", Log.DEBUG)) {
                    Log.e("NGC", response);
                }
                // Only the first entry of result_list is used. A null parse or an empty list ends
                // quietly, with the dialog already closed.
                BackResults backResults = new Gson().fromJson(response, BackResults.class);
                if (backResults == null) {
                    return;
                }
                List<BackResult> results = backResults.getResult_list();
                if (results != null && results.size() > 0) {
                    BackResult br = results.get(0);
                    if (br.isSuccess()) {
                        if (br.getData() != null) {
                            // Kept in the field and in SaveManager, so the commit check and a
                            // reopened screen both see the recognized info.
                            userBackInfo = br.getData();
                            SaveManager.saveBackInfo(userBackInfo);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    validDateTv.setText(userBackInfo.getValid_date());
                                }
                            });
                        }
                    } else {
                        sl(br.getMessage());
                    }
                }
            }
        });
    }

    private void showPic(String path) {
        if (!TextUtils.isEmpty(path)) {
            // Decodes the file at full size straight into the ImageView.
            idBackIv.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IL.getInstent().removeAuthListener(this);
    }

    @Override
    public void onAuthSuccess(int type) {
        // Any auth type closes this screen.
        finish();
    }

    @Override
    protected void onUploadSuccess(String objectKey) {
        super.onUploadSuccess(objectKey);
        // When the front upload finishes, commit runs again so the back image is checked and
        // uploaded next. Any other key is the back image, which leads on to FaceActivity.
        if (objectKey.equals(frontKey)) {
            findView(R.id.btn_commit).performClick();
            return;
        }
        SaveManager.saveBackKey(objectKey);
        FaceActivity.toFaceAct(this);
    }
}
