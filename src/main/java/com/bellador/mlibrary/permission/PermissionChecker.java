/*
 * Checks a set of runtime permissions, keeps that set, judges the grant results, and can offer a
 * dialog that opens the app's settings page. isLackPermissions must run first, because
 * requestPermissions asks for whatever array that call stored. The results come back to the
 * activity under request code 0, where hasAllPermissionsGranted reads them.
 */
package com.bellador.mlibrary.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.bellador.mlibrary.bean.DialogInfo;

/**
 * 运行时权限检查，请求码固定为0
 */
public class PermissionChecker {
    /**
     * Every request uses 0, so the activity cannot tell these results apart from other requests it
     * makes with the same code.
     */
    private static final int REQUEST_CODE = 0;

    private Activity activity;
    private String title;
    private String message;
    private String[] permissions; // 最近一次检查的权限

    public PermissionChecker(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 是否缺少权限，并记下要检查的权限
     */
    public boolean isLackPermissions(String[] permissions) {
        // Stored whether or not anything is missing, so the next requestPermissions asks for
        // exactly this array.
        this.permissions = permissions;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * 请求上次检查的权限
     */
    public void requestPermissions() {
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    /**
     * An empty array yields true, because the loop finds no entry that is not granted.
     */
    public boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 引导用户去设置中打开权限
     */
    public void showDialog() {
        // The button texts come from DialogInfo.getPermissionForCamera, while the title and
        // message come from the setters and stay null if those were never called.
        DialogInfo info = DialogInfo.getPermissionForCamera();
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(info.getNegative(), null)
                .setPositiveButton(info.getPositive(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package: URI opens the settings screen on this app's own details
                        // page.
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                })
                .show();
    }
}
