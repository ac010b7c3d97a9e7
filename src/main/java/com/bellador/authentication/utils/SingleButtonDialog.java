/*
 * Wraps an Android Dialog with a title, a message and one confirm button, inflated from a layout
 * at construction. The views are filled from stored text each time show runs. The setters only
 * store values, so they take effect on the next show. The dialog cannot be cancelled by the back
 * key or by touching outside, so the confirm button is the only way out. It dismisses the dialog
 * before calling the caller's listener.
 */
package com.bellador.authentication.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bellador.authentication.R;
import com.bellador.authentication.view.MButton;
import com.bellador.authentication.view.MTextView;
import com.bellador.mlibrary.LBase;
import com.bellador.mlibrary.util.LText;

/**
 * Describe:单按钮dialog
 */

public class SingleButtonDialog {
    private Dialog dialog;
    private View view;
    private MTextView tvTitle;
    private MTextView tvContent;
    private MButton btnConfirm;
    private Activity mActivity;

    private String title;
    private CharSequence content;
    private String confirmText;

    private View.OnClickListener onClickListener;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public SingleButtonDialog(Activity mActivity,String title) {
        this.mActivity = mActivity;
        if (mActivity != null && !mActivity.isFinishing()) {
            this.dialog = new Dialog(this.mActivity, R.style.common_dialog);//创建对话框
        } else {
            // Returning early leaves dialog and the views null. show repeats the same activity
            // check, which stops it before touching them.
            return;
        }
        this.dialog.setCanceledOnTouchOutside(false);//点击外部不可关闭对话框
        this.dialog.setCancelable(false);
        view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_single_button_layout, null);
        this.dialog.addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        Window window = this.dialog.getWindow();//得到对话框窗口
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes(); // 获取属性
            // In landscape, the height comes from 29% of the display width and the width from 90%
            // of the display height. In portrait, the window takes the full display size.
            if(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){ //横屏
                lp.height = (int)(LBase.getApplication().getDisplayWidth() * 0.29);
                lp.width = (int)(LBase.getApplication().getDisplayHeight() * 0.9);

            }else{ //竖屏
                lp.height = LBase.getApplication().getDisplayHeight();
                lp.width = LBase.getApplication().getDisplayWidth();
            }
            // Dim amount ranges from 0 (no dimming) to 1 (opaque black). FLAG_DIM_BEHIND below is
            // what turns the dimming on.
            lp.dimAmount = 0.6f;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        tvTitle = (MTextView) view.findViewById(R.id.tv_title);
        tvContent = (MTextView) view.findViewById(R.id.tv_content);
        btnConfirm = (MButton) view.findViewById(R.id.btn_confirm);
        // This reassigns the view field from the inflated root to its child with id view. The
        // three lookups above already ran on the root.
        this.view = view.findViewById(R.id.view);

        // Title visibility is decided once, from the constructor argument. A later setTitle
        // changes the text but not whether it is shown.
        if(LText.empty(title)) {
            tvTitle.setVisibility(View.GONE);
        }else{
            tvTitle .setVisibility(View.VISIBLE);
        }

    }

    public void show() {
        if(mActivity==null || mActivity.isFinishing()){
            return;
        }
        tvTitle.setText(title);
        tvContent.setText(content);
        btnConfirm.setText(confirmText);
        // A new wrapper listener is attached on every show, so a listener changed through
        // setOnClickListener between shows is picked up.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is already closed when the caller's listener
                // runs, even if that listener throws or opens another screen.
                dismiss();
                if(onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
        this.dialog.show();
    }
    /**
     * Calling dismiss more than once is harmless. The dialog is kept, so show may run again.
     */
    public void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }
}
