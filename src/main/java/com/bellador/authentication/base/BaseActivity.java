/*
 * Forms the shared base for the app's screens: onCreate fills common state, then calls the
 * subclass hooks in a fixed order, initIntentDatas, getLayoutId through setContentView, then
 * getTitleStr and initViews from initTitle. When the layout holds the shared navigation bar its
 * views are bound and the setters here customise them; otherwise those fields stay null and the
 * setters do nothing. Network calls go through a static AsyncRequest taken from Global, with a
 * one-shot HTTP method override, and one reusable progress dialog is shown and dismissed around
 * work. Image uploads go to OSS through the client held by App and end in the overridable
 * onUploadSuccess.
 */
package com.bellador.authentication.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bellador.authentication.R;
import com.bellador.authentication.http.AsyncRequest;
import com.bellador.authentication.http.TRequestRawCallBack;
import com.bellador.authentication.manager.SaveManager;
import com.bellador.authentication.utils.AppUtil;
import com.bellador.authentication.utils.DialogUtils;
import com.bellador.authentication.utils.Global;
import com.bellador.malisave.ALiSaveUtils;
import com.bellador.mlibrary.base.LActivity;
import com.bellador.mlibrary.util.AppCheck;
import com.bellador.mlibrary.util.AppInfo;
import com.bellador.mlibrary.util.Logger;
import com.bellador.mlibrary.util.Scale;
import com.bellador.mlibrary.util.SystemUtil;
import com.bellador.mlibrary.util.ToastUtil;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;

public abstract class BaseActivity extends LActivity {

    /**
     * Static, so every subclass shares one Global and one AsyncRequest; each onCreate reassigns
     * both from Global.getInstance.
     */
    protected static Global global;
    protected static AsyncRequest asyncRequest;
    /**
     * Set true in onCreate; before that showProgressDialog does nothing.
     */
    private boolean isStart = false;

    protected Activity mContext;
    protected FragmentManager mFragmentManager;
    protected String simpleName;
    protected int screen_width;
    protected int screen_height;

    private SweetAlertDialog progressDialog;

    protected HashMap<String, Object> params;
    protected String appVersion;
    protected String sysVersion;
    /**
     * HTTP method for the next requestData call: the six-argument requestData stores one and the
     * five-argument one resets it to POST after sending, so an override lasts for a single
     * request.
     */
    private RequestMethod requestMethod = RequestMethod.POST;

    private String loadingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate, so it is already set for anything that runs inside that
        // call.
        mFragmentManager = getSupportFragmentManager();
        super.onCreate(savedInstanceState);

        isStart = true;
        mContext = this;
        global = Global.getInstance(mContext);
        asyncRequest = global.asyncRequest();
        simpleName = getClass().getSimpleName();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        screen_width = dm.widthPixels;
        screen_height = dm.heightPixels;

        // Filled only when empty, so a value a subclass sets before onCreate is kept.
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = AppInfo.getAppVersionName(mContext);
        }
        if (TextUtils.isEmpty(sysVersion)) {
            sysVersion = SystemUtil.getSystemVersion();
        }

        // Runs before setContentView, so views cannot be looked up in this hook yet.
        initIntentDatas();  //init intent values
        setContentView(getLayoutId());
        initTitle();
    }

    /**
     * Runs from onCreate after setContentView; initViews is called at the end whether or not the
     * navigation bar exists, so subclasses find the nav fields already bound.
     */
    private void initTitle() {
        // Nav views are bound only when the layout includes viewNavigation; without it every nav
        // field stays null and the setters below skip their work.
        if (findViewById(R.id.viewNavigation) != null) {
            // 标题导航栏使用公共布局
            titleNavTV = (TextView) findViewById(R.id.tvNavigationTitle);
            backNavIV = (ImageView) findViewById(R.id.ivNavigationBack);
            closeNavTV = (TextView) findViewById(R.id.tvNavigationClose);
            titleNavTV = (TextView) findViewById(R.id.tvNavigationTitle);
            doneNavBtn = (Button) findViewById(R.id.btnNavigationDone);
            ivRightLeft = (ImageView) findViewById(R.id.ivRightL);
            ivRightRight = (ImageView) findViewById(R.id.ivRightR);
            // A null or empty title from the subclass clears the text.
            if (!TextUtils.isEmpty(getTitleStr())) {
                titleNavTV.setText(getTitleStr());
            } else {
                titleNavTV.setText("");
            }
            // 设置默认返回事件监听
            closeNavTV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    AppUtil.finishActivity(BaseActivity.this);
                }
            });

            // 设置默认返回事件监听
            backNavIV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    AppUtil.finishActivity(BaseActivity.this);
                }
            });
        }

        //init views
        initViews();
    }

    protected TextView titleNavTV;//标题
    protected ImageView backNavIV;//返回
    protected TextView closeNavTV;//取消
    protected Button doneNavBtn;//完成
    /**
     * Private, so subclasses reach the two right-side icons only through setOnRightLClickListener
     * and setOnRightRClickListener.
     */
    private ImageView ivRightLeft;//右2按钮
    private ImageView ivRightRight;//右1按钮

    /**
     * 设置标题
     *
     * @param title
     */
    protected void setTitleStr(String title) {
        // A null or empty title leaves the current text, whereas initTitle clears it.
        if (titleNavTV != null) {
            if (!TextUtils.isEmpty(title)) {
                titleNavTV.setText(title);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void setOnBackClickListener(int iconId, View.OnClickListener listener) {
        if (backNavIV != null) {
            // A positive iconId swaps the icon and adds a 6 dp left padding; the listener replaces
            // the default one that finishes the activity.
            if (iconId > 0) {
                backNavIV.setImageResource(iconId);
                backNavIV.setPadding(Scale.dip2px(this, 6), 0, 0, 0);
            }
            backNavIV.setOnClickListener(listener);
        }
    }

    //右边2按钮
    protected void setOnRightLClickListener(int iconId, View.OnClickListener listener) {
        if (ivRightLeft != null) {
            // An iconId of 0 or less hides the button, but the listener is still attached.
            if (iconId > 0) {
                ivRightLeft.setVisibility(View.VISIBLE);
                ivRightLeft.setImageResource(iconId);
            } else {
                ivRightLeft.setVisibility(View.GONE);
            }
            ivRightLeft.setOnClickListener(listener);
        }
    }

    //右边1按钮
    protected void setOnRightRClickListener(int iconId, View.OnClickListener listener) {
        if (ivRightRight != null) {
            if (iconId > 0) {
                ivRightRight.setVisibility(View.VISIBLE);
                ivRightRight.setImageResource(iconId);
            } else {
                ivRightRight.setVisibility(View.GONE);
            }
            ivRightRight.setOnClickListener(listener);
        }
    }

    /**
     * Always makes the done button visible; a null or empty title shows it with no text.
     */
    protected void setOnDownClickListener(String title, View.OnClickListener listener) {
        if (doneNavBtn != null) {
            //显示
            doneNavBtn.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(title)) {
                doneNavBtn.setText(title);
            } else {
                doneNavBtn.setText("");
            }
            doneNavBtn.setOnClickListener(listener);
        }
    }

    protected void setBooleanOnDownClickListener(String title, View.OnClickListener listener, boolean isBack, int color) {
        // A text colour of 0 selects white in the five-argument form.
        setBooleanOnDownClickListener(title, listener, isBack, color, 0);
    }

    protected void setBooleanOnDownClickListener(String title, View.OnClickListener listener, boolean isBack, int color, int textColr) {
        if (doneNavBtn != null) {
            //显示
            doneNavBtn.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(title)) {
                doneNavBtn.setText(title);
            } else {
                doneNavBtn.setText("");
            }
            // Colours apply only when isBack is true; the padding is 6 raw pixels per side, not dp
            // as in setOnBackClickListener.
            if (isBack) {
                doneNavBtn.setBackgroundColor(color);
                if (textColr != 0) {
                    doneNavBtn.setTextColor(textColr);
                } else {
                    doneNavBtn.setTextColor(Color.WHITE);
                }
                doneNavBtn.setPadding(6, 0, 6, 0);
            }
            doneNavBtn.setOnClickListener(listener);
        }
    }


    protected void setOnCloseClickListener(String title, View.OnClickListener listener) {
        if (closeNavTV != null) {
            //显示
            closeNavTV.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(title)) {
                closeNavTV.setText(title);
            } else {
                closeNavTV.setText("");
            }
            closeNavTV.setOnClickListener(listener);
        }
    }

    /**
     * 设置导航条按钮是否显示与隐藏
     *
     * @param vis
     */
    protected void setBackVisibility(int vis) {
        // Shows or hides the back icon and the close text together.
        if (backNavIV != null) {
            backNavIV.setVisibility(vis);
        }
        if (closeNavTV != null) {
            closeNavTV.setVisibility(vis);
        }
    }

    @Override
    public void showProgressDialog(int message) {
        String msg = getResources().getString(message);
        showProgressDialog(msg);
    }

    @Override
    public void showProgressDialog(String message) {
        // Cancelable by default.
        showProgressDialog(message, true);
    }

    @Override
    public void showProgressDialog(int message, boolean cancel) {
        String msg = getResources().getString(message);
        showProgressDialog(msg, cancel);
    }

    @Override
    public void showProgressDialog(String message, boolean cancel) {
        if (isStart) {
            // One dialog is reused while it exists; each call replaces its title, cancelability
            // and dismiss listener.
            if (progressDialog == null) {
                progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            }
            progressDialog.setCancelable(cancel);
            // However the dialog is dismissed, the field is cleared so the next call builds a
            // fresh one.
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    dismissProgressDialog();
                }
            });
            progressDialog.setTitleText(message);
            // A closing activity gets no dialog, though the settings above are still applied.
            if (!isFinishing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Nulled even when nothing was shown; with a null field a call only stores null again, so
        // repeat calls are harmless.
        progressDialog = null;
    }

    public void requestData(String action_url, boolean isDialog, HashMap<String, Object> params, String loadingText, TRequestRawCallBack requestCallBack, RequestMethod method) {
        // The method stays in the field only until the inner call sends and resets it to POST.
        this.requestMethod = method;
        this.loadingText = loadingText;
        requestData(action_url, isDialog, params, loadingText, requestCallBack);
    }

    public void requestData(String actionUrl, boolean isDialog, HashMap<String, Object> params, String loadingText, TRequestRawCallBack requestCallBack) {
        // The toast only warns; the request is still handed to AsyncRequest.
        if (!AppCheck.isNetworkAvailable(mContext)) {
            ToastUtil.ss(getString(R.string.net_work_error));
        }
        // A null map picks the AsyncRequest overload without parameters.
        if (params == null) {
            asyncRequest.execute(this, isDialog, simpleName, actionUrl, loadingText, requestCallBack, requestMethod);
        } else {
            asyncRequest.execute(this, isDialog, simpleName, actionUrl, loadingText, params, requestCallBack, requestMethod);
        }
        // Reset after sending so a later call defaults to POST again.
        requestMethod = RequestMethod.POST;
    }

    public void requestJsonData(String actionUrl, boolean isDialog, String params, String loadingText, TRequestRawCallBack requestCallBack, RequestMethod method) {
        // Logs the raw JSON body at error level before sending.
        Logger.e("NGC", params);
        if (!AppCheck.isNetworkAvailable(mContext)) {
            ToastUtil.ss(getString(R.string.net_work_error));
        }

        // A null JSON string sends "{}" as the body.
        if (params != null) {
            asyncRequest.executeJson(this, isDialog, simpleName, actionUrl, loadingText, params, requestCallBack, method);
        } else {
            asyncRequest.executeJson(this, isDialog, simpleName, actionUrl, loadingText, "{}", requestCallBack, method);
        }
    }

    public void requestJsonData(String actionUrl, boolean isDialog, String params, HashMap<String, Object> requestParams, String loadingText, TRequestRawCallBack requestCallBack, RequestMethod method) {
        Logger.e("NGC", params);
        if (!AppCheck.isNetworkAvailable(mContext)) {
            ToastUtil.ss(getString(R.string.net_work_error));
        }

        // Same rule as above: a null JSON string sends "{}"; requestParams is passed through in
        // both cases.
        if (params != null) {
            asyncRequest.executeJson(this, isDialog, simpleName, actionUrl, loadingText, params, requestParams, requestCallBack, method);
        } else {
            asyncRequest.executeJson(this, isDialog, simpleName, actionUrl, loadingText, "{}", requestParams, requestCallBack, method);
        }
    }

    public void requestJsonData(String actionUrl, boolean isDialog, String params,String loadingText, TRequestRawCallBack requestCallBack) {
        // Uses the method held in requestMethod, which is POST unless a pending method is stored.
        requestJsonData(actionUrl, isDialog, params, loadingText,requestCallBack, requestMethod);
    }

    protected abstract String getTitleStr();

    protected abstract int getLayoutId();

    protected abstract void initIntentDatas();

    protected abstract void initViews();

    //展示退出确认对话框
    protected void showBackDalog() {
        // Only the negative action has a listener, and it finishes this activity; the positive one
        // gets just a label.
        DialogUtils d = new DialogUtils.Builder(this).setDoubleButton()
                .setDesc("有未保存的内容，要放弃保存并返回么？")
                .setNegativeAction("返回", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setPositiveAction("取消")
                .build();
        d.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and returns true, going through AppUtil.finishActivity instead of
        // the default back handling; other keys fall to the superclass.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                AppUtil.finishActivity(BaseActivity.this);
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    public <T extends View> T findView(int resId) {
        // Unchecked cast: T is inferred from the assignment, so a mismatched view type surfaces as
        // a ClassCastException where the result is used.
        return (T) (findViewById(resId));
    }

    /**
     * 在UI线程显示Toast
     */
    public void sl(final CharSequence text) {
        // Posts to the UI thread, so it can be called from background callbacks; ss below shows
        // the toast on the calling thread.
        runOnUiThread(new Runnable() {
            public void run() {
                ToastUtil.sl(text);
            }
        });
    }

    /**
     * 显示Toast
     */
    public void ss(final CharSequence text) {
        ToastUtil.ss(text);
    }

    public HashMap<String, Object> getParams_2() {
        // A new empty map on each call; callers fill it themselves.
        HashMap<String, Object> params = new HashMap<String, Object>();

        return params;
    }

    /**
     * 阿里云OSS上传图片
     */
    protected void uploadImge(final String objectKey, String filePath) {
        // Shows the progress dialog with an empty title; App.onCreate must have run so that
        // App.get().ossClient exists.
        showProgressDialog("");
        ALiSaveUtils.uploadFile(App.get().ossClient, objectKey, filePath, new ALiSaveUtils.IUploadFileListener() {
            @Override
            public void onProgress(long currentSize, long totalSize) {

            }

            @Override
            public void onSuccess(PutObjectResult result) {
                // Upload callbacks are switched to the UI thread before touching the dialog and
                // calling the hook.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        onUploadSuccess(objectKey);
                    }
                });
            }

            @Override
            public void onFailure(final ClientException clientExcepion, final ServiceException serviceException) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // A client-side exception wins when both are present; the service
                        // exception is checked only when it is null.
                        if (clientExcepion != null) {
                            // 本地异常如网络异常等
                            sl("网络异常，请检查网络，重新上传");
                        } else if (serviceException != null) {
                            // 服务异常
                            sl("服务器异常，请稍后重试");
                        } else {
                            //其他异常
                            sl("上传失败，请重新上传");
                        }
                    }
                });
            }
        });
    }

    //上传结束:
    protected void onUploadSuccess(String objectKey) {
        // By default the uploaded object key is stored through SaveManager; subclasses can
        // override this to use the key themselves.
        SaveManager.saveData(objectKey);
    }
}
