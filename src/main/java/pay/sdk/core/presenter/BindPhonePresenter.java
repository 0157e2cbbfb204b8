/*
 * Sends a bind-phone request carrying the logged-in user's token and id, the product and channel
 * ids, the phone number and the SMS code. The parsed AccountResponse is routed back to the one
 * registered PasswordListener. Both result handlers check for null, so answers that arrive after
 * removeCallback are dropped.
 */
package pay.sdk.core.presenter;

import app.pay.listener.PasswordListener;
import app.pay.net.HttpClient;
import app.pay.net.RequestCallback;
import app.pay.net.model.AccountResponse;
import app.pay.net.parser.AccountParser;
import app.user.PaySdk;
import app.user.UserManager;

import java.util.TreeMap;

/** Binds a phone number, checked by its SMS code, to the logged-in account. */
public class BindPhonePresenter extends RequestCallback<AccountResponse> {
    private PasswordListener<AccountResponse> callback;
    /**
     * Stays -1 until bindPhone runs. Each later call overwrites it, so cancel only reaches the
     * most recent request.
     */
    private int requestId = -1;

    public void setCallback(PasswordListener<AccountResponse> callback) {
        this.callback = callback;
    }

    public void removeCallback(PasswordListener<AccountResponse> callback) {
        // Clears the listener only when the same instance is passed in, so an older caller cannot
        // remove a newer listener.
        if (this.callback == callback) {
            this.callback = null;
        }
    }

    public void bindPhone(String phone, String smsCode) {
        // A TreeMap keeps the request parameters ordered by key.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("access_token", UserManager.getInstance().getToken());
        params.put("channel_id", PaySdk.getInstance().getChannelId());
        params.put("mobile_phone", phone);
        params.put("product_id", PaySdk.getInstance().getProductId());
        params.put("sms_code", smsCode);
        params.put("user_id", UserManager.getInstance().getUserId());
        requestId = HttpClient.getInstance().request("https://api.paysdk.example/v1/user/bind_phone", params, new AccountParser(), this);
    }

    public void cancel() {
        HttpClient.getInstance().cancel(requestId);
    }

    @Override
    public void onSuccess(int requestId, AccountResponse result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    @Override
    public void onError(int requestId, int errorCode, String message) {
        if (callback != null) {
            callback.onFailure(errorCode, message);
        }
    }
}
