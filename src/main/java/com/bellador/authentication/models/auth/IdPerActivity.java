/*
 * Shows the activity_auth_per layout under an empty title, with one clickable view that opens
 * IdAuthActivity. While alive it stays registered with IL and finishes on any auth success, so a
 * success reported through IL closes it.
 */
package com.bellador.authentication.models.auth;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bellador.authentication.R;
import com.bellador.authentication.base.BaseActivity;
import com.bellador.authentication.listeners.IL;

public class IdPerActivity extends BaseActivity implements IL.IAuthListener {

    public static void startIdPerActivity(Context mContext) {
        Intent intent = new Intent(mContext, IdPerActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    protected String getTitleStr() {
        return "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_per;
    }

    @Override
    protected void initIntentDatas() {

    }

    @Override
    protected void initViews() {
        // Paired with removeAuthListener in onDestroy, so the listener lives only as long as the
        // screen.
        IL.getInstent().addAuthListener(this);
        findView(R.id.auth_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IdAuthActivity.startIdAuthActivity(IdPerActivity.this);

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IL.getInstent().removeAuthListener(this);
    }

    @Override
    public void onAuthSuccess(int type) {
        finish();
    }
}
