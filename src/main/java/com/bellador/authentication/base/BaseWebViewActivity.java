/*
 * Base activity for a screen built around a single WebView. initViews sets the header back action,
 * then initView clears cookies, configures the WebView and the bottom browser buttons, and loads
 * getStartUrl; finally an intent extra decides whether the bottom bar shows. Public callbacks such
 * as onstart, onLoadComplete, onError, initReceivedTitle and initProgressBar update the loading
 * dialog, title, no-network view, progress bar and button icons as page events are reported. The
 * URL passed to onError is kept so a tap on the no-network view loads it again. Subclasses supply
 * getStartUrl and may override controllerButton, onLoadPageFinished and overrideTitle.
 */
package com.bellador.authentication.base;

import android.annotation.TargetApi;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bellador.authentication.R;
import com.bellador.authentication.webview.WebViewChromeClientListener;
import com.bellador.authentication.webview.WebViewJavascriptInterface;
import com.bellador.authentication.webview.WeiboWebViewClientListener;
import com.bellador.mlibrary.util.Logger;

/***********************************************************
 * All For: webview项目共公模块父类
 ***********************************************************/

public abstract class BaseWebViewActivity extends BaseActivity {
    protected WebView mWebView;
    protected ProgressBar mProgressBar;
    protected ImageButton mBackwardBtn;
    protected ImageButton mForwardBtn;
    protected ImageButton mRefreshBtn;
    protected LinearLayout mBrowserBottomBarContainer;
    private boolean isBillCatched = true;
    /**
     * Protected so subclasses can supply their own icons; initView applies the normal ones and
     * changeStatus switches to the pressed ones when the WebView can move in that direction.
     */
    protected int mBackwardNormalRes = R.drawable.browser_backward_normal;
    protected int mBackwardSelectedRes = R.drawable.browser_backward_pressed;
    protected int mForwardNormalRes = R.drawable.browser_forward_normal;
    protected int mForwardSelectedRes = R.drawable.browser_forward_pressed;
    protected String mUrl;
    /**
     * Steps back in the page history, or closes the activity once there is no earlier page.
     */
    View.OnClickListener backwardBtnImp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isCanGoback()) {
                goBack();
            } else {
                finish();
            }
        }
    };
    View.OnClickListener forwardBtnImp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            forward();
        }
    };
    View.OnClickListener refreshBtnImp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mWebView.reload();
        }
    };

    /**
     * A single listener instance, used only for the retry tap on the no-network view.
     */
    private OnClickListenerImpl listenerImpl = new OnClickListenerImpl();
    private View layoutShowNoNetworkView;
    /**
     * Last URL reported to onError; the retry tap loads it again.
     */
    private String failingUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initViews() {
        // The header back action walks the page history before finishing, the same as the bottom
        // bar's back button.
        setOnBackClickListener(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCanGoback()) {
                    goBack();
                } else {
                    finish();
                }

            }
        });
        initView();
        // A missing extra reads as false, so the bottom bar stays hidden unless the starting
        // intent asks for it.
        boolean isShowBottomBar = getIntent().getBooleanExtra("com.easytoreach.net_is_show_browser_bottom_bar", false);
        if (isShowBottomBar) {
            mBrowserBottomBarContainer.setVisibility(View.VISIBLE);
        } else {
            mBrowserBottomBarContainer.setVisibility(View.GONE);
        }

    }


    protected void setUrl(String url) {
        mWebView.loadUrl(url);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void initView() {
        // Clears all cookies before any page loads, so each build of this screen starts without
        // cookies from an earlier session.
        removeCookie();
        mWebView = (WebView) findViewById(R.id.webview);
        // Only a debuggable build lets a debugger inspect the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            mWebView.setWebContentsDebuggingEnabled(true);
        }
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.requestFocus();
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDomStorageEnabled(true);//支持DOM
        webSettings.setJavaScriptEnabled(true);//支持JS交互
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许JS自动打开窗口
        webSettings.setSupportZoom(true);//打开默认缩放模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//默认缓存模式
        webSettings.setBuiltInZoomControls(false);//不使用内置缩放控件
        webSettings.setAppCacheEnabled(true);//启用浏览器缓存
        webSettings.setLoadWithOverviewMode(true);//当页面宽度大于WebView宽度时，缩小使页面宽度等于WebView宽度
        webSettings.setUseWideViewPort(true);//当页面宽度大于WebView宽度时，WebView自动出现滚动条
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setDatabaseEnabled(true);// 开启database storage API功能
        String appCachePath = getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);//设置AppCach缓存文件的路径
        webSettings.setAllowContentAccess(true); //设置可以访问content provider
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);//可以启用特殊的渲染优先级,但是不保证这些设置会生效,也许会被忽略.
        webSettings.setPluginState(WebSettings.PluginState.ON);//可以设置是否启用视频插件(videotag),视频插件可以在网页上播放视频

        layoutShowNoNetworkView = findViewById(R.id.layout_show_no_network_view);
        mProgressBar = (ProgressBar) findViewById(R.id.browser_progress);
        mBackwardBtn = (ImageButton) findViewById(R.id.browser_backward);
        mForwardBtn = (ImageButton) findViewById(R.id.browser_forward);
        mRefreshBtn = (ImageButton) findViewById(R.id.browser_refresh);
        mBrowserBottomBarContainer = (LinearLayout) findViewById(R.id.browser_bottom_layout);
        layoutShowNoNetworkView.setOnClickListener(listenerImpl);
        mWebView.setWebViewClient(new WeiboWebViewClientListener(this));
        // Exposes WebViewJavascriptInterface to page scripts as the global object "app"; from API
        // 17 only its methods annotated with JavascriptInterface can be called.
        mWebView.addJavascriptInterface(new WebViewJavascriptInterface(this), "app");
        mWebView.setWebChromeClient(new WebViewChromeClientListener(this));
        mBackwardBtn.setImageResource(mBackwardNormalRes);
        mForwardBtn.setImageResource(mForwardNormalRes);
        mBackwardBtn.setClickable(true);
        mForwardBtn.setClickable(true);
        mRefreshBtn.setClickable(true);
        mBackwardBtn.setOnClickListener(backwardBtnImp);
        mForwardBtn.setOnClickListener(forwardBtnImp);
        mRefreshBtn.setOnClickListener(refreshBtnImp);
        // A null or empty start URL leaves the WebView blank until setUrl or a subclass loads a
        // page.
        if (!TextUtils.isEmpty(getStartUrl())) {
            mWebView.loadUrl(getStartUrl());
        }
        // Empty hook run at the end of setup, for subclasses that adjust the buttons.
        controllerButton();

    }

    protected void controllerButton() {

    }

    protected abstract String getStartUrl();

    private void showWebView() {
        if (mWebView != null) {
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    private void hideWebView() {
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
        }
    }

    private void showNetWorkNoConnected() {
        if (layoutShowNoNetworkView != null) {
            layoutShowNoNetworkView.setVisibility(View.VISIBLE);
        }
    }

    private void hideNetWorkNoConnected() {
        if (layoutShowNoNetworkView != null) {
            layoutShowNoNetworkView.setVisibility(View.GONE);
        }
    }

    /**
     * Records the URL as mUrl and puts the WebView back in place of the no-network view.
     */
    public void overrideLoad(String url) {
        mUrl = url;
        hideNetWorkNoConnected();
        Logger.e("url_______override_________", url);
        showWebView();
    }

    /**
     * Swaps the WebView for the no-network view, dismisses the loading dialog and keeps the URL
     * for the retry tap.
     */
    public void onError(String url) {
        showNetWorkNoConnected();
        hideWebView();
        dismissProgressDialog();
        failingUrl = url;
        Logger.e("url_______shibai_________", url);
    }

    public void onstart(String url) {
        showProgressDialog(getString(R.string.loading));
        Logger.e("url_______kaishi_________", url);
    }

    /**
     * Dismisses the loading dialog, runs the subclass hook, and copies the page's own title into
     * the header only when overrideTitle returns true.
     */
    public void onLoadComplete(WebView view, String url) {
        Logger.e("url_______Finished_________", url);
        dismissProgressDialog();
        onLoadPageFinished(view, url);
        if (overrideTitle()) {
            setTitleStr(view.getTitle());
        }
        Logger.e("url_______Finished_____title____", view.getTitle());
    }

    /**
     * 初始化标题
     *
     * @param title
     */
    public void initReceivedTitle(String title) {
        if (overrideTitle()) {
            titleNavTV.setText(title);
        }
        Logger.e("TILE----", title);
    }

    /**
     * 进度条
     */
    public void initProgressBar(int newProgress) {
        if (mProgressBar != null && mWebView != null) {
            Logger.e("进度", newProgress + "");
            int tempProgress;
            // Values above 90 count as finished: 95 becomes 100, fades the bar out and refreshes
            // the back and forward icons, while 60 is shown as 60, first fading the bar in if it
            // was gone.
            if (newProgress > 90) {
                tempProgress = 100;
            } else {
                tempProgress = newProgress;
            }
            if (tempProgress == 100) {
                dismissProgressView();
                changeStatus();
            } else {
                // The bar becomes GONE only when its fade-out ends, so updates arriving during a
                // fade-out do not start a new fade-in.
                if (isProgressHidden()) {
                    showProgressView();
                }
                mProgressBar.setProgress(tempProgress);
            }
        }
    }

    private void removeCookie() {
        // CookieSyncManager needs createInstance before getInstance; the sync calls then push the
        // removal to storage.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieManager.getInstance().removeSessionCookie();
        CookieSyncManager.getInstance().sync();
        CookieSyncManager.getInstance().startSync();
    }

    protected void goBack() {
        mWebView.goBack();
    }

    protected void forward() {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }

    protected boolean isCanGoback() {
        return mWebView.canGoBack();
    }

    protected void showProgressView() {
        // Visibility is set when the 200 ms fade-in starts, so the bar is visible for the whole
        // animation.
        AlphaAnimation anim = new AlphaAnimation(0.0F, 1.0F);
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mProgressBar.startAnimation(anim);
    }

    protected void dismissProgressView() {
        // The bar stays visible during the 200 ms fade-out and becomes GONE only at its end.
        AlphaAnimation anim = new AlphaAnimation(1.0F, 0.0F);
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mProgressBar.setVisibility(View.GONE);
            }
        });
        mProgressBar.startAnimation(anim);
    }

    protected boolean isProgressHidden() {
        // Only GONE counts as hidden; INVISIBLE does not.
        if (mProgressBar.getVisibility() == View.GONE) {

            return true;
        }
        return false;
    }

    private void changeStatus() {

        if (mBackwardBtn != null) {
            // Pressed icons mark the directions the history allows; this runs whenever
            // initProgressBar treats a report as 100.
            if (mWebView.canGoBack()) {
                mBackwardBtn.setImageResource(mBackwardSelectedRes);
            } else {
                mBackwardBtn.setImageResource(mBackwardNormalRes);
            }

            if (mWebView.canGoForward()) {
                mForwardBtn.setImageResource(mForwardSelectedRes);
            } else {
                mForwardBtn.setImageResource(mForwardNormalRes);
            }
        }
    }

    /*页面加载完成*/
    protected void onLoadPageFinished(WebView view, String url) {

    }

    public WebView getWebView() {
        return mWebView != null ? mWebView : null;
    }

    private class OnClickListenerImpl implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Shows the WebView and a loading dialog, then loads failingUrl again.
            if (v == layoutShowNoNetworkView) {
                hideNetWorkNoConnected();
                showWebView();
                showProgressDialog(getString(R.string.loading));
                setUrl(failingUrl);
            }

        }
    }

    /**
     * Default false keeps the header title; subclasses return true to let page titles replace it.
     */
    protected boolean overrideTitle() {
        return false;
    }

}
