package com.daldara.game.sdk.account;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.daldara.game.common.DeviceId;
import com.daldara.game.sdk.DaldaRaSdkManager;
import com.google.gson.Gson;

/**
 * 日志、网络检查、JSON 输出与设备标识
 */
public class SdkHelper {

    private static final SdkHelper instance = new SdkHelper();

    private boolean loggingDisabled;

    public static SdkHelper getInstance() {
        return instance;
    }

    public void log(String method, Object value) {
        if (!loggingDisabled) {
            Log.i(DaldaRaSdkManager.TAG, method + " > " + value);
        }
    }

    public void setLoggingDisabled(boolean loggingDisabled) {
        this.loggingDisabled = loggingDisabled;
    }

    public void logCallStack(String tag) {
        if (!loggingDisabled) {
            Log.i(DaldaRaSdkManager.TAG, tag, new Throwable(tag));
        }
    }

    /**
     * 网络不可用时提示玩家并返回 false
     */
    public boolean checkNetworkAndWarn(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        Toast.makeText(context, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
        return false;
    }

    public String toJson(Object value) {
        String json = new Gson().toJson(value);
        log("json", json);
        return json;
    }

    public boolean isEmptyString(String value) {
        return TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim());
    }

    public String getDeviceId(Context context) {
        return DeviceId.getDeviceId(context);
    }
}
