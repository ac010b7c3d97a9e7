/*
 * Logs at error or info level through android.util.Log, and String.valueOf writes a null msg as
 * the text null.
 */
package com.bellador.mlibrary.util;

import android.util.Log;

/**
 * 日志，msg 可为 null
 */
public class Logger {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
