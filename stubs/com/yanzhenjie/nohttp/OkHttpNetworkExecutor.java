// Stand-in for NoHttp's OkHttpNetworkExecutor (not served): sends a Request with OkHttp 3 and maps its errors.
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class OkHttpNetworkExecutor {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType STREAM = MediaType.parse("application/octet-stream");

    private final OkHttpClient client = new OkHttpClient();

    /**
     * 同步执行：任何状态码都有结果，异常放进 Response
     */
    public <T> Response<T> execute(Request<T> request, int connectTimeout, int readTimeout) {
        try {
            HttpUrl url = HttpUrl.parse(request.url());
            if (url == null) {
                throw new URLError("The url is malformed: " + request.url());
            }
            OkHttpClient call = client.newBuilder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .build();
            okhttp3.Request okRequest = new okhttp3.Request.Builder()
                    .url(url)
                    .method(request.getRequestMethod().name(), body(request))
                    .build();
            okhttp3.Response okResponse = call.newCall(okRequest).execute();
            ResponseBody responseBody = okResponse.body();
            String text = responseBody == null ? "" : responseBody.string();
            return new Response<>(okResponse.code(), request.parseResponse(text), null);
        } catch (SocketTimeoutException e) {
            return failed(new TimeoutError(e.getMessage()), e);
        } catch (UnknownHostException e) {
            return failed(new UnKnownHostError(e.getMessage()), e);
        } catch (Exception e) {
            return new Response<>(0, null, e);
        }
    }

    private static <T> Response<T> failed(Exception error, Exception cause) {
        error.initCause(cause);
        return new Response<>(0, null, error);
    }

    /**
     * GET 没有请求体；否则 json、multipart（有文件时）或表单
     */
    private static RequestBody body(Request<?> request) {
        if (request.getRequestMethod() == RequestMethod.GET) {
            return null;
        }
        if (request.getDefineRequestBody() != null) {
            return RequestBody.create(JSON, request.getDefineRequestBody());
        }
        boolean hasFile = false;
        for (String key : request.getParamKeyValues().keySet()) {
            for (Object value : request.getParamKeyValues().getValues(key)) {
                hasFile |= value instanceof File;
            }
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        FormBody.Builder form = new FormBody.Builder();
        for (String key : request.getParamKeyValues().keySet()) {
            for (Object value : request.getParamKeyValues().getValues(key)) {
                if (value instanceof File) {
                    File file = (File) value;
                    multipart.addFormDataPart(key, file.getName(), RequestBody.create(STREAM, file));
                } else if (hasFile) {
                    multipart.addFormDataPart(key, value.toString());
                } else {
                    form.add(key, value.toString());
                }
            }
        }
        return hasFile ? multipart.build() : form.build();
    }
}
