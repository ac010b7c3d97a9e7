/*
 * Validates the trimmed text of form fields. For the first rule that fails, each check shows a
 * string-resource message through the activity's sl method and returns false; otherwise it returns
 * true without a message. The checks are independent, so a caller that stops at the first false
 * shows one message at a time.
 */
package com.bellador.authentication.utils;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.bellador.authentication.R;
import com.bellador.authentication.base.BaseActivity;

/**
 * Describe:EditText中的内容检查
 */

public class CheckEditTextUtils {

    /**
     * 检查手机号码
     */
    public static boolean checkTel(BaseActivity activity, EditText editText) {
        boolean isCheckSuccess = false;
        // Trimming makes a field of only spaces count as empty, and surrounding spaces do not
        // count toward the length.
        String userName = editText.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            activity.sl(activity.getString(R.string.mobile_empty));
        } else if (userName.length() != 11) {
            activity.sl(activity.getString(R.string.mobile_error));
        } else {
            isCheckSuccess = true;
        }
        return isCheckSuccess;
    }

    /**
     * 检查密码
     */
    public static boolean checkPassword(BaseActivity activity, EditText editText) {
        boolean isCheckSuccess = false;
        String userPass = editText.getText().toString().trim();
        if (TextUtils.isEmpty(userPass)) {
            activity.sl(activity.getString(R.string.pass_empty));
        } else if (userPass.length() < 6) {
            activity.sl(activity.getString(R.string.pass_error));
        } else {
            isCheckSuccess = true;
        }
        return isCheckSuccess;
    }

    /**
     * 检查问题
     */
    public static boolean checkQuestion(BaseActivity activity, TextView textView) {
        boolean isCheckSuccess = false;
        String question = textView.getText().toString().trim();
        // Only emptiness is checked here; any non-blank text passes.
        if (TextUtils.isEmpty(question)) {
            activity.sl(activity.getString(R.string.question_empty));
        } else {
            isCheckSuccess = true;
        }
        return isCheckSuccess;
    }

    /**
     * 检查答案
     */
    public static boolean checkAnswer(BaseActivity activity, EditText editText) {
        boolean isCheckSuccess = false;
        String answer = editText.getText().toString().trim();
        if (TextUtils.isEmpty(answer)) {
            activity.sl(activity.getString(R.string.answer_empty));
        } else {
            isCheckSuccess = true;
        }
        return isCheckSuccess;
    }

    /**
     * 检查验证码
     */
    public static boolean checkCode(BaseActivity activity, EditText editText) {
        boolean isCheckSuccess = false;
        String userCode = editText.getText().toString().trim();
        if (TextUtils.isEmpty(userCode)) {
            activity.sl(activity.getString(R.string.code_empty));
        } else if (userCode.length() < 4) {
            activity.sl(activity.getString(R.string.code_error));
        } else {
            isCheckSuccess = true;
        }
        return isCheckSuccess;
    }
}
