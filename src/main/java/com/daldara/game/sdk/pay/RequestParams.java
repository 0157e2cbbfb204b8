/*
 * Adds the parameters every request carries. The caller's map is copied and left untouched; appid
 * and deviceId are then put on top of the copy, overwriting any caller values with the same keys.
 */
package com.daldara.game.sdk.pay;

import android.content.Context;

import com.daldara.game.sdk.DaldaRaSdkManager;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.account.SdkHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 每个请求都带的公共参数：appid 与设备标识
 */
public class RequestParams {

    private final Context context;

    public RequestParams(Context context) {
        this.context = context;
    }

    public Map<String, String> addParams(Map<String, String> params) {
        Map<String, String> all = new HashMap<>(params);
        DaldaRaSdkSetting setting = DaldaRaSdkManager.getInstance().getSetting();
        if (setting != null && setting.getAppid() != null) {
            // Skipped when there is no setting or no appid, so any appid the caller supplied is
            // kept.
            all.put("appid", setting.getAppid());
        }
        all.put("deviceId", SdkHelper.getInstance().getDeviceId(context));
        return all;
    }
}
