/*
 * Returns the Android release string from Build.VERSION.RELEASE.
 */
package com.bellador.mlibrary.util;

import android.os.Build;

/**
 * 系统信息
 */
public class SystemUtil {
    /**
     * 获取系统版本号，如 "7.1.1"
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
