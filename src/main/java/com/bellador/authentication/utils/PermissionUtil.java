/*
 * Checks runtime permissions against the context held by App and, where possible, asks the user
 * for one. checkPermissionAndApply returns HOLD when granted, APPLY after issuing a request, and
 * NONE otherwise. A throwable is logged and becomes NONE or false.
 */
package com.bellador.authentication.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.bellador.authentication.base.App;
import com.bellador.mlibrary.util.Logger;

public class PermissionUtil {

    /** 没有申请权限  */
    public static final int NONE = -1;

    /** 申请权限并拥有权限  */
    public static final int HOLD = 0;

    /** 正在申请权限  */
    public static final int APPLY = -999;

    public static int checkPermissionAndApply(final String permission, int requestCode) {
        int res = NONE;
        try {
            Context context = App.get().getContext();
            int state = ContextCompat.checkSelfPermission(context, permission);
            if(state != PackageManager.PERMISSION_GRANTED) {
                // A request needs an Activity. If App's context is not one, NONE is returned even
                // though the permission is missing.
                if(context instanceof Activity) {
                    Activity activity = (Activity) context;
                    // No request is made when the system says a rationale should be shown, so the
                    // caller gets NONE. A request's outcome arrives later in
                    // onRequestPermissionsResult with this requestCode.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                        res = APPLY;
                    }
                }
            }else {
                res = HOLD;
            }
        }catch (Throwable e) {
            Logger.e("PermissionUtil", "checkPermissionAndApply error." + e);
        }
        return res;
    }

    public static boolean checkPermission(final String permission) {
        boolean res = false;
        try {
            Context context = App.get().getContext();
            int state = ContextCompat.checkSelfPermission(context, permission);
            if(state == PackageManager.PERMISSION_GRANTED) {
                res = true;
            }
        }catch (Throwable e) {
            Logger.e("PermissionUtil", "checkPermission error." + e);
        }
        return res;
    }

}
