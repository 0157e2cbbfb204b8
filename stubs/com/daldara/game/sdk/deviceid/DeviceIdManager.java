/*
 * start reads the Android id on a new thread while a main-looper timer runs for the timeout; the
 * answered flag, touched only on the main thread, lets only the first of the two reach the
 * callback.
 */
package com.daldara.game.sdk.deviceid;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.daldara.game.sdk.deviceid.callback.DeviceIdCallback;
import com.daldara.game.sdk.deviceid.model.GameConfig;

/**
 * Stand-in for the device-id (OAID) service. No OAID provider runs here: it reads the Android id on a
 * worker thread and answers once on the main thread, at the latest when the timeout runs out.
 */
public class DeviceIdManager {

    private static final DeviceIdManager instance = new DeviceIdManager();

    private Activity activity;
    private DeviceIdCallback callback;
    private long timeout;

    public static DeviceIdManager getInstance() {
        return instance;
    }

    public DeviceIdManager withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public DeviceIdManager withCallback(DeviceIdCallback callback) {
        this.callback = callback;
        return this;
    }

    public DeviceIdManager withTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public void start() {
        final Activity activity = this.activity;
        final DeviceIdCallback callback = this.callback;
        final GameConfig config = new GameConfig();
        final Handler main = new Handler(Looper.getMainLooper());
        final boolean[] answered = new boolean[1];
        final Runnable answer = new Runnable() {
            @Override
            public void run() {
                if (!answered[0]) {
                    answered[0] = true;
                    callback.onResult(config);
                }
            }
        };
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                config.timedOut = config.androidId == null;
                answer.run();
            }
        }, timeout);
        new Thread(new Runnable() {
            @Override
            public void run() {
                config.androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                main.post(answer);
            }
        }).start();
    }
}
