/*
 * Remembers the splash image addresses from the last initialisation in the private
 * SharedPreferences file daldara_channel. The boolean argument picks the key: splash_p for
 * portrait, splash_h otherwise. An address that was never saved reads back as an empty string, and
 * apply makes a new address visible in memory at once.
 */
package com.daldara.game.sdk.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 上次初始化得到的闪屏图片地址，竖屏与横屏各一个
 */
public class ChannelStore {

    private final SharedPreferences preferences;

    /**
     * A light view over the shared preferences; every instance reads the same file.
     */
    public static ChannelStore getInstance(Context context) {
        return new ChannelStore(context.getApplicationContext());
    }

    private ChannelStore(Context context) {
        preferences = context.getSharedPreferences("daldara_channel", Context.MODE_PRIVATE);
    }

    public String getSplashUrl(boolean portrait) {
        return preferences.getString(portrait ? "splash_p" : "splash_h", "");
    }

    public void saveSplashUrl(boolean portrait, String url) {
        preferences.edit().putString(portrait ? "splash_p" : "splash_h", url).apply();
    }
}
