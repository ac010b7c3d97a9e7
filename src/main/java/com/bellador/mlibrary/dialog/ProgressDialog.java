/*
 * Builds a loading dialog without a title in code: one horizontal row holds a spinning ProgressBar
 * and a TextView, and show(String) sets that text before showing.
 */
package com.bellador.mlibrary.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载对话框：进度圈加一行文本，代码构建，无布局文件
 */
public class ProgressDialog extends Dialog {
    private TextView textView; // 加载文本

    public ProgressDialog(Activity activity) {
        super(activity);
        // Android requires window features to be requested before setContentView, so this call
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp converted to pixels, for example 32 px at density 2.0, used for the outer padding
        // and for the gap between the spinner and the text.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(activity));
        textView = new TextView(activity);
        textView.setPadding(padding, 0, 0, 0);
        layout.addView(textView);
        setContentView(layout);
    }

    /**
     * 显示对话框
     *
     * @param msg 加载文本
     */
    public void show(String msg) {
        textView.setText(msg);
        show();
    }
}
