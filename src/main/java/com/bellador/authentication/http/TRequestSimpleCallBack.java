/*
 * Passes the raw response object straight to callback, for subclasses that read the JSON
 * themselves without any reshaping.
 */
package com.bellador.authentication.http;

import org.json.JSONObject;

/**
 *
 * 类描述： 通用的封装后的基础网络请求回调类
 */
public abstract class TRequestSimpleCallBack extends TRequestRawCallBack {

	public abstract void callback(JSONObject jData, String msg, int code);

	@Override
	public void callbackRaw(JSONObject jData, String msg, int code)
	{
		callback(jData, msg, code);
	}

}
