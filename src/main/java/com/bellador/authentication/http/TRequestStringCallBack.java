/*
 * Uses Gson to parse the raw JSON into the BaseResponse subclass that getResultClass names, then
 * hands the result to callback.
 */
package com.bellador.authentication.http;

import com.google.gson.Gson;
import com.bellador.authentication.base.BaseResponse;
import com.bellador.mlibrary.util.Logger;

import org.json.JSONObject;

/**
 *
 * 类描述：返回解析后的BaseResponse
 */
public abstract class TRequestStringCallBack extends TRequestRawCallBack {

	protected abstract Class<? extends BaseResponse> getResultClass();

	public abstract void callback(BaseResponse baseResult, String msg, int code);

	@Override
	public void callbackRaw(JSONObject jData, String msg, int code) {
		Logger.e("请求结果：","data="+jData.toString());
		BaseResponse baseResult;
		// Any exception, whether from parsing or from the subclass's own callback, is caught and
		// only logged, so a failed parse never reaches callback.
		try {
			baseResult = new Gson().fromJson(jData.toString(), getResultClass());
			callback(baseResult,msg , code);
		} catch (Exception e) {

			e.printStackTrace();
			Logger.e("Exception：","error"+e.getMessage());
		}
	}
}
