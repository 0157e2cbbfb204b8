/*
 * Result callback from a channel plugin; the shown callers switch on code, read msg and ignore
 * isForce.
 */
package com.daldara.game.sdk.platform;

/**
 * 渠道平台插件的结果回调
 */
public interface PlatformCallBackListener {
    void callBack(int code, String msg, boolean isForce);
}
