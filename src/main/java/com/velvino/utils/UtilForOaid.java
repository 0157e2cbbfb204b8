/*
 * Collects device identifiers through MdidSdkHelper. Creating an instance starts the SDK with
 * itself as the listener, and the OnSupport callback fills static fields that the static getters
 * read, so these return false or empty strings until that callback has run.
 */
package com.velvino.utils;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class UtilForOaid implements IIdentifierListener {

    public UtilForOaid(Context context) {
        try {
            // Passes this as the listener; an exception is only printed, which leaves the static
            // defaults in place.
            MdidSdkHelper.InitSdk(context, true, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so every instance shares these values, and each later callback overwrites them.
     */
    private static boolean isSupportOaid = false;
    private static String oaid = "";
    private static String vaid = "";
    private static String aaid = "";

    public static boolean isSupportOaid() {
        return isSupportOaid;
    }

    public static String getOaid() {
        return oaid;
    }

    public static String getVaid() {
        return vaid;
    }

    public static String getAaid() {
        return aaid;
    }

    @Override
    public void OnSupport(boolean support, IdSupplier supplier) {
        isSupportOaid = support;
        // When support is false, identifiers from an earlier callback are kept even though
        // isSupportOaid becomes false.
        if (isSupportOaid) {
            oaid = supplier.getOAID();
            vaid = supplier.getVAID();
            aaid = supplier.getAAID();
        }
    }

    @Override
    public String toString() {
        return "isSupportOaid:" + isSupportOaid + " oaid:" + oaid + " vaid:" + vaid + " aaid:" + aaid + " ";
    }
}
