/*
 * Checks the server's latest version against the installed version code and, when the server is
 * newer, prompts for an update. Both entry points send a GET to ApiConstant.URL_VERSION through
 * the activity's requestData and parse the reply as VersionResponse. They differ only in the last
 * step: apiVersion builds and shows an UpdateDialog itself, while apiVersionN hands the values to
 * a listener. Nothing happens on an unsuccessful response or when the installed version is the
 * same or newer.
 */
package com.bellador.authentication.manager;

import android.os.Bundle;

import com.bellador.authentication.base.BaseActivity;
import com.bellador.authentication.base.BaseResponse;
import com.bellador.authentication.bean.result.VersionResponse;
import com.bellador.authentication.comman.ApiConstant;
import com.bellador.authentication.dialogs.UpdateDialog;
import com.bellador.authentication.http.TRequestStringCallBack;
import com.bellador.authentication.utils.AppInfoUtil;
import com.yanzhenjie.nohttp.RequestMethod;


public class UpdateManager {

    public static void apiVersion(BaseActivity activity, UpdateDialog.UpdateOkClickListener clickListener) {
        final String url = ApiConstant.URL_VERSION;

        // getResultClass in this callback names VersionResponse as the parse target, and the cast
        // inside callback relies on that.
        activity.requestData(url, false, null, "",new TRequestStringCallBack() {
            @Override
            public void callback(BaseResponse baseResult, String json, int seq) {
                if (baseResult.isSuccess()) {
                    final VersionResponse versionResponse = (VersionResponse) baseResult;
                    int code = AppInfoUtil.getVersionCode(activity);
                    // Only a strictly higher server code prompts: with local 5, server 6 shows the
                    // dialog, while server 5 or lower does nothing.
                    if (code < versionResponse.getResults().getCode()) {
                        // Only the value 2 marks a forced update; any other value gives false.
                        boolean isforcus = versionResponse.getResults().getForcedUpdate() == 2;
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("com.bellador.INTENT_ISFORCUS", isforcus);
                        bundle.putString("com.bellador.INTENT_LOADURL", versionResponse.getResults().getUrl());
                        bundle.putString("com.bellador.INTENT_UPDATECONTENT", versionResponse.getResults().getDescribe());
                        bundle.putString("com.bellador.INTENT_VERSIONNAME", versionResponse.getResults().getName());

                        UpdateDialog dialog = UpdateDialog.getInstant(bundle);
                        dialog.setUpdateOkClickListener(clickListener);
                        // Back presses and outside touches cannot dismiss the dialog, whether or
                        // not the update is forced.
                        dialog.setCancelable(false);
                        dialog.show(activity.getSupportFragmentManager(), "UPDATE");
                    }
                }
            }

            @Override
            protected Class<? extends BaseResponse> getResultClass() {
                return VersionResponse.class;
            }
        }, RequestMethod.GET);
    }

    /**
     * Runs the same request and version test as apiVersion, but passes the forced flag, download
     * URL, description and version name to the listener and leaves the UI to the caller. With a
     * null listener, a newer version goes unreported.
     */
    public static void apiVersionN(BaseActivity activity, ShowUpdateDialogListener clickListener) {
        final String url = ApiConstant.URL_VERSION;
        activity.requestData(url, false, null, "",new TRequestStringCallBack() {
            @Override
            public void callback(BaseResponse baseResult, String json, int seq) {
                if (baseResult.isSuccess()) {
                    final VersionResponse versionResponse = (VersionResponse) baseResult;
                    int code = AppInfoUtil.getVersionCode(activity);
                    if (code < versionResponse.getResults().getCode()) {
                        boolean isforcus = versionResponse.getResults().getForcedUpdate() == 2;
                        if (clickListener!=null){
                            clickListener.onShowUpdateDialog(isforcus,versionResponse.getResults().getUrl(),
                                    versionResponse.getResults().getDescribe(),
                                    versionResponse.getResults().getName());
                        }
                    }
                }
            }

            @Override
            protected Class<? extends BaseResponse> getResultClass() {
                return VersionResponse.class;
            }
        }, RequestMethod.GET);
    }

    /**
     * Receives update details in the same order as apiVersionN passes them: forced flag, download
     * URL, description, then version name.
     */
    public interface ShowUpdateDialogListener {
        void onShowUpdateDialog(boolean isforcus,String url, String content, String name);
    }
}
