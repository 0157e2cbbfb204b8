package com.daldara.game.sdk.pay;

import android.util.Log;

import com.daldara.game.common.RequestCallback;
import com.daldara.game.sdk.DaldaRaSdkManager;

/**
 * 请求回调，开始与结束只写日志
 */
public abstract class LoggingCallback implements RequestCallback {

    @Override
    public void onStart() {
        Log.i(DaldaRaSdkManager.TAG, "request start");
    }

    @Override
    public void onFinish() {
        Log.i(DaldaRaSdkManager.TAG, "request finish");
    }
}
