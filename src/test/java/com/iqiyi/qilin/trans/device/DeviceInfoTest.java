/*
 * Checks that DeviceInfo reads the IMEI, Android id, model, MAC address, network type and
 * advertising id from Robolectric's shadowed system services. Each test first puts values into the
 * shadows (telephony, secure settings, build, connectivity). It then calls the static DeviceInfo
 * methods and compares their answers with what it put there.
 */
package com.iqiyi.qilin.trans.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceIdsComeFromTheDeviceOnlyWithPermission() {
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("864211030000001");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ShadowBuild.setModel("Pixel 4");

        // The shadow already holds a device id, but without READ_PHONE_STATE getImei answers an
        // empty string. After the grant on the next line, the same call returns that id.
        assertEquals("", DeviceInfo.getImei(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("864211030000001", DeviceInfo.getImei(app));
        assertEquals("9774d56d682e549c", DeviceInfo.getAndroidId(app));
        // The space in the model comes back as '+', so the model is form-encoded before it is
        // returned.
        assertEquals("Pixel+4", DeviceInfo.getDeviceModel());
        // The empty alternative before '|' also accepts an empty string, so this passes whether or
        // not a MAC address is found. Any other answer must be six upper-case hex pairs joined by
        // colons.
        assertTrue(DeviceInfo.getMacAddress(app).matches("|([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        // Only READ_PHONE_STATE has been granted here, so the write check answers false.
        assertFalse(DeviceInfo.hasWritePermission(app));
    }

    @Test
    public void networkTypeNamesWifiMobileBluetoothAndVpn() {
        // With LTE as the phone's network type, a mobile connection reports "14". Wi-Fi, Bluetooth
        // and VPN have fixed codes, and Ethernet or no active network falls back to "0".
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("1", networkType(ConnectivityManager.TYPE_WIFI));
        assertEquals("14", networkType(ConnectivityManager.TYPE_MOBILE));
        assertEquals("25", networkType(ConnectivityManager.TYPE_BLUETOOTH));
        assertEquals("26", networkType(ConnectivityManager.TYPE_VPN));
        assertEquals("0", networkType(ConnectivityManager.TYPE_ETHERNET));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("0", DeviceInfo.getNetworkType(app));
    }

    private String networkType(int type) {
        // Installs a connected NetworkInfo of the given type as the active network, then asks
        // DeviceInfo to name it.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        return DeviceInfo.getNetworkType(app);
    }

    @Test
    public void advertisingIdFailsCleanlyWithoutGooglePlay() throws Exception {
        AtomicReference<Exception> failure = new AtomicReference<>();
        Runnable fetch = () -> {
            try {
                AdvertisingIdFetcher.fetch(app);
            } catch (Exception e) {
                failure.set(e);
            }
        };
        // Run on the test's own thread, fetch fails with IllegalStateException before it looks for
        // any package.
        fetch.run();
        assertTrue(failure.get() instanceof IllegalStateException);
        Thread worker = new Thread(fetch);
        worker.start();
        // The wait is capped at five seconds. If the worker has not finished by then, failure
        // still holds the first exception and the next assertion fails.
        worker.join(5000);
        // On a worker thread the lookup gets further and fails because the Google Play package is
        // not installed. getAaid then answers an empty string.
        assertTrue(failure.get() instanceof PackageManager.NameNotFoundException);
        assertEquals("", DeviceInfo.getAaid(app));
    }
}
