/*
 * Drives the account screens through Robolectric the way a user would, with a fresh LoginActivity
 * built for every test by setUp. The helpers type into fields and click, and every click is
 * followed by TestWait.idle. child and handBack carry a started screen's intent and result back to
 * login, so that screen's onActivityResult runs. Accounts that a test needs beforehand come from
 * account, which leaves SaveManager's phone and token empty. That way a later login check can only
 * pass on values the login under test saved.
 */
package com.bellador.authentication.models.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bellador.authentication.R;
import com.bellador.authentication.StandInServer;
import com.bellador.authentication.TestWait;
import com.bellador.authentication.manager.SaveManager;
import com.bellador.authentication.models.main.MainNewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, reset password, run through the screens as the user does. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Fetched in setUp; the tests read the verification code for a phone from it with lastCode
     * once sendCode has succeeded.
     */
    private StandIns server;
    private LoginActivity login;

    @Before
    public void setUp() {
        server = StandInServer.get();
        // setup() takes the activity through create, start and resume, so its views exist before
        // any helper looks them up.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * The found view is cast to EditText, so id must name an EditText in the activity's layout;
     * any other view type throws ClassCastException.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Also works for EditText, which extends TextView, so the tests read typed fields and plain
     * labels alike.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Every click is followed by TestWait.idle. Callers whose result comes from a request
        // still wait further, with TestWait.until, finished or toast.
        TestWait.idle();
    }

    /** An account made on the server; the saved phone and token are cleared again. */
    private static void account(String phone, String password) throws Exception {
        // StandInServer.login makes the account with this phone and password before the screen
        // under test is used.
        StandInServer.login(phone, password);
        // Cleared, so loginAndOpenMain's non-empty token check proves a fresh save, and
        // wrongPasswordShowsServerMessage can expect an empty token.
        SaveManager.saveUserTel("");
        SaveManager.saveUserToken("");
    }

    /** Opens the child screen the login button starts, runs it, and hands its result back to login. */
    private <T extends Activity> T child(int button, Class<T> cls) {
        click(login, button);
        // Takes the recorded start off the queue, so each child call consumes one start. The class
        // check fails the test if the button opened another screen.
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The child is built with the very intent login sent, so handBack can hand that intent
        // back as the request.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private void handBack(Activity child) {
        ShadowActivity shadow = shadowOf(child);
        // receiveResult finds login's pending request by this intent and delivers the child's
        // result code and data. It is called only after the child has finished, once its result is
        // set.
        shadowOf(login).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    private void sendCode(final Activity activity, String phone) throws Exception {
        type(activity, R.id.mobile_et, phone);
        click(activity, R.id.tv_send_code);
        // Polls until the label starts with the resend prefix, which the test takes to mean the
        // countdown started after the request succeeded.
        TestWait.until(new Callable<Boolean>() {
            public Boolean call() {
                return text(activity, R.id.tv_send_code).startsWith("重新发送(");
            }
        });
        // Read only after the wait, so the toast checked is the one the request's reply produced.
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
    }

    /** The question picker lists R.array.questions; the picked one fills the label. */
    private static void pickQuestion(Activity activity, int index) {
        click(activity, R.id.regist_question);
        // Clicking the label opens an AlertDialog whose items must equal R.array.questions in the
        // same order. clickOnItem then picks index, and the label must show that entry.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        String[] questions = activity.getResources().getStringArray(R.array.questions);
        assertEquals(Arrays.asList(questions), Arrays.asList(shadowOf(picker).getItems()));
        shadowOf(picker).clickOnItem(index);
        TestWait.idle();
        assertEquals(questions[index], text(activity, R.id.regist_question));
    }

    private void loginAndOpenMain(String phone) throws Exception {
        // login's fields must already hold a working phone and password. The test waits for login
        // to finish, then expects MainNewActivity as the next start, plus a saved phone and token.
        click(login, R.id.btn_login);
        TestWait.finished(login);
        assertEquals(MainNewActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(phone, SaveManager.getUserTel());
        assertFalse(SaveManager.getUserToken().isEmpty());
    }

    @Test
    public void registerThenLogin() throws Exception {
        // Each test uses its own number, 13910000001 to 13910000004, so no two tests in the class
        // register or log in with the same phone.
        String phone = "13910000001";
        RegistActivity regist = child(R.id.btn_regist, RegistActivity.class);
        sendCode(regist, phone);
        String code = server.lastCode(phone);
        // 倒计时中再点不再发送 (every request shows its loading dialog)
        Dialog sent = ShadowDialog.getLatestDialog();
        // Clicked while the countdown runs; the latest dialog must stay the same object.
        click(regist, R.id.tv_send_code);
        assertSame(sent, ShadowDialog.getLatestDialog());
        // Advances the main looper's clock by 61 seconds, past the countdown, after which the
        // label must show the retry text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(" 重新获取 ", text(regist, R.id.tv_send_code));

        // Picks the third entry of the questions array.
        pickQuestion(regist, 2);
        type(regist, R.id.regist_code, code);
        type(regist, R.id.pwd_et, "secret1");
        type(regist, R.id.repwd_et, "secret1");
        click(regist, R.id.btn_regist);
        // regist must finish before handBack; login is then expected to fill both fields from the
        // returned result.
        TestWait.finished(regist);
        handBack(regist);
        assertEquals(phone, text(login, R.id.mobile_et));
        assertEquals("secret1", text(login, R.id.pwd_et));

        // the next screen that sends a code shows the request on itself, not on the closed one
        FindPwdActivity reset = child(R.id.btn_find_pwd, FindPwdActivity.class);
        // Forgets earlier dialogs, so the latest dialog below can only be one shown after the
        // reset screen opened.
        ShadowDialog.reset();
        sendCode(reset, phone);
        // The dialog's context wraps an activity; its base must be reset, not the already finished
        // regist.
        assertSame(reset, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        // login's fields still hold what regist handed back, so this logs in with the newly
        // registered account.
        loginAndOpenMain(phone);
    }

    @Test
    public void resetThenLoginWithNewPassword() throws Exception {
        String phone = "13910000002";
        // The account exists before the reset screen asks for a code.
        account(phone, "oldpass1");
        FindPwdActivity reset = child(R.id.btn_find_pwd, FindPwdActivity.class);
        // 类型 2：已注册的号码才发得出
        sendCode(reset, phone);
        pickQuestion(reset, 0);
        type(reset, R.id.regist_code, server.lastCode(phone));
        type(reset, R.id.pwd_et, "newpass1");
        // The reset screen submits through btn_regist too, and here no repeated password is typed.
        click(reset, R.id.btn_regist);
        TestWait.finished(reset);
        handBack(reset);
        assertEquals(phone, text(login, R.id.mobile_et));
        assertEquals("newpass1", text(login, R.id.pwd_et));
        loginAndOpenMain(phone);
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        String phone = "13910000003";
        account(phone, "rightpw1");
        type(login, R.id.mobile_et, phone);
        type(login, R.id.pwd_et, "wrongpw1");
        click(login, R.id.btn_login);
        // The server's message must arrive as a toast. login then stays open, starts nothing, and
        // keeps the empty token that account left.
        TestWait.toast("密码错误");
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", SaveManager.getUserToken());
    }

    @Test
    public void differingPasswordsAreNotSent() throws Exception {
        RegistActivity regist = child(R.id.btn_regist, RegistActivity.class);
        type(regist, R.id.mobile_et, "13910000004");
        type(regist, R.id.regist_code, "123456");
        type(regist, R.id.pwd_et, "secret1");
        type(regist, R.id.repwd_et, "secret2");
        click(regist, R.id.btn_regist);
        // The mismatch toast is read straight after the click, with no waiting.
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        // A null latest dialog shows that no request started, so the code 123456 never reached the
        // server.
        assertNull(ShadowDialog.getLatestDialog()); // no request: no loading dialog
        assertFalse(regist.isFinishing());
    }
}
