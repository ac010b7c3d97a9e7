/*
 * Sends NoHttp string requests and turns each outcome into BaseCallBack calls. The public execute
 * and executeJson overloads fill in defaults: GET with an empty map, or POST for a JSON body. They
 * optionally show the activity's progress dialog, build the request through
 * HttpUtils.addParamAndHeader, and wrap the activity and callback in SoftReferences for the core
 * execute. The core execute picks a cache mode, tags the request with className and adds it to the
 * shared queue. A status of 200 is parsed by sendSuccessResultCallback. Other statuses and
 * transport exceptions become callbackBase calls with an empty JSONObject, a message and a code,
 * usually followed by onHttpfail. executeWithoutResult sends a request with no dialog or callback.
 */
package com.bellador.authentication.http;

import android.text.TextUtils;
import android.util.Log;

import com.bellador.authentication.base.BaseActivity;
import com.bellador.mlibrary.util.LText;
import com.bellador.mlibrary.util.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.NotFoundCacheError;
import com.yanzhenjie.nohttp.error.ServerError;
import com.yanzhenjie.nohttp.error.StorageReadWriteError;
import com.yanzhenjie.nohttp.error.StorageSpaceNotEnoughError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.lang.ref.SoftReference;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncRequest {
	/**
	 * Created lazily by getInstance. The public constructor can still make separate instances,
	 * each with its own queue.
	 */
	private static AsyncRequest mInstance = null;
	private RequestQueue requestQueue = null;
	private String Tag = "Http";
	public AsyncRequest() {
		// NoHttp queue created with 20 as its thread-pool size. All requests made through this
		// instance share it.
		requestQueue = NoHttp.newRequestQueue(20);
	}
	public static AsyncRequest getInstance() {
		// The outer check avoids locking once the instance exists. The inner check stops two
		// threads that both passed the outer check from each building an instance.
		if (mInstance == null) {
			synchronized (AsyncRequest.class) {
				if (mInstance == null) {
					mInstance = new AsyncRequest();
				}
			}
		}
		return mInstance;
	}
	public RequestQueue getRequestQueue() {
		return requestQueue;
	}
	public void execute(BaseActivity baseActivity, boolean isDialog, String className, String action_url, String loadingStr,
						BaseCallBack finalCallback) {
		// Shorthand for a GET with an empty parameter map.
		execute(baseActivity, isDialog, className, action_url, loadingStr, new HashMap<String,Object>(), finalCallback, RequestMethod.GET);
	}
	public void execute(BaseActivity baseActivity, boolean isDialog, String className, String action_url, String loadingStr,
						HashMap<String, Object> param, BaseCallBack finalCallback) {
		execute(baseActivity, isDialog, className, action_url, loadingStr, param, finalCallback, RequestMethod.GET);
	}
	public void execute(BaseActivity baseActivity, boolean isDialog, String className, String action_url, String loadingStr,
						BaseCallBack finalCallback, RequestMethod requestMethod) {
		// An empty map is supplied so that addParamAndHeader always receives a map.
		execute(baseActivity, isDialog, className, action_url, loadingStr, new HashMap<String, Object>(),
				finalCallback, requestMethod);
	}
	public void execute(BaseActivity baseActivity, boolean isDialog, String className, String action_url, String loadingStr,
						HashMap<String, Object> params, BaseCallBack finalCallback, RequestMethod requestMethod) {
		// The loading dialog is shown only when isDialog is set. The response handlers dismiss it
		// under the same flag.
		if (isDialog) {
			// The dialog is shown before the request is built. If the core execute later finds a
			// cleared reference, it closes the dialog again.
			showDialog(baseActivity, loadingStr);
		}
		execute(new SoftReference<BaseActivity>(baseActivity), isDialog, className,
				HttpUtils.addParamAndHeader(params, action_url, requestMethod), new SoftReference<BaseCallBack>(finalCallback));
	}
	public void executeJson(BaseActivity baseActivity, boolean isDialog, String className, String action_url, String loadingStr,
							String jsonStr, BaseCallBack finalCallback) {
		// A JSON body defaults to POST.
		executeJson(baseActivity, isDialog, className, action_url, loadingStr, jsonStr, finalCallback, RequestMethod.POST);
	}
	public void executeJson(BaseActivity baseActivity, boolean isDialog, String className, String action_url, String loadingStr,
							String jsonStr, BaseCallBack finalCallback, RequestMethod requestMethod) {
		executeJson(baseActivity, isDialog, className, action_url, loadingStr, jsonStr, null, finalCallback, requestMethod);
	}
	public void executeJson(BaseActivity baseActivity, boolean isDialog, String className, String action_url, String loadingStr,
							String jsonStr, HashMap<String, Object> map, BaseCallBack finalCallback, RequestMethod requestMethod) {
		if (isDialog) {
			showDialog(baseActivity, loadingStr);
		}
		// A null map is replaced with an empty one. The JSON string is then set as the request
		// body, after the parameters and headers are added.
		Request<String> request = HttpUtils.addParamAndHeader(map == null ? new HashMap<String, Object>() : map, action_url, requestMethod);
		request.setDefineRequestBodyForJson(jsonStr);
		execute(new SoftReference<BaseActivity>(baseActivity), isDialog, className, request,
				new SoftReference<BaseCallBack>(finalCallback));
	}
	public void execute(SoftReference<BaseActivity> baseActivityRef, final boolean isDialog, final String className,
						final Request<String> request, SoftReference<BaseCallBack> finalCallbackRef) {
		// POST logs the URL with its parameter string and uses CacheMode.DEFAULT. Every other
		// method, including PUT or DELETE, logs only the URL and uses
		// REQUEST_NETWORK_FAILED_READ_CACHE, so a failed network read can be answered from
		// NoHttp's cache.
		if (request.getRequestMethod() == RequestMethod.POST) {
			Logger.e(Tag, "POST" + request.url() + "?" + HttpUtils.paramsStr(request));
			request.setCacheMode(CacheMode.DEFAULT);
		} else {
			Logger.e(Tag, "GET " + request.url());
			request.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
		}
		// Both references are read once, before queueing. If either is already cleared, the
		// request is not sent and a loading dialog already shown is closed. After this the listener
		// holds them strongly.
		final BaseActivity mBaseActivity = baseActivityRef.get();
		final BaseCallBack mFinalCallback = finalCallbackRef.get();
		if (mBaseActivity == null || mFinalCallback == null) {
			if (isDialog) {
				dissmiss(mBaseActivity);
			}
			return;
		}
		// className becomes the cancel sign, so all requests sent under one sign can be cancelled
		// together. Its hashCode becomes the what value passed to the listener, or 0 when
		// className is null.
		request.setCancelSign(className);
		int requestTag = className == null ? 0 : className.hashCode();
		requestQueue.add(requestTag, request, new SimpleResponseListener<String>() {
			@Override
			public void onSucceed(int what, Response<String> response) {
				Logger.e("HttpDebug","==============" + response.get());

				// The dialog is closed before any callback runs, for both success and failure.
				if (isDialog) {
					dissmiss(mBaseActivity);
				}
				// Non-200 statuses are sorted here. For 403, 502, 405, 404 and 500, callbackBase
				// gets -1 and then onHttpfail runs. For 503 and 504, only callbackBase runs.
				switch (response.responseCode()) {
					case HttpURLConnection.HTTP_OK:// 200：客户端请求成功
						sendSuccessResultCallback(response.get(), mFinalCallback);
						break;
					case HttpURLConnection.HTTP_FORBIDDEN:// 403：服务器理解请求客户端的请求，但是拒绝执行此请求
						mFinalCallback.callbackBase(new JSONObject(), "无访问服务器权限 403 ", -1);
						mFinalCallback.onHttpfail("无访问服务器权限");
						break;
					case HttpURLConnection.HTTP_UNAVAILABLE:// 503:由于超载或系统维护，服务器暂时无法处理客户端的请求。延时的长度可包含在服务器的“Retry-After”头信息中
						// 503 sends an empty message and does not call onHttpfail.
						mFinalCallback.callbackBase(new JSONObject(), "", -1);
						break;
					case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:// 504：服务器异常
						mFinalCallback.callbackBase(new JSONObject(), "服务器异常 504 ", -1);
						break;
					case HttpURLConnection.HTTP_BAD_GATEWAY:// 502:错误的网关
						mFinalCallback.callbackBase(new JSONObject(), "网关错误 502 ", -1);
						mFinalCallback.onHttpfail("网关错误 502 ");
						break;
					case HttpURLConnection.HTTP_BAD_METHOD:// 405:用来访问本页面的HTTP 谓词不被允许（方法不被允许）
						// The tip names the method the URL needs, and it is computed again for
						// onHttpfail with the same text.
						mFinalCallback.callbackBase(new JSONObject(), showRequestTip(request), -1);
						mFinalCallback.onHttpfail(showRequestTip(request));
						break;
					case HttpURLConnection.HTTP_NOT_FOUND:// 404:服务器找不到给定的资源
						mFinalCallback.callbackBase(new JSONObject(), "无法访问服务器 404 ", -1);
						mFinalCallback.onHttpfail("无法访问服务器 404 ");
						break;
					case HttpURLConnection.HTTP_INTERNAL_ERROR:// 500:内部服务器错误
						mFinalCallback.callbackBase(new JSONObject(), "服务器内部错误 500 ", -1);
						mFinalCallback.onHttpfail("服务器内部错误 500 ");
						break;
					default:
						// For other codes, a body starting with "{" is passed raw with code 0. If
						// it fails to parse, it is reported as a server error.
						String text = response.get();
						if (text.startsWith("{")) {
							try {
								// Example: a 401 with body {"status":2} reaches callbackBase with
								// that parsed object, the raw-data label and code 0. The body's
								// own status is not read here.
								mFinalCallback.callbackBase(new JSONObject(text), "原始数据", 0);
							} catch (JSONException e) {
								e.printStackTrace();
								mFinalCallback.callbackBase(new JSONObject(), "服务器异常", -1);
							}
						} else {
							mFinalCallback.callbackBase(new JSONObject(), "服务器异常", -1);
						}
						break;
				}
				// The base listener is called only after the callback has run.
				super.onSucceed(what, response);
			}

			@Override
			public void onFailed(int what, Response<String> response) {
				// The dialog is closed before the "wihteList" check, so even suppressed failures
				// clear it.
				if (isDialog) {
					dissmiss(mBaseActivity);
				}
				// A request whose tag's string form equals "wihteList" gets no callback on
				// failure.
				if (request.getTag() != null && "wihteList".equals(request.getTag().toString())) {
					return;
				}
				// NetworkError is the only case reported as -100, so callers can tell a missing
				// network apart from the other failures, which all use -1.
				if (response != null && response.getException() != null) {
					Exception exception = response.getException();
					if (exception instanceof NetworkError) {
						mFinalCallback.callbackBase(new JSONObject(), "网络异常", -100);
						mFinalCallback.onHttpfail("网络异常");
					} else if (exception instanceof TimeoutError) {
						mFinalCallback.callbackBase(new JSONObject(), "请求超时", -1);
						mFinalCallback.onHttpfail("请求超时");
					} else if (exception instanceof ServerError) {
						mFinalCallback.callbackBase(new JSONObject(), "服务器错误", -1);
						mFinalCallback.onHttpfail("服务器错误");
					} else if (exception instanceof UnKnownHostError) {
						mFinalCallback.callbackBase(new JSONObject(), "未知主机异常", -1);
						mFinalCallback.onHttpfail("未知主机异常");
					} else if (exception instanceof URLError) {
						mFinalCallback.callbackBase(new JSONObject(), "URL异常", -1);
						mFinalCallback.onHttpfail("URL异常");
					} else if (exception instanceof NotFoundCacheError) {
						mFinalCallback.callbackBase(new JSONObject(), "缓存找不到异常", -1);
						mFinalCallback.onHttpfail("缓存找不到异常");
					} else if (exception instanceof StorageReadWriteError) {
						mFinalCallback.callbackBase(new JSONObject(), "缓存读写不足异常", -1);
						mFinalCallback.onHttpfail("缓存读写不足异常");
					} else if (exception instanceof StorageSpaceNotEnoughError) {
						mFinalCallback.callbackBase(new JSONObject(), "缓存空间不足异常", -1);
						mFinalCallback.onHttpfail("缓存空间不足异常");
					} else if (exception instanceof ConnectException) {
						// ConnectException passes its own message through unchanged.
						mFinalCallback.callbackBase(new JSONObject(), exception.getMessage(), -1);
						mFinalCallback.onHttpfail(exception.getMessage());
					} else {
						mFinalCallback.callbackBase(new JSONObject(), "未知异常", -1);
						mFinalCallback.onHttpfail("未知异常");
					}
				} else {
					// A null response or a response without an exception is reported as an unknown
					// error.
					mFinalCallback.callbackBase(new JSONObject(), "未知异常", -1);
					mFinalCallback.onHttpfail("未知异常");
				}
				super.onFailed(what, response);
			}
		});
	}

	/**
	 * 请求方法不被允许时的提示
	 */
	private String showRequestTip(Request<String> request) {
		String tip;
		if (request.getRequestMethod() == RequestMethod.POST) {
			tip = request.url() + " 必须是 GET 请求类型";
		} else {
			String url = request.url();

			if (url.contains("?")) {
				tip = request.url().substring(0, request.url().indexOf("?")) + " 必须是 POST 请求类型";
			} else {
				tip = url + " 必须是 POST 请求类型";
			}
		}
		return tip;
	}

	/**
	 * An empty body gives -1 with a fixed message. A JSON object body passes its "msg" and
	 * "status", and a missing status becomes -1. A body not starting with "{", or a parse failure,
	 * gives -1 as a server error.
	 */
	public void sendSuccessResultCallback(String data, BaseCallBack finalCallback) {
		// With a null callback, the data is ignored.
		if (finalCallback != null) {
			if (TextUtils.isEmpty(data)) {
				finalCallback.callbackBase(new JSONObject(), "返回的数据为空", -1);
				return;
			}
			try {
				if (data.startsWith("{")) {
					Log.e(Tag, LText.uniCodeToCn(data));

					JSONObject jData = new JSONObject(data);
					String msg = jData.optString("msg");

					if (TextUtils.isEmpty(msg)) {
						msg = jData.optString("msg");
					}
					// Example: {"status":0,"msg":"ok"} gives callbackBase(jData, "ok", 0), while
					// {"msg":"ok"} gives -1.
					int errorCode = jData.optInt("status", -1);
					finalCallback.callbackBase(jData, msg, errorCode);
				} else {
					finalCallback.callbackBase(new JSONObject(), "服务器异常", -1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				finalCallback.callbackBase(new JSONObject(), "服务器异常", -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void showDialog(BaseActivity baseActivity, String loadingStr) {
			if (baseActivity != null) {
				// When LText.empty reports the text as empty, a default loading label is shown.
				baseActivity.showProgressDialog(LText.empty(loadingStr) ? "加载中..." : loadingStr);
			}
	}
	
	public void dissmiss(BaseActivity baseActivity) {
			if (baseActivity != null) {
				// A null activity means there is no dialog to close.
				baseActivity.dismissProgressDialog();
			}
	}

	/**
	 * 不需要回调的都在这里处理
	 */
	public void executeWithoutResult(final String className, String action_url, HashMap<String, Object> params, RequestMethod requestMethod) {
		// Uses the same request building, logging and cache-mode rules as the core execute, but
		// shows no dialog and takes no callback or references.
		final Request<String> request = HttpUtils.addParamAndHeader(params, action_url, requestMethod);
		if (request.getRequestMethod() == RequestMethod.POST) {
			Log.v(Tag, HttpUtils.paramsStr(request));
			Logger.e(Tag, "POST" + request.url() + "?" + HttpUtils.paramsStr(request));
			request.setCacheMode(CacheMode.DEFAULT);
		} else {
			Logger.e(Tag, "GET " + request.url());
			request.setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
		}
		request.setCancelSign(className);
		int requestTag = className == null ? 0 : className.hashCode();
		requestQueue.add(requestTag, request, new SimpleResponseListener<String>() {
			@Override
			public void onSucceed(int what, Response<String> response) {
				// On success, only the status code is logged.
				Log.v(Tag, response.responseCode() + "");
				super.onSucceed(what, response);
			}

			@Override
			public void onFailed(int what, Response<String> response) {
				// Any non-null tag skips the base failure handling, unlike the core execute, which
				// checks for one specific tag value.
				if (request.getTag() != null) {
					return;
				}
				super.onFailed(what, response);
			}
		});
	}
}
