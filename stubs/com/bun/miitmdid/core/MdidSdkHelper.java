package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

/**
 * Stand-in for the MSA OAID SDK (no such service on this host): answers at once that the device
 * does not support OAID. Returns 0, the SDK's "call accepted".
 */
public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        listener.OnSupport(false, null);
        return 0;
    }
}
