/*
 * Alipay implementation of PayHandler. App payments run the SDK's blocking payV2 on a worker
 * thread, and web payments open the pay URL in an in-app web page or through openUrl. payWithUrl
 * lets the SDK intercept H5 pay URLs loaded during that flow. reportResult maps SDK result codes
 * to the RESULT_ constants and delivers them through sendResult.
 */
package app.pay;

import app.core.AppUtils;
import app.user.PayManager;

import android.app.Activity;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.ralvador.pay.WebSimpleActivity;

import java.util.Map;

import org.json.JSONObject;

public class AlipayHandler extends PayHandler {
    /**
     * Reset by payByWebUrl for each web payment and latched true once the SDK intercepts a URL.
     */
    public boolean intercepted;

    @Override
    public boolean isExternal() {
        return false;
    }

    @Override
    public boolean payWithUrl(Activity context, String url) {
        boolean ret = new PayTask(context).payInterceptorWithUrl(url, true, new H5PayCallback() {
            @Override
            public void onPayResult(H5PayResultModel result) {

                // A null result is reported as a failure with an empty message.
                if (null == result) {
                    sendResult(RESULT_FAILURE, "");
                }
                else {
                    reportResult(result.getResultCode(), "");
                }


            }
        });

        // Until a URL is intercepted, each call sets the pay flow's needHttpRequest flag to the
        // opposite of ret; after the first true return the flag is left alone.
        if (!intercepted) {
            PayQueryTask pay = PayManager.getInstance().getPayFlow();

            if (ret) {
                pay.setNeedHttpRequest(false);
                intercepted = true;
            }
            else {
                pay.setNeedHttpRequest(true);
            }
        }

        return ret;
    }

    @Override
    public boolean payByWebUrl(Activity context, JSONObject params) {
        intercepted = false;
        String url = params.optString("wap_pay_url", "");
        // A missing or empty wap_pay_url yields false without opening anything.
        if (0 == url.length()) {
            return false;
        }

        // The prefix check also matches https; other schemes go to openUrl, and its result is
        // returned.
        if (url.startsWith("http")) {
            WebSimpleActivity.start(context, "", url, null);
        }
        else {
            return AppUtils.openUrl(context, url);
        }


        return true;
    }

    @Override
    public boolean payWithAppParams(final Activity context, JSONObject json) {

        final String params = json.optString("app_pay_params", "");

        if (0 == params.length()) {
            return false;
        }

        // payV2 blocks until the user finishes, so it runs on a new thread, and this method
        // returns true as soon as that thread starts.
        new Thread() {
            public void run() {
                PayTask aliPay = new PayTask(context);
                Map<String,String> map = aliPay.payV2(params, true);

                String code = map.get("resultStatus");
                String msg = map.get("memo");

                reportResult(code, msg);
            }
        }.start();

        return true;
    }

    @Override
    public boolean payMiniProgram(Activity activity, String params) {
        return false;
    }

    private void reportResult(String resultCode, String msg) {
        int result;

        // 9000 maps to success and 6001 to cancel; any other code, including null, is a failure.
        if ("9000".equals(resultCode)) {
            result = RESULT_SUCCESS;
        }
        else if ("6001".equals(resultCode)) {
            result = RESULT_CANCEL;
        }
        else {
            result = RESULT_FAILURE;
        }

        sendResult(result, msg);
    }
}
