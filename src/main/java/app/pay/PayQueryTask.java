/*
 * Settles a payment's final outcome, either from the client-side payment result or by polling the
 * server's order-check endpoint. startQuery resets the counters and decides whether HTTP polling
 * is needed. queryOrder then sends a check, and onSuccess and onError retry through scheduleRetry
 * until the order is paid, the retry budget runs out, or onClientResult arrives. Once
 * clientReturned is set, server replies are ignored, and cancelled stops retries that are already
 * posted. Outcomes reach PayResultListener instances as a PayResult or a query failure.
 */
package app.pay;

import android.app.Activity;

import com.ralvador.pay.manager.XiYouPay;
import com.ralvador.pay.manager.outdata.OrderInfo;
import com.ralvador.pay.manager.outdata.PayResult;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import app.core.AppUtils;
import app.core.DeviceInfo;
import app.core.Logger;
import app.core.MessageDispatcher;
import app.core.ResourceUtil;
import app.pay.listener.PayResultListener;
import app.pay.net.HttpClient;
import app.pay.net.RequestCallback;
import app.pay.net.model.OrderResponse;
import app.pay.net.model.QueryResponse;
import app.pay.net.parser.QueryParser;
import app.user.PaySdk;
import app.user.UserManager;

public class PayQueryTask extends RequestCallback<QueryResponse> {
    /**
     * Counts retries caused by an unpaid status; it is capped at 3 in addition to maxRetries.
     */
    public int clientRetries;
    public int maxRetries;
    public int requestId;
    /**
     * Total retries scheduled since the last startQuery or reset, whether from errors or unpaid
     * replies, and compared against maxRetries.
     */
    public int retryCount;
    /**
     * Set from outside the polling loop by onClientResult and cancel, and checked by the network
     * callbacks and the delayed runnable.
     */
    public final AtomicBoolean clientReturned = new AtomicBoolean(false);
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public String orderNumber;
    public boolean needHttpRequest;
    public final ArrayList<PayResultListener> resultListeners = new ArrayList();

    private boolean canRetry() {
        return retryCount < maxRetries;
    }

    private void notifyError(int errorCode, String message) {
        for (int i = 0; i < resultListeners.size(); i++) {
            PayResultListener listener = resultListeners.get(i);

            // Null entries in the list are skipped.
            if (listener != null) {
                listener.onQueryFail(errorCode, message);
            }
        }
    }

    private void notifyResult(PayResult result) {
        for (int i = 0; i < resultListeners.size(); i++) {
            PayResultListener listener = resultListeners.get(i);

            if (listener != null) {
                listener.onPayResult(result);
            }
        }
    }

    // Back off: 2s on the first retry, 3s for the next five, then 10s.
    private void scheduleRetry() {
        // retryCount is read before it is incremented below, so it counts this retry from zero.
        long delay = 2000;

        if (retryCount == 0) {
            delay = 2000;
        }
        else if (retryCount < 6) {
            delay = 10 * 300;
        }
        else {
            delay = 10 * 1000;
        }

        MessageDispatcher.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A cancel made after posting turns the runnable into a no-op; queryOrder also
                // re-checks needHttpRequest.
                if (!cancelled.get()) {
                    queryOrder(orderNumber);
                }
            }
        }, delay);

        // Incremented right after posting, so canRetry counts the retry as used before it runs.
        retryCount = retryCount + 1;
    }

    public void cancel() {
        cancelled.set(true);
        // Only the latest request id is aborted.
        HttpClient.getInstance().cancel(requestId);
    }

    @Override
    public void onError(int requestId, int errorCode, String message) {
        if (!clientReturned.get()) {
            // Only negative codes are retried: -1 with retryCount 1 and maxRetries 5 schedules
            // another check, while a non-negative code fails at once. The server message is
            // replaced by a localized query-failure text.
            if (errorCode < 0 && canRetry()) {
                scheduleRetry();
                return;
            }

            message = AppUtils.getString(ResourceUtil.getStringId("xiyoupay_pay_queryorder_fail"));
            notifyError(errorCode, message);
        }
    }

    @Override
    public void onSuccess(int pRequestId, QueryResponse response) {
        if (!clientReturned.get()) {
            PayResult result;

            // Status 1 is reported as paid. Any other status is polled again up to three times
            // within maxRetries and then reported as cancelled; with maxRetries 10, the fourth
            // unpaid reply yields PAY_CANCEL.
            if (response.getStatus() == 1) {
                result = new PayResult(response.getOrderNum(), response.getExtaData(), response.getAmountTotal(), PayResult.PAY_SUCCESS);
            }
            else if (clientRetries < 3 && canRetry()) {
                scheduleRetry();
                // Only unpaid replies use up clientRetries, while both retry paths use up
                // retryCount.
                clientRetries = clientRetries + 1;
                return;
            }
            else {
                result = new PayResult(response.getOrderNum(), response.getExtaData(), response.getAmountTotal(), PayResult.PAY_CANCEL);
            }

            notifyResult(result);
        }
    }

    public void addListener(PayResultListener listener) {
        resultListeners.add(listener);
    }

    public boolean isNeedHttpRequest() {
        return needHttpRequest;
    }

    public void onClientResult(String orderNum, int resultCode, String message, OrderInfo orderInfo) {
        PayResult result;

        // Set before cancel so that any server callback arriving afterwards is ignored.
        clientReturned.set(true);
        cancel();

        Logger.logError("pay result paysdk setClientPayResult:" + resultCode);

        // Code 1 is success and 2 is reported as an error with code -1; any other code counts as a
        // cancel. Without orderInfo, the amount is 0 and the extra data is empty.
        if (resultCode == 1) {
            String gameOrderId = orderInfo != null ? orderInfo.getExtaData() : "";

            result = new PayResult(orderNum, gameOrderId, orderInfo == null ? 0 : orderInfo.getAmountTotal(), PayResult.PAY_SUCCESS);
            notifyResult(result);
        }
        else if (resultCode == 2) {
            notifyError(-1, message);
        }
        else {
            String gameOrderId = orderInfo != null ? orderInfo.getExtaData() : "";

            result = new PayResult(orderNum, gameOrderId, orderInfo == null ? 0 : orderInfo.getAmountTotal(), PayResult.PAY_CANCEL);
            notifyResult(result);
        }

        // Turned off so that later queryOrder calls send nothing.
        needHttpRequest = false;
    }

    public void queryOrder(String orderNumber) {
        Logger.logError("pay queryOrder orderNumber=" + orderNumber + ", NeedHttpRequest=" + needHttpRequest);

        // Without needHttpRequest the call only logs.
        if (needHttpRequest) {
            // Clears an earlier cancel so retries from this query can run.
            cancelled.set(false);
            this.orderNumber = orderNumber;
            TreeMap<String, String> params = new TreeMap<String, String>();

            params.put("access_token", UserManager.getInstance().getToken());
            params.put("channel_id", PaySdk.getInstance().getChannelId());
            params.put("device_id", DeviceInfo.getPersistentId());
            params.put("order_num", orderNumber);
            params.put("product_id", PaySdk.getInstance().getProductId());
            params.put("user_id", XiYouPay.getInstance().getUserId());

            this.requestId = HttpClient.getInstance().request("https://api.paysdk.example/v1/payment/check_order", params, new QueryParser(), this);
        }
    }

    public void removeListener(PayResultListener listener) {
        resultListeners.remove(listener);
    }

    /**
     * Stops polling and zeroes both counters, but leaves maxRetries and the listeners unchanged;
     * cancelled stays set until the next queryOrder or startQuery.
     */
    public void reset() {
        cancel();
        retryCount = 0;
        this.clientRetries = 0;
    }

    public void setNeedHttpRequest(boolean flag) {
        needHttpRequest = flag;
    }

    /**
     * Must run before queryOrder for each payment because it resets counters and flags. Polling is
     * needed unless the response says no query is required, in which case handler.isExternal()
     * decides. retries becomes maxRetries, so 0 disables retrying.
     */
    public void startQuery(Activity activity, OrderResponse response, PayHandler handler, int retries) {
        clientRetries = 0;
        retryCount = 0;
        maxRetries = retries;
        clientReturned.set(false);
        cancelled.set(false);

        boolean needRequest = true;

        if (!response.needsQuery()) {
            String pluginPackage = response.getPluginPackage();

            if (pluginPackage == null || pluginPackage.length() == 0 || pluginPackage.equals(activity.getPackageName())) {
                needHttpRequest = false;
            }

            needRequest = handler.isExternal();
        }

        needHttpRequest = needRequest;
    }
}
