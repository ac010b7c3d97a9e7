/*
 * Builds NoHttp string requests from parameter maps and renders parameters as text.
 * addParamAndHeader first runs removeEmptyParams, which drops null or empty values, keeps File
 * values as they are and turns every other value into its String form. It then passes the map
 * through addCommanParams, which returns it unchanged, and adds each entry as a file or string
 * parameter. getParamStr and paramsStr flatten a map or a built request into one string, and
 * getSign builds a key-sorted string.
 */
package com.bellador.authentication.http;

import android.text.TextUtils;

import com.bellador.mlibrary.util.LText;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpUtils {

    /**
     * 去除空参数、增加公共参数后生成请求
     * @params params
     * @params url
     */
    public static Request<String> addParamAndHeader(HashMap<String,Object> params, String url, RequestMethod requestMethod){
        // Method and URL are fixed when the request is created; parameters are added afterwards,
        // in the HashMap's iteration order.
        Request<String> request = NoHttp.createStringRequest(url,requestMethod);
        HashMap<String, Object> parmsNew = removeEmptyParams(params);
        parmsNew = addCommanParams(parmsNew);
        for (String key :parmsNew.keySet()) {
            // File values become file parameters so NoHttp can send them as uploads; every other
            // value is added as text.
            if (parmsNew.get(key) instanceof File){
                File file = (File) parmsNew.get(key);
                request.add(key,file);
            }else if (!LText.empty(parmsNew.get(key).toString())) {
                request.add(key, parmsNew.get(key).toString());
            }
        }
        return request;
    }

    /**
     * 增加公共参数，目前原样返回
     * @param params
     * @return
     */
    private static HashMap<String,Object> addCommanParams(HashMap<String,Object> params){
        return params;
    }


    /**
     * Keys are sorted so the result does not depend on map order. For example, {b=2, a=1} gives
     * "a=1&b=2&key=" followed by the fixed key text, and a null value is written as an empty
     * string.
     */
    private static String getSign(Map<String,Object> maps){
        StringBuilder stringBuilder = null;

        if (maps != null) {
            stringBuilder = new StringBuilder();
            List<String> keys = new ArrayList<String>(maps.keySet());
            Collections.sort(keys);
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                Object value = maps.get(key);
                stringBuilder.append(key).append("=").append(value == null ? "" : value).append("&");
            }
        }
        return stringBuilder.append("key=").append("SIGN_KEY_PLACEHOLDER").toString();
    }


    /**
     * Joins the non-null, non-empty values with commas and drops the keys. For example, {a="x",
     * b="", c="y"} gives "x,y" or "y,x", depending on HashMap order.
     */
    public static String getParamStr(HashMap<String,Object> params){
        StringBuilder builder = new StringBuilder();
        for (String key:params.keySet()){
            if (params.get(key) == null) {
                continue;
            }
            if (TextUtils.isEmpty(params.get(key).toString())) {
                continue;
            }
            if (builder.length()>0){
                builder.append("," + params.get(key).toString());
            }else {
                builder.append(params.get(key).toString());
            }


        }
        return builder.toString();
    }


    /**
     * 拼接参数
     * @param request
     */
    public static String  paramsStr(Request<String> request){
        // A request with no parameters gives an empty string, which also keeps the final delete
        // from running on an empty builder.
        if (request.getParamKeyValues().keySet().size() == 0){
            return "";
        }
        StringBuilder builder = new StringBuilder();
        Set<String> keys = request.getParamKeyValues().keySet();
        for (String key:keys){
            builder.append(key).append("=");
            // Each value of a key is followed by "&", so {a=[1], b=[2]} builds "a=1&b=2&", and the
            // delete below trims this to "a=1&b=2"; a key with values [1,2] gives "a=1&2".
            List<Object> values = request.getParamKeyValues().getValues(key);
            for (Object value:values){
                builder.append(value.toString()).append("&");
            }
        }
        builder.delete(builder.length()-1,builder.length());
        return builder.toString();
    }

    /**
     * 去除空参数
     * @param params
     * @return
     */
    public static HashMap<String,Object> removeEmptyParams( HashMap<String,Object> params){
        // Returns a new map and leaves the caller's map untouched. Non-File values are stored as
        // Strings, so later steps can call toString() on every kept entry without a null check.
        HashMap<String,Object> parmsNew = new HashMap<>();
        for (String key:params.keySet()) {
            if (params.get(key) != null && params.get(key) instanceof File) {
                parmsNew.put(key, params.get(key));
                continue;
            }
            if (params.get(key) == null || TextUtils.isEmpty(params.get(key).toString())) {
                continue;
            }else {
                parmsNew.put(key, params.get(key).toString());
            }
        }
        return parmsNew;
    }

}
