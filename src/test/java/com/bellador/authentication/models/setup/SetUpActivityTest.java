/*
 * Tests the set-up list. Each test starts from a verified user saved by
 * SignActivityTest.verifiedUser, opens SetUpActivity and waits for its refresh spinner to stop.
 * Rows are found by company name among the attached children, and each row is checked for its
 * status text, text colour and icon resource. A pending row leads through permissions,
 * SignActivity and the recorder to an upload, and a successful upload reloads the list. The test
 * feeds each started activity's result back by hand, through receiveResult or
 * IdAuthActivityTest.handVideo. A refused list or a refused upload shows up as a toast.
 */
package com.bellador.authentication.models.setup;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellador.authentication.R;
import com.bellador.authentication.TestWait;
import com.bellador.authentication.manager.SaveManager;
import com.bellador.authentication.models.auth.IdAuthActivityTest;
import com.bellador.authentication.models.auth.RecorderV2Activity;
import com.bellador.authentication.models.auth.SignActivity;
import com.bellador.authentication.models.auth.SignActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The set-up list, its rows by status, and sign + video + upload of an entity. */
@RunWith(RobolectricTestRunner.class)
public class SetUpActivityTest {

    /**
     * open sets both fields once, and list stays usable after reloads because waitLoaded reuses
     * the same view.
     */
    private SetUpActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        SignActivityTest.verifiedUser("13940000201");
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(SetUpActivity.class).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.id_recyclerview);
        waitLoaded();
    }

    private void waitLoaded() throws Exception {
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_widget);
        TestWait.until(new Callable<Boolean>() {
            public Boolean call() {
                return !swipe.isRefreshing();
            }
        });
        TestWait.idle();
    }

    private View row(String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(text(row, R.id.qiye_name))) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Colours compare as ARGB ints, for example 0xff00a0e9 for a pending row.
     */
    private static int colour(View row) {
        return ((TextView) row.findViewById(R.id.status_tv)).getCurrentTextColor();
    }

    private static int icon(View row) {
        Drawable d = ((ImageView) row.findViewById(R.id.status_iv)).getDrawable();
        return shadowOf(d).getCreatedFromResId();
    }

    /** The recorder opened for this entity (type 2) gets a video handed back. */
    private void handVideo(String name) throws Exception {
        Intent recorder = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(name, recorder.getStringExtra("Code"));
        // On this screen the recorder's Type extra must be TYPE_SETUP.
        assertEquals(RecorderV2Activity.TYPE_SETUP, recorder.getIntExtra("Type", 0));
        IdAuthActivityTest.handVideo(activity, recorder, name, "setup.mp4");
    }

    @Test
    public void initEntitySignedAndRecordedPasses() throws Exception {
        open();
        String name = "杭州示例科技有限公司";
        row(name).performClick();
        // permissions first
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        IdAuthActivityTest.grant(request.requestedPermissions);
        // new int[3] holds three zeros, one PERMISSION_GRANTED for each requested permission, and
        // grant has already marked them as held.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[3]);

        // After the grant the screen opens SignActivity for a result, and the test runs that
        // activity itself with the same intent.
        Intent signIntent = shadow.getNextStartedActivityForResult().intent;
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, signIntent).setup().get();
        SignActivityTest.stroke(sign.findViewById(R.id.silupay_sign_signview));
        sign.findViewById(R.id.silupay_sign_commit_btn).performClick();
        TestWait.finished(sign);
        // The sign screen's actual result code and key are handed back to the set-up screen, as
        // the system would do when it returns.
        shadow.receiveResult(signIntent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());

        // The signature result leads straight to the recorder, which is checked before the upload
        // toast.
        handVideo(name);
        TestWait.toast("请求成功");
        waitLoaded();
        // The list still has four rows after the reload, now with this row passed and its action
        // bar hidden.
        assertEquals(4, list.getChildCount());
        assertEquals("已通过", text(row(name), R.id.status_tv));
        assertEquals(View.GONE, row(name).findViewById(R.id.action_bar).getVisibility());
    }

    @Test
    public void rowsShowEachStatusAndRefreshReloads() throws Exception {
        open();
        View init = row("宁波演示物流有限公司");
        assertEquals("待认证", text(init, R.id.status_tv));
        // Pending rows have blue text and no icon, rejected rows have red text, ic_bohui and a
        // visible action bar, and passed rows have green text, ic_setup_authed and no action bar.
        assertEquals(0xff00a0e9, colour(init));
        assertEquals(View.GONE, init.findViewById(R.id.status_iv).getVisibility());
        assertEquals("请点击开始签名和认证", text(init, R.id.auth_status_tv));

        View reject = row("上海样例贸易有限公司");
        assertEquals("已驳回", text(reject, R.id.status_tv));
        assertEquals(0xffff5f5f, colour(reject));
        assertEquals(R.drawable.ic_bohui, icon(reject));
        assertEquals(View.VISIBLE, reject.findViewById(R.id.action_bar).getVisibility());

        View pass = row("北京测试咨询有限公司");
        assertEquals("已通过", text(pass, R.id.status_tv));
        assertEquals(0xff00c76c, colour(pass));
        assertEquals(R.drawable.ic_setup_authed, icon(pass));
        assertEquals(View.GONE, pass.findViewById(R.id.action_bar).getVisibility());
        // A click on a passed row only shows a toast and starts nothing.
        pass.performClick();
        assertEquals("您已认证", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a pull: the widget shows its spinner and calls the listener
        ((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_widget)).setRefreshing(true);
        // onRefresh is called directly, because setRefreshing only turns the spinner on and does
        // not call the listener.
        activity.onRefresh();
        waitLoaded();
        assertEquals(4, list.getChildCount());
        // The adapter count matches the child count, which shows the reload replaced the four rows
        // instead of adding four more.
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void refusedListShowsEmptyViewAndMessage() throws Exception {
        // With an unknown token the list request fails, so the screen shows a toast, shows
        // emptyView and hides the list.
        SaveManager.saveUserToken("expired");
        open();
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void refusedUploadShowsMessageAndKeepsStatus() throws Exception {
        open();
        String name = "上海样例贸易有限公司";
        // The permissions are granted up front, so the right button goes straight to SignActivity
        // with no request to pop.
        IdAuthActivityTest.grant(SetUpActivity.PERMISSIONS);
        row(name).findViewById(R.id.right_btn).performClick();
        Intent signIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SignActivity.class.getName(), signIntent.getComponent().getClassName());
        // The real sign screen is skipped and RESULT_OK is returned with a key chosen by the test.
        shadowOf(activity).receiveResult(signIntent, Activity.RESULT_OK, new Intent().putExtra("RESULT", "image/none.png"));
        handVideo(name);
        // the signature key names no uploaded object
        TestWait.toast("签名未上传");
        // The failed upload leaves the row in its rejected state.
        assertEquals("已驳回", text(row(name), R.id.status_tv));
    }
}
