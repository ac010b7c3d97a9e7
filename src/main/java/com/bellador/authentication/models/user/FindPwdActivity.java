/*
 * Drives the password-recovery screen: the user enters a phone number, requests a verification
 * code, picks a security question from a dialog, and submits a new password. initViews binds the
 * fields and wires every clickable view to the single onClick switch, which dispatches to
 * sendCode, the question dialog or findPwd. A TimeDownClock bound to the send-code view blocks
 * repeat code requests while it runs. After a successful PUT, the activity hands the phone number
 * and new password back to its caller through setResult and finishes.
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
import com.bellador.authentication.bean.request.RePwdRequest;
import com.bellador.authentication.bean.result.UserFindPwdResponse;
import com.bellador.authentication.comman.ApiConstant;
import com.bellador.authentication.dialogs.ListDialog;
import com.bellador.authentication.http.TRequestStringCallBack;
import com.bellador.authentication.task.UserSendCodeTask;
import com.bellador.authentication.utils.CheckEditTextUtils;
import com.bellador.authentication.weight.TimeDownClock;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.Arrays;

public class FindPwdActivity extends BaseActivity implements View.OnClickListener {


    private String[] questions;
    private EditText mobileET;
    private EditText codeET;
    private TextView getCodeTV;
    private EditText pwdET;
    private EditText answerET;
    private String questionStr;
    private TextView questionTV;
    private TimeDownClock timeDownClock;

    /**
     * Started for a result so that the caller receives the phone number and password in
     * onActivityResult. requestCode is passed through unchanged.
     */
    public static void toFindPwdAct(Activity context, int requestCode) {
        Intent intent = new Intent(context, FindPwdActivity.class);
        context.startActivityForResult(intent, requestCode);
    }


    @Override
    protected String getTitleStr() {
        return "找回密码";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_pwd;
    }

    @Override
    protected void initIntentDatas() {

    }

    @Override
    protected void initViews() {
        setBackVisibility(View.VISIBLE);
        // Loaded once here, so each opening of the question picker reuses the same array.
        questions = getResources().getStringArray(R.array.questions);
        mobileET = (EditText) findView(R.id.mobile_et);
        codeET = (EditText) findView(R.id.regist_code);
        getCodeTV = (TextView) findView(R.id.tv_send_code);
        getCodeTV.setOnClickListener(this);
        pwdET = (EditText) findView(R.id.pwd_et);
        questionTV = (TextView) findView(R.id.regist_question);
        answerET = (EditText) findView(R.id.regist_question_answer);
        findView(R.id.btn_regist).setOnClickListener(this);
        questionTV.setOnClickListener(this);
        // Created only after getCodeTV is found, because the clock is bound to that view. sendCode
        // and its success callback both depend on this field being set.
        timeDownClock = new TimeDownClock(FindPwdActivity.this, getCodeTV);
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
                        // The chosen text is stored even when it is empty, but the label changes
                        // only for a non-empty choice, so an empty pick keeps the previous label.
                        questionStr = str;
                        if (!TextUtils.isEmpty(questionStr)) {
                            questionTV.setText(questionStr);
                        }
                    }
                });
                dialog.show(getSupportFragmentManager(), "purpose");
                break;
            case R.id.btn_regist:
                findPwd();
                break;
        }
    }

    private void sendCode() {
        // Returns early while the countdown is running, so tapping the send-code view again cannot
        // issue another code request until the clock stops.
        if (timeDownClock != null && timeDownClock.getRunningFlag()) {
            return;
        }
        if (!CheckEditTextUtils.checkTel(this, mobileET)) {
            return;
        }
        String tel = mobileET.getText().toString().trim();
        // Passes "2" as the second argument, where the registration screen passes "1" to the same
        // call. The countdown starts only in the success callback, so after a failed send the view
        // can be tapped again.
        UserSendCodeTask.getInstance(this).useSendCode(tel, "2", new UserSendCodeTask.UserSendCodeCallback() {
            @Override
            public void onSendCodeSuccess() {
                timeDownClock.startClock();
            }
        });
    }

    private void findPwd() {
        // Checks run in the order phone, password, code and stop at the first failure, so each tap
        // reports at most one field.
        if (!CheckEditTextUtils.checkTel(this, mobileET))
            return;
        if (!CheckEditTextUtils.checkPassword(this, pwdET))
            return;
        if (!CheckEditTextUtils.checkCode(this, codeET))
            return;

        // These are final because the anonymous callback reads tel and password after the request
        // completes.
        final String tel = mobileET.getText().toString().trim();
        final String password = pwdET.getText().toString().trim();
        String code = codeET.getText().toString().trim();

        // The body is the Gson serialization of a RePwdRequest built from phone, code and
        // password, in that argument order.
        requestJsonData(ApiConstant.URL_USER_REPWD, true, new Gson().toJson(new RePwdRequest(tel, code, password)), "", new TRequestStringCallBack() {
            @Override
            protected Class<? extends BaseResponse> getResultClass() {
                return UserFindPwdResponse.class;
            }

            @Override
            public void callback(BaseResponse baseResult, String msg, int code) {
                // baseResult is parsed as the UserFindPwdResponse class named by getResultClass,
                // so success is read from the server's reply.
                if (baseResult.isSuccess()) {
                    sl("恭喜您，密码找回成功，请登录");
                    Intent intent = new Intent();
                    intent.putExtra("tel", tel);
                    intent.putExtra("password", password);
                    // The "tel" and "password" extras are the keys that LoginActivity reads to
                    // prefill its form.
                    setResult(RESULT_OK, intent);
                    finish();
                } else
                    sl(msg);
            }
        }, RequestMethod.PUT);
    }
}
