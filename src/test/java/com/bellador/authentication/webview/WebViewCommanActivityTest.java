/*
 * Opens WebViewCommanActivity on a page at StandInServer's base URL and checks that the title,
 * loaded URL and bottom bar follow the intent extras. ShadowWebView supplies the page-load
 * callbacks and a history the test pushes itself. The bottom bar's back and forward, the back key
 * and the title bar's back are checked against that history. A second screen built by buildIntent
 * must show its title with the bottom bar gone.
 */
package com.bellador.authentication.webview;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bellador.authentication.R;
import com.bellador.authentication.StandInServer;
import com.bellador.authentication.TestWait;
import com.bellador.authentication.comman.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web page screen. */
@RunWith(RobolectricTestRunner.class)
public class WebViewCommanActivityTest {

    @Test
    public void showsTitleAndPageAndGoesBackBeforeClosing() {
        // StandInServer.get() supplies the base URL the page is loaded from.
        String page = StandInServer.get().getBaseUrl() + "/help.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewCommanActivity.class)
                .putExtra(Constant.EXTRA_STRING_TITLE, "帮助")
                .putExtra(Constant.EXTRA_STRING_URL, page)
                .putExtra(Constant.EXTRA_IS_SHOW_BROWSER_BOTTOM_BAR, true);
        WebViewCommanActivity activity = Robolectric.buildActivity(WebViewCommanActivity.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        ShadowWebView shadowWebView = shadowOf(webView);
        assertEquals("帮助", ((TextView) activity.findViewById(R.id.tvNavigationTitle)).getText().toString());
        // Shows that setup loaded exactly the URL extra.
        assertEquals(page, shadowWebView.getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.browser_bottom_layout).getVisibility());

        // a link loads: a progress dialog while it loads, the title stays the given one
        shadowWebView.performSuccessfulPageLoadClientCallbacks();
        // The callbacks run just before this finish the first load; then a link to the same page
        // with a fragment is loaded.
        webView.loadUrl(page + "#2");
        TestWait.idle();
        shadowWebView.pushEntryToHistory(page); // the history the host's WebView keeps
        shadowWebView.pushEntryToHistory(page + "#2");
        // The progress dialog from the "#2" load must be closed by now.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("帮助", ((TextView) activity.findViewById(R.id.tvNavigationTitle)).getText().toString());

        // the bottom bar's back and forward, the key back, the title bar's back
        activity.findViewById(R.id.browser_backward).performClick();
        // Backward moves to the first history entry, and forward returns to "#2".
        assertEquals(page, webView.getUrl());
        activity.findViewById(R.id.browser_forward).performClick();
        assertEquals(page + "#2", webView.getUrl());
        // onKeyDown returns true, consuming the key, while the web view can still go back; the
        // screen stays open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(page, webView.getUrl());
        assertFalse(activity.isFinishing());
        // Clicked once history is back at its first entry; the title bar's back finishes the
        // screen.
        activity.findViewById(R.id.ivNavigationBack).performClick();
        assertTrue(activity.isFinishing());

        // buildIntent: no bottom bar
        activity = Robolectric.buildActivity(WebViewCommanActivity.class,
                WebViewCommanActivity.buildIntent(activity, page, "协议")).setup().get();
        // buildIntent takes a context, the URL and a title; the screen it opens shows that title
        // and hides the bottom bar.
        assertEquals("协议", ((TextView) activity.findViewById(R.id.tvNavigationTitle)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.browser_bottom_layout).getVisibility());
    }
}
