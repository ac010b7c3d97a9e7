/*
 * Object that a WebView can expose to page scripts; startDownload, marked with
 * JavascriptInterface, can be called from JavaScript and receives a string from the page.
 */
package com.bellador.authentication.webview;

import android.webkit.JavascriptInterface;

import com.bellador.authentication.base.BaseWebViewActivity;

public class WebViewJavascriptInterface {

    private BaseWebViewActivity webCommon;

    public WebViewJavascriptInterface(BaseWebViewActivity activity) {
        this.webCommon = activity;
    }

    @JavascriptInterface
    public void startDownload(String jsonstr) {
        if (webCommon == null) return;
    }

}
