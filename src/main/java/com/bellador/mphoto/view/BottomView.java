/*
 * Shows a view supplied by the caller in a dialog pinned to the bottom edge at full width. The
 * dialog is built on the first showBottomView and reused afterwards, so theme is read only once.
 * Gravity, animation, width and cancel-on-touch-outside are applied again on every show, so a
 * later setAnimation takes effect at the next show.
 */
package com.bellador.mphoto.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 底部弹出的全宽对话框
 */
public class BottomView {

    private Context context;
    private int theme;
    private View convertView;
    private int animationStyle;
    private Dialog dialog;

    public BottomView(Context context, int theme, View convertView) {
        this.context = context;
        this.theme = theme;
        this.convertView = convertView;
    }

    public void setAnimation(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    public void showBottomView(boolean canceledOnTouchOutside) {
        // 内容 View 只能有一个父容器，所以对话框只建一次
        if (dialog == null) {
            dialog = new Dialog(context, theme);
            dialog.setContentView(convertView);
        }
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(animationStyle);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        dialog.show();
    }

    public void dismissBottomView() {
        // Does nothing before the first show, or when the dialog is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
