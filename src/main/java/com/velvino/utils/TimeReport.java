/*
 * Measures sessions with elapsedRealtime, which keeps counting in deep sleep and ignores
 * wall-clock changes. startReport stamps the start, and cancelReport adds the difference to the
 * stored total in the velvino preferences file.
 */
package com.velvino.utils;

import android.content.Context;
import android.os.SystemClock;

import com.velvino.constants.AppConfig;

/**
 * Adds each session's play time (login to logout) to the total kept in the preferences under
 * AppConfig.gameTimeKey.
 */
public class TimeReport {
    private static TimeReport instance;
    private long startedAt;

    public static synchronized TimeReport getInstance() {
        if (instance == null) {
            instance = new TimeReport();
        }
        return instance;
    }

    public void startReport() {
        startedAt = SystemClock.elapsedRealtime();
    }

    public void cancelReport() {
        // startedAt 0 means no session is running, so a cancel without a start, or a second
        // cancel, adds nothing; with no Application the session is dropped.
        if (startedAt == 0 || AppConfig.mApplication == null) {
            startedAt = 0;
            return;
        }
        long played = SystemClock.elapsedRealtime() - startedAt;
        startedAt = 0;
        android.content.SharedPreferences prefs = AppConfig.mApplication.getSharedPreferences("velvino", Context.MODE_PRIVATE);
        // For example, a start at 10,000 ms and a cancel at 70,000 ms add 60,000 to a stored
        // 5,000, which leaves 65,000.
        prefs.edit().putLong(AppConfig.gameTimeKey, prefs.getLong(AppConfig.gameTimeKey, 0) + played).apply();
    }
}
