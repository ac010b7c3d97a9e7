// Stand-in for NoHttp's Request (not served): url, method, params and an optional JSON body of one request.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.tools.MultiValueMap;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public abstract class Request<T> {

    private final String url;
    private final RequestMethod requestMethod;
    private final MultiValueMap<String, Object> params = new MultiValueMap<>();
    private String jsonBody;
    private CacheMode cacheMode = CacheMode.DEFAULT;
    private Object cancelSign;

    public Request(String url, RequestMethod requestMethod) {
        this.url = url;
        this.requestMethod = requestMethod;
    }

    /**
     * 把响应体转成结果
     */
    public abstract T parseResponse(String body);

    public void add(String key, String value) {
        params.add(key, value);
    }

    public void add(String key, File file) {
        params.add(key, file);
    }

    /**
     * 自定义 json 请求体，之后参数都放到 url 上
     */
    public void setDefineRequestBodyForJson(String json) {
        jsonBody = json;
    }

    public String getDefineRequestBody() {
        return jsonBody;
    }

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    /**
     * 参数在 url 上（GET 或自定义请求体）时带上查询串
     */
    public String url() {
        if (!paramsInUrl() || params.keySet().isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url).append(url.contains("?") ? "&" : "?");
        for (String key : params.keySet()) {
            List<Object> values = params.getValues(key);
            for (Object value : values) {
                builder.append(encode(key)).append("=").append(encode(value.toString())).append("&");
            }
        }
        return builder.substring(0, builder.length() - 1);
    }

    private boolean paramsInUrl() {
        return requestMethod == RequestMethod.GET || jsonBody != null;
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public MultiValueMap<String, Object> getParamKeyValues() {
        return params;
    }

    /**
     * Only stored: no cache is ever read, so REQUEST_NETWORK_FAILED_READ_CACHE does not fall back
     * to a cache as in NoHttp.
     */
    public void setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
    }

    /**
     * Only stored: this queue has no cancelBySign, unlike NoHttp's.
     */
    public void setCancelSign(Object sign) {
        cancelSign = sign;
    }

    /**
     * 应用不设 tag，所以总是 null
     */
    public Object getTag() {
        return null;
    }
}
