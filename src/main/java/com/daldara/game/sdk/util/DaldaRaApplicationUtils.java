/*
 * Prepares the SDK singletons with the Application: the request queue first, then the channel and
 * ad plugin loaders, then registration of top activity tracking.
 */
package com.daldara.game.sdk.util;

import android.app.Application;

import com.daldara.game.common.RequestManager;
import com.daldara.game.sdk.lifecycle.TopActivityTracker;
import com.daldara.game.sdk.plugin.AdsSdkPluginLoader;
import com.daldara.game.sdk.plugin.AutoSdkPluginLoader;

/**
 * SDK 在 Application 启动时的准备：请求队列、渠道与广告插件、顶层 Activity 跟踪
 */
public class DaldaRaApplicationUtils {

    /**
     * Each step receives the Application itself, so no Activity is needed yet.
     */
    public static void onCreate(Application application) {
        RequestManager.getInstance(application);
        AutoSdkPluginLoader.getInstance().init(application);
        AdsSdkPluginLoader.getInstance().init(application);
        TopActivityTracker.register(application);
    }
}
