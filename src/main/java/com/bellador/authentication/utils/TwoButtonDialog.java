/*
 * Builds a dimmed modal dialog with an optional title, a content text and two buttons, set up by
 * chained setters and then displayed by show. The constructor inflates the layout, sizes the
 * window by orientation and decides whether the title is visible. The button setters only store
 * labels and listeners, and show applies them to the buttons each time it runs. Either button
 * dismisses the dialog before calling its listener, and dismiss keeps the dialog so it can be
 * shown again.
 */
package com.bellador.authentication.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellador.authentication.R;
import com.bellador.authentication.view.MButton;
import com.bellador.mlibrary.LBase;
import com.bellador.mlibrary.util.LText;


public class TwoButtonDialog{
    private Dialog dialog;
    private Context mcontext;
    private TextView  mTitle;
    private  TextView   mContent;
    private  MButton  mConfirm;
    private  MButton  mCancel;
    private View.OnClickListener posListener;
    private View.OnClickListener negListener ;
    private  String  posText;
    private  String negText;
    private View view;

    public   TwoButtonDialog(Context context,String title) {
        mcontext=context;
        dialog = new Dialog(context, R.style.dialog);
        // Touches outside the window leave the dialog open.
        dialog.setCanceledOnTouchOutside(false);
        View v = LayoutInflater.from(context).inflate(
                R.layout.dialog_two_button_layout, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.addContentView(v, lp);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // With FLAG_DIM_BEHIND added below, content behind the dialog is darkened by 0.6 on a
            // 0-to-1 scale.
            params.dimAmount = 0.6f;
            // In landscape the height is 29% of the display width and the width is 90% of the
            // display height, e.g. 1080 gives 313 and 1920 gives 1728.
            if (mcontext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.height = (int) (LBase.getApplication().getDisplayWidth()* 0.29);
                params.width=(int) (LBase.getApplication().getDisplayHeight()*0.9);
            } else {
                // In portrait the window spans the whole display, so the inflated layout is laid
                // out full screen.
                params.height = LBase.getApplication().getDisplayHeight();
                params.width = LBase.getApplication().getDisplayWidth();
            }
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        mTitle=v.findViewById(R.id.tv_title);
        mContent=v.findViewById(R.id.tv_content);
        mConfirm=v.findViewById(R.id.btn_confirm);
        mCancel=v.findViewById(R.id.btn_cancel);
        view=v.findViewById(R.id.view);
        // The title argument only decides whether the title and the view with id view are shown.
        // The text itself is set through setTitle.
        if (LText.empty(title))
        {
            mTitle.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }else{
            mTitle.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
        }

    }
    public TwoButtonDialog setTitle(String title) {
        mTitle.setText(title);
        return this;
    }
    public TwoButtonDialog setContent(CharSequence content) {
        mContent.setText(content);
        return this;
    }
    /**
     * Only stores the label and listener. Nothing reaches the button until show runs, so calling
     * this after show takes effect only on the next show.
     */
    public TwoButtonDialog setPositiveButton(String name,
                                         final View.OnClickListener listener) {
        posListener = listener;
        posText=name;
        return this;
    }
    public TwoButtonDialog setNegativeButton(String name,
                                             View.OnClickListener listener) {
        negListener = listener;
        negText=name;
        return this;
    }
    public void show()
    {
        // Labels and handlers are bound here rather than in the setters, so the latest stored
        // values win on every show.
        mConfirm.setText(posText);
        mCancel.setText(negText);
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first means the listener runs with the dialog already closed. A null
                // listener makes the button a plain close.
                TwoButtonDialog.this.dismiss();
                if(posListener!=null)
                    posListener.onClick(view);
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TwoButtonDialog.this.dismiss();
                if(negListener!=null)
                    negListener.onClick(view);
            }
        });
        dialog.show();
    }
    /**
     * Calling dismiss more than once is harmless. The dialog is kept, so show may run again.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
