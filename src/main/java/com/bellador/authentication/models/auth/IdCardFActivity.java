/*
 * Drives the capture step for the portrait side of an ID card. A tap on the image opens
 * PhotographActivity, the returned file goes to FaceUtils.uploadIdImg for recognition, and the
 * recognized fields are shown and kept in SaveManager. On commit the photo is uploaded under a
 * per-user object key unless SaveManager already holds data for that key, and then IdCardBActivity
 * is opened with the path and recognized info. The path and info stored in SaveManager let a
 * reopened screen pick up where it left off, and registration with IL lets the screen close itself
 * when an auth success is reported.
 */
package com.bellador.authentication.models.auth;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.bellador.mcamera.ImageTools;
import com.bellador.mcamera.PhotographActivity;
import com.bellador.mfaceid.FaceUtils;
import com.bellador.mfaceid.FrontResult;
import com.bellador.mfaceid.FrontResults;
import com.bellador.mfaceid.net.MyCallBack;
import com.bellador.mlibrary.permission.PermissionChecker;
import com.bellador.mlibrary.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class IdCardFActivity extends BaseActivity
        implements View.OnClickListener, IL.IAuthListener {
    /**
     * These permissions gate the camera. If any is missing, the checker requests them and the
     * camera opens only from onRequestPermissionsResult.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    private ImageView idFrontIv;
    private TextView nameET, sexET, nationET, idET, addressET, birthET;
    /**
     * Restored from SaveManager in initViews and replaced in onActivityResult. Commit refuses to
     * continue while it is empty or the file no longer exists.
     */
    private String frontPath;//身份证正面路徑
    /**
     * Stays null until recognition succeeds or saved info is restored. Commit does not require it
     * and passes it on as it is.
     */
    private FrontResult.UserFrontInfo userFrontInfo;
    /**
     * Serves both as the request code for the photo screen and as the permission request code
     * matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_FRONT = 0;
    private PermissionChecker permissionChecker;

    public static void toIdCardAct(Context context) {
        Intent intent = new Intent(context, IdCardFActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected String getTitleStr() {
        return "头像面照片";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_idcard_f;
    }

    @Override
    protected void initIntentDatas() {

    }

    @Override
    protected void initViews() {
        // Stays registered until onDestroy, and while registered any auth success reported through
        // IL finishes this screen.
        IL.getInstent().addAuthListener(this);
        idFrontIv = (ImageView) findView(R.id.ivTakePhotoIdcardZ);
        nameET = (TextView) findView(R.id.tvName);
        sexET = (TextView) findView(R.id.et_sex);
        nationET = (TextView) findView(R.id.et_nation);
        idET = (TextView) findView(R.id.tvIdNo);
        addressET = (TextView) findView(R.id.et_address);
        birthET = (TextView) findView(R.id.et_birth);
        idFrontIv.setOnClickListener(this);
        findView(R.id.btn_commit).setOnClickListener(this);
        // 缺少权限时, 进入权限配置页面
        permissionChecker = new PermissionChecker(this);
        permissionChecker.setTitle(getString(R.string.check_info_title));
        permissionChecker.setMessage(getString(R.string.check_info_message));
        //如果之前拍照过身份证，则恢复照片路径
        String frontP = SaveManager.getFrontPath();
        if (!TextUtils.isEmpty(frontP)) {
            frontPath = frontP;
        }
        userFrontInfo = SaveManager.getFrontInfo();
        if (userFrontInfo != null) {
//这里先显示已识别的信息
            inflateUserInfo(userFrontInfo);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                // A photo file that still exists on disk is required, and the message chosen
                // depends on whether recognized info is already present.
                if (TextUtils.isEmpty(frontPath) || !new File(frontPath).exists()) {
                    sl(userFrontInfo == null ? "请先拍照" : "照片文件不存在，请重新拍照");
                    break;
                }
                // Built from the stored phone number and the photo's file name, e.g. tel T and
                // photo a.jpg give "image/T_a.jpg", so a photo with a different file name gets a
                // different key.
                String objectKey = "image/" + SaveManager.getUserTel() + "_" + new File(frontPath).getName();
                Logger.e("objectKey","FobjectKey:" + objectKey);
                Logger.e("objectKey","SaveManager.FobjectKey:" + SaveManager.getData(objectKey));
                //未上传过则先上传
                if (TextUtils.isEmpty(SaveManager.getData(objectKey))) {
                    // This branch does not navigate here; moving to the back side happens in
                    // onUploadSuccess.
                    uploadImge(objectKey, frontPath);

                } else {
                    // A non-empty SaveManager entry for the key is taken as a finished upload, so
                    // the upload is skipped and the stored front key is rewritten only when it
                    // differs.
                    if (!objectKey.equals(SaveManager.getFrontKey())) {
                        SaveManager.saveFrontKey(objectKey);
                    }
                    IdCardBActivity.toIdCardBAct(this, frontPath, userFrontInfo);
                }
                break;
            case R.id.ivTakePhotoIdcardZ:
                // With every permission held the camera opens directly; otherwise opening waits
                // for the permission result.
                if (permissionChecker.isLackPermissions(PERMISSIONS)) {
                    permissionChecker.requestPermissions();
                } else {
                    //拍照
                    open();
                }
                break;

            default:
                break;
        }
    }

    private void open() {
        Intent intent = new Intent(this, PhotographActivity.class);
        startActivityForResult(intent, REQUEST_CODE_FRONT);
    }


    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results are matched against REQUEST_CODE_FRONT, so only a permission request made with
        // code 0 leads to the camera, and any other code is ignored.
        switch (requestCode) {
            case REQUEST_CODE_FRONT:
                if (permissionChecker.hasAllPermissionsGranted(grantResults)) {
                    open();
                } else {
                    // 弹出对话框引导用户去设置
                    permissionChecker.showDialog();
                }
                break;
            default:
                break;
        }
    }

    //读取文件数据
    private byte[] getBytes(File file) {
        // Returns null when the file cannot be opened or read; otherwise returns the whole file
        // copied in chunks of at most 8192 bytes, e.g. a 20000-byte file typically arrives as 8192
        // + 8192 + 3616.
        byte[] buffer = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(8 * 1024);
            byte[] b = new byte[8 * 1024];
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any result carrying extras is processed, while a result
        // without data or extras leaves the screen unchanged.
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras == null) {//没有携带信息
                return;
            }
            switch (requestCode) {
                case REQUEST_CODE_FRONT:
                    // The value is saved before the emptiness check below, so whatever the photo
                    // screen returned, even null, overwrites the stored path.
                    frontPath = extras.getString("maximgPath");
                    SaveManager.saveFrontPath(frontPath);
                    showPic(frontPath, idFrontIv);
                    if (!TextUtils.isEmpty(frontPath)) {
                        showProgressDialog("Loading");
                        // Recognition runs only for a non-empty path, and the progress dialog
                        // opened here is dismissed in both callbacks.
                        FaceUtils.uploadIdImg("0", new String[]{frontPath}, new MyCallBack() {

                            @Override
                            public void onFailure(int errorCode, String msg) {
                                // Dismissal is posted through runOnUiThread so it happens on the
                                // UI thread whichever thread delivers the callback.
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
                                Log.e("NGC", response);
                                // Only the first entry of result_list is used. A null parse, a
                                // null list or an empty list ends with no message, after the
                                // dialog has already been dismissed.
                                FrontResults frontResults = new Gson().fromJson(response, FrontResults.class);
                                if (frontResults != null) {
                                    List<FrontResult> results = frontResults.getResult_list();
                                    if (results != null && results.size() > 0) {
                                        FrontResult fr = results.get(0);
                                        if (fr.isSuccess()) {
                                            // The field is overwritten before the runnable is
                                            // posted, so both the runnable and a later commit see
                                            // this value, and a null data object replaces earlier
                                            // info with null and leaves the views unchanged.
                                            userFrontInfo = fr.getData();
                                            if (userFrontInfo != null) {
                                                SaveManager.saveFrontInfo(userFrontInfo);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        inflateUserInfo(userFrontInfo);
                                                    }
                                                });
                                            }
                                        } else {
                                            // On failure the server message is shown, and the
                                            // field and views keep their previous values.
                                            sl(fr.getMessage());
                                        }

                                    }
                                }
                            }
                        });
                    }
                    break;
            }
        }

    }

    /**
     * 显示图片
     */

    private void showPic(String path, ImageView imageView) {
        // A null path does nothing, and an unreadable file gives null bytes that are handed to
        // ImageTools.byteToBitmap as they are.
        if (path != null) {
            File file = new File(path);
            byte[] byimag = getBytes(file);
            Bitmap map = ImageTools.byteToBitmap(byimag);
            imageView.setImageBitmap(map);
        }
    }

    //显示用户信息
    private void inflateUserInfo(FrontResult.UserFrontInfo info) {
        // info must be non-null; both callers check before calling.
        nameET.setText(info.getName());
        sexET.setText(info.getSex());
        nationET.setText(info.getNation());
        birthET.setText(info.getBirth());
        addressET.setText(info.getAddress());
        idET.setText(info.getId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the addAuthListener made in initViews.
        IL.getInstent().removeAuthListener(this);
    }

    @Override
    public void onAuthSuccess(int type) {
        // Any auth success closes this screen, whatever its type.
        finish();
    }

    @Override
    protected void onUploadSuccess(String objectKey) {
        // On an upload success for objectKey, the key is saved as the front key and the flow moves
        // to the back side with the same path and info as the already-uploaded branch of onClick.
        super.onUploadSuccess(objectKey);
        SaveManager.saveFrontKey(objectKey);
        IdCardBActivity.toIdCardBAct(this, frontPath, userFrontInfo);

    }
}
