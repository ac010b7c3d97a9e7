/*
 * Turns a raw JSON response into a JSONArray for subclasses. It reads the "data" field, or
 * "object" when there is no "data". A value whose text does not start with "[" is passed on as an
 * empty array.
 */
package com.bellador.authentication.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 类描述：返回JsonArray
 */
public abstract class TRequestArrayCallBack extends TRequestRawCallBack {

	public  TRequestArrayCallBack() {
	}

	public abstract void callback(JSONArray jData, String msg, int code);

	@Override
	public void callbackRaw(JSONObject jData, String msg, int code) {
		try {
			if (jData.has("data")) {
				String dataStr = jData.optString("data", "{}");
				// If neither field is present, or text starting with "[" fails to parse, callback
				// is never called; the JSONException is only printed.
				if (dataStr.startsWith("[")) {
					callback(new JSONArray(dataStr), msg, code);
				} else {
					callback(new JSONArray(), msg, code);
				}
			} else if (jData.has("object")) {
				String objectStr = jData.optString("object", "{}");
				if (objectStr.startsWith("[")) {
					callback(new JSONArray(objectStr), msg, code);
				} else {
					callback(new JSONArray(), msg, code);
				}
			}
		} catch (JSONException e) {
            e.printStackTrace();
		}
	}
}
