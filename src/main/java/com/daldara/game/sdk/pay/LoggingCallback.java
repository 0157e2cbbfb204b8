/*
 * Base request callback that logs start, failure and finish, leaving onSuccess to subclasses. The
 * no-argument constructor passes a null Activity and only logs. With an Activity, failures also
 * show a toast, and onFinish hides SdkHelper's progress dialog.
 */
package com.daldara.game.sdk.pay;

import android.app.Activity;
import android.util.Log;

import com.daldara.game.common.RequestCallback;
import com.daldara.game.sdk.DaldaRaSdkManager;
import com.daldara.game.sdk.account.SdkHelper;

import java.util.Map;

/**
 * 请求回调，开始与结束只写日志。界面用的（带 Activity）在结束时关掉 SdkHelper.showProgress 的进度框，
 * 失败时提示玩家
 */
public abstract class LoggingCallback implements RequestCallback {

    private final Activity activity;

    public LoggingCallback() {
        this(null);
    }

    public LoggingCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        Log.i(DaldaRaSdkManager.TAG, "request start");
    }

    @Override
    public void onFailure(int statusCode, Map<String, String> headers, byte[] body, Throwable error) {
        Log.i(DaldaRaSdkManager.TAG, "request failed statusCode = " + statusCode);
        // Null when the no-argument constructor was used; then the failure is only logged.
        if (activity != null) {
            SdkHelper.getInstance().toast(activity, "网络请求失败，请稍后重试");
        }
    }

    @Override
    public void onFinish() {
        Log.i(DaldaRaSdkManager.TAG, "request finish");
        if (activity != null) {
            // hideProgress closes SdkHelper's single shared dialog, whichever screen opened it.
            SdkHelper.getInstance().hideProgress();
        }
    }
}
