// Stand-in for NoHttp's SimpleResponseListener (not served): request callbacks, called on the main thread.
package com.yanzhenjie.nohttp.rest;

public class SimpleResponseListener<T> {

    /**
     * 收到响应（任何状态码），默认不处理
     */
    public void onSucceed(int what, Response<T> response) {
    }

    /**
     * 请求异常，默认不处理
     */
    public void onFailed(int what, Response<T> response) {
    }
}
