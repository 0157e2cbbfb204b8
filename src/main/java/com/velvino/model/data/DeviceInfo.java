/*
 * Collects device facts once, in the constructor: the screen size, the SIM data and serial when
 * READ_PHONE_STATE is granted, and the Wi-Fi MAC. The getters then return those stored values or
 * read Build fields live, and getIsbreak probes the file system on each call.
 */
package com.velvino.model.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * The device as FusionInit reports it. SIM, number and serial need READ_PHONE_STATE and stay ""
 * without it.
 */
public class DeviceInfo {
    private final String deviceScreen;
    private String serialId = "";
    private String imsi = "";
    private String nativePhoneNumber = "";
    private String mac = "";

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public DeviceInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width then height in pixels, e.g. "1080*2340".
        deviceScreen = metrics.widthPixels + "*" + metrics.heightPixels;
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imsi = valueOf(telephony.getSubscriberId());
                nativePhoneNumber = valueOf(telephony.getLine1Number());
                serialId = valueOf(Build.getSerial());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // Taken from the application context, so the system service is not tied to an Activity
        // context.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null && wifi.getConnectionInfo() != null) {
            // mac stays "" when the manager or its connection info is null.
            mac = valueOf(wifi.getConnectionInfo().getMacAddress());
        }
    }

    private static String valueOf(String s) {
        return s == null ? "" : s;
    }

    public String getDeviceScreen() {
        return deviceScreen;
    }

    public String getSerialId() {
        return serialId;
    }

    public String getSystemInfo() {
        return "android";
    }

    public String getSystemVer() {
        return Build.VERSION.RELEASE;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getImsi() {
        return imsi;
    }

    public String getMac() {
        return mac;
    }

    public String getNativePhoneNumber() {
        return nativePhoneNumber;
    }

    /** Rooted: an su binary in one of the usual places. */
    public boolean getIsbreak() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
            // Returns on the first hit, e.g. "/system/xbin/su" when /system/bin/su is absent.
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
