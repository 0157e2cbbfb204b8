/*
 * Process-wide holder for the channel platform plugin: setPlatform stores it, and getPlatform
 * returns it, or null before any set.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;

/**
 * 保存当前渠道平台插件，供 SDK 其它类取用
 */
public class PlatformManager {

    private static PlatformManager instance;

    private IPlatformSdk platform;

    /**
     * Synchronized so that concurrent first calls create only one instance; the activity is not
     * kept.
     */
    public static synchronized PlatformManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new PlatformManager();
        }
        return instance;
    }

    public void setPlatform(IPlatformSdk platform) {
        this.platform = platform;
    }

    public IPlatformSdk getPlatform() {
        return platform;
    }
}
