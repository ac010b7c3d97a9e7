package com.bellador.mlibrary.base;

import android.content.Context;

import java.io.File;
import java.util.List;

/**
 * 应用程序
 */
public interface LApplication {
    /**
     * 获取应用对象
     *
     * @return 应用对象
     */
    LApplication getInstance();

    /**
     * 获取安装包名称
     *
     * @return 安装包名称
     */
    String getPackageName();

    /**
     * 添加activity信息
     *
     * @param activity activity对象
     */
    void addActivity(LActivity activity);

    /**
     * 获取activity信息
     *
     * @return activity信息
     */
    List<LActivity> getActivityList();

    /**
     * 删除activity信息
     *
     * @param activity acticity对象
     */
    void delActivity(LActivity activity);

    /**
     * 清除全部activity对象
     */
    void delAllActivity();

    /**
     * 获取上下文
     *
     * @return 上下文
     */
    Context getContext();

    /**
     * 应用退出
     */
    void exit();

    /**
     * 获取应用cache目录
     *
     * @return 应用cache目录
     */
    File getAppCacheDir();

    /**
     * 获取系统分辨率宽度
     *
     * @return 系统分辨率宽度
     */
    int getDisplayWidth();

    /**
     * 获取系统分辨率高度
     *
     * @return 系统分辨率高度
     */
    int getDisplayHeight();

    /**
     * 获取当前应用程序上下文
     *
     * @return 当前应用程序上下文
     */
    Context getApplicationContext();
}
