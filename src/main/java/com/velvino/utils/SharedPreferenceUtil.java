/*
 * Wraps the private preferences file named velvino, opened through the application context, for
 * boolean reads and writes.
 */
package com.velvino.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's own preferences file. */
public class SharedPreferenceUtil {
    private final SharedPreferences prefs;

    private SharedPreferenceUtil(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("velvino", Context.MODE_PRIVATE);
    }

    public static SharedPreferenceUtil getInstance(Context context) {
        // A new wrapper is built on each call, but all of them read the same named file.
        return new SharedPreferenceUtil(context);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        // apply changes the in-memory value at once and writes to disk in the background.
        prefs.edit().putBoolean(key, value).apply();
    }
}
