/*
 * Writes to the Android log under one tag; debug and info lines appear only while debugEnabled is
 * set, while errors are always logged and also printed to standard error.
 */
package app.core;

import android.util.Log;

public class Logger {
    public static String TAG = "SAMPLESDK";
    public static boolean debugEnabled = false;

    public static void logDebug(String content) {
        if (debugEnabled) {
            Log.d(TAG, content);
        }
    }

    public static void logInfo(String content) {
        if (debugEnabled) {
            Log.i(TAG, content);
        }
    }

    public static void logError(String content) {
        Log.e(TAG, content);
        System.err.println(TAG + " --> " + content);
    }

}
