/*
 * Result contract: callbackBase must be implemented, and onHttpfail is an optional no-op hook.
 */
package com.bellador.authentication.http;

import org.json.JSONObject;

public abstract class BaseCallBack {
    public int tagInt;
    public abstract void callbackBase(JSONObject result, String msg, int errorCode);
    public void onHttpfail(String error) {
    }
}
