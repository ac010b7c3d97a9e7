/*
 * The main screen shown after login. It shows the saved phone number, fetches the user's info with
 * the saved token, and sets the identity-verification views from the returned is_auth value. It
 * opens the ID-card or face screens on click, or logs out after a confirmation dialog.
 * onAuthSuccess fetches the info again. initViews starts a version check with this activity as the
 * update listener, and onUpdateOkClick downloads and installs the new build. The download manager
 * kept in a field is released in onDestroy. Pressing back twice within the interval closes the
 * screen.
 */
package com.bellador.authentication.models.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellador.authentication.R;
import com.bellador.authentication.base.BaseActivity;
import com.bellador.authentication.base.BaseResponse;
import com.bellador.authentication.bean.result.UserInfoResponse;
import com.bellador.authentication.comman.ApiConstant;
import com.bellador.authentication.dialogs.UpdateDialog;
import com.bellador.authentication.http.TRequestStringCallBack;
import com.bellador.authentication.listeners.IL;
import com.bellador.authentication.manager.NGCDownloadManager;
import com.bellador.authentication.manager.SaveManager;
import com.bellador.authentication.manager.UpdateManager;
import com.bellador.authentication.models.auth.FaceActivity;
import com.bellador.authentication.models.auth.IdCardFActivity;
import com.bellador.authentication.models.user.LoginActivity;
import com.bellador.authentication.utils.DialogUtils;
import com.bellador.mlibrary.util.ToastUtil;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;

public class MainActivity extends BaseActivity implements View.OnClickListener, IL.IAuthListener, UpdateDialog.UpdateOkClickListener {

    private TextView mobileTV, tvName, tvId, tipTV;

    private ImageView idStatusIv, faceStatusIv,img;
    private View infoView;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. Starting at 0 means
     * the first press always gives a difference far above the interval, so it only shows the
     * toast.
     */
    private long mExitTime = 0;
    /**
     * Largest gap in milliseconds between two back presses that still counts as a double press to
     * exit.
     */
    private long mExitClickInterval = 1000;
    /**
     * Stays null until the user accepts an update in onUpdateOkClick, which is why onDestroy
     * checks it before unregistering.
     */
    private NGCDownloadManager manager;

    /**
     * Plain launcher with no extras; initIntentDatas reads nothing.
     */
    public static void toMainAct(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected String getTitleStr() {
        return "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initIntentDatas() {
    }

    @Override
    protected void initViews() {
        // Paired with removeAuthListener in onDestroy, so this activity does not stay registered
        // after it is destroyed.
        IL.getInstent().addAuthListener(this);
        // Passes this activity as the UpdateOkClickListener, so accepting the update dialog leads
        // to onUpdateOkClick.
        UpdateManager.apiVersion(this,this);

        mobileTV = (TextView) findView(R.id.main_mobile_tv);
        mobileTV.setText(SaveManager.getUserTel());

        idStatusIv = (ImageView) findView(R.id.id_status_iv);
        faceStatusIv = (ImageView) findView(R.id.face_status_iv);

        tvName = (TextView) findView(R.id.tvName);
        tvId = (TextView) findView(R.id.tvIdNo);

        infoView = findView(R.id.info_view);
        tipTV = (TextView) findView(R.id.tipTV);
        img =(ImageView) findView(R.id.img);

        findView(R.id.id_view).setOnClickListener(this);
        findView(R.id.face_view).setOnClickListener(this);
        findView(R.id.main_logout_tv).setOnClickListener(this);

        // Called last because its callback writes to the views bound above.
        getUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_logout_tv:
                // The "confirm" button is set as the negative action and carries the logout. The
                // "cancel" positive action has no listener, so it only closes the dialog. Logout
                // opens LoginActivity, then clears the saved session, then finishes this screen.
                DialogUtils dialog = new DialogUtils.Builder(this)
                        .setDoubleButton()
                        .setDesc("您确定要退出登录吗？")
                        .setNegativeAction("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LoginActivity.toLoginAct(MainActivity.this);
                                SaveManager.logout();
                                finish();
                            }
                        })
                        .setPositiveAction("取消")
                        .build();
                dialog.show();
                break;
            case R.id.id_view:
                IdCardFActivity.toIdCardAct(this);
                break;
            case R.id.face_view:
                FaceActivity.toFaceAct(this);
                break;
        }
    }

    /**
     * The progress dialog shown here is dismissed first thing in the callback, on success and on
     * failure alike. The request is a GET that sends an empty version and the saved token.
     */
    private void getUserInfo() {
        showProgressDialog("");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("version","");
        params.put("token", SaveManager.getUserToken());
        requestData(ApiConstant.URL_INFO, true, params, "",
                new TRequestStringCallBack() {
                    @Override
                    protected Class<? extends BaseResponse> getResultClass() {
                        return UserInfoResponse.class;
                    }

                    @Override
                    public void callback(BaseResponse baseResult, String msg,
                                         int code) {
                        dismissProgressDialog();
                        if (baseResult.isSuccess()) {
                            final UserInfoResponse userInfoResponse = (UserInfoResponse) baseResult;
                            // "1" shows the verified icon, name, ID number and a success tip. "3"
                            // shows the same info with in-progress icons and text. Any other value
                            // only sets the unverified icon, so views and click handlers set by an
                            // earlier call stay as they were.
                            final String auth = userInfoResponse.getResults().getIs_auth();
                            if("1".equals(auth)){
                                idStatusIv.setImageResource(R.drawable.ic_authed);
                                infoView.setVisibility(View.VISIBLE);
                                tvName.setText(userInfoResponse.getResults().getReal_name());
                                tvId.setText(userInfoResponse.getResults().getId_card());
                                img.setImageResource(R.drawable.ic_complete);
                                tipTV.setText(userInfoResponse.getResults().getReal_name()+"，您已认证成功");
                                // Replaces the listener set in initViews, so tapping the ID row
                                // now only shows a message instead of opening IdCardFActivity.
                                findView(R.id.id_view).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        sl("您已认证");
                                    }
                                });
                            }else if("3".equals(auth)){
                                idStatusIv.setImageResource(R.drawable.ic_authing );
                                infoView.setVisibility(View.VISIBLE);
                                tvName.setText(userInfoResponse.getResults().getReal_name());
                                tvId.setText(userInfoResponse.getResults().getId_card());
                                img.setImageResource(R.drawable.ic_authing_big);
                                tipTV.setText("认证中");
                                // Same replacement as in the "1" branch. While this status holds,
                                // the ID screen can't be opened from here.
                                findView(R.id.id_view).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        sl("认证中");
                                    }
                                });
                            }else{
                                idStatusIv.setImageResource(R.drawable.ic_unauth);
                            }
                        } else {
                            showErrorDiaog(msg);
                        }
                    }
                }, RequestMethod.GET);
    }

    private void showErrorDiaog(String msg) {
        // A message containing "log in again" gives an OK button that logs out to LoginActivity.
        // Any other message gives a "request again" button that calls getUserInfo, which can
        // repeat until a call succeeds.
        final boolean reLogin = msg.contains("重新登录");
        DialogUtils dialog = new DialogUtils.Builder(this)
                .setSingleButton()
                .setDesc(msg)
                .setPositiveAction(reLogin ? "确定" : "重新请求", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (reLogin) {
                            LoginActivity.toLoginAct(MainActivity.this);
                            SaveManager.logout();
                            finish();
                        } else {
                            getUserInfo();
                        }
                    }
                })
                .build();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration from initViews. The download receiver exists only if an update
        // was started.
        IL.getInstent().removeAuthListener(this);
        if (manager != null){
            manager.unregisterDownloadReceiver();
        }
    }

    @Override
    public void onAuthSuccess(int type) {
        // The callback's thread is not fixed here. getUserInfo shows a dialog and its callback
        // updates views, so the reload is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getUserInfo();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 5000 ms with mExitTime 0 shows the toast and stores 5000. A
            // press at 5600 gives a gap of 600, which is not above 1000, so the screen finishes.
            // Returning true consumes the back key either way.
            if ((System.currentTimeMillis() - mExitTime) > mExitClickInterval) {
                ToastUtil.ss(R.string.exit_toast);
                mExitTime = System.currentTimeMillis();
            } else {
                this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onUpdateOkClick(String downloadUrl) {
        // onDownloadStart posts its dialog to the UI thread, while complete and fail dismiss the
        // dialog and start the installer directly. The installer is an ACTION_VIEW intent on the
        // downloaded file's URI with the APK MIME type. It uses FLAG_ACTIVITY_NEW_TASK.
        manager = NGCDownloadManager.getInstance(this, new NGCDownloadManager.DownloadCompleteListener() {
            @Override
            public void onDownloadComplete() {
                dismissProgressDialog();
                Intent install = new Intent(Intent.ACTION_VIEW);
                Uri downloadFileUri = manager.getUriForDownloadedFile();
                install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(install);
            }

            @Override
            public void onDownloadFail() {
                dismissProgressDialog();
                ss("下载失败");
            }

            @Override
            public void onDownloadStart() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog("正在下载，请稍等~");
                    }
                });
            }
        });
        // The receiver is registered before the download starts, so the completion callback can
        // arrive. onDestroy unregisters it through the manager field.
        manager.registerDownloadReceiver();
        manager.download(downloadUrl);
    }
}
