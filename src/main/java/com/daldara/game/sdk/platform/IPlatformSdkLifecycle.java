/*
 * Activity lifecycle events a channel plugin receives, each with its Activity, plus intents and
 * activity results; IPlatformSdk.getLifecycle supplies the implementation.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.content.Intent;

/**
 * 渠道平台插件接收的 Activity 生命周期
 */
public interface IPlatformSdkLifecycle {

    void onCreate(Activity activity, Intent intent);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onStart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onRestart(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);
}
