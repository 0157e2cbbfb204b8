/*
 * Sends a create-order request and passes its outcome to every registered pay listener.
 * createOrder gathers the caller's order fields, the session token, and the channel, product,
 * device and user ids into one parameter map, and passes this object as the callback. onSuccess
 * hands the parsed OrderResponse to each listener, and onError forwards the code and message
 * unchanged. Only the id of the latest request is kept, so cancel aborts just the most recent
 * createOrder call.
 */
package app.pay;

import com.ralvador.pay.manager.XiYouPay;

import java.util.ArrayList;
import java.util.TreeMap;

import app.core.DeviceInfo;
import app.pay.listener.PayListener;
import app.pay.net.HttpClient;
import app.pay.net.RequestCallback;
import app.pay.net.model.OrderResponse;
import app.pay.net.parser.OrderParser;
import app.user.PaySdk;
import app.user.UserManager;

public class OrderCreator extends RequestCallback<OrderResponse> {
    /**
     * Id returned by the HTTP client for the last request; it is zero until createOrder has run.
     */
    public int requestId;
    public ArrayList<PayListener> payListeners = new ArrayList();

    public void cancel() {
        HttpClient.getInstance().cancel(requestId);
    }

    @Override
    public void onError(int pRequestId, int errorCode, String message) {
        for (int i = 0; i < payListeners.size(); i++) {
            payListeners.get(i).onPayError(errorCode, message);
        }
    }

    @Override
    public void onSuccess(int pRequestId, OrderResponse response) {
        for (int i = 0; i < payListeners.size(); i++) {
            payListeners.get(i).onOrderCreated(response);
        }
    }

    public void addListener(PayListener listener) {
        payListeners.add(listener);
    }

    public void createOrder(int amountTotal, String extaData, String gameOrderId, String goodsId, String goodsName, int goodsNum, int goodsPrice, int payAppInstalled, String payPlatform) {
        // A TreeMap iterates its keys in alphabetical order, whatever order the put calls use.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("access_token", UserManager.getInstance().getToken());
        // Numbers become decimal strings, e.g. an amount of 600 is sent as "600".
        params.put("amount_total", amountTotal + "");
        params.put("channel_id", PaySdk.getInstance().getChannelId());
        params.put("device_id", DeviceInfo.getPersistentId());
        params.put("exta_data", extaData);
        params.put("game_order_id", gameOrderId);
        params.put("goods_id", goodsId);
        params.put("goods_name", goodsName);
        params.put("goods_num", goodsNum + "");
        params.put("goods_price", goodsPrice + "");
        params.put("pay_app_installed", payAppInstalled + "");
        params.put("pay_platform", payPlatform);
        params.put("product_id", PaySdk.getInstance().getProductId());
        params.put("user_id", XiYouPay.getInstance().getUserId());

        // The reply is parsed by OrderParser and comes back to onSuccess or onError of this
        // object.
        this.requestId = HttpClient.getInstance().request("https://api.paysdk.example/v1/payment/order", params, new OrderParser(), this);
    }

    public void removeListener(PayListener listener) {
        payListeners.remove(listener);
    }
}
