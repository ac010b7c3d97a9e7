/*
 * Tests the older main screen. Each test logs an account in and opens MainActivity through
 * MainNewActivityTest.openMain, which waits until the info and version replies have been handled,
 * then reads views, toasts and started intents. icon and text both read from the activity field,
 * so open must run before either of them. The tests cover an unverified account's routing and
 * logout, a verified account that turns pending after an IL notice, and an update download that
 * goes through the system DownloadManager and is reported as failed.
 */
package com.bellador.authentication.models.main;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellador.authentication.R;
import com.bellador.authentication.StandInServer;
import com.bellador.authentication.TestWait;
import com.bellador.authentication.listeners.IL;
import com.bellador.authentication.manager.SaveManager;
import com.bellador.authentication.models.auth.FaceActivity;
import com.bellador.authentication.models.auth.IdCardFActivity;
import com.bellador.authentication.models.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older main screen, its status, routing, logout and its update through NGCDownloadManager. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * open sets this field, and it stays null until a test calls open.
     */
    private MainActivity activity;

    private void open() throws Exception {
        activity = MainNewActivityTest.openMain(MainActivity.class);
    }

    private int icon(int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so icons compare as
        // R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void unverifiedAccountRoutesAndLogsOut() throws Exception {
        StandInServer.login("13920000011", "pw123456");
        open();
        assertEquals("13920000011", text(R.id.main_mobile_tv));
        assertEquals(R.drawable.ic_unauth, icon(R.id.id_status_iv));
        activity.findViewById(R.id.id_view).performClick();
        // Each click's started intent is popped in turn, so the check after the next click sees
        // only the intent from that click.
        assertEquals(IdCardFActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.face_view).performClick();
        assertEquals(FaceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.main_logout_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick(); // 确定
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Logging out empties the saved token to "", and the activity finishes after it starts the
        // login screen.
        assertEquals("", SaveManager.getUserToken());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void verifiedThenPendingStatus() throws Exception {
        String token = StandInServer.login("13920000012", "pw123456");
        // The identity must be set before open, because the screen reads it from the info reply on
        // its first load.
        MainNewActivityTest.setIdentity(token, "1", "王五");
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.info_view).getVisibility());
        assertEquals("王五", text(R.id.tvName));
        assertEquals("330102199001011234", text(R.id.tvIdNo));
        assertEquals(R.drawable.ic_authed, icon(R.id.id_status_iv));
        assertEquals(R.drawable.ic_complete, icon(R.id.img));
        assertEquals("王五，您已认证成功", text(R.id.tipTV));
        activity.findViewById(R.id.id_view).performClick();
        // For a verified account, a click on id_view only shows a toast.
        assertEquals("您已认证", ShadowToast.getTextOfLatestToast());

        // Changing the backend alone leaves the screen as it is; the IL notice makes the screen
        // fetch its info again, and until polls for the new tip text.
        MainNewActivityTest.setIdentity(token, "3", "王五");
        IL.getInstent().notifyAuthListener(IL.AUTH_TYPE_AUTHING);
        TestWait.until(new Callable<Boolean>() {
            public Boolean call() {
                return text(R.id.tipTV).equals("认证中");
            }
        });
        assertEquals(R.drawable.ic_authing, icon(R.id.id_status_iv));
        assertEquals(R.drawable.ic_authing_big, icon(R.id.img));
        activity.findViewById(R.id.id_view).performClick();
        assertEquals("认证中", ShadowToast.getTextOfLatestToast());
        // In the pending state the click starts no activity either.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void updateGoesThroughDownloadManager() throws Exception {
        StandInServer.login("13920000013", "pw123456");
        open();
        // isCancelable being false means back or an outside touch does not dismiss the update
        // dialog.
        assertFalse(MainNewActivityTest.update(activity).isCancelable());
        MainNewActivityTest.update(activity).getDialog().findViewById(R.id.version_update_yes_btn).performClick();
        TestWait.idle();
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("正在下载，请稍等~", ((SweetAlertDialog) progress).getTitleText());
        assertTrue(progress.isShowing());
        ShadowDownloadManager dm = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request was queued with the system DownloadManager.
        assertEquals(1, dm.getRequestCount());
        String url = StandInServer.get().getBaseUrl() + "/download/Auth.apk";
        // The download id is stored in the default SharedPreferences with the download URL as its
        // key; -1 means no entry, and the next lookup would then fail.
        long id = PreferenceManager.getDefaultSharedPreferences(activity).getLong(url, -1);
        assertEquals(url, shadowOf(dm.getRequest(id)).getUri().toString());
        // the system reports the download failed: only its entry goes, other settings stay
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("other", 7).commit();
        // The queued request is marked as failed, and then the completion broadcast that the
        // screen listens for is sent.
        shadowOf(dm.getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        TestWait.idle();
        assertFalse(progress.isShowing());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains(url));
        assertEquals(7, PreferenceManager.getDefaultSharedPreferences(activity).getLong("other", 0));
    }
}
