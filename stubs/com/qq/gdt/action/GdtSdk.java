package com.qq.gdt.action;

import android.content.Context;

/**
 * Stand-in for the GDT Action SDK's entry (the ad-conversion SDK is not rebuilt here): it only
 * keeps the application context that the recorder and its record files use.
 */
public class GdtSdk {

    private static final GdtSdk INSTANCE = new GdtSdk();
    private Context context;

    public static GdtSdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
