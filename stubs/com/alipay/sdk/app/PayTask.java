package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (no Alipay app here): every payment ends unpaid with the
 * SDK's "user cancelled" status 6001. An H5 page's step to Alipay's own cashier (a host under
 * alipay.com) is intercepted as the SDK does, and ends the same way, on a worker thread.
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

    public boolean payInterceptorWithUrl(String url, boolean showLoading, final H5PayCallback callback) {
        String host = Uri.parse(url).getHost();
        if (host == null || !(host.equals("alipay.com") || host.endsWith(".alipay.com"))) {
            return false;
        }
        new Thread(() -> callback.onPayResult(new H5PayResultModel("6001"))).start();
        return true;
    }
}
