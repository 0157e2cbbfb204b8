/*
 * Counts whole minutes on the main looper. start zeroes the count and schedules tick a minute
 * ahead, and each tick adds one and reposts itself, so 150 seconds after start the count is 2.
 */
package com.velvino.network;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts the logged-in player's online time, a minute at a time, from login (start) to logout
 * (cancel).
 */
public class OnLineTimeRequest {
    private static final long MINUTE = 60 * 1000;
    private static OnLineTimeRequest instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int onlineMinutes;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onlineMinutes++;
            handler.postDelayed(this, MINUTE);
        }
    };

    public static synchronized OnLineTimeRequest get() {
        if (instance == null) {
            instance = new OnLineTimeRequest();
        }
        return instance;
    }

    public void start() {
        // A start while running neither resets the count nor posts a second tick.
        if (!running) {
            running = true;
            onlineMinutes = 0;
            handler.postDelayed(tick, MINUTE);
        }
    }

    public void cancel() {
        // The count is left as it was, so it can still be read after cancel; the next start zeroes
        // it.
        running = false;
        handler.removeCallbacks(tick);
    }

    public int getOnlineMinutes() {
        return onlineMinutes;
    }
}
