/*
 * Wraps starting and finishing activities so that a null context, a missing target or a failed
 * launch is logged instead of thrown, then applies a window transition chosen by an int code. Each
 * overload falls through to one full method per action, defaulting to not finishing and to
 * animation code 1. The transition is set with overridePendingTransition straight after
 * startActivity or finish, which is when Android picks it up.
 */
package com.bellador.authentication.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bellador.authentication.R;
import com.bellador.mlibrary.util.Logger;

/**
 * Describe:应用内无参数数据跳转
 * 动画类型：0 无动画，1 默认，2 淡入淡出，3 上滑，4 缩放，5 慢速淡入淡出
 */

public class AppUtil {
    private static final String tag = AppUtil.class.getSimpleName() ;

    public static void startActivity(Context context, Intent intent) {
        startActivity(context, intent, false , 1);
    }

    public static void startActivity(Context context, Intent intent, int jumpAnimType) {
        startActivity(context, intent, false , jumpAnimType);
    }

    public static void startActivity(Context context, Intent intent, boolean isFinish) {
        startActivity(context, intent, isFinish, 1);
    }

    public static void startActivity(Context context, Intent intent, boolean isFinish, int jumpAnimType) {
        if (context == null || intent == null) {
            Logger.i(tag, "跳转Activity时，context或intent不能为空");
            return;
        }

        // An intent passes with either an explicit component or an action, such as a view intent.
        // An intent with neither is refused.
        if (intent.getComponent() == null && TextUtils.isEmpty(intent.getAction())) {
            Logger.i(tag, "跳转Activity时，跳转目标不能为空");
            return;
        }
        // A launch failure, for example no activity matching the action, is logged and ends the
        // method. The caller is then neither finished nor animated.
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            Logger.e("AppCheck", "startActivity error." + ex.toString());
            return;
        }
        // Finishing happens only after a successful start and only when the context is an
        // Activity. With an application context, isFinish has no effect.
        if (isFinish && context instanceof Activity) {
            ((Activity) context).finish();
        }
        jumpActivityAnim(context, jumpAnimType);
    }

    public static void startActivityForResult(Context context, Intent intent, int requestCode) {
        startActivityForResult(context, intent, requestCode, 1);
    }

    public static void startActivityForResult(Context context, Intent intent, int requestCode, int jumpAnimType) {
        if (context == null || intent == null) {
            Logger.i(tag, "跳转Activity时，context或intent不能为空");
            return;
        }

        // A result can only come back to an Activity, so other contexts are rejected here.
        if (!(context instanceof Activity)) {
            Logger.i(tag, "跳转Activity并需要返回值时，context必须为Activity");
            return;
        }

        Activity activity = ((Activity) context);
        ComponentName info = intent.getComponent();
        // Unlike startActivity, an intent with only an action is rejected here: an explicit
        // component is required.
        if (info == null) {
            Logger.i(tag, "跳转Activity时，跳转目标不能为空");
            return;
        }

        activity.startActivityForResult(intent, requestCode);
        jumpActivityAnim(context, jumpAnimType);
    }

    public static void finishActivity(Context context) {
        finishActivity(context , 1);
    }

    public static void finishActivity(Context context, int jumpAnimType) {
        // A null or non-Activity context is only logged and nothing is finished.
        if(context == null || !(context instanceof Activity)) {
            Logger.i(tag, "销毁Activity时，context不能为空或必须为Activity");
            return ;
        }

        Activity activity = (Activity)context;
        activity.finish();
        // The close transition is set right after finish so the system uses it for this exit.
        finishActivityAnim(activity, jumpAnimType);
    }

    /**
     * @param context
     * @param jumpAnimType: 跳转Activity的动画参数
     */
    private static void jumpActivityAnim(Context context, int jumpAnimType){
        // Only an Activity can override its pending transition, so other contexts return without
        // animating.
        Activity activity = null;
        if(context instanceof Activity){
            activity = (Activity)context;
        }
        if(activity == null){
            return ;
        }
        // Codes follow the class comment, and each pair is (entering screen, leaving screen). Code
        // 0 disables both animations. Code 1 and any unknown code, e.g. 7, use the default pair.
        switch (jumpAnimType){
            case 0:
                activity.overridePendingTransition(0, 0);
                break;
            case 1:
                activity.overridePendingTransition(R.anim.activity_new_enter_default, R.anim.activity_old_exit_default);
                break;
            case 2:
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case 5:
                activity.overridePendingTransition(R.anim.fade_in_slow, R.anim.fade_out_slow);
                break;
            case 4:
                activity.overridePendingTransition(R.anim.activity_scale_new_open, R.anim.activity_scale_old_close);
                break;
            case 3:
                activity.overridePendingTransition(R.anim.activity_new_enter_up_glide, R.anim.activity_old_exit_up_glide);
                break;
            default:
                activity.overridePendingTransition(R.anim.activity_new_enter_default, R.anim.activity_old_exit_default);
                break;
        }

    }

    /**
     * @param activity
     * @param jumpAnimType: 关闭activity的动画参数
     */
    private static void finishActivityAnim(Activity activity, int jumpAnimType){
        // Mirrors jumpActivityAnim with the roles swapped: on finish the old screen enters and the
        // new one exits, so code 1 uses old_enter and new_exit. Codes 2 and 5 reuse the same fades
        // in both directions.
        switch (jumpAnimType){
            case 0:
                activity.overridePendingTransition(0, 0);
                break;
            case 1:
                activity.overridePendingTransition(R.anim.activity_old_enter_default, R.anim.activity_new_exit_default);
                break;
            case 2:
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case 5:
                activity.overridePendingTransition(R.anim.fade_in_slow, R.anim.fade_out_slow);
                break;
            case 4:
                activity.overridePendingTransition(R.anim.activity_scale_old_open, R.anim.activity_scale_new_close);
                break;
            case 3:
                activity.overridePendingTransition(R.anim.activity_old_enter_up_glide, R.anim.activity_new_exit_up_glide);
                break;
            default:
                activity.overridePendingTransition(R.anim.activity_old_enter_default, R.anim.activity_new_exit_default);
                break;
        }
    }
}
