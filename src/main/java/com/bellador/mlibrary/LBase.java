/*
 * Holds the process-wide LApplication in a static field so library code such as LBaseAdapter can
 * reach the app context. init must run before getApplication, which otherwise throws
 * IllegalArgumentException.
 */
package com.bellador.mlibrary;

import com.bellador.mlibrary.base.LApplication;

/**
 * 基础配置
 */
public class LBase {
    private static LApplication application; // 应用程序

    /**
     * 初始化基础配置
     *
     * @param bApplication 应用程序实例对象
     */
    public static void init(LApplication bApplication) {
        application = bApplication;
    }

    /**
     * 获取应用程序实例
     *
     * @return 应用程序实例
     */
    public static LApplication getApplication() {
        if (application == null) {
            throw new IllegalArgumentException("LBase application is null");
        }
        return application;
    }
}
