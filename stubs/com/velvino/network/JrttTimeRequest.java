package com.velvino.network;

/**
 * Stand-in for the ByteDance (Jrtt) attribution SDK's play-time report: remembers whether the
 * timer runs, from login (start) to logout (cancel); reports nothing.
 */
public class JrttTimeRequest {
    private static JrttTimeRequest instance;
    private boolean running;

    public static synchronized JrttTimeRequest get() {
        if (instance == null) {
            instance = new JrttTimeRequest();
        }
        return instance;
    }

    public void start() {
        running = true;
    }

    public void cancel() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
