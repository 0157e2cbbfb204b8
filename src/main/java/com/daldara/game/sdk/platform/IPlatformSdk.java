/*
 * Contract for a channel platform plugin. In the shown code, PlatformLauncher treats init code 1
 * as success, PlatformLogin reads login code 3 with the platform user id in msg, and PayManager
 * maps pay code 6 to success and 7 to cancel. getPayWayCode and getPlatformName are sent to the
 * SDK server. hasSplashPage returning true stops the SDK's own splash dialog from showing.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.view.KeyEvent;

import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.ResultCallback;
import com.daldara.game.sdk.user.model.GameRoleInfo;

/**
 * 渠道平台插件，由 AutoSdkPluginLoader 按 assets 中的类名加载
 */
public interface IPlatformSdk {

    void initPlatformSdk(Activity activity, DaldaRaSdkSetting data, PlatformCallBackListener listener);

    void loginPlatformSdk(Activity activity, DaldaRaSdkSetting data, PlatformCallBackListener listener);

    void logoutPlatformSDK(Activity activity, PlatformCallBackListener listener);

    void payPlatformSdk(Activity activity, PayData data, DaldaRaSdkSetting sdkInfo, PlatformCallBackListener listener);

    void commitGameRole(Activity activity, GameRoleInfo data);

    void checkAge(Activity activity, DaldaRaSdkSetting sdkInfo, PlatformCallBackListener listener);

    boolean exitGame(Activity activity, int keyCode, KeyEvent event, ResultCallback listener);

    void setOnAuthenticationListener(ResultCallback listener);

    void setOnLogoutListener(ResultCallback listener);

    void showFloatView(Activity activity);

    void closeFloatView(Activity activity);

    void onLiuLianInitComplete(Activity activity, DaldaRaSdkSetting data);

    IPlatformSdkLifecycle getLifecycle();

    String getPayWayCode(Activity activity);

    String getPlatformName(Activity activity);

    boolean hasSplashPage();
}
