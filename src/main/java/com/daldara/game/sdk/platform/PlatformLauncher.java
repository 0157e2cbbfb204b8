/*
 * Starts the SDK. With a channel plugin, initPlatform runs the plugin's init and continues only on
 * code 1; without one it goes straight to showInitView. showInitView builds the InitView inside a
 * BaseDialog and hands it the caller's Callback. A failed plugin init reports 103 through
 * getInitCallback and never creates the InitView.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;

import com.daldara.game.sdk.DaldaRaSdkManager;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.view.InitView;
import com.daldara.game.sdk.widget.BaseDialog;

/**
 * 初始化渠道平台（如有），再显示闪屏并请求 /init
 */
public class PlatformLauncher {

    /**
     * Handed unchanged to InitView; this class never calls onFinish itself.
     */
    public interface Callback {
        void onFinish();
    }

    private final Activity activity;
    private final DaldaRaSdkSetting setting;
    private final IPlatformSdk platform;

    public PlatformLauncher(Activity activity, DaldaRaSdkSetting setting, IPlatformSdk platform) {
        this.activity = activity;
        this.setting = setting;
        this.platform = platform;
    }

    /**
     * 平台初始化成功（结果码 1）后才请求 /init；失败时报 103
     */
    public void initPlatform(final Callback callback) {
        if (platform == null) {
            showInitView(callback);
            return;
        }
        platform.initPlatformSdk(activity, setting, new PlatformCallBackListener() {
            @Override
            public void callBack(int code, String msg, boolean isForce) {
                if (code == 1) {
                    showInitView(callback);
                } else {
                    // The caller's Callback is not used on this path, so startup stops here.
                    DaldaRaSdkManager.getInstance().getInitCallback().onResult(103, msg);
                }
            }
        });
    }

    /**
     * 平台自带闪屏时不显示 SDK 的闪屏，/init 照常请求
     */
    private void showInitView(Callback callback) {
        BaseDialog dialog = new BaseDialog(activity);
        InitView initView = new InitView(activity, dialog, setting, callback);
        // The view is built and attached even when the dialog stays hidden, so InitView exists in
        // both cases.
        dialog.setContentView(initView.getView());
        if (platform == null || !platform.hasSplashPage()) {
            dialog.show();
        }
    }
}
