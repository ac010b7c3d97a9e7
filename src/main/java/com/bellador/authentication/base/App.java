/*
 * Sets up the process-wide application object: onCreate starts the helper libraries, the NoHttp
 * client and the OSS client, then publishes itself through static accessors. It also acts as the
 * LApplication host, keeping an ordered set of live LActivity instances that activities add and
 * remove, and that getContext, delAllActivity and exit read. Display size and cache directory are
 * looked up on demand through the application context.
 */
package com.bellador.authentication.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;

import com.alibaba.sdk.android.oss.OSS;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.bellador.malisave.ALiSaveUtils;
import com.bellador.mlibrary.LBase;
import com.bellador.mlibrary.base.LActivity;
import com.bellador.mlibrary.base.LApplication;
import com.bellador.mphoto.util.LBasePhoto;
import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;
import com.yanzhenjie.nohttp.cache.DBCacheStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class App extends Application implements LApplication {

    /**
     * Assigned in onCreate after the libraries start, so get() and getInstance() return null
     * before that point.
     */
    private static App instance;
    private File mCacheFile;
    private int displayWidth;
    private int displayHeight;
    /**
     * Bound to the main looper when the object is built, so anything posted here runs on the UI
     * thread whatever thread posts it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * A LinkedHashSet keeps insertion order and drops duplicates: adding A, B, then A again leaves
     * [A, B], so a re-added activity does not become the newest one.
     */
    private Set<LActivity> activityList = new LinkedHashSet<>();
    private static Context sContext;

    /**
     * Read by BaseActivity.uploadImge through App.get(); null until onCreate reaches its last
     * step.
     */
    public OSS ossClient; //阿里云服务OSS

    @Override
    public void onCreate() {
        super.onCreate();
        // instance and sContext are assigned only after these four calls.
        LBase.init(this);
        LBasePhoto.init(this);
        Fresco.initialize(this);
        initNoHttp();
        instance = this;
        sContext = getApplicationContext();

        ossClient = ALiSaveUtils.initOSSClient(getApplicationContext());
    }

    /**
     * 初始化NoHttp
     */
    private void initNoHttp() {
        // Both timeouts are 60 * 1000 = 60000 ms, one minute; responses go to a database cache
        // store and requests run on the OkHttp executor.
        InitializationConfig config = InitializationConfig.newBuilder(this)
                .connectionTimeout(60 * 1000)
                .readTimeout(60 * 1000)
                .cacheStore(new DBCacheStore(this).setEnable(true))
                .networkExecutor(new OkHttpNetworkExecutor())
                .build();
        NoHttp.initialize(config);
    }

    /**
     * 获取全局Context
     */
    public static Context getAppContext() {
        // Null until onCreate has run.
        return sContext;
    }

    public static App get() {
        return instance;
    }

    @Override
    public LApplication getInstance() {
        return instance;
    }

    @Override
    public Context getContext() {
        // The list is a fresh copy in the order the activities were added, so the last one is the
        // newest. With no registered activity, it falls back to the application context.
        List<LActivity> list = getActivityList();
        return list.isEmpty() ? getApplicationContext() : list.get(list.size() - 1);
    }

    @Override
    public Context getApplicationContext() {
        // The app itself, which LBase also holds once onCreate ran; the host asks for it before
        // onCreate, so it cannot go through LBase. getContext and the cache and display lookups use it.
        return this;
    }

    @Override
    public void addActivity(LActivity activity) {
        activityList.add(activity);
    }

    @Override
    public void delActivity(LActivity activity) {
        activityList.remove(activity);
    }

    @Override
    public List<LActivity> getActivityList() {
        return new ArrayList<>(activityList);
    }

    @Override
    public void delAllActivity() {
        // Each non-null entry is finished, which relies on every registered LActivity being an
        // Activity; the set is then emptied at once.
        for (LActivity lActivity : activityList) {
            if (lActivity != null) {
                Activity activity = (Activity) lActivity;
                activity.finish();
            }
        }

        activityList.clear();
    }

    @Override
    public int getDisplayWidth() {
        // Queried afresh on every call; the field only keeps the last value returned.
        WindowManager mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = mWindowManager.getDefaultDisplay();
        this.displayWidth = display.getWidth();
        return displayWidth;
    }

    @Override
    public int getDisplayHeight() {
        WindowManager mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = mWindowManager.getDefaultDisplay();
        this.displayHeight = display.getHeight();
        return displayHeight;
    }

    @Override
    public File getAppCacheDir() {
        // External cache is tried when storage is mounted or built in; getExternalCacheDir may
        // still give null, which the next check replaces with internal cache. If the condition
        // fails, the value stored by an earlier call is kept.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            mCacheFile = getApplicationContext().getExternalCacheDir();
        }

        if (mCacheFile == null) {
            mCacheFile = getApplicationContext().getCacheDir();
        }

        return mCacheFile;
    }

    @Override
    public void exit() {
        // Unlike delAllActivity, entries are neither null-checked nor removed here; they leave the
        // set only through delActivity.
        for (LActivity activity : activityList) {
            activity.finish();
        }
    }

    public Handler getMainHandler() {
        return mHandler;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only a request to the VM to collect.
        System.gc();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
