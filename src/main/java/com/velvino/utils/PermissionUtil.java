/*
 * Runs one permission round trip. requestPermissions checks the two listed permissions and either
 * reports success at once or asks for the missing ones. The system's answer must then be handed to
 * onRequestPermissionsResult, which sorts it into granted or refused for the listener.
 */
package com.velvino.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the startup permissions the SDK reads the device with (phone state, storage). The
 * listener hears onSuccess when all are granted, otherwise onFail with the refused ones.
 */
public class PermissionUtil {
    /**
     * Public so the hosting activity can match its own results against it.
     */
    public static final int REQUEST_CODE = 0x7e01;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Activity activity;
    private final PerListener listener;

    public interface PerListener {
        void onSuccess();

        void onFail(List<String> refused);
    }

    private PermissionUtil(Activity activity, PerListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Each call builds a new instance; nothing is cached between calls.
     */
    public static PermissionUtil getDefault(Activity activity, PerListener listener) {
        return new PermissionUtil(activity, listener);
    }

    public void requestPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Success is reported without asking when nothing is missing or when the device is below
        // Android M; otherwise only the missing permissions are requested.
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onSuccess();
        } else {
            // The answer reaches the activity, which must forward it to onRequestPermissionsResult
            // on an instance holding the same listener, or the listener never hears.
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes return early, so the activity can forward every result
        // here.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        List<String> refused = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching grant entry counts as refused; an empty permissions
            // array leaves refused empty and reports onSuccess.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                refused.add(permissions[i]);
            }
        }
        if (refused.isEmpty()) {
            listener.onSuccess();
        } else {
            listener.onFail(refused);
        }
    }
}
