package com.velvino.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's own preferences file. */
public class SharedPreferenceUtil {
    private static SharedPreferenceUtil instance;
    private final SharedPreferences prefs;

    private SharedPreferenceUtil(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("velvino", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferenceUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferenceUtil(context);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
