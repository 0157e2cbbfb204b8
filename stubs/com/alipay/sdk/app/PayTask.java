package com.alipay.sdk.app;

import android.app.Activity;

import com.alipay.sdk.util.H5PayResultModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (no Alipay app here): every payment ends unpaid with the
 * SDK's "user cancelled" status 6001, and no H5 URL is intercepted.
 */
public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "Alipay is not installed");
        result.put("result", "");
        return result;
    }

    public boolean payInterceptorWithUrl(String url, boolean showLoading, H5PayCallback callback) {
        return false;
    }
}
