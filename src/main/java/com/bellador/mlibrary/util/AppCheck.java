/*
 * Reports whether there is an active network that is connected; when there is no active network,
 * the null info gives false.
 */
package com.bellador.mlibrary.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 应用环境检查
 */
public class AppCheck {
    /**
     * 是否有可用网络
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
