/*
 * Makes sure a separate plugin app needed by an order is installed before payment goes on, and
 * reports the result to a StateListener. requestPlugin checks whether the order calls for a plugin
 * and whether the installed copy passes the signature and version checks. If it does not, the APK
 * is downloaded, a receiver for package add and replace broadcasts is registered, and the install
 * is started. When the expected package arrives, the receiver reports success, deletes the
 * download and unregisters itself. notifyCallback clears the listener after use, so only the first
 * such outcome is delivered.
 */
package app.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.File;

import app.core.AppUtils;
import app.core.DeviceInfo;
import app.core.DownloadManager;
import app.core.FileUtil;
import app.pay.net.model.OrderResponse;
import app.callback.StateListener;

public class PluginInstaller {
    public boolean pluginRequired;
    public StateListener callback;
    public File pluginFile;
    public boolean pluginReady;
    public String packageName;
    /**
     * pluginReady is set for any added or replaced package that has a data URI, but only a match
     * on packageName reports success and tears down.
     */
    public BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri uri = intent.getData();
            String action = intent.getAction();

            if (uri != null && (Intent.ACTION_PACKAGE_ADDED.equals(action) ||
                    Intent.ACTION_PACKAGE_REPLACED.equals(action))) {
                pluginReady = true;

                String pkgName = uri.getSchemeSpecificPart();

                if (packageName != null && packageName.equals(pkgName)) {
                    synchronized (PluginInstaller.class) {
                        notifyCallback(true);

                        if (pluginFile != null) {
                            pluginFile.delete();
                        }

                        // The receiver unregisters itself, so it stops listening once the expected
                        // package has arrived.
                        DeviceInfo.getContext().unregisterReceiver(packageReceiver);
                    }
                }
            }
        }
    };

    // The installed plugin is usable when its signature matches and its version is recent enough.
    private void checkVersion(OrderResponse response) {
        try {
            int minVersion = response.getPluginVersionCode();
            PackageInfo packageInfo = AppUtils.getPackageInfo(packageName);

            // A package that is not installed means not ready, and an absent or empty expected
            // hash skips the signature check.
            if (packageInfo != null) {
                String hash = response.getSignatureMd5();

                if (hash != null && hash.length() > 0) {
                    if (!hash.equals(AppUtils.getSignatureDigest(packageInfo, "MD5"))) {
                        pluginReady = false;
                        return;
                    }
                }

                // A non-positive installed versionCode is accepted; otherwise, with a minimum of
                // 10, installed version 12 is ready and 9 is not.
                pluginReady = packageInfo.versionCode <= 0 || packageInfo.versionCode >= minVersion;
            }
            else {
                pluginReady = false;
            }
        }
        catch (Exception e) {
            // On an exception pluginReady keeps whatever value it had before.
            e.printStackTrace();
        }
    }

    private void registerReceiver(Activity activity) {
        // The receiver is registered before the install starts, so the add or replace broadcast
        // can be caught.
        if (activity != null && !activity.isFinishing()) {
            IntentFilter filter = new IntentFilter();

            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addDataScheme("package");

            DeviceInfo.getContext().registerReceiver(packageReceiver, filter);
            waitForInstall(activity);
        }
    }

    private void downloadPlugin(final Activity activity, String url) {
        if (url == null || url.length() == 0) {
            notifyCallback(false);
            return;
        }

        // The download is written to the temporary path, and the manager is given both paths;
        // onComplete receives the file to install.
        File finalFile = new File(FileUtil.getCacheDir(), "files/wxplugin.apk");
        File tempFile = new File(FileUtil.getCacheDir(), "files/wxplugin.temp");

        // An old temporary file is removed; otherwise the parent directory is created if it is
        // missing.
        if (tempFile.exists()) {
            tempFile.delete();
        }
        else {
            File dir = tempFile.getParentFile();

            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        DownloadManager.getInstance().download(url, tempFile, finalFile, new DownloadManager.DownloadListener() {
            @Override
            public void onComplete(String url, File file) {
                pluginFile = file;
                registerReceiver(activity);
            }

            @Override
            public void onError(String url, String message) {
                notifyCallback(false);
            }

            @Override
            public void onProgress(String url, int contentLength, int readBytes) {

            }

            @Override
            public void onUpdate(String url, int contentLength, int readBytes) {

            }
        });
    }

    /**
     * Delivers a result to the pending listener and clears it, so later calls do nothing until
     * requestPlugin stores a new one.
     */
    private void notifyCallback(boolean success) {
        if (callback != null) {
            callback.onStateChanged(success);
            callback = null;
        }
    }

    public void cancel() {
        notifyCallback(false);
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException;
            // that is ignored so cancel can be called at any time.
            DeviceInfo.getContext().unregisterReceiver(packageReceiver);
        }
        catch (IllegalArgumentException e) {
        }
    }

    public void requestPlugin(final Activity activity, OrderResponse response, StateListener listener) {
        String pluginPackage = response.getPluginPackage();

        // A plugin is needed only in plugin mode 1, with a non-empty package other than the host
        // app and a state other than "2"; otherwise the listener is told true at once.
        if (response.getPluginMode() == 1 && pluginPackage != null && pluginPackage.length() != 0 &&
                !"2".equals(response.getPluginState()) && !pluginPackage.equals(activity.getPackageName())) {
            pluginRequired = true;
            packageName = pluginPackage;
            checkVersion(response);

            if (pluginReady) {
                // When the installed plugin is already valid, the listener is called directly and
                // is not stored.
                listener.onStateChanged(true);
            }
            else {
                callback = listener;
                downloadPlugin(activity, response.getDownloadUrl());
            }
        }
        else {
            pluginRequired = false;
            listener.onStateChanged(true);
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isPluginRequired() {
        return pluginRequired;
    }

    /**
     * onFinish goes to the pending listener before the installer launches; if AppUtils.installApk
     * returns false, the receiver is removed and failure is reported.
     */
    public void waitForInstall(Activity activity) {
        if (callback != null) {
            callback.onFinish();
        }

        if (!AppUtils.installApk(activity, pluginFile, 100)) {
            DeviceInfo.getContext().unregisterReceiver(packageReceiver);
            notifyCallback(false);
        }
    }
}
