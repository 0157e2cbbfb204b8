package com.qq.gdt.action.util;

import android.util.Log;

/**
 * Stand-in for the GDT Action SDK's logger: writes to logcat.
 */
public class Logger {

    private static final String TAG = "GDTActionSDK";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String format, Object... args) {
        Log.d(TAG, tag + ": " + String.format(format, args));
    }
}
