/*
 * Contract for a platform implementation: a name, setup, login, logout, payment and role reporting
 * against an Activity, plus lifecycle hooks through the ActivityCallback that getLifecycle
 * returns.
 */
package com.daldara.game.sdk.api;

import android.app.Activity;

import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.user.model.GameRoleInfo;

/**
 * 接入接口
 */
public interface PlatformSdk {
    String getName();
    void init(Activity activity, DaldaRaSdkSetting setting);
    void login(Activity activity, GameRoleInfo bean);
    void logout(Activity activity,String gameParams);
    void pay(Activity activity, PayData config);
    void submitRoleInfo(Activity activity,String gameParams);
    ActivityCallback getLifecycle();
    void onResume(Activity activity);
    void onCreate(Activity activity);
}
