/*
 * Gives feedback on bad input by running a shake animation of 700 ms on a view. When the input was
 * wrong rather than empty, it also shows a toast.
 */
package com.bellador.authentication.utils;

import android.view.View;

import com.bellador.mlibrary.util.LText;
import com.bellador.mlibrary.util.ToastUtil;

public class SerchViewAnimUtil {
    //动画时长
    private static final int DEFAULT_DURATION = 700;

    public static void emptyInputAnim(View view) {
        shakeAnim(view);
    }

    public static void errorInputAnim(View view, String toast) {
        shakeAnim(view);
        toast(toast);
    }

    //===============================内部===================================
    //抖动动画
    private static void shakeAnim(View view) {
        // A null view is skipped, but errorInputAnim still shows its toast.
        if (view == null) return;
        ViewAnimUtil.init().duration(DEFAULT_DURATION).playOn(view);
    }

    private static void toast(String toast) {
        // Text that LText.empty treats as empty shows no toast.
        if (!LText.empty(toast)) ToastUtil.ss(toast);
    }
}
