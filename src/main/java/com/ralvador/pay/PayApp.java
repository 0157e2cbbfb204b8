/*
 * Application class that starts payment SDK initialization when the process starts. It passes
 * itself both as the context and as the InitCallback, and it logs whether initialization succeeded
 * or failed.
 */
package com.ralvador.pay;

import android.app.Application;

import app.core.Logger;

import com.ralvador.pay.manager.XiYouPay;
import com.ralvador.pay.manager.callback.InitCallback;

//启动时初始化支付SDK
public class PayApp extends Application implements InitCallback {
    @Override
    public void onCreate() {
        super.onCreate();
        XiYouPay.getInstance().init(this, this);
    }

    @Override
    public void onInitSuccess() {
        Logger.logInfo("pay sdk init success");
    }

    @Override
    public void onInitFail(int code, String msg) {
        Logger.logError("pay sdk init fail: " + code + " " + msg);
    }
}
