package com.daldara.game.sdk.deviceid.callback;

import com.daldara.game.sdk.deviceid.model.GameConfig;

/**
 * Stand-in (device-id service): receives the identifiers once, within the timeout.
 */
public interface DeviceIdCallback {
    void onResult(GameConfig gameConfig);
}
