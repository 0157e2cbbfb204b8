/*
 * Each PlatformSdk call except getName, and each hook of the ActivityCallback that getLifecycle
 * builds anew on every call, appends one line to the static events list and logs it under the tag
 * AdsStandIn; nothing else happens.
 */
package com.daldara.game.ads;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.api.ActivityCallback;
import com.daldara.game.sdk.api.PlatformSdk;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.user.model.GameRoleInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ads / attribution plugin named in assets/daldara_ads_plugin_config.xml. It sends
 * nothing anywhere: each event the channel SDK hands it is logged and kept in {@link #events}, the
 * record an attribution SDK would upload.
 */
public class AdsPlatformStandIn implements PlatformSdk {

    public static final List<String> events = new CopyOnWriteArrayList<>();

    private static void record(String event) {
        Log.i("AdsStandIn", event);
        events.add(event);
    }

    @Override
    public String getName() {
        return "ads-stand-in";
    }

    @Override
    public void init(Activity activity, DaldaRaSdkSetting setting) {
        record("init " + setting.getAppid());
    }

    @Override
    public void login(Activity activity, GameRoleInfo bean) {
        record("role " + bean.getRoleId());
    }

    @Override
    public void logout(Activity activity, String gameParams) {
        record("login " + gameParams);
    }

    @Override
    public void pay(Activity activity, PayData config) {
        record("pay " + config.getBoRanOrderNum());
    }

    @Override
    public void submitRoleInfo(Activity activity, String gameParams) {
        record("roleInfo " + gameParams);
    }

    @Override
    public ActivityCallback getLifecycle() {
        return new ActivityCallback() {
            public void onStart(Activity activity) { record("onStart"); }
            public void onNewIntent(Activity activity, Intent intent) { record("onNewIntent"); }
            public void onStop(Activity activity) { record("onStop"); }
            public void onSetIntent(Activity activity, Intent intent) { record("onSetIntent"); }
            public void onRestart(Activity activity) { record("onRestart"); }
            public void onPause(Activity activity) { record("onPause"); }
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { record("onActivityResult"); }
            public void onDestroy(Activity activity) { record("onDestroy"); }
            public void onBackPressed(Activity activity) { record("onBackPressed"); }
        };
    }

    @Override
    public void onResume(Activity activity) {
        record("onResume");
    }

    @Override
    public void onCreate(Activity activity) {
        record("onCreate");
    }
}
