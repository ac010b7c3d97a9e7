/*
 * Drives the account-registration screen: phone number, verification code, a password entered
 * twice, and a security question chosen from a dialog. initViews binds the fields and routes every
 * click through one onClick switch to sendCode, the question picker, regist, or finish for the
 * back-to-login button. A TimeDownClock tied to the send-code view blocks repeat code requests
 * while it runs. regist validates the fields and POSTs a JSON RegistRequest. On success it hands
 * the phone and password back to the caller through setResult and finishes.
 */
package com.bellador.authentication.models.user;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bellador.authentication.R;
import com.bellador.authentication.base.BaseActivity;
import com.bellador.authentication.base.BaseResponse;
import com.bellador.authentication.bean.request.RegistRequest;
import com.bellador.authentication.bean.result.UserRegistResponse;
import com.bellador.authentication.comman.ApiConstant;
import com.bellador.authentication.dialogs.ListDialog;
import com.bellador.authentication.http.TRequestStringCallBack;
import com.bellador.authentication.task.UserSendCodeTask;
import com.bellador.authentication.utils.CheckEditTextUtils;
import com.bellador.authentication.weight.TimeDownClock;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.Arrays;

public class RegistActivity extends BaseActivity implements View.OnClickListener {


    private EditText mobileET;
    private EditText codeET;
    private TextView getCodeTV;
    private EditText pwdET;
    private EditText answerET;
    private TextView questionTV;
    private String questionStr;
    private String[] questions;
    private EditText rePwdET;
    private TimeDownClock timeDownClock;


    /**
     * Started for a result so that LoginActivity can prefill its form from the extras set after a
     * successful registration.
     */
    public static void toRegistAct(Activity context, int requestCode) {
        Intent intent = new Intent(context, RegistActivity.class);
        context.startActivityForResult(intent, requestCode);
    }


    @Override
    protected String getTitleStr() {
        return "注册账号";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_regist;
    }

    @Override
    protected void initIntentDatas() {

    }

    @Override
    protected void initViews() {
        setBackVisibility(View.GONE);
        questions = getResources().getStringArray(R.array.questions);
        mobileET = (EditText) findView(R.id.mobile_et);
        codeET = (EditText) findView(R.id.regist_code);
        getCodeTV = (TextView) findView(R.id.tv_send_code);
        getCodeTV.setOnClickListener(this);
        pwdET = (EditText) findView(R.id.pwd_et);
        rePwdET = (EditText) findView(R.id.repwd_et);
        questionTV = (TextView) findView(R.id.regist_question);
        answerET = (EditText) findView(R.id.regist_question_answer);
        findView(R.id.btn_login).setOnClickListener(this);
        findView(R.id.btn_regist).setOnClickListener(this);
        questionTV.setOnClickListener(this);
        // Bound to getCodeTV, so it must be created after that view is found. sendCode and its
        // success callback both use it.
        timeDownClock = new TimeDownClock(RegistActivity.this, getCodeTV);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_code:
                sendCode();
                break;
            case R.id.regist_question:
                ListDialog dialog = new ListDialog();
                dialog.setDatas(Arrays.asList(questions));
                dialog.setTitleStr("请选择");
                dialog.setListener(new ListDialog.IListDialogItemClickListener() {
                    @Override
                    public void onListDialogItemClick(String str, int position) {
                        // An empty selection is still stored, but it leaves the label showing its
                        // previous text.
                        questionStr = str;
                        if (!TextUtils.isEmpty(questionStr)){
                            questionTV.setText(questionStr);
                        }
                    }
                });
                dialog.show(getSupportFragmentManager(), "purpose");
                break;
            case R.id.btn_regist:
                regist();
                break;
            case R.id.btn_login:
                // Finishes without calling setResult, so the caller gets RESULT_CANCELED and
                // LoginActivity leaves its fields as they are.
                finish();
                break;
        }
    }

    private void sendCode() {
        // Skips the request while the countdown runs, so repeated taps cannot send several codes.
        if (timeDownClock != null && timeDownClock.getRunningFlag()) {
            return;
        }
        if (!CheckEditTextUtils.checkTel(this, mobileET)) {
            return;
        }
        String tel = mobileET.getText().toString().trim();
        // Passes "1" as the second argument, where the password-recovery screen passes "2". The
        // clock starts only after the code is reported sent, so a failed send leaves the view
        // usable.
        UserSendCodeTask.getInstance(this).useSendCode(tel, "1", new UserSendCodeTask.UserSendCodeCallback() {
            @Override
            public void onSendCodeSuccess() {
                timeDownClock.startClock();
            }
        });
    }

    private void regist() {
        // Fields are checked in the order phone, password, code, stopping at the first one that
        // fails.
        if (!CheckEditTextUtils.checkTel(this, mobileET))
            return;
        if (!CheckEditTextUtils.checkPassword(this, pwdET))
            return;
        if (!CheckEditTextUtils.checkCode(this, codeET))
            return;

        final String tel = mobileET.getText().toString().trim();
        final String password = pwdET.getText().toString().trim();
        // Both values are trimmed before the comparison, so "abc " and "abc" count as equal. A
        // mismatch returns before any request is made.
        String repassword = rePwdET.getText().toString().trim();
        String code = codeET.getText().toString().trim();
        if (!password.equals(repassword)) {
            ss("两次密码输入不一致");
            return;
        }

        // RegistRequest takes phone, password, code in that order, unlike RePwdRequest, which
        // takes phone, code, password.
        requestJsonData(ApiConstant.URL_USER_REG, true, new Gson().toJson(new RegistRequest(tel, password, code)), "", new TRequestStringCallBack() {
            @Override
            protected Class<? extends BaseResponse> getResultClass() {
                return UserRegistResponse.class;
            }

            @Override
            public void callback(BaseResponse baseResult, String msg, int code) {
                // Success is read from the reply parsed as UserRegistResponse. On failure, msg
                // goes to sl and the screen stays open so the user can correct the input.
                if (baseResult.isSuccess()) {
                    sl("恭喜您，注册成功，请登录");
                    Intent intent = new Intent();
                    intent.putExtra("tel", tel);
                    intent.putExtra("password", password);
                    // The "tel" and "password" keys match the ones LoginActivity reads in
                    // onActivityResult.
                    setResult(RESULT_OK, intent);
                    finish();
                } else
                    sl(msg);
            }
        }, RequestMethod.POST);
    }
}
