// Stand-in for NoHttp (not served): set-up, request queues and string requests, sent with OkHttp.
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.StringRequest;

public class NoHttp {

    private static InitializationConfig sInitializeConfig;

    public static synchronized void initialize(InitializationConfig config) {
        sInitializeConfig = config;
    }

    /**
     * 没有初始化时用默认配置
     */
    public static synchronized InitializationConfig getInitializeConfig() {
        // NoHttp itself throws here when initialize was never called.
        if (sInitializeConfig == null) {
            sInitializeConfig = InitializationConfig.newBuilder(null).build();
        }
        return sInitializeConfig;
    }

    public static RequestQueue newRequestQueue(int threadPoolSize) {
        return new RequestQueue(threadPoolSize);
    }

    public static Request<String> createStringRequest(String url, RequestMethod requestMethod) {
        return new StringRequest(url, requestMethod);
    }
}
