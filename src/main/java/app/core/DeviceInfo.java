/*
 * Holds static device facts for the SDK: a shared application Context, screen orientation and
 * size, a device id, the MAC address, and the build model and brand. init must run before the
 * other getters can read real values; without it, getOrientation and getScreenSize fall back to
 * portrait and 1080x1920. getDeviceId keeps a random UUID in preferences. getPersistentId copies
 * that UUID into a file on external storage, reads it back from there when the file exists, and
 * caches the result in cachedId. getMacAddress picks one of three readers by SDK level.
 */
package app.core;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;

public class DeviceInfo {
    /**
     * Set only by init and null until then. getOrientation, getScreenSize and getWifiMac check for
     * null, while getPersistentId and getDeviceId pass it on unchecked.
     */
    public static Context appContext;
    /**
     * Memo of getPersistentId. Once it is non-null, it is returned without checking the permission
     * or the file again for the rest of the process.
     */
    public static String cachedId;

    public static void init(Context context) {
        // A null argument leaves any Context stored earlier in place.
        if (context != null) {
            // Keeps the process-wide application context rather than whatever context was passed
            // in, and uses the passed one only when that is null.
            Context appCtx = context.getApplicationContext();
            appContext = (appCtx != null ? appCtx : context);
        }
    }

    public static Context getContext() {
        return appContext;
    }

    public static int getOrientation() {
        Context ctx = getContext();
        if (ctx != null) {
            return ctx.getResources().getConfiguration().orientation;
        }
        // Fallback when no Context is set.
        return Configuration.ORIENTATION_PORTRAIT;
    }

    public static Point getScreenSize() {
        Point resolution = new Point();
        Context ctx = getContext();
        if (ctx != null) {
            WindowManager wm = (WindowManager) ctx.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.getDefaultDisplay().getSize(resolution);
                return resolution;
            }
        }
        // Fixed fallback size, used when there is no Context or no WindowManager.
        resolution.x = 1080;
        resolution.y = 1920;
        return resolution;
    }

    public static String getPersistentId() {
        if (cachedId == null) {
            // Without write permission the file is neither read nor written, and the id comes from
            // preferences alone.
            if (PermissionHelper.hasPermissions(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                File idFile = new File(FileUtil.getAppDir(), "poid");
                if (idFile.exists()) {
                    String idStr = FileUtil.readFile(idFile);
                    // An empty file, or one that readFile cannot read (null), counts as absent and
                    // is overwritten below with the preference id.
                    if (idStr != null && idStr.length() != 0) {
                        cachedId = idStr;
                        return idStr;
                    }
                }
                cachedId = getDeviceId();
                // The write result is ignored. If it fails, cachedId still holds the id for this
                // process, and the file is tried again in the next process.
                FileUtil.writeFile(cachedId, idFile, false);
            } else {
                cachedId = getDeviceId();
            }
        }
        return cachedId;
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    public static String getDeviceId() {
        // The first call, or any call after the stored value is cleared, generates a UUID and
        // saves it. Later calls return the saved value.
        PreferenceStore prefs = new PreferenceStore(getContext());
        String devID = prefs.getDevId();
        if (devID == null || devID.length() == 0) {
            devID = randomUuid();
            prefs.saveDevId(devID);
        }
        return devID;
    }

    public static String getMacAddress() {
        // Every reader returns an empty string, never null, when no address is found.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Android 6.0 以下
            return getWifiMac(getContext());
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Android 6.0 - 7.0
            return getMacFromSysfs();
        } else {
            // Android 7.0 以上
            return getMacFromInterfaces();
        }
    }

    public static String getWifiMac(Context context) {
        if (context == null) {
            return "";
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return "";
        }
        String mac = wifiInfo.getMacAddress();
        // Upper-cased so the result matches the %02X hex form that getMacFromInterfaces produces.
        if (TextUtils.isEmpty(mac)) {
            return "";
        }
        return mac.toUpperCase();
    }

    public static String getMacFromSysfs() {
        String mac = "";
        Process process = null;
        try {
            // Reads the first line of the wlan0 address file through a cat child process, which
            // the finally block always destroys.
            process = Runtime.getRuntime().exec(new String[]{"cat", "/sys/class/net/wlan0/address"});
            InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
            LineNumberReader lnr = new LineNumberReader(inputStreamReader);
            String line = "";
            // At most one line is taken. An immediate end of stream makes line null, which ends
            // the loop and leaves mac as "". An IOException is swallowed with the same result.
            while (line != null) {
                line = lnr.readLine();
                if (line != null) {
                    mac = line.trim();
                    break;
                }
            }
        } catch (IOException e) {
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return mac;
    }

    public static String getMacFromInterfaces() {
        try {
            Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
            while (all.hasMoreElements()) {
                NetworkInterface nif = all.nextElement();
                // Only the interface named wlan0, in any letter case, is considered. If it is
                // absent, the loop ends and "" is returned.
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] macBytes = nif.getHardwareAddress();
                // A null hardware address returns "" at once, without looking at later interfaces.
                if (macBytes == null) {
                    return "";
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // For example, bytes {0x0A, (byte) 0xFF} give "0A:FF:", and the trailing colon
                    // is removed below to leave "0A:FF".
                    mac.append(String.format("%02X:", b));
                }
                // Guards the delete for a zero-length address, which leaves the builder empty and
                // returns "".
                if (!TextUtils.isEmpty(mac)) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }
}
