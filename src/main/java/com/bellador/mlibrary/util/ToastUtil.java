/*
 * Every overload funnels into s(Context, CharSequence, int). The ss variants pass
 * Toast.LENGTH_SHORT and the sl variants pass Toast.LENGTH_LONG. Overloads without a context use
 * the application held by LBase, and resource IDs are resolved to strings through the application
 * resources. Empty or null text shows no toast.
 */
package com.bellador.mlibrary.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import me.drakeet.support.toast.ToastCompat;

import com.bellador.mlibrary.LBase;

/**
 * Toast Util
 */

public class ToastUtil {
    /**
     * The constructor is private, so the class is used only through its static methods.
     */
    private ToastUtil() {
    }

    public static void ss(int resId) {
        s(resId, Toast.LENGTH_SHORT);
    }

    public static void ss(CharSequence s) {
        s(s, Toast.LENGTH_SHORT);
    }

    public static void ss(Context context, int resId) {
        s(context, resId, Toast.LENGTH_SHORT);
    }

    public static void ss(Context context, CharSequence s) {
        s(context, s, Toast.LENGTH_SHORT);
    }

    public static void sl(int resId) {
        s(resId, Toast.LENGTH_LONG);
    }

    public static void sl(CharSequence s) {
        s(s, Toast.LENGTH_LONG);
    }

    public static void sl(Context context, int resId) {
        s(context, resId, Toast.LENGTH_LONG);
    }

    public static void sl(Context context, CharSequence s) {
        s(context, s, Toast.LENGTH_LONG);
    }

    public static void s(int resId, int length) {
        s(LBase.getApplication().getApplicationContext(), resId, length);
    }

    public static void s(CharSequence s, int length) {
        s(LBase.getApplication().getApplicationContext(), s, length);
    }

    public static void s(Context context, int resId, int length) {
        s(context, getText(resId), length);
    }

    public static void s(Context context, CharSequence s, int length) {
        if (!TextUtils.isEmpty(s)) {
            // The toast is built through ToastCompat on the application context from LBase,
            // whatever context was passed in.
            ToastCompat.makeText(LBase.getApplication().getApplicationContext(), s.toString(), length).show();
        }
    }

    private static String getText(int resId) {
        return LBase.getApplication().getApplicationContext().getResources().getString(resId);
    }
}
