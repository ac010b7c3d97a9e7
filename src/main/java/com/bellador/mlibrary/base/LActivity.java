package com.bellador.mlibrary.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bellador.mlibrary.LBase;
import com.bellador.mlibrary.dialog.ProgressDialog;

/**
 * 基础activity，创建时登记到应用程序，销毁时移除
 */
public abstract class LActivity extends FragmentActivity {
    private ProgressDialog progressDialog; // 进度条对话框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LBase.getApplication().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        LBase.getApplication().delActivity(this);
        super.onDestroy();
    }

    /**
     * 显示进度条对话框
     */
    protected void showProgressDialog(int id) {
        showProgressDialog(getResources().getString(id));
    }

    protected void showProgressDialog(String msg) {
        showProgressDialog(msg, false);
    }

    protected void showProgressDialog(int id, boolean flag) {
        showProgressDialog(getResources().getString(id), flag);
    }

    /**
     * @param flag 是否可取消
     */
    protected void showProgressDialog(String msg, boolean flag) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(flag);
        progressDialog.show(msg);
    }

    /**
     * 隐藏进度条对话框
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null && !isFinishing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
