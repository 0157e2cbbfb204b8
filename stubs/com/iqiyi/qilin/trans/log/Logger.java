package com.iqiyi.qilin.trans.log;

import android.util.Log;

/**
 * Stand-in for the outside device-info (qilin trans) SDK's logger, which is not in this tree: logcat under one tag.
 */
public class Logger {

    private static final String TAG = "QilinTrans";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void exception(String msg, Exception e) {
        Log.e(TAG, msg, e);
    }
}
