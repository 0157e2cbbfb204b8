package com.daldara.game.sdk.deviceid.model;

/**
 * Stand-in (device-id service): the identifiers found; oaid stays empty where the device has none.
 */
public class GameConfig {
    public String androidId;
    public String oaid = "";
    public boolean timedOut;
}
