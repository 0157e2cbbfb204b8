/*
 * Collects device and network attributes for reporting: model, IMEI, Android ID, MAC address,
 * advertising id, write-storage permission and a numeric network-type code. Results are cached in
 * static fields. For the Android ID, the MAC address and the write permission, a paired flag
 * records that a lookup ran, so it is not repeated; the IMEI is looked up again while it is empty.
 * The advertising id is fetched by AdvertisingIdFetcher on a background thread, so callers see an
 * empty string until that thread stores the result. Every public getter catches exceptions, logs
 * them and returns the cached or default value instead of throwing.
 */
package com.iqiyi.qilin.trans.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.iqiyi.qilin.trans.log.Logger;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;

public class DeviceInfo {

    /**
     * cached device id (IMEI)
     */
    private static String imei = "";

    /**
     * android id
     */
    private static String androidId = "";

    /**
     * whether attempted to get android id
     */
    private static boolean androidIdFetched = false;

    /**
     * mac address
     */
    private static String macAddress = "";
    /**
     * whether attempted to get mac
     */
    private static boolean macFetched = false;

    /**
     * google advertising id info
     */
    private static String aaid = "";

    /**
     * whether attempted to get aaid
     */
    private static boolean aaidFetched = false;

    /**
     * whether get write permission
     */
    private static boolean writePermissionGranted = false;

    /**
     * whether attempted to get write permission
     */
    private static boolean writePermissionChecked = false;

    // 与设备相关的工具方法
    // get device info, such as machine model
    public static String getDeviceModel() {
        try {
            // The model is URL-encoded as UTF-8, so "Pixel 5" becomes "Pixel+5"; an encoding
            // failure yields an empty string.
            return URLEncoder.encode(android.os.Build.MODEL, "utf-8");
        } catch (Exception e) {
            Logger.error("get machine model error");
        }
        return "";
    }

    public static String getImei(Context cxt) {
        try {
            // Only an empty cache triggers a lookup; without READ_PHONE_STATE or without a
            // TelephonyManager the empty string is returned, and the next call tries again.
            if ("".equals(imei)) {
                int phoneStatePermission = ContextCompat.checkSelfPermission(cxt, Manifest.permission.READ_PHONE_STATE);
                if (phoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                    return imei;
                }
                TelephonyManager tm = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm == null)
                    return imei;

                imei = tm.getDeviceId();
                Logger.info("get imei success");
            }
        } catch (Exception e) {
            Logger.error("get imei failed");
        }

        return imei;
    }

    public static boolean hasWritePermission(Context cxt) {
        try {
            // The permission is queried only on the first call, so a permission granted or revoked
            // later is not seen, and the first answer is returned from then on.
            if (!writePermissionGranted && !writePermissionChecked) {
                int writePermission = ContextCompat.checkSelfPermission(cxt, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (writePermission == PackageManager.PERMISSION_GRANTED) {
                    writePermissionGranted = true;
                }
            }
            // Set even when permission was denied, which is what stops later calls from checking
            // again.
            writePermissionChecked = true;
        } catch (Exception e) {
            Logger.error("get write permission failed");
        }

        return writePermissionGranted;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context cxt) {
        try {
            // androidIdFetched stops a repeat lookup even when the first lookup returned an empty
            // string; if getString throws, the flag stays false and the next call retries.
            if ("".equals(androidId) && !androidIdFetched) {
                androidId = Settings.Secure.getString(cxt.getContentResolver(), Settings.Secure.ANDROID_ID);
                androidIdFetched = true;
                Logger.info("get android id success");
            }
        } catch (Exception e) {
            Logger.exception("get android id error", e);
        }

        return androidId;
    }

    // network related methods
    public static String getMacAddress(Context cxt) {
        try {
            if ("".equals(macAddress) && !macFetched) {
                // Below Android 6.0 the address comes from WifiManager; from 6.0 on it is read
                // from the wlan0 network interface.
                macAddress = (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                        ? getWifiMacAddress(cxt)
                        : getWlanMacAddress();

                Logger.info("get mac address success");
                // Set after a lookup that did not throw, even if the address is empty, so no
                // second lookup happens; an exception leaves it false and the next call retries.
                macFetched = true;
            }
        } catch (Exception e) {
            Logger.exception("get mac error: " + Build.VERSION.SDK_INT, e);
        }

        return macAddress;
    }


    private static String getWifiMacAddress(Context cxt) {
        // Any exception, including the WifiInfo class failing to load, is logged and gives an
        // empty string, as does a missing WifiManager or missing connection info.
        ClassLoader classloader = ClassLoader.getSystemClassLoader();
        try
        {
            Class wifiInfoClass = classloader.loadClass("android.net.wifi.WifiInfo");
            if (wifiInfoClass == null)
            {
                Logger.error("cat not get wifi info class.");
                return "";
            }
            WifiManager wifi = (WifiManager)cxt.getSystemService(Context.WIFI_SERVICE);
            if (wifi != null)
            {
                WifiInfo wifiInfo = wifi.getConnectionInfo();
                if (wifiInfo != null)
                    return wifiInfo.getMacAddress();
            }
        }
        catch (Exception e)
        {
            Logger.exception("get mac address error", e);
        }
        return "";
    }

    /**
     * only used when Android os version >= 6.0
     *
     * @return the mac address of "wlan0" as colon-separated hex bytes, or an empty string
     * @throws SocketException the exception
     */
    @SuppressLint("MissingPermission")
    private static String getWlanMacAddress() throws SocketException {

        // Find a network interface, "wlan0", with the matched address
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        // Interfaces are scanned until wlan0 is found; other interfaces are skipped, and a device
        // without wlan0 yields an empty string.
        while (interfaces.hasMoreElements()) {

            NetworkInterface networkInterface = interfaces.nextElement();

            String name = networkInterface.getName();
            if (name != null && name.equals("wlan0")) {

                byte[] addrBytes = networkInterface.getHardwareAddress();
                // A wlan0 without a readable hardware address ends the scan at once, and the
                // method returns an empty string.
                if (addrBytes == null || addrBytes.length == 0) {

                    // bad luck..
                    break;
                }

                StringBuilder addressStr = new StringBuilder();
                for (byte b : addrBytes) {

                    // %02X prints each byte as two uppercase hex digits, with negative bytes shown
                    // as their unsigned value. So bytes {0x0A, -1} build "0A:FF:", and the
                    // trailing colon is removed below to give "0A:FF".
                    addressStr.append(String.format("%02X:", b));
                }

                if (addressStr.length() > 0) {
                    // delete the last ":" character
                    addressStr.deleteCharAt(addressStr.length() - 1);
                }

                return addressStr.toString();
            }
        }

        return "";
    }

    public static String getAaid(final Context cxt) {
        try {

            // Returns at once with the current cache: the first call returns an empty string and
            // starts a thread, and later calls get the JSON string once that thread has stored it.
            // Each call made while the id is still missing starts another thread.
            if ("".equals(aaid) && !aaidFetched) {

                // the advertising id must not be fetched on the main thread
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // fetch blocks on the service connection and refuses the main thread,
                            // which is why it runs on its own thread.
                            AdvertisingIdFetcher.AdvertisingIdInfo ai = AdvertisingIdFetcher.fetch(cxt);
                            aaid = ai.toString();
                            // The flag is set only on success, so a failed fetch leaves the id
                            // empty and the next call starts a new attempt.
                            aaidFetched = true;

                            Logger.info("get aaid success");
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }).start();
            }

        } catch (Exception e) {
            Logger.exception("get AAID error. ", e);
        }

        return aaid;
    }

    public static String getNetworkType(Context cxt) {
        // "0" is returned when there is no connectivity service or active network, or when the
        // network is neither Wi-Fi, Bluetooth, VPN nor mobile.
        String typeStr = "0";
        try {
            ConnectivityManager conMan = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMan == null)
                return typeStr;

            // With no active network the result stays "0".
            NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
            if (networkInfo == null)
                return typeStr;

            // Wi-Fi, Bluetooth and VPN map straight to "1", "25" and "26"; for mobile networks the
            // radio technology below picks the code.
            int type = networkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                typeStr = "1";    // WIFI
            } else if (type == ConnectivityManager.TYPE_BLUETOOTH) {
                typeStr = "25";
            } else if (type == ConnectivityManager.TYPE_VPN) {
                typeStr = "26";
            } else if (type == ConnectivityManager.TYPE_MOBILE) {

                TelephonyManager tm = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
                // Without a TelephonyManager the result stays "0".
                if (tm != null) {
                    // Each listed radio technology maps to a fixed code, for example LTE gives
                    // "14" and HSPAP gives "12". The codes do not follow the order of the
                    // constants, and an unlisted technology gives "-1".
                    switch (tm.getNetworkType()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            typeStr = "2";
                            break;

                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            typeStr = "3";
                            break;

                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            typeStr = "4";
                            break;

                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            typeStr = "8";
                            break;

                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            typeStr = "9";
                            break;

                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            typeStr = "10";
                            break;

                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            typeStr = "11";
                            break;

                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            typeStr = "5";
                            break;

                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            typeStr = "6";
                            break;

                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            typeStr = "7";
                            break;

                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            typeStr = "16";
                            break;

                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            typeStr = "13";
                            break;

                        case TelephonyManager.NETWORK_TYPE_LTE:
                            typeStr = "14";
                            break;

                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            typeStr = "15";
                            break;

                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            typeStr = "12";
                            break;

                        case TelephonyManager.NETWORK_TYPE_GSM:
                            typeStr = "17";
                            break;

                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                            typeStr = "18";
                            break;

                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                            typeStr = "19";
                            break;

                        default:
                            typeStr = "-1";  // UNKNOWN
                            break;
                    }
                }
            }

            Logger.info("get network type success");
        } catch (Exception e) {
            // An exception keeps whatever code had been set before it was thrown.
            Logger.exception("get APN Type error. ", e);
        }

        return typeStr;
    }

}
