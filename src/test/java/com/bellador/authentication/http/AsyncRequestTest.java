/*
 * Sends AsyncRequest.executeJson from a LoginActivity to endpoints that fail and checks what the
 * BaseCallBack receives. request checks that the loading dialog shows, then waits on the test
 * thread until onHttpfail has run. It then checks that the dialog is closed, that callbackBase got
 * code -1, and that callbackBase got the same message as onHttpfail.
 */
package com.bellador.authentication.http;

import com.bellador.authentication.StandInServer;
import com.bellador.authentication.TestWait;
import com.bellador.authentication.models.user.LoginActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** How a request that fails reaches the screen's callback: the error path, with the loading dialog closed. */
@RunWith(RobolectricTestRunner.class)
public class AsyncRequestTest {

    private LoginActivity activity;
    private String msg;
    private int code;
    private String httpFail;

    @Before
    public void setUp() {
        StandInServer.get();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void request(String url) throws Exception {
        AsyncRequest.getInstance().executeJson(activity, true, "AsyncRequestTest", url, "", "{}", new BaseCallBack() {
            @Override
            public void callbackBase(JSONObject result, String m, int c) {
                // A failure must still reach callbackBase, with an empty JSON object rather than a
                // parsed body.
                assertEquals(0, result.length());
                msg = m;
                code = c;
            }

            @Override
            public void onHttpfail(String error) {
                httpFail = error;
            }
        }, RequestMethod.POST);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestWait.until(new Callable<Boolean>() {
            public Boolean call() {
                return httpFail != null;
            }
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(-1, code);
        assertEquals(msg, httpFail);
    }

    @Test
    public void failedStatus() throws Exception {
        request(StandInServer.get().getBaseUrl() + "/no-such-path");
        assertEquals("无法访问服务器 404 ", msg);
    }

    @Test
    public void serverDown() throws Exception {
        // Binding to port 0 gets a free port from the OS, and closing it at once leaves a port
        // with no listener. The connection is refused there, and the message must name that host
        // and port.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        request("http://127.0.0.1:" + port + "/login");
        assertTrue(msg, msg.contains("127.0.0.1:" + port));
    }
}
