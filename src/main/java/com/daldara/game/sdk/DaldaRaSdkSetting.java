/*
 * Holds the SDK configuration as plain fields with getters and setters. The copy constructor
 * duplicates every field, so a caller can hand out a snapshot that later setter calls on the
 * original do not change. Other code reads the lock statuses to choose between the SDK's own
 * screens and the channel platform's.
 */
package com.daldara.game.sdk;

/**
 * SDK 设置。登录与悬浮球的状态：1 为 SDK 自己的，2 为渠道平台的
 */
public class DaldaRaSdkSetting {

    private String appid;
    private String appkey;
    /**
     * Plain flag with no behaviour here; it only travels with the setting, including through the
     * copy constructor.
     */
    private boolean DEBUG;
    private int orientation;
    /**
     * PlatformLogin and PayManager go through the channel platform only when this is exactly 2, so
     * the unset default 0 behaves like 1, the SDK's own login.
     */
    private int lockLoginChannelStatus;
    /**
     * Same encoding as the login status: 1 for the SDK's floating ball, 2 for the channel
     * platform's; 0 means unset.
     */
    private int lockFloatingChannelStatus;
    private int splashImgV;
    private int splashImgH;

    public DaldaRaSdkSetting() {
    }

    /**
     * Copies all eight fields. The two Strings are shared, but String is immutable, so setters
     * called on either object afterwards do not reach the other.
     */
    public DaldaRaSdkSetting(DaldaRaSdkSetting other) {
        this.appid = other.appid;
        this.appkey = other.appkey;
        this.DEBUG = other.DEBUG;
        this.orientation = other.orientation;
        this.lockLoginChannelStatus = other.lockLoginChannelStatus;
        this.lockFloatingChannelStatus = other.lockFloatingChannelStatus;
        this.splashImgV = other.splashImgV;
        this.splashImgH = other.splashImgH;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public boolean isDEBUG() {
        return DEBUG;
    }

    public void setDEBUG(boolean DEBUG) {
        this.DEBUG = DEBUG;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getLockLoginChannelStatus() {
        return lockLoginChannelStatus;
    }

    public void setLockLoginChannelStatus(int lockLoginChannelStatus) {
        this.lockLoginChannelStatus = lockLoginChannelStatus;
    }

    public int getLockFloatingChannelStatus() {
        return lockFloatingChannelStatus;
    }

    public void setLockFloatingChannelStatus(int lockFloatingChannelStatus) {
        this.lockFloatingChannelStatus = lockFloatingChannelStatus;
    }

    public int getSplashImgV() {
        return splashImgV;
    }

    public void setSplashImgV(int splashImgV) {
        this.splashImgV = splashImgV;
    }

    public int getSplashImgH() {
        return splashImgH;
    }

    public void setSplashImgH(int splashImgH) {
        this.splashImgH = splashImgH;
    }
}
