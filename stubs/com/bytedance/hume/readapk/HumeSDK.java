package com.bytedance.hume.readapk;

import android.content.Context;

/**
 * Stand-in for ByteDance's Hume sub-package SDK, which reads a channel written into the APK's signing
 * block. This build writes none, so it reports no channel (null) and the caller falls back.
 */
public class HumeSDK {
    public static String getChannel(Context context) {
        return null;
    }
}
