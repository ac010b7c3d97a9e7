// Stand-in for NoHttp's RequestQueue (not served): runs requests on a thread pool, answers on the main thread.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.NoHttp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RequestQueue {

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "NoHttp");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public <T> void add(final int what, final Request<T> request, final SimpleResponseListener<T> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                InitializationConfig config = NoHttp.getInitializeConfig();
                final Response<T> response = config.getNetworkExecutor().execute(request,
                        config.getConnectTimeout(), config.getReadTimeout());
                // Only onSucceed or onFailed runs; NoHttp's queue also calls onStart and onFinish
                // around them.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.getException() == null) {
                            listener.onSucceed(what, response);
                        } else {
                            listener.onFailed(what, response);
                        }
                    }
                });
            }
        });
    }
}
