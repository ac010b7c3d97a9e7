/*
 * Shows a web page in the shared web view activity, taking its start URL and title from intent
 * extras that buildIntent writes. The overridden hooks hand those values to the base class. Both
 * toolbar buttons and the back key walk back through page history before closing the activity.
 */
package com.bellador.authentication.webview;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.bellador.authentication.base.BaseWebViewActivity;

public class WebViewCommanActivity extends BaseWebViewActivity {
    private String url;
    private String title;
    private String flag;

    public static Intent buildIntent(Context context, String url, String mTitleStr) {
        Intent intent = new Intent(context, WebViewCommanActivity.class);
        intent.putExtra("com.easytoreach.net.extra_string_url", url);
        intent.putExtra("com.easytoreach.net.extra_string_title", mTitleStr);
        // Hides the browser bottom bar; initIntentDatas reads back only the url and title keys
        // written here.
        intent.putExtra("com.easytoreach.net_is_show_browser_bottom_bar", false);
        return intent;
    }

    @Override
    protected void initIntentDatas() {
        url = getIntent().getStringExtra("com.easytoreach.net.extra_string_url");
        title = getIntent().getStringExtra("com.easytoreach.net.extra_string_title");
        // buildIntent never sets this extra, so it is null for intents made there.
        flag = getIntent().getStringExtra ("fromServicePagerController");
    }

    @Override
    protected String getStartUrl() {
        return url;
    }

    @Override
    protected String getTitleStr() {
        return title;
    }

    @Override
    protected void onLoadPageFinished(WebView view, String url) {

    }

    @Override
    protected void controllerButton() {
        // The back and close buttons share this logic: one history step back if possible,
        // otherwise the activity closes.
        setOnBackClickListener(0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WebViewCommanActivity.this.isCanGoback()) {
                    WebViewCommanActivity.this.goBack();
                } else {
                    WebViewCommanActivity.this.finish();
                }
            }
        });
        setOnCloseClickListener("返回", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WebViewCommanActivity.this.isCanGoback()) {
                    WebViewCommanActivity.this.goBack();
                } else {
                    WebViewCommanActivity.this.finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back steps through history only while history remains; once it is empty, back reaches
        // the default handling, which closes the activity. Every other key keeps default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isCanGoback()) {
            if (isCanGoback()) {
                goBack();
            } else {
                finish();
            }
            result = true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_POWER
                || keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_DEL) {
            // Volume, power, menu and delete keys get the same default handling as the final
            // branch.
            result = super.onKeyDown(keyCode, event);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
