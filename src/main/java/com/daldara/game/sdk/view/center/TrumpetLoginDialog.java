/*
 * Reuses LoginHomeDialog with auto login switched on and replaces only account switching.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;

/**
 * 小号重新登录：上次的账号倒计时自动登录（结果同登录首页）；切换账号时关闭自己并交给监听器
 */
public class TrumpetLoginDialog extends LoginHomeDialog {

    private final AutoLoginView.OnSwitchAccountListener onSwitchAccountListener;

    public TrumpetLoginDialog(Activity activity, AutoLoginView.OnSwitchAccountListener onSwitchAccountListener) {
        // With false, false the countdown is used whenever a password is saved.
        super(activity, false, false);
        this.onSwitchAccountListener = onSwitchAccountListener;
    }

    @Override
    protected void switchAccount() {
        // Marked finished first, so dismissing neither reports 211 nor finishes the activity.
        finished = true;
        dismiss();
        onSwitchAccountListener.onSwitchAccountListener();
    }
}
