/*
 * Reads the current app's version code from PackageManager and its version name through the shared
 * AppInfo helper.
 */
package com.bellador.authentication.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bellador.mlibrary.util.AppInfo;

/**
 * 当前应用的版本号和版本名称
 */
public class AppInfoUtil {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returns 0 when the app's own package cannot be found.
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        return AppInfo.getAppVersionName(context);
    }
}
