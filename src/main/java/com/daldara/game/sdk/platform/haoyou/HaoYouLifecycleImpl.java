/*
 * Logs each activity lifecycle event and its arguments at error level under HaoYouSdkImpl's tag.
 * No callback stores, forwards or acts on anything. HaoYouSdkImpl builds one instance during
 * initPlatformSdk and hands it out through getLifecycle.
 */
package com.daldara.game.sdk.platform.haoyou;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.daldara.game.sdk.platform.IPlatformSdkLifecycle;

public class HaoYouLifecycleImpl implements IPlatformSdkLifecycle {

    /**
     * The activity is only logged; no reference to it is kept.
     */
    public HaoYouLifecycleImpl(Activity activity) {

        Log.e(HaoYouSdkImpl.TAG, "HaoYouLifecycleImpl: " + activity);
    }

    @Override
    public void onCreate(Activity activity, Intent savedInstanceState) {

        Log.e(HaoYouSdkImpl.TAG, "onCreate: " + activity + ", " + savedInstanceState);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

        Log.e(HaoYouSdkImpl.TAG, "onNewIntent: " + activity + ", " + intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        // requestCode, resultCode and data are only printed, so no activity result reaches the
        // platform SDK.
        Log.e(HaoYouSdkImpl.TAG, "onActivityResult: " + activity + ", " + requestCode + ", " + resultCode + ", " + data);
    }

    @Override
    public void onStart(Activity activity) {

        Log.e(HaoYouSdkImpl.TAG, "onStart: " + activity);
    }

    @Override
    public void onPause(Activity activity) {

        Log.e(HaoYouSdkImpl.TAG, "onPause: " + activity);
    }

    @Override
    public void onResume(Activity activity) {

        Log.e(HaoYouSdkImpl.TAG, "onResume: " + activity);
    }

    @Override
    public void onRestart(Activity activity) {

        Log.e(HaoYouSdkImpl.TAG, "onRestart: " + activity);
    }

    @Override
    public void onStop(Activity activity) {

        Log.e(HaoYouSdkImpl.TAG, "onStop: " + activity);
    }

    @Override
    public void onDestroy(Activity activity) {

        Log.e(HaoYouSdkImpl.TAG, "onDestroy: " + activity);
    }
}
