/*
 * Shows the signed-in user's phone number, name, ID number and verification status, and routes
 * taps on the feature tiles according to that status. initViews registers the activity as an auth
 * listener, starts a version check and loads user info. Each auth-success event reloads the user
 * info, and the listener is removed in onDestroy. When the version check reports an update, the
 * dialog's OK button leads through a storage-permission check to an AsyncTask. That task streams
 * the APK to external storage, and the signer is compared with the installed app before the system
 * installer is launched.
 */
package com.bellador.authentication.models.main;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellador.authentication.R;
import com.bellador.authentication.base.BaseActivity;
import com.bellador.authentication.base.BaseResponse;
import com.bellador.authentication.bean.result.UserInfoResponse;
import com.bellador.authentication.comman.ApiConstant;
import com.bellador.authentication.dialogs.CommonProgressDialog;
import com.bellador.authentication.dialogs.UpdateDialog;
import com.bellador.authentication.http.TRequestStringCallBack;
import com.bellador.authentication.listeners.IL;
import com.bellador.authentication.manager.SaveManager;
import com.bellador.authentication.manager.UpdateManager;
import com.bellador.authentication.models.auth.IdPerActivity;
import com.bellador.authentication.models.change.ChangeActivity;
import com.bellador.authentication.models.setup.SetUpActivity;
import com.bellador.authentication.models.user.LoginActivity;
import com.bellador.authentication.utils.DialogUtils;
import com.bellador.mlibrary.permission.PermissionChecker;
import com.bellador.mlibrary.util.ToastUtil;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

public class MainNewActivity extends BaseActivity implements View.OnClickListener, IL.IAuthListener, UpdateManager.ShowUpdateDialogListener, UpdateDialog.UpdateOkClickListener{
    /**
     * Storage permissions checked before a download; the APK is written under external storage, so
     * both are requested together.
     */
    static final String[] PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private PermissionChecker permissionChecker;
    /** 退出点击间隔 */
    private long mExitClickInterval = 1000;

    /**
     * Starts this screen with no extras or flags, matching initIntentDatas, which reads nothing.
     */
    public static void toMainAct(Context context) {
        Intent intent = new Intent(context, MainNewActivity.class);
        context.startActivity(intent);
    }
    /** 手机号 */
    private TextView mobileTV;

    // 姓名
    private TextView tvName;
    // 身份证号
    private TextView tvId;
    // 认证状态
    private ImageView statusIV;
    // 1 已经认证  2 请认证或重新认证  3 认证中
    private int authStatus;
    // 版本更新
    private String downloadUrl;
    /**
     * Download folder at the external storage root; doInBackground creates it with mkdir, which
     * makes only this last directory.
     */
    private static final String FILE_PATH = Environment.getExternalStorageDirectory() + "/Auth/";
    /**
     * Each download overwrites this same file, and installApp reads the same path.
     */
    private static final String FILE_NAME = FILE_PATH + "Auth.apk";
    private static final int INSTALL_TOKEN = 1;
    /**
     * Created anew in download before each task runs; the task shows, updates and dismisses it
     * through this field.
     */
    private CommonProgressDialog pBar;

    @Override
    protected String getTitleStr() {
        return "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_n;
    }

    @Override
    protected void initIntentDatas() {

    }

    @Override
    protected void initViews() {
        // Registered here and removed in onDestroy so a destroyed activity no longer receives
        // onAuthSuccess calls.
        IL.getInstent().addAuthListener(this);
        permissionChecker = new PermissionChecker(this);
        // 缺失权限提示
        permissionChecker.setTitle(getString(R.string.check_info_title));
        permissionChecker.setMessage(getString(R.string.check_info_message));
        // 版本更新
        UpdateManager.apiVersionN(this, this);

        mobileTV = (TextView) findView(R.id.main_mobile_tv);
        // Filled from saved data at once, while name, ID and status wait for the getUserInfo
        // response.
        mobileTV.setText(SaveManager.getUserTel());
        tvName = (TextView) findView(R.id.tvName);
        tvId = (TextView) findView(R.id.tvIdNo);
        statusIV = (ImageView) findView(R.id.auth_status_iv);
        findView(R.id.main_logout_tv).setOnClickListener(this);
        findView(R.id.setup_view).setOnClickListener(this);
        findView(R.id.change_view).setOnClickListener(this);
        findView(R.id.setup_view).setOnClickListener(this);
        findView(R.id.change_view).setOnClickListener(this);
        findView(R.id.item_01).setOnClickListener(this);
        findView(R.id.item_02).setOnClickListener(this);
        findView(R.id.item_03).setOnClickListener(this);
        findView(R.id.item_04).setOnClickListener(this);
        // Until this request succeeds, authStatus keeps its default 0, so a tile tap takes the
        // same path as an unverified user.
        getUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.main_logout_tv:
                DialogUtils logoutDialog = new DialogUtils.Builder(MainNewActivity.this)
                        .setDoubleButton().setDesc("您确定要退出登录吗？")
                        .setNegativeAction("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // 清除所有信息、重新登录
                                LoginActivity.toLoginAct(MainNewActivity.this);
                                // The login screen is started before saved state is cleared and
                                // this screen finished, so the user lands on login instead of
                                // leaving the app.
                                SaveManager.logout();
                                finish();
                            }
                        }).setPositiveAction("取消").build();
                logoutDialog.show();
                break;
            case R.id.setup_view:
            case R.id.item_01:
                // Status 1 opens setup; 3 only shows a toast because verification is pending; 2 or
                // the initial 0 opens identity verification.
                if (authStatus == 1) {
                    SetUpActivity.toSetUpAct(this);
                } else if (authStatus == 3) { // 认证中
                    ToastUtil.ss("请认证通过后继续操作");
                } else {
                    IdPerActivity.startIdPerActivity(this);
                }
                break;
            case R.id.change_view:
                // Unlike setup, a pending status 3 also goes to identity verification here.
                if (authStatus == 1) {
                    ChangeActivity.toChangeAct(this);
                } else {
                    IdPerActivity.startIdPerActivity(this);
                }
                break;
            case R.id.item_02:
            case R.id.item_03:
            case R.id.item_04:
                // Tiles 2 to 4 only show a toast and open nothing.
                ToastUtil.ss("即将开通");
                break;

        }
    }

    /**
     * Loads user info with the saved token and maps the server's is_auth string to authStatus and
     * the header views; on failure it passes the message to showErrorDiaog, whose retry button
     * calls back here.
     */
    private void getUserInfo(){
        showProgressDialog("");
        HashMap<String, Object> dataObj = new HashMap<>();
        dataObj.put("version", "");
        dataObj.put("token", SaveManager.getUserToken());
        requestData(ApiConstant.URL_INFO, true, dataObj, "", new TRequestStringCallBack() {
            @Override
            protected Class<? extends BaseResponse> getResultClass() {
                return UserInfoResponse.class;
            }
            @Override
            public void callback(BaseResponse baseResult, String msg, int code) {
                // Dismissed first so the progress dialog closes on both success and failure.
                dismissProgressDialog();
                if(baseResult.isSuccess()){
                    final UserInfoResponse userInfoResponse =(UserInfoResponse) baseResult;
                    final String auth = userInfoResponse.getResults().getIs_auth();
                    // The response data is saved before the views are filled, whatever the status.
                    SaveManager.saveUserInfoResult(userInfoResponse.getData());
                    // Example: is_auth "3" sets status 3 and appends the pending marker to the
                    // name; any value other than "1" or "3", null included, falls to status 2 and
                    // blanks the ID.
                    if ("1".equals(auth)) {
                        authStatus = 1;
                        tvName.setText(userInfoResponse.getResults().getReal_name());
                        tvId.setText(userInfoResponse.getResults().getId_card());
                        statusIV.setImageResource(R.drawable.ic_authed);
                    } else if ("3".equals(auth)){
                        authStatus = 3;
                        tvName.setText(userInfoResponse.getResults().getReal_name() + "(认证中)");
                        tvId.setText(userInfoResponse.getResults().getId_card());
                        statusIV.setImageResource(R.drawable.ic_authing);
                    } else{
                        authStatus = 2;
                        tvName.setText("请认证或重新认证");
                        tvId.setText("");
                        statusIV.setImageResource(R.drawable.ic_unauth);
                    }
                }else{
                   showErrorDiaog(msg);
                }
            }
        }, RequestMethod.GET);
    }

    private void showErrorDiaog(String msg) {
        // A message containing the re-login phrase turns the single button into a logout path; any
        // other failure offers a retry, which can repeat for as long as requests fail.
        final boolean reLogin = msg.contains("重新登录");
        DialogUtils d = new DialogUtils.Builder(this)
                .setSingleButton().setDesc(msg)
                .setPositiveAction(reLogin ? "确定" : "重新请求", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(reLogin){
                            LoginActivity.toLoginAct(MainNewActivity.this);
                            SaveManager.logout();
                            finish();
                        }else{
                            getUserInfo();
                        }
                    }
                }).build();
        d.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IL.getInstent().removeAuthListener(this);
    }
    @Override
    public void onAuthSuccess(int type) {
        // Posted to the UI thread so the progress dialog and views are touched from it whichever
        // thread raises the event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getUserInfo();
            }
        });
    }
    /** 退出时间 */
    private long mExitTime;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume;
        if (KeyEvent.KEYCODE_BACK == keyCode) { // 双击退出
            // Example: a press at 5000 ms shows the toast and stores 5000; a second press at 5800
            // is within the 1000 ms interval and finishes, while one at 6200 shows the toast
            // again.
            if ((System.currentTimeMillis() - mExitTime) > mExitClickInterval) {
                ToastUtil.ss(R.string.exit_toast);
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Back is always consumed here; other keys go to the default handling.
            consume = true;
        } else { // 传递事件
            consume = super.onKeyDown(keyCode, event);
        }
        return consume;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 0 is acted on; results for other codes are ignored.
        switch (requestCode) {
            case 0:
                // Stays true for an empty result array, so that case also starts the download.
                boolean isAllGranted = true;
                // 判断是否所有的权限都已经授予了
                for (int grant : grantResults) {
                    if (grant != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        break;
                    }
                }
                if (isAllGranted) {
                    download();
                } else {
                    // Any denial shows the checker's dialog with the title and message set in
                    // initViews, and no download starts.
                    permissionChecker.showDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onShowUpdateDialog(boolean isfocuse, String downloadUrl, String msg, String versionCode) {
        // Kept in a field because the download task reads the URL from here, not from the OK
        // callback's parameter.
        this.downloadUrl = downloadUrl;
        Bundle bundle = new Bundle();
        // Keys under which the update dialog receives its arguments; the forced flag, URL, release
        // notes and version are passed as given.
        bundle.putBoolean("com.bellador.INTENT_ISFORCUS", isfocuse);
        bundle.putString("com.bellador.INTENT_LOADURL", downloadUrl);
        bundle.putString("com.bellador.INTENT_UPDATECONTENT", msg);
        bundle.putString("com.bellador.INTENT_VERSIONNAME", versionCode);
        UpdateDialog u = UpdateDialog.getInstant(bundle);
        u.setUpdateOkClickListener(this);
        // Not cancelable, so back presses and outside taps do not dismiss the dialog fragment.
        u.setCancelable(false);
        u.show(getSupportFragmentManager(), "UPDATE");
    }

    /**
     * Non-static inner task that reads the activity's downloadUrl and pBar fields; download must
     * assign pBar before execute, because onPreExecute shows it.
     */
    private class downloadAsyncTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            pBar.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            HttpURLConnection conn = null;
            try {
                URL url = new URL(downloadUrl); // 实例化URL对象
                Log.e("NGC", "下载地址" + url);
                conn = (HttpURLConnection) url.openConnection(); // 建立连接
                inputStream = conn.getInputStream(); // 获取输入流

                // Total size from the response header, used as the divisor for the percentage.
                long contentLength = conn.getContentLength();
                // 判断文件路径是否存在
                File file_path = new File(FILE_PATH);
                if (!file_path.exists()) {
                    // If the folder still does not exist after this, the FileOutputStream
                    // constructor throws and the task ends with 0.
                    file_path.mkdir();
                }
                outputStream = new FileOutputStream(new File(FILE_NAME)); // 实例化FileOutputStream

                // Each read fills at most 1 MB of this buffer, and only the len bytes read are
                // written.
                byte[] cache = new byte[1024 * 1024]; // 缓冲数据
                int len; // 接收每次读取的数量
                long lengthNow = 0; // 声明已经下载的大小
                int iProgress;

                while ((len = inputStream.read(cache)) != -1) {
                    outputStream.write(cache, 0, len); // 写入文件
                    lengthNow += len;
                    // Example: 524288 of 2097152 bytes gives 0.25 * 100 = 25; the float division
                    // keeps the fraction that integer division would drop.
                    iProgress = (int) (((lengthNow) / (float) contentLength) * 100);
                    publishProgress(iProgress);
                }
                Log.e("NGC", "下载完成");
                outputStream.flush(); // 运行flush到文件
                // Reached only after read returns -1; any exception skips it, and the method
                // returns 0 below.
                return 1; // 下载成功，执行后续操作
            } catch (Exception e) {
                Log.e("NGC", "下载出错" + e.getMessage());
                e.printStackTrace();
            } finally {
                // Runs on both paths, including the success return above, so the file handle and
                // connection are released before onPostExecute.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            Log.e("NGC", "下载进度：" + values[0]);
            // Runs on the UI thread with the percentage passed to publishProgress.
            pBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.e("NGC", "安装" + result);
            // Dismissed whatever the result, so the non-cancelable dialog never stays on screen.
            pBar.dismiss();
            // 只有下载成功（返回 1）时才安装
            if (result != null && result == 1) {
                installApp();
            } else {
                Toast.makeText(MainNewActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * If the file is absent nothing happens; otherwise the installer opens only after the signer
     * check passes.
     */
    private void installApp(){
        File appFile = new File(FILE_NAME);
        if(appFile.exists()){
            // A failed check shows the same toast as a failed download and opens no installer.
            if (!isSameSignedPackage(appFile)) {
                Toast.makeText(MainNewActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                uri = FileProvider.getUriForFile(this, "comxf.activity.provider.download_auth",appFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }else{
                uri = Uri.parse("file://" + appFile.toString());
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    /**
     * Returns true only when the archive parses, carries signatures, has this app's package name,
     * and its signature array equals the installed one element by element in the same order; any
     * other case, including a lookup failure, returns false.
     */
    private boolean isSameSignedPackage(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            Signature[] own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            return own != null && Arrays.equals(own, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onUpdateOkClick(String downloadUrl) {
        // Missing permissions trigger a request whose result arrives in
        // onRequestPermissionsResult, which then downloads; with the permissions held, the
        // download starts at once.
        if (permissionChecker.isLackPermissions(PERMISSIONS)) {
            permissionChecker.requestPermissions();
        } else {
            download();
        }
    }

    private void download(){
        /* 设置progress的style
         * 有圆形：ProgressDialog.STYLE_SPINNER（无会百分数）
         * 有    ：ProgressDialog.STYLE_HORIZONTAL(有百分比)
        */
        pBar = new CommonProgressDialog(this);
        pBar.setCanceledOnTouchOutside(false);
        pBar.setTitle("正在下载");
        View titleView = LayoutInflater.from(this).inflate(R.layout.title_dialog, null);
        pBar.setCustomTitle(titleView);
        pBar.setMessage("正在下载");
        // 确定进度，否则 setProgress 不显示百分比
        pBar.setIndeterminate(false);
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // With neither back nor outside taps closing it, the dialog stays until onPostExecute
        // dismisses it.
        pBar.setCancelable(false);
        // 实例化异步下载
        new downloadAsyncTask().execute();
    }

}
