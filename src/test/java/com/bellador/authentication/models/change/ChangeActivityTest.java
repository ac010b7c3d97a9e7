/*
 * Tests the organisation screens: ChangeActivity loads a first-level list, a row with children
 * opens Change2Activity, and a leaf row asks for permissions, opens the recorder and uploads the
 * video it returns. Every test logs in first. open and waitLoaded treat the refresh spinner
 * turning off as the end of a load, then idle so that rows are bound. row finds a child view by
 * its visible name, so it only sees rows that are laid out. handVideo reads the most recent
 * recorder intent, so it must run after the click that opened the recorder.
 */
package com.bellador.authentication.models.change;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bellador.authentication.R;
import com.bellador.authentication.StandInServer;
import com.bellador.authentication.TestWait;
import com.bellador.authentication.manager.SaveManager;
import com.bellador.authentication.models.auth.IdAuthActivityTest;
import com.bellador.authentication.models.auth.RecorderV2Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The organisation list, its second level, and video + upload for a leaf. */
@RunWith(RobolectricTestRunner.class)
public class ChangeActivityTest {

    @Before
    public void setUp() throws Exception {
        // The login happens before any activity is built, so each screen under test finds a
        // logged-in account.
        StandInServer.login("13940000301", "pw123456");
    }

    private static SwipeRefreshLayout swipe(Activity activity) {
        return (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_widget);
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.id_recyclerview);
    }

    private static ChangeActivity open() throws Exception {
        ChangeActivity activity = Robolectric.buildActivity(ChangeActivity.class).setup().get();
        waitLoaded(activity);
        return activity;
    }

    private static void waitLoaded(Activity activity) throws Exception {
        final SwipeRefreshLayout swipe = swipe(activity);
        TestWait.until(new Callable<Boolean>() {
            public Boolean call() {
                // A load counts as over once the spinner is off; TestWait.idle then lets posted
                // work, such as binding the rows, run.
                return !swipe.isRefreshing();
            }
        });
        TestWait.idle();
    }

    private static View row(Activity activity, String name) {
        RecyclerView list = list(activity);
        // The search covers only attached child views, not adapter positions, so a row scrolled
        // out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.nameTv)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The recorder opened for this organisation (type 1) gets a video handed back; the upload succeeds. */
    private static void handVideo(Activity activity, String name) throws Exception {
        // This pops the latest startActivityForResult, which must be the recorder opened by the
        // leaf click.
        Intent recorder = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(name, recorder.getStringExtra("Code"));
        assertEquals(RecorderV2Activity.TYPE_CHANGE, recorder.getIntExtra("Type", 0));
        IdAuthActivityTest.handVideo(activity, recorder, name, "change.mp4");
        TestWait.toast("请求成功");
    }

    @Test
    public void subListLeadsToLeafAndItsSubmission() throws Exception {
        ChangeActivity first = open();
        // The first level is expected to show three rows after the load.
        assertEquals(3, list(first).getChildCount());
        row(first, "样例银行").performClick();
        // A row with children opens Change2Activity; the test builds the second level from that
        // same intent and only idles, without waiting for a load.
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(Change2Activity.class.getName(), next.getComponent().getClassName());

        Change2Activity second = Robolectric.buildActivity(Change2Activity.class, next).setup().get();
        TestWait.idle();
        assertEquals(2, list(second).getChildCount());
        // This only checks that the sibling branch is present, since row throws if it is missing.
        row(second, "样例银行西湖支行");
        row(second, "样例银行滨江支行").performClick();
        // permissions first
        ShadowActivity shadow = shadowOf(second);
        // Robolectric records the permission request as a started activity with this action, so it
        // is popped here before the recorder intent is read.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        IdAuthActivityTest.grant(request.requestedPermissions);
        // new int[3] holds three zeros, and each zero equals PERMISSION_GRANTED; grant has already
        // marked the requested permissions as held.
        second.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[3]);
        handVideo(second, "样例银行滨江支行");

        // the second level has nothing to reload: the spinner only stops after 2 s
        assertTrue(swipe(second).isRefreshing());
        // The paused main looper is advanced by 2 s of virtual time, which runs the delayed stop
        // of the spinner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(swipe(second).isRefreshing());
        assertEquals(2, list(second).getChildCount());
    }

    @Test
    public void firstLevelLeafSubmitsAndReloads() throws Exception {
        // The permissions are granted before the screen opens, so the leaf click goes straight to
        // the recorder with no request to pop.
        IdAuthActivityTest.grant(ChangeActivity.PERMISSIONS);
        ChangeActivity activity = open();
        row(activity, "示例银行杭州分行").performClick();
        handVideo(activity, "示例银行杭州分行");
        // the reload turns the spinner on and its reply turns it off
        waitLoaded(activity);
        assertEquals(3, list(activity).getChildCount());
        // The adapter count is checked as well, to show that the reload replaced the rows instead
        // of appending to them, which would give 3 + 3 = 6.
        assertEquals(3, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void refusedListShowsMessage() throws Exception {
        // With an unknown token the list request is refused, so the screen shows the refusal as a
        // toast and keeps an empty adapter.
        SaveManager.saveUserToken("expired");
        ChangeActivity activity = open();
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }
}
