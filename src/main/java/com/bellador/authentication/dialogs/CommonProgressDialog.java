/*
 * ProgressDialog subclass that keeps only the context constructor and adds no behaviour of its
 * own.
 */
package com.bellador.authentication.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 下载进度对话框
 */
public class CommonProgressDialog extends ProgressDialog {

    public CommonProgressDialog(Context context) {
        super(context);
    }
}
