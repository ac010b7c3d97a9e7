/*
 * Holds the context that the photo helpers share, set by init, and reads screen width and height
 * in pixels. getContext returns null until init runs, and LBitmap.getCacheFile depends on it. The
 * two size methods use the context passed to them, not the stored one.
 */
package com.bellador.mphoto.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 图片模块的基础配置
 */
public class LBasePhoto {
    private static Context context; // 应用上下文

    /**
     * 初始化，在 Application.onCreate 中调用
     */
    public static void init(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getDisplayWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static int getDisplayHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
