/*
 * Wraps one private SharedPreferences file named lbase_sp, opened through the application context
 * from LBase. get() builds a new wrapper on each call, and the puts use apply(), so the value is
 * in memory at once and reaches disk in the background.
 */
package com.bellador.mlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellador.mlibrary.LBase;

/**
 * SharedPreferences 存取，使用应用程序上下文的同一个文件
 */
public class SP {
    private static final String NAME = "lbase_sp";

    private SharedPreferences preferences;

    private SP(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SP get() {
        return new SP(LBase.getApplication().getApplicationContext());
    }

    /**
     * 没有时返回""
     */
    public String getString(String key) {
        return getString(key, "");
    }

    /**
     * A key stored by putInt cannot be read back here: SharedPreferences throws ClassCastException
     * when the stored type does not match.
     */
    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
