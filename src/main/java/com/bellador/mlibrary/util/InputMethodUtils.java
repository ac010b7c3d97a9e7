/*
 * Shows or hides the soft keyboard through InputMethodManager.
 */
package com.bellador.mlibrary.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * 输入法显示与隐藏
 */
public class InputMethodUtils {
    /**
     * 强制显示输入法
     */
    public static void forceShowInputMethod(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state, so calling it while the keyboard is already
        // showing can hide it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 强制隐藏输入法，context 需为 Activity
     */
    public static void forceCloseInputMethod(Context context) {
        // Hiding needs a window token, which is taken from the activity's decor view, so any
        // Context that is not an Activity does nothing.
        if (context instanceof Activity) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
