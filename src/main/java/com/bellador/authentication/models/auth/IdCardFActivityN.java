/*
 * Lets the user photograph the portrait side of an ID card and review the fields recognized from
 * it before moving to the back side. A tap on the image checks camera and storage-read permission
 * and opens the photo screen. The returned path then flows through onActivityResult into
 * SaveManager, the image view and FaceUtils.uploadIdImg, whose JSON reply fills the text fields.
 * Path and recognized info are persisted, so a reopened screen restores both picture and fields in
 * initViews. Every activity result also goes to HandlePicManager first, with callbacks that do
 * nothing.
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
import com.bellador.mphoto.manager.HandlePicManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Screen for the portrait side of the ID card. It takes a photo through PhotographActivity, sends it for
 * recognition and shows the recognized fields. On commit it moves straight to IdCardBActivity
 * with the local path; nothing is uploaded here. It closes itself when IL reports an auth success.
 */
public class IdCardFActivityN extends BaseActivity
        implements View.OnClickListener, IL.IAuthListener {
    /**
     * Only these two permissions gate the camera. When either is missing the checker requests
     * them, and the camera then opens from onRequestPermissionsResult.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    private ImageView idFrontIv;
    private TextView nameET, sexET, nationET, idET, addressET, birthET;
    /**
     * Restored from SaveManager in initViews and replaced by each photo result. Commit is refused
     * while it is empty or the file is gone.
     */
    private String frontPath;//身份证正面路徑
    /**
     * Stays null until recognition succeeds or saved info is restored, and commit forwards it even
     * when null.
     */
    private FrontResult.UserFrontInfo userFrontInfo;
    /**
     * Doubles as the photo request code and the permission request code checked in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_FRONT = 0;
    private PermissionChecker permissionChecker;

    public static void toIdCardAct(Context context) {
        Intent intent = new Intent(context, IdCardFActivityN.class);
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
        // Stays registered until onDestroy removes it, so an auth success reported through IL
        // finishes this screen.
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
        //如果之前拍照过身份证，则先显示
        String frontP = SaveManager.getFrontPath();
        // The saved photo is decoded and shown at once. If the file was deleted meanwhile,
        // getBytes returns null and that null is passed to ImageTools.byteToBitmap.
        if (!TextUtils.isEmpty(frontP)) {
            frontPath = frontP;
            showPic(frontP, idFrontIv);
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
                // The file must still exist on disk, and the message shown depends on whether
                // recognized info is present.
                if (TextUtils.isEmpty(frontPath) || !new File(frontPath).exists()) {
                    sl(userFrontInfo == null ? "请先拍照" : "照片文件不存在，请重新拍照");
                    break;
                }
                // The back-side screen gets the local path together with whatever info is current,
                // possibly null.
                IdCardBActivity.toIdCardBAct(this, frontPath, userFrontInfo);
                break;
            case R.id.ivTakePhotoIdcardZ:
                // With every permission held the camera opens directly; otherwise it waits for the
                // permission result.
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
        // The photo screen is PhotographActivity; its "maximgPath" result comes back through
        // onActivityResult under REQUEST_CODE_FRONT.
        startActivityForResult(new Intent(this, PhotographActivity.class), REQUEST_CODE_FRONT);
    }


    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only a permission request made with code 0 leads to the camera; any other code is
        // ignored.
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
        // read in chunks of at most 8192 bytes, e.g. 20000 bytes typically as 8192 + 8192 + 3616.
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
        // Every result reaches HandlePicManager before the extras check, and because its three
        // callbacks are empty, nothing below depends on its outcome.
        HandlePicManager.handlePic(this, requestCode, resultCode, data, false, new HandlePicManager.IHandlePic() {
            @Override
            public void startHandlePic() {

            }

            @Override
            public void handlePicSuccess(File imgPath) {
            }

            @Override
            public void handlePicFail() {

            }
        });
        // resultCode is not checked, so any result with extras is handled, and one without data or
        // extras changes nothing.
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras == null) {//没有携带信息
                return;
            }
            switch (requestCode) {
                case REQUEST_CODE_FRONT:
                    frontPath = extras.getString("maximgPath");
                    // Saved before the emptiness check, so a null or empty value also replaces the
                    // stored path.
                    SaveManager.saveFrontPath(frontPath);
                    showPic(frontPath, idFrontIv);
                    if (!TextUtils.isEmpty(frontPath)) {
                        showProgressDialog("Loading");
                        // Recognition starts only for a non-empty path, and both callbacks dismiss
                        // the dialog opened here.
                        FaceUtils.uploadIdImg("0", new String[]{frontPath}, new MyCallBack() {

                            @Override
                            public void onFailure(int errorCode, String msg) {
                                // Posted through runOnUiThread so the dialog is dismissed on the
                                // UI thread whichever thread runs the callback.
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
                                // Only the first entry of result_list counts. A null parse, null
                                // list or empty list ends without a message.
                                FrontResults frontResults = new Gson().fromJson(response, FrontResults.class);
                                if (frontResults != null) {
                                    List<FrontResult> results = frontResults.getResult_list();
                                    if (results != null && results.size() > 0) {
                                        FrontResult fr = results.get(0);
                                        if (fr.isSuccess()) {
                                            // The field is overwritten before posting, so the
                                            // runnable and a later commit see this value, and null
                                            // data clears earlier info without touching the views.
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
                                            // earlier field and views are kept.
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
        // A null path does nothing, and an unreadable file passes null bytes on to
        // ImageTools.byteToBitmap.
        if (path != null) {
            File file = new File(path);
            byte[] byimag = getBytes(file);
            Bitmap map = ImageTools.byteToBitmap(byimag);
            imageView.setImageBitmap(map);
        }
    }

    //显示用户信息
    private void inflateUserInfo(FrontResult.UserFrontInfo info) {
        // info must be non-null, which both callers check.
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
        // Undoes the registration made in initViews.
        IL.getInstent().removeAuthListener(this);
    }

    @Override
    public void onAuthSuccess(int type) {
        // Any auth success, whatever its type, closes the screen.
        finish();
    }

}
