/*
 * Sends OkHttp requests asynchronously and turns each outcome into one MyCallBack call. A lazily
 * created singleton holds a client, but each request is sent on a client newly built by
 * initOkHttpClient with the same 600-second timeouts. callNet delivers only status-200 bodies to
 * onResponse and maps every other status to onFailure, using either the error body parsed as
 * ErrorResult or a fixed message for the status. callNetN hands any body to onResponse. Both
 * report transport errors as onFailure(-1, message), and callbacks run on OkHttp's background
 * thread, so UI work has to be posted to the main thread.
 */
package com.bellador.mfaceid.net;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求管理类
 */
public class NetClient {
    /**
     * Created on the first getNetClient call and then reused for the rest of the process.
     */
    private static NetClient netClient;
    /**
     * Built once in the constructor, with the same timeout settings that initOkHttpClient gives
     * each request's client.
     */
    public final OkHttpClient client;

    private NetClient() {
        this.client = this.initOkHttpClient();
    }

    private OkHttpClient initOkHttpClient() {
        // 600000 ms is 600 s, or ten minutes, for both connecting and reading.
        return new OkHttpClient.Builder()
                .readTimeout(600000, TimeUnit.MILLISECONDS)
                .connectTimeout(600000, TimeUnit.MILLISECONDS)
                .build();
    }

    public static NetClient getNetClient() {
        if (netClient == null) {
            netClient = new NetClient();
        }

        return netClient;
    }

    public void callNet(final MyCallBack mCallback, Request request) {
        // getNetClient creates the singleton if needed, and enqueue runs the request off the
        // caller's thread.
        Call call = getNetClient().initOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Reached on connection errors, timeouts or cancellation. Code -1 is also the code
                // used for the fixed status messages below.
                mCallback.onFailure(-1, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only exactly 200 counts as success. A 201 or 204 goes to the failure branch even
                // though it is a 2xx status.
                if (response.code() == 200) {
                    // A response body can be read only once, so it is kept in a local for both
                    // logging and the callback. It may hold personal data: logged only where the
                    // tag is set to debug.
                    String resultJson = response.body().string();
                    if (Log.isLoggable("NGC", Log.DEBUG)) {
                        Log.e("NGC", "dd:"+resultJson);
                    }
                    mCallback.onResponse(resultJson);
                } else {
                    // The body is read once here and reused for both the log and the ErrorResult
                    // parsing.
                    String resultJson = response.body().string();
                    if (Log.isLoggable("NGC", Log.DEBUG)) {
                        Log.e("NGC", "dd:"+resultJson);
                    }
                    if (mCallback != null) {
                        if (TextUtils.isEmpty(resultJson)) {
                            // Used only when the error body is empty. For example, an empty 502
                            // gives the gateway message, and an empty 418 falls to the default,
                            // which gives "未知错误 418".
                            switch (response.code()) {
                                case 403:
                                    mCallback.onFailure(-1, "无访问服务器权限 403");
                                    break;
                                case 404:
                                    mCallback.onFailure(-1, "无访问服务器权限 404");
                                    break;
                                case 405:
                                    mCallback.onFailure(-1, "无访问服务器权限 405");
                                    break;
                                case 500:
                                    mCallback.onFailure(-1, "服务器内部错误 500");
                                    break;
                                case 502:
                                    mCallback.onFailure(-1, "网关错误 502");
                                    break;
                                case 503:
                                    mCallback.onFailure(-1, "服务器异常 503");
                                    break;
                                case 504:
                                    mCallback.onFailure(-1, "服务器异常 504");
                                    break;
                                default:
                                    mCallback.onFailure(-1, "未知错误 " + response.code());
                                    break;
                            }
                        } else {
                            // A non-empty body is read as an ErrorResult, and its own code and
                            // message are passed on. If it parses to null or is not valid JSON, the
                            // status goes on as "未知错误", always with code -1.
                            try {
                                ErrorResult errorResult = new Gson().fromJson(resultJson, ErrorResult.class);
                                if (errorResult != null) {
                                    mCallback.onFailure(errorResult.getCode(), errorResult.getMessage());
                                } else {
                                    mCallback.onFailure(-1, "未知错误 " + response.code());
                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                                mCallback.onFailure(-1, "未知错误 " + response.code());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 请求结果
     * 不处理
     */
    public void callNetN(final MyCallBack mCallback, Request request) {
        Call call = getNetClient().initOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mCallback.onFailure(-1, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // No status check is made, so the body of a 500 reaches onResponse just as a 200
                // body does, and the caller must tell them apart.
                String resultJson = response.body().string();
                if (Log.isLoggable("NGC", Log.DEBUG)) {
                    Log.e("NGC", "dd:"+resultJson);
                }
                mCallback.onResponse(resultJson);
            }
        });
    }
}
