/*
 * Base activity that passes itself to addActivity on LBase.getApplication() when created and to
 * delActivity when destroyed, and leaves each subclass to supply its own progress dialog through
 * the abstract show and dismiss methods.
 */
package com.bellador.mlibrary.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bellador.mlibrary.LBase;

/**
 * 基础activity，创建时登记到应用程序，销毁时移除
 */
public abstract class LActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so an activity whose base setup throws is never added.
        LBase.getApplication().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so the application lets go of it before teardown starts.
        LBase.getApplication().delActivity(this);
        super.onDestroy();
    }

    /**
     * 显示进度条对话框
     */
    protected abstract void showProgressDialog(int id);

    protected abstract void showProgressDialog(String msg);

    protected abstract void showProgressDialog(int id, boolean flag);

    /**
     * @param flag 是否可取消
     */
    protected abstract void showProgressDialog(String msg, boolean flag);

    /**
     * 隐藏进度条对话框
     */
    protected abstract void dismissProgressDialog();
}
