/*
 * Exercises shared helpers on a WebViewCommanActivity that screen() builds fresh for each test
 * that needs one. InfoFragment is a minimal BaseFragment. Added to that host, it supplies a layout
 * and title, and load sends a GET through requestData whose reply lands in the reply field, which
 * TestWait.until polls. The remaining tests feed JSON straight to TRequestArrayCallBack, start and
 * finish through AppUtil, and reopen DialogUtils dialogs after a button closed them. The last
 * walks PermissionUtil from NONE through APPLY to HOLD.
 */
package com.bellador.authentication.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bellador.authentication.R;
import com.bellador.authentication.StandInServer;
import com.bellador.authentication.TestWait;
import com.bellador.authentication.base.BaseFragment;
import com.bellador.authentication.comman.ApiConstant;
import com.bellador.authentication.http.TRequestArrayCallBack;
import com.bellador.authentication.http.TRequestSimpleCallBack;
import com.bellador.authentication.models.user.LoginActivity;
import com.bellador.authentication.webview.WebViewCommanActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers offered to callers. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /** A fragment screen on BaseFragment. */
    public static class InfoFragment extends BaseFragment {
        /**
         * Stays null until callback runs, which is the condition the test polls for.
         */
        JSONObject reply;

        @Override
        protected int getLayoutId() {
            // This layout holds the tvNavigationTitle and ivNavigationBack views the test looks
            // up.
            return R.layout.view_navigation;
        }

        @Override
        protected void initViews() {
        }

        @Override
        protected String getTitleStr() {
            return "我的";
        }

        void load(String token) {
            // token comes from StandInServer.login in the test, and version is sent as an empty
            // string.
            HashMap<String, Object> params = new HashMap<>();
            params.put("token", token);
            params.put("version", "");
            // Right after this call the test expects the latest dialog to be showing, and closed
            // once reply is set.
            requestData(ApiConstant.URL_INFO, true, params, "", new TRequestSimpleCallBack() {
                @Override
                public void callback(JSONObject jData, String msg, int code) {
                    reply = jData;
                }
            }, RequestMethod.GET);
        }
    }

    private static WebViewCommanActivity screen() {
        // Built through setup(), so the screen is resumed before a test adds fragments or starts
        // activities from it.
        return Robolectric.buildActivity(WebViewCommanActivity.class,
                new Intent().putExtra("com.easytoreach.net.extra_string_title", "壳")).setup().get();
    }

    @Test
    public void fragmentScreenBindsTitleAndRequestsThroughItsActivity() throws Exception {
        String token = StandInServer.login("19970000001", "abc123");
        WebViewCommanActivity host = screen();
        final InfoFragment fragment = new InfoFragment();
        // commitNow attaches the fragment synchronously, so getView is not null for the title
        // check that follows.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals("我的", ((TextView) fragment.getView().findViewById(R.id.tvNavigationTitle)).getText().toString());

        fragment.load(token);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestWait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.reply != null;
            }
        });
        assertEquals(1, fragment.reply.getInt("status"));
        assertTrue(fragment.reply.getJSONObject("data").has("is_auth"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The fragment's back arrow finishes the host activity itself.
        fragment.getView().findViewById(R.id.ivNavigationBack).performClick();
        assertTrue(host.isFinishing());
    }

    @Test
    public void arrayCallbackReadsDataThenObject() throws Exception {
        final JSONArray[] got = new JSONArray[1];
        TRequestArrayCallBack callBack = new TRequestArrayCallBack() {
            @Override
            public void callback(JSONArray jData, String msg, int code) {
                got[0] = jData;
            }
        };
        // With status 1 and both keys present, data wins: the callback gets the one-element data
        // array, not object.
        callBack.callbackBase(new JSONObject("{\"status\":1,\"data\":[{\"entityId\":\"7\"}],\"object\":[1,2]}"), "", 1);
        assertEquals("7", got[0].getJSONObject(0).getString("entityId"));
        // Without data it falls back to object, here two elements.
        callBack.callbackBase(new JSONObject("{\"object\":[1,2]}"), "", 1);
        assertEquals(2, got[0].length());
        // data is an object, not an array, and object is absent: the callback still runs, with an
        // empty array.
        callBack.callbackBase(new JSONObject("{\"data\":{\"token\":\"t\"}}"), "", 1);
        assertEquals(0, got[0].length());
        // Cleared, so a null after the next call shows that the callback did not run at all for a
        // status 0, code 0 reply.
        got[0] = null;
        callBack.callbackBase(new JSONObject("{\"status\":0}"), "", 0);
        assertNull(got[0]);
    }

    @Test
    public void appUtilStartsOnlyATargetAndFinishesWithItsAnimation() {
        Activity activity = screen();
        ShadowActivity shadow = shadowOf(activity);
        // Neither an intent without a component nor the implicit VIEW intent may start anything,
        // so the start queue stays empty.
        AppUtil.startActivity(activity, new Intent());
        AppUtil.startActivityForResult(activity, new Intent(Intent.ACTION_VIEW), 5);
        assertNull(shadow.getNextStartedActivity());
        // With 2 as the last argument, the test expects fade_in as the pending enter animation and
        // request code 5 kept.
        AppUtil.startActivityForResult(activity, new Intent(activity, LoginActivity.class), 5, 2);
        assertEquals(5, shadow.getNextStartedActivityForResult().requestCode);
        assertEquals(R.anim.fade_in, shadow.getPendingTransitionEnterAnimationResourceId());
        // true makes the helper finish the calling screen as well as start the target.
        AppUtil.startActivity(activity, new Intent(activity, LoginActivity.class), true);
        assertTrue(activity.isFinishing());
        // With 3, the finish is expected to set activity_old_enter_up_glide as the enter
        // animation.
        AppUtil.finishActivity(activity, 3);
        assertEquals(R.anim.activity_old_enter_up_glide, shadow.getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void dialogsShowAgainAfterTheirButtonClosedThem() {
        Activity activity = screen();
        DialogUtils single = new DialogUtils.Builder(activity).setSingleButton().setDesc("提示").setPositiveAction("好").build();
        DialogUtils twice = new DialogUtils.Builder(activity).setDoubleButton().setDesc("提示")
                .setNegativeAction("返回").setPositiveAction("取消").build();
        // Two passes: confirm on the single-button dialog, then cancel on the two-button one. Each
        // dialog must close on its button and show again on the next show().
        for (int id : new int[]{R.id.btn_confirm, R.id.btn_cancel}) {
            DialogUtils d = id == R.id.btn_confirm ? single : twice;
            d.show();
            ShadowDialog.getLatestDialog().findViewById(id).performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            d.show();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void permissionUtilHoldsAppliesOrNot() {
        String camera = Manifest.permission.CAMERA;
        // The permission is not granted, and no screen has been built yet in this test, so the
        // answer is NONE.
        assertEquals(PermissionUtil.NONE, PermissionUtil.checkPermissionAndApply(camera, 3));
        // the request goes to the screen opened last
        for (int i = 0; i < 6; i++) {
            WebViewCommanActivity newest = screen();
            // Each pass builds a newer screen and expects the request on that one, six times over.
            assertEquals(PermissionUtil.APPLY, PermissionUtil.checkPermissionAndApply(camera, 3));
            assertEquals(camera, shadowOf(newest).getLastRequestedPermission().requestedPermissions[0]);
        }
        assertFalse(PermissionUtil.checkPermission(camera));
        // Once granted on the application, both the combined call and the plain check report it as
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera);
        assertEquals(PermissionUtil.HOLD, PermissionUtil.checkPermissionAndApply(camera, 3));
        assertTrue(PermissionUtil.checkPermission(camera));
    }
}
