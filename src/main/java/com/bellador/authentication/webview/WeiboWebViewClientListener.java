/*
 * Forwards WebView navigation, page start, page finish and load errors to the hosting web view
 * activity, each only when an activity was given. Load errors also show a toast, and SSL
 * certificate errors cancel the load.
 */
package com.bellador.authentication.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellador.authentication.base.BaseWebViewActivity;
import com.bellador.mlibrary.util.LText;
import com.bellador.mlibrary.util.ToastUtil;

public class WeiboWebViewClientListener extends WebViewClient {

    private BaseWebViewActivity webCommon;

    public WeiboWebViewClientListener(BaseWebViewActivity activity) {
        this.webCommon = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (webCommon != null&&!LText.empty(url)) {
            webCommon.overrideLoad(url);
        }
        // Returning false lets the WebView load the URL itself; the activity is only told about
        // it.
        return false;
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Keeps the WebViewClient default for HTTP authentication requests.
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (webCommon != null) webCommon.onstart(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (webCommon != null) webCommon.onLoadComplete(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        ToastUtil.ss("连接失败，请检查网络后再试");
        if (webCommon != null) webCommon.onError(failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Cancelling stops the load of the page whose certificate failed, and the activity is not
        // notified.
        sslErrorHandler.cancel();
    }
}
