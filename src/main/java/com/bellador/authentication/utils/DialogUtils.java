/*
 * Builds and holds either a one-button or a two-button dialog, chosen by the type the nested
 * Builder records, and forwards show and dismiss to whichever one was created. Builder collects
 * texts and listeners; int overloads are resolved as string resources through the activity, and a
 * description given by id is parsed as HTML. build then calls one of two constructors, so only the
 * dialog matching the type exists and the other field stays null. If the activity is null or
 * finishing, no dialog is made and show and dismiss do nothing.
 */
package com.bellador.authentication.utils;

import android.app.Activity;
import android.text.Html;
import android.view.View;

/**
 * Describe: 对话框显示信息整理类
 */
public class DialogUtils {
    /**
     * These are the only two type values build accepts; any other value makes it return null.
     */
    private static final int TYPE_SINGLE_BUTTON = 1; //单按钮dialog
    private static final int TYPE_DOUBLE_BUTTON = 2; //双按钮dialog

    private SingleButtonDialog singleDialog;
    private TwoButtonDialog doubleDialog;
    /**
     * Selects which dialog field show and dismiss act on. Both constructors overwrite this
     * default.
     */
    private int type = TYPE_SINGLE_BUTTON;

    /**
     * The type is stored as given. If a caller passes something other than TYPE_SINGLE_BUTTON,
     * show ignores the single dialog built here.
     */
    public DialogUtils(Activity activity, int type, String title, CharSequence desc, String posActionText, View.OnClickListener posClickListener) {
        this.type = type;
        singleDialog = initSingle(activity, title, desc, posActionText, posClickListener);
    }

    public DialogUtils(Activity activity, int type, String title, CharSequence desc, String posActionText, View.OnClickListener posClickListener, String negActionText, View.OnClickListener negClickListener) {
        this.type = type;
        doubleDialog = initDouble(activity, title, desc, posActionText, posClickListener, negActionText, negClickListener);
    }

    private SingleButtonDialog initSingle(Activity activity, String title, CharSequence desc, String posActionText, View.OnClickListener posClickListener) {
        if (activity != null && !activity.isFinishing()) {
            // This method is only called from a constructor while the field is still null, so a
            // fresh dialog is always created.
            if (singleDialog == null) {
                // The constructor uses the title only to decide whether the title view is visible.
                // setTitle stores the text that show applies.
                singleDialog = new SingleButtonDialog(activity, title);
            }
            singleDialog.setTitle(title);
            singleDialog.setContent(desc);
            singleDialog.setConfirmText(posActionText);
            singleDialog.setOnClickListener(posClickListener);
            return singleDialog;
        } else {
            // A null result leaves show and dismiss as no-ops for this object.
            return null;
        }
    }

    private TwoButtonDialog initDouble(Activity activity, String title, CharSequence desc, String posActionText, View.OnClickListener posClickListener, String negActionText, View.OnClickListener negClickListener) {
        if (activity != null && !activity.isFinishing()) {
            if (doubleDialog == null) {
                doubleDialog = new TwoButtonDialog(activity, title);
            }
            doubleDialog.setTitle(title);
            doubleDialog.setContent(desc);
            doubleDialog.setNegativeButton(negActionText, negClickListener);
            doubleDialog.setPositiveButton(posActionText, posClickListener);
            return doubleDialog;
        } else {
            return null;
        }
    }

    public void show() {
        if (type == TYPE_SINGLE_BUTTON && singleDialog != null) {
            singleDialog.show();
        } else if (type == TYPE_DOUBLE_BUTTON && doubleDialog != null) {
            doubleDialog.show();
        }
    }


    public void dismiss() {

        // The reference is cleared after dismissing, so a second dismiss or a later show on this
        // object does nothing. Build a new DialogUtils to show the dialog again.
        if (type == TYPE_SINGLE_BUTTON && singleDialog != null) {
            singleDialog.dismiss();
            singleDialog = null;
        } else if (type == TYPE_DOUBLE_BUTTON && doubleDialog != null) {
            doubleDialog.dismiss();
            doubleDialog = null;
        }
    }

    public static class Builder {
        private Activity activity;
        /**
         * Stays 0 until setSingleButton or setDoubleButton is called, and build returns null for
         * 0.
         */
        private int type;
        private String title;
        private CharSequence desc;
        private String posActionText;
        private String negActionText;
        private View.OnClickListener posClickListener;
        private View.OnClickListener negClickListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setSingleButton() {
            type = TYPE_SINGLE_BUTTON;
            return this;
        }

        public Builder setDoubleButton() {
            type = TYPE_DOUBLE_BUTTON;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Int overloads treat the value as a string resource id and resolve it through the
         * activity, so the Builder needs a non-null activity for them.
         */
        public Builder setTitle(int title) {
            return setTitle(activity.getString(title));
        }

        public Builder setDesc(int desc) {
            // Html.fromHtml turns markup in the resource string into styled text. The CharSequence
            // overload uses its text as given.
            return setDesc(Html.fromHtml(activity.getString(desc)));
        }

        public Builder setDesc(CharSequence cs) {
            this.desc = cs;
            return this;
        }

        public Builder setNegativeAction(int actionText) {
            return setNegativeAction(activity.getString(actionText));
        }

        public Builder setNegativeAction(String actionText) {
            return setNegativeAction(actionText, null);
        }

        public Builder setNegativeAction(int actionText, View.OnClickListener onClickListener) {
            return setNegativeAction(activity.getString(actionText), onClickListener);
        }

        public Builder setNegativeAction(String actionText, View.OnClickListener onClickListener) {
            this.negActionText = actionText;
            this.negClickListener = onClickListener;
            return this;
        }

        public Builder setPositiveAction(int actionText) {
            return setPositiveAction(activity.getString(actionText));
        }

        /**
         * With a null listener, the single-button dialog's button only dismisses it.
         */
        public Builder setPositiveAction(String actionText) {
            return setPositiveAction(actionText, null);
        }

        public Builder setPositiveAction(int actionText, View.OnClickListener onClickListener) {
            return setPositiveAction(activity.getString(actionText), onClickListener);
        }

        public Builder setPositiveAction(String actionText, View.OnClickListener onClickListener) {
            this.posActionText = actionText;
            this.posClickListener = onClickListener;
            return this;
        }

        /**
         * For example, new Builder(a).setTitle(t).build() with no button-type call returns null,
         * so pick a type before building.
         */
        public DialogUtils build() {
            if (type == TYPE_SINGLE_BUTTON) {
                return new DialogUtils(activity, type, title, desc, posActionText, posClickListener);

            } else if (type == TYPE_DOUBLE_BUTTON) {
                return new DialogUtils(activity, type, title, desc, posActionText, posClickListener, negActionText, negClickListener);
            } else {
                return null;
            }
        }
    }
}
