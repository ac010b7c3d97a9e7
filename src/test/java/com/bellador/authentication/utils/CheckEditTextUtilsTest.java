/*
 * Runs each CheckEditTextUtils check against one EditText owned by a LoginActivity. Each answer
 * and its toast are joined into one string, with one expected string per case in
 * checksAndMessages. The cases show input is trimmed first: blanks count as empty, and spaces
 * around an 11-digit number still pass.
 */
package com.bellador.authentication.utils;

import android.widget.EditText;

import com.bellador.authentication.StandInServer;
import com.bellador.authentication.models.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** The input checks of the account screens, each with its message. */
@RunWith(RobolectricTestRunner.class)
public class CheckEditTextUtilsTest {

    private LoginActivity activity;
    private EditText field;

    /** Returns the check's answer and the toast it showed ("" for none). */
    private String check(int kind, String text) {
        // Reset first, so a toast left by an earlier case is not read as this one's; a null text
        // then means none was shown.
        ShadowToast.reset();
        field.setText(text);
        boolean ok;
        switch (kind) {
            case 0:
                ok = CheckEditTextUtils.checkTel(activity, field);
                break;
            case 1:
                ok = CheckEditTextUtils.checkPassword(activity, field);
                break;
            case 2:
                ok = CheckEditTextUtils.checkCode(activity, field);
                break;
            case 3:
                ok = CheckEditTextUtils.checkQuestion(activity, field);
                break;
            // Any kind other than 0 to 3 runs checkAnswer.
            default:
                ok = CheckEditTextUtils.checkAnswer(activity, field);
                break;
        }
        String toast = ShadowToast.getTextOfLatestToast();
        // With no toast the result is "true " with a trailing space, as for check(0, " 13910000000
        // ").
        return ok + " " + (toast == null ? "" : toast);
    }

    @Test
    public void checksAndMessages() {
        StandInServer.get();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        field = new EditText(activity);
        assertEquals("false 请输入手机号", check(0, "   "));
        assertEquals("false 请输入11位手机号", check(0, "1391000000"));
        assertEquals("true ", check(0, " 13910000000 "));
        assertEquals("false 请输入密码", check(1, ""));
        // "12345 " has five characters once trimmed, so it fails the six-character minimum instead
        // of passing at six.
        assertEquals("false 密码不能少于6位", check(1, "12345 "));
        assertEquals("true ", check(1, "123456"));
        assertEquals("false 请输入验证码", check(2, ""));
        assertEquals("false 验证码不能少于4位", check(2, "123"));
        assertEquals("true ", check(2, "1234"));
        assertEquals("false 请选择密保问题", check(3, " "));
        assertEquals("true ", check(3, "您的出生地是？"));
        assertEquals("false 请输入密保答案", check(4, ""));
        assertEquals("true ", check(4, "北京"));
    }
}
