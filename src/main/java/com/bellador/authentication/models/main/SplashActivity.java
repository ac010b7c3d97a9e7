/*
 * Shows a splash layout for two seconds, then opens the login screen when no saved token exists or
 * the main screen otherwise, and closes itself.
 */
package com.bellador.authentication.models.main;

import android.os.Handler;
import android.text.TextUtils;

import com.bellador.authentication.R;
import com.bellador.authentication.base.BaseActivity;
import com.bellador.authentication.manager.SaveManager;
import com.bellador.authentication.models.user.LoginActivity;

/**
 * 欢迎界面
 */
public class SplashActivity extends BaseActivity {
    @Override
    protected String getTitleStr() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initIntentDatas() {

    }

    @Override
    protected void initViews() {
        // The Handler uses the looper of the thread running initViews, so the runnable runs there
        // after 2000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Left before the delay ended: nothing more opens.
                if (isFinishing()) {
                    return;
                }
                // An empty or null token counts as signed out.
                if (TextUtils.isEmpty(SaveManager.getUserToken())) {
                    LoginActivity.toLoginAct(SplashActivity.this);
                } else {
                    MainNewActivity.toMainAct(SplashActivity.this);
                }
                // Finished after starting the next screen so back does not return to the splash.
                finish();
            }
        }, 2000);
    }
}
