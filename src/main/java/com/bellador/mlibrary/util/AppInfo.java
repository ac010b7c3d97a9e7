/*
 * Reads this app's versionName from the package manager and returns an empty string if the package
 * cannot be found.
 */
package com.bellador.mlibrary.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class AppInfo {
    /**
     * 获取版本名称，取不到时返回""
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
