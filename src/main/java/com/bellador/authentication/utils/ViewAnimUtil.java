package com.bellador.authentication.utils;

import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * 抖动动画：ViewAnimUtil.init().duration(700).playOn(view)
 */
public class ViewAnimUtil {
    /**
     * Default length of one shake animation in milliseconds.
     */
    private int duration = 700;

    public static ViewAnimUtil init() {
        return new ViewAnimUtil();
    }

    public ViewAnimUtil duration(int duration) {
        this.duration = duration;
        return this;
    }

    public void playOn(View view) {
        // 左右来回抖动
        TranslateAnimation anim = new TranslateAnimation(0, 20, 0, 0);
        anim.setDuration(duration);
        // CycleInterpolator(5) repeats a sine wave five times, so 700 ms gives five swings of 140
        // ms. Because the sine goes negative, the view moves from -20 to +20 px.
        anim.setInterpolator(new CycleInterpolator(5));
        view.startAnimation(anim);
    }
}
