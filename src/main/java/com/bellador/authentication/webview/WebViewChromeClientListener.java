/*
 * Forwards the page title and load progress from the WebView to the hosting web view activity, and
 * ignores both when no activity was given.
 */
package com.bellador.authentication.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bellador.authentication.base.BaseWebViewActivity;
import com.bellador.mlibrary.util.LText;

public class WebViewChromeClientListener extends WebChromeClient {
    private BaseWebViewActivity webCommon;

    public WebViewChromeClientListener(BaseWebViewActivity activity) {
        this.webCommon = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (LText.empty(title)) {
            // An empty or missing title becomes a single space, so the activity never receives an
            // empty title.
            title = " ";
        }
        if (webCommon != null) webCommon.initReceivedTitle(title);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (webCommon != null) webCommon.initProgressBar(newProgress);
        super.onProgressChanged(view, newProgress);
    }

}
