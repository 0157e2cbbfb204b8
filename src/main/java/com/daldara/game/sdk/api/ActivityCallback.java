/*
 * Declares activity lifecycle hooks a platform implementation can receive; each takes the
 * activity, and the intent and result hooks also take the Intent or the request and result codes.
 */
package com.daldara.game.sdk.api;

import android.app.Activity;
import android.content.Intent;

/**
 * activity生命周期的一些方法
 */
public interface ActivityCallback {
    void onStart(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onStop(Activity activity);

    void onSetIntent(Activity activity, Intent intent);

    void onRestart(Activity activity);

    void onPause(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onDestroy(Activity activity);

    void onBackPressed(Activity activity);
}
