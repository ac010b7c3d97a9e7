/*
 * Forwards BaseCallBack's callbackBase unchanged to callbackRaw, which subclasses implement to
 * reshape the JSON.
 */
package com.bellador.authentication.http;

import org.json.JSONObject;

/**
 *
 * 类描述：未作任何处理的请求回调类
 */
public abstract class TRequestRawCallBack extends BaseCallBack
{
	public abstract void callbackRaw(JSONObject jData, String msg, int code);

	@Override
	public void callbackBase(JSONObject jData, String msg, int code) {
		callbackRaw(jData, msg, code);
	}
}
