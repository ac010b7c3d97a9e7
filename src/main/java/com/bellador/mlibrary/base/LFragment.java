/*
 * Base fragment that shows one progress dialog on its activity and restores it across pause and
 * resume. The show methods record the text and cancelable flag and mark the dialog as showing.
 * onPause dismisses and drops the dialog but keeps that mark, so onResume rebuilds it from the
 * saved text and flag.
 */
package com.bellador.mlibrary.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.bellador.mlibrary.dialog.ProgressDialog;

public class LFragment extends Fragment {
    protected Activity activity; // 当前显示activity
    private ProgressDialog progressDialog; // 进度条对话框
    private String progressDialogText; // 加载文本
    private boolean progressDialogShowing = false; // 加载标志
    private boolean progressDialogFlag = false; // 加载对话框取消标志

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // showProgressDialog does nothing until this has stored the activity.
        this.activity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the dialog that onPause released, with the same text and cancel setting.
        if (progressDialogShowing) {
            showProgressDialog(progressDialogText, progressDialogFlag);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dismissed and released while paused; progressDialogShowing is kept so
        // onResume shows it again.
        boolean showing = progressDialogShowing;
        dismissProgressDialog();
        progressDialogShowing = showing;
    }

    /**
     * 显示进度条对话框
     *
     * @param id id
     */
    protected void showProgressDialog(int id) {
        // Resolving the string needs the fragment attached, since getResources reads from the
        // host.
        String message = getResources().getString(id);
        showProgressDialog(message);
    }

    /**
     * 显示进度条对话框
     *
     * @param msg msg
     */
    protected void showProgressDialog(String msg) {
        showProgressDialog(msg, false);
    }

    /**
     * 显示进度条对话框
     *
     * @param id   id
     * @param flag 是否需要消失
     */
    protected void showProgressDialog(int id, boolean flag) {
        String message = getResources().getString(id);
        showProgressDialog(message, flag);
    }

    /**
     * 显示进度条对话框
     *
     * @param msg  msg
     * @param flag 是否需要消失
     */
    protected void showProgressDialog(String msg, boolean flag) {
        if (activity != null) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                // The cancelable setting is applied only when the dialog is created, so a later
                // call with another flag keeps the first setting until dismissProgressDialog drops
                // the dialog.
                progressDialog.setCancelable(flag);
            }

            progressDialogFlag = flag; // 加载对话框取消标志
            progressDialogText = msg; // 加载文本
            progressDialog.show(msg);
            progressDialogShowing = true;
        }
    }

    /**
     * 隐藏进度条对话框
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            // When the activity is finishing, dismiss is skipped, but the reference is still
            // cleared below.
            if (activity != null && !activity.isFinishing()) {
                progressDialog.dismiss();
            }
        }

        progressDialogShowing = false;
        // Clearing the reference makes the next show build a fresh dialog bound to the current
        // activity.
        progressDialog = null;
    }
}
