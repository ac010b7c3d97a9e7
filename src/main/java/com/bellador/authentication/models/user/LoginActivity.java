/*
 * Drives the login screen and launches the other account screens. The register and find-password
 * buttons start RegistActivity and FindPwdActivity for a result. When either one finishes with
 * RESULT_OK, onActivityResult copies the returned phone and password into the fields so the user
 * can log in at once. login validates the fields and sends the credentials as JSON with PUT. On
 * success it saves the phone number and token through SaveManager, opens the main screen and
 * finishes.
 */
package com.bellador.authentication.models.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.bellador.authentication.R;
import com.bellador.authentication.base.BaseActivity;
import com.bellador.authentication.base.BaseResponse;
import com.bellador.authentication.bean.request.LoginRequest;
import com.bellador.authentication.bean.result.UserLoginResponse;
import com.bellador.authentication.comman.ApiConstant;
import com.bellador.authentication.http.TRequestStringCallBack;
import com.bellador.authentication.manager.SaveManager;
import com.bellador.authentication.models.main.MainNewActivity;
import com.bellador.authentication.utils.CheckEditTextUtils;
import com.yanzhenjie.nohttp.RequestMethod;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for the two child screens. onActivityResult does not check which one came
     * back, so both results are handled the same way.
     */
    private static final int REQUEST_CODE_REGIST = 0;
    private static final int REQUEST_CODE_RESETPWD = 1;

    private EditText mobileET;
    private EditText pwdET;

    public static void toLoginAct(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected String getTitleStr() {
        return "登录";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initIntentDatas() {

    }

    @Override
    protected void initViews() {
        setBackVisibility(View.GONE);
        mobileET = (EditText) findView(R.id.mobile_et);
        pwdET = (EditText) findView(R.id.pwd_et);
        findView(R.id.btn_login).setOnClickListener(this);
        findView(R.id.btn_find_pwd).setOnClickListener(this);
        findView(R.id.btn_regist).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_regist:
                RegistActivity.toRegistAct(this, REQUEST_CODE_REGIST);
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.btn_find_pwd:
                FindPwdActivity.toFindPwdAct(this, REQUEST_CODE_RESETPWD);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen that returns RESULT_OK supplies the "tel" and "password" extras, which
        // prefill the form. Any other result code leaves the fields untouched.
        if (resultCode == RESULT_OK) {
            String tel = data.getStringExtra("tel");
            String password = data.getStringExtra("password");
            mobileET.setText(tel);
            pwdET.setText(password);
        }
    }

    private void login() {
        // Validation stops at the first failing field, and no request is sent unless both phone
        // and password pass.
        if (!CheckEditTextUtils.checkTel(this, mobileET))
            return;
        if (!CheckEditTextUtils.checkPassword(this, pwdET))
            return;
        // final so that the success callback can save the same trimmed phone number that was sent.
        final String tel = mobileET.getText().toString().trim();
        final String password = pwdET.getText().toString().trim();


        requestJsonData(ApiConstant.URL_USER_LOGIN, true, new Gson().toJson(new LoginRequest(tel, password)), "", new TRequestStringCallBack() {
            @Override
            protected Class<? extends BaseResponse> getResultClass() {
                return UserLoginResponse.class;
            }

            @Override
            public void callback(BaseResponse baseResult, String msg, int code) {
                if (baseResult.isSuccess()) {
                    // The cast holds because getResultClass names UserLoginResponse as the type
                    // the reply is parsed into.
                    UserLoginResponse userLoginResult = (UserLoginResponse) baseResult;
                    SaveManager.saveUserTel(tel);
                    // The token comes from the results object of the reply. The phone number saved
                    // beside it is the value the user typed, not one returned by the server.
                    SaveManager.saveUserToken(userLoginResult.getResults().getToken());
                    // Calling finish after starting the main screen takes login off the back
                    // stack, so pressing back on the main screen does not return here.
                    MainNewActivity.toMainAct(LoginActivity.this);
                    finish();
                } else
                    sl(msg);
            }
        }, RequestMethod.PUT);
    }
}
