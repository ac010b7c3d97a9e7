/*
 * Tests the newer main screen and holds helpers that the older screen's test also uses.
 * setIdentity puts three objects and an identity record onto StandInServer over plain HTTP.
 * openMain builds any FragmentActivity and waits until its loading dialog has closed and its
 * UPDATE fragment has appeared, and update finds that fragment. Tests then check views,
 * SaveManager state, toasts and started intents: verification status decides where setup_view and
 * change_view lead, logout and the info-failure dialog clear the token and open login, back must
 * be pressed twice quickly to finish, and the update dialog follows the published version.
 */
package com.bellador.authentication.models.main;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellador.authentication.R;
import com.bellador.authentication.StandInServer;
import com.bellador.authentication.TestWait;
import com.bellador.authentication.listeners.IL;
import com.bellador.authentication.manager.SaveManager;
import com.bellador.authentication.models.auth.IdPerActivity;
import com.bellador.authentication.models.change.ChangeActivity;
import com.bellador.authentication.models.setup.SetUpActivity;
import com.bellador.authentication.models.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.pedant.SweetAlert.SweetAlertDialog;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its routing, logout, the error dialog, back twice and the update. */
@RunWith(RobolectricTestRunner.class)
public class MainNewActivityTest {

    private MainNewActivity activity;

    /** Makes the account's identity known to the backend the way the app does: OSS keys, then POST /person/info. */
    static void setIdentity(String token, String auth, String name) throws Exception {
        // A separate OkHttpClient sends requests straight to the URLs given, outside the app's own
        // network code.
        OkHttpClient client = new OkHttpClient();
        String base = StandInServer.get().getBaseUrl();
        MediaType type = MediaType.parse("application/octet-stream");
        // Each object key is a prefix joined to the token, so every account gets its own keys; the
        // body is three arbitrary bytes.
        for (String key : new String[]{"f-" + token, "b-" + token, "v-" + token}) {
            // the app's OSS endpoint, which http.proxyHost leads to the stand-in
            client.newCall(new Request.Builder().url("http://oss-cn-hangzhou.aliyuncs.com/bellador-auth/" + key)
                    .put(RequestBody.create(type, new byte[]{1, 2, 3})).build()).execute().close();
        }
        // path1 to path3 name the three keys just stored, and info1 is a string that itself holds
        // JSON, so its quotes are escaped twice: each \\\" in the source becomes \" in the body,
        // which the outer parse reads as a plain quote. The tests pass auth as 1 or 3, which the
        // screens then show as verified or pending.
        String json = "{\"path1\":\"f-" + token + "\",\"path2\":\"b-" + token + "\",\"path3\":\"v-" + token
                + "\",\"token\":\"" + token + "\",\"auth\":\"" + auth + "\",\"info1\":\"{\\\"name\\\":\\\"" + name
                + "\\\",\\\"id\\\":\\\"330102199001011234\\\"}\"}";
        String reply = client.newCall(new Request.Builder().url(base + "/person/info")
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute().body().string();
        // The reply is used as the assertion message, so a refusal prints the server's text;
        // status 1 marks success.
        assertTrue(reply, reply.contains("\"status\":1"));
    }

    /** Opens a main screen and waits for /info and /version to be answered. */
    static <T extends FragmentActivity> T openMain(Class<T> cls) throws Exception {
        final T main = Robolectric.buildActivity(cls).setup().get();
        // This takes the first dialog shown in the test, which is expected to be the loading
        // SweetAlertDialog opened by setup.
        final Dialog spinner = ShadowDialog.getShownDialogs().get(0);
        assertTrue(spinner instanceof SweetAlertDialog);
        TestWait.until(new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions are needed: the spinner closing marks the info reply and the
                // UPDATE fragment marks the version reply, whichever of the two arrives first.
                return !spinner.isShowing() && update(main) != null;
            }
        });
        return main;
    }

    static DialogFragment update(FragmentActivity main) {
        // The result is null while no fragment is registered under the tag UPDATE.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("UPDATE");
    }

    private void open() throws Exception {
        activity = openMain(MainNewActivity.class);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int icon() {
        Drawable d = ((ImageView) activity.findViewById(R.id.auth_status_iv)).getDrawable();
        return shadowOf(d).getCreatedFromResId();
    }

    /**
     * The helper clicks, lets posted work run, then pops the next started intent; if the click
     * started nothing, getComponent is called on null and throws.
     */
    private String tap(int id) {
        activity.findViewById(id).performClick();
        TestWait.idle();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void unverifiedAccountIsAskedToVerify() throws Exception {
        StandInServer.login("13920000001", "pw123456");
        open();
        assertEquals("13920000001", text(R.id.main_mobile_tv));
        // Without a verified identity, the name field shows a prompt instead of a name.
        assertEquals("请认证或重新认证", text(R.id.tvName));
        assertEquals(R.drawable.ic_unauth, icon());
        // The info reply is saved as well, with is_auth "0" for this account.
        assertEquals("0", SaveManager.getUserInfoResult().getIs_auth());
        assertEquals(IdPerActivity.class.getName(), tap(R.id.setup_view));
        assertEquals(IdPerActivity.class.getName(), tap(R.id.change_view));
        // item_02 only shows a toast, so no intent is checked.
        activity.findViewById(R.id.item_02).performClick();
        assertEquals("即将开通", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void verifiedAccountOpensSetUpAndChange() throws Exception {
        // login returns the token, which setIdentity needs to key both the objects and the record.
        setIdentity(StandInServer.login("13920000002", "pw123456"), "1", "张三");
        open();
        assertEquals("张三", text(R.id.tvName));
        assertEquals("330102199001011234", text(R.id.tvIdNo));
        assertEquals(R.drawable.ic_authed, icon());
        assertEquals("张三", SaveManager.getUserInfoResult().getReal_name());
        assertEquals(SetUpActivity.class.getName(), tap(R.id.setup_view));
        assertEquals(ChangeActivity.class.getName(), tap(R.id.change_view));
    }

    @Test
    public void authNoticeReloadsPendingStatus() throws Exception {
        String token = StandInServer.login("13920000003", "pw123456");
        open();
        assertEquals(R.drawable.ic_unauth, icon());
        // The identity is set after open, so the screen still shows the account as unverified
        // until the IL notice below makes it reload.
        setIdentity(token, "3", "李四");
        IL.getInstent().notifyAuthListener(IL.AUTH_TYPE_AUTHING);
        TestWait.until(new Callable<Boolean>() {
            public Boolean call() {
                return text(R.id.tvName).equals("李四(认证中)");
            }
        });
        assertEquals(R.drawable.ic_authing, icon());
        // While the account is pending, setup_view is refused with a toast and starts nothing, but
        // change_view still leads to IdPerActivity.
        activity.findViewById(R.id.setup_view).performClick();
        assertEquals("请认证通过后继续操作", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(IdPerActivity.class.getName(), tap(R.id.change_view));
    }

    @Test
    public void logoutAsksThenClearsAndOpensLogin() throws Exception {
        StandInServer.login("13920000004", "pw123456");
        open();
        activity.findViewById(R.id.main_logout_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您确定要退出登录吗？", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.btn_confirm).performClick(); // 取消
        // Cancelling leaves the stored phone in place; only the confirmed second attempt clears
        // both the token and the phone to "".
        assertFalse(dialog.isShowing());
        assertEquals("13920000004", SaveManager.getUserTel());
        activity.findViewById(R.id.main_logout_tv).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_cancel).performClick(); // 确定
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SaveManager.getUserToken());
        assertEquals("", SaveManager.getUserTel());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoFailureOffersRelogin() throws Exception {
        // The phone and an unknown token are saved directly, without a login, so the info request
        // is refused.
        SaveManager.saveUserTel("13920000005");
        SaveManager.saveUserToken("expired");
        activity = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        // A one-element array lets the anonymous Callable hand the found view back out.
        final TextView[] content = new TextView[1];
        TestWait.until(new Callable<Boolean>() {
            public Boolean call() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    // Dialogs that are no longer showing are skipped, and so is a showing dialog
                    // without tv_content, such as the loading spinner; the first match is kept.
                    content[0] = d.isShowing() ? (TextView) d.findViewById(R.id.tv_content) : null;
                    if (content[0] != null) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertTrue(content[0].getText().toString().contains("重新登录"));
        // The button belongs to the same dialog's view tree, so it is found from the root view of
        // tv_content.
        TextView button = (TextView) content[0].getRootView().findViewById(R.id.btn_confirm);
        assertEquals("确定", button.getText().toString());
        button.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SaveManager.getUserToken());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backTwiceWithinASecondExits() throws Exception {
        StandInServer.login("13920000006", "pw123456");
        open();
        // The first press only shows a toast and does not finish the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Sleeping 1100 ms of real time puts the next press outside the window of the first one;
        // resetting the toasts makes the next assertion see a new toast.
        Thread.sleep(1100);
        ShadowToast.reset();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The third press comes at once, inside the window of the second, so the screen finishes.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateDownloadsAndRefusesAnotherPackage() throws Exception {
        StandInServer.login("13920000007", "pw123456");
        open();
        Dialog dialog = update(activity).getDialog();
        assertFalse(update(activity).isCancelable());
        assertEquals("最新版本：1.1.0", ((TextView) dialog.findViewById(R.id.version_update_code)).getText().toString());
        assertEquals("1. 优化认证流程\n2. 修复已知问题",
                ((TextView) dialog.findViewById(R.id.version_update_content)).getText().toString());
        // The default version offers the no button; the forced version published below hides it.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.version_update_no_btn).getVisibility());
        dialog.findViewById(R.id.version_update_yes_btn).performClick();
        TestWait.idle();
        // The storage request lists READ_EXTERNAL_STORAGE second; PERMISSIONS has two entries,
        // which match the two grant results passed below.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
        // The permission request was recorded as a started activity and is popped here, so the
        // final assertNull sees only intents started after it.
        shadowOf(activity).getNextStartedActivity(); // the permission request
        // The permissions are granted in the shadow application before the result is reported, so
        // a later permission check in the screen also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainNewActivity.PERMISSIONS);
        activity.onRequestPermissionsResult(0, MainNewActivity.PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        final Dialog progress = ShadowDialog.getLatestDialog();
        // This screen shows its download in a CommonProgressDialog, a ProgressDialog, whereas the
        // older screen uses a SweetAlertDialog.
        assertTrue(progress instanceof com.bellador.authentication.dialogs.CommonProgressDialog && progress.isShowing());
        TestWait.until(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        // all bytes written, then refused: the file is not this app
        assertEquals(100, ((ProgressDialog) progress).getProgress());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // No activity is started to install the refused file.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // forcedUpdate 2: only the OK button
        StandInServer.get().publishVersion(3, 2, "2.0.0", "必须更新");
        // A new main screen is opened so that its version request reads the newly published
        // values.
        open();
        dialog = update(activity).getDialog();
        assertEquals("最新版本：2.0.0", ((TextView) dialog.findViewById(R.id.version_update_code)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.version_update_no_btn).getVisibility());
    }

}
