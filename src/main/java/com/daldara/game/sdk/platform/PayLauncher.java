package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.daldara.game.sdk.account.AccountStore;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.login.FloatingConfig;

/**
 * 打开 SDK 自己的界面（SDKActivity）。position 1 为登录，2 为支付，4 为网页，5 为小号重新登录。
 */
public class PayLauncher {

    private final Activity activity;

    public PayLauncher(Activity activity) {
        this.activity = activity;
    }

    /**
     * A player still logged in, with the secondary account (trumpet) left open by the server, gets
     * the re-login screen; anyone else the login home.
     */
    public void openSdkActivity() {
        boolean trumpet = AccountStore.getInstance(activity).isLoggedIn() && !FloatingConfig.getInstance().isCloseTrumpet();
        open(trumpet ? 5 : 1, new Bundle());
    }

    public void open(int position, Bundle extras) {
        Intent intent = new Intent(activity, SDKActivity.class);
        extras.putInt("KEY_POSITION", position);
        intent.putExtras(extras);
        SDKActivity.start(activity, intent);
    }
}
