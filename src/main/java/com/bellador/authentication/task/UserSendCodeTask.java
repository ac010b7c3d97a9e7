/*
 * Sends a JSON POST carrying a phone number and a code type through the current BaseActivity. It
 * toasts the outcome and calls an optional callback only on success. One shared instance holds the
 * activity last passed to getInstance. Call useSendCode right after getInstance, with the activity
 * that should own the request and its messages.
 */
package com.bellador.authentication.task;

import com.google.gson.Gson;
import com.bellador.authentication.base.BaseActivity;
import com.bellador.authentication.base.BaseResponse;
import com.bellador.authentication.bean.request.SendCodeRequest;
import com.bellador.authentication.bean.result.UserSendCodeResponse;
import com.bellador.authentication.comman.ApiConstant;
import com.bellador.authentication.http.TRequestStringCallBack;
import com.yanzhenjie.nohttp.RequestMethod;

public class UserSendCodeTask {
    private static volatile UserSendCodeTask instance = null;
    private BaseActivity activity;

    private UserSendCodeTask(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the first call builds the instance; each call hands it the activity that asks, so the
     * request and its toasts run through the current screen.
     */
    public static UserSendCodeTask getInstance(BaseActivity activity) {
        if (instance == null) {
            synchronized (UserSendCodeTask.class) {
                if (instance == null) {
                    instance = new UserSendCodeTask(activity);
                }
            }
        }
        // This runs on every call, including the first, so a later screen replaces the earlier
        // activity reference instead of the request using the old one.
        instance.activity = activity;
        return instance;
    }

    /**
     * 发送验证码
     *
     * @param tel
     */
    public void useSendCode(String tel, String verifyCodeType, UserSendCodeCallback callback) {
        // Gson serialises the request object into the JSON string that is posted as the body
        // below.
        String data = new Gson().toJson(new SendCodeRequest(tel, verifyCodeType));
        // The callback reads the activity field when the reply arrives. If getInstance is called
        // with another activity in between, the toast goes to that newer activity.
        activity.requestJsonData(ApiConstant.URL_USER_SENDCODE, true, data, "", new TRequestStringCallBack() {
                    @Override
                    public void callback(BaseResponse baseResult, String msg, int code) {
                        // On failure the server's msg is shown and the callback is not called, so
                        // callers move on only after a successful send.
                        if(baseResult.isSuccess()) {
                            activity.sl("验证码发送成功");
                            if(callback != null) {
                                callback.onSendCodeSuccess();
                            }
                        }
                        else {
                            activity.sl(msg);
                        }
                    }

                    @Override
                    protected Class<? extends BaseResponse> getResultClass() {
                        // Supplies the response class that the callback base works with for this
                        // reply.
                        return UserSendCodeResponse.class;
                    }
                }
                , RequestMethod.POST);
    }

    public interface UserSendCodeCallback {
        public void onSendCodeSuccess();
    }
}
