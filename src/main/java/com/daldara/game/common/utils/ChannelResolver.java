/*
 * Returns null when the package cannot be found, when there is no meta-data, or when the key is
 * missing. Bundle.getString also gives null when the value was stored as something other than a
 * string, such as a number.
 */
package com.daldara.game.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Channel written into the package: the application meta-data DALDARA_CHANNEL; null when absent.
 */
public class ChannelResolver {

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("DALDARA_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
