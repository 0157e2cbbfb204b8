package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 打开 SDK 自己的界面（SDKActivity）。position 1 为登录，2 为支付，4 为网页。
 * SDKActivity is named by its class name: it comes into the build with the screens' issue.
 */
public class PayLauncher {

    public static final String SDK_ACTIVITY = "com.daldara.game.sdk.activity.SDKActivity";

    private final Activity activity;

    public PayLauncher(Activity activity) {
        this.activity = activity;
    }

    public void openSdkActivity() {
        open(1, new Bundle());
    }

    public void open(int position, Bundle extras) {
        Intent intent = new Intent();
        intent.setClassName(activity, SDK_ACTIVITY);
        extras.putInt("KEY_POSITION", position);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }
}
