package com.velvino.utils;

import android.util.Log;

import com.velvino.log.LogUtils;

/** The SDK's plain logger, under LogUtils' tag. */
public class SdkLog {
    public static void debug(String msg) {
        Log.d(LogUtils.TAG, msg);
    }

    public static void error(String msg) {
        Log.e(LogUtils.TAG, msg);
    }
}
