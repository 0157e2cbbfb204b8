/*
 * Binds a game user id and extra text to the account whose token and user id UserManager holds at
 * start time, through one bind request. The task is its own RequestCallback for that request. On
 * success it forwards the parsed account to owner, passing type in place of the request id, and
 * then notifies callback. On error only callback is told, not owner.
 */
package app.pay;

import app.pay.net.HttpClient;
import app.pay.net.RequestCallback;
import app.pay.net.model.AccountResponse;
import app.pay.net.parser.AccountParser;
import app.user.PaySdk;
import app.user.UserManager;

import com.ralvador.pay.manager.callback.UploadUserCallback;

import java.util.TreeMap;

/** Binds the game's user id (and its extra text) to the logged-in pay account. */
public class UploadTask extends RequestCallback<AccountResponse> {
    public String gameUserId;
    public String extra;
    public UploadUserCallback callback;
    public RequestCallback<AccountResponse> owner;
    /**
     * Passed to owner as the first argument of onSuccess, instead of the request id.
     */
    public int type;

    public UploadTask(String gameUserId, String extra, UploadUserCallback callback, RequestCallback<AccountResponse> owner, int type) {
        this.gameUserId = gameUserId;
        this.extra = extra;
        this.callback = callback;
        this.owner = owner;
        this.type = type;
    }

    /**
     * Each call sends a new request that reports to the same owner and callback. The token and
     * user id are read at the moment of the call.
     */
    public void start() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("access_token", UserManager.getInstance().getToken());
        params.put("channel_id", PaySdk.getInstance().getChannelId());
        params.put("extra", extra);
        params.put("game_user_id", gameUserId);
        params.put("product_id", PaySdk.getInstance().getProductId());
        params.put("user_id", UserManager.getInstance().getUserId());
        HttpClient.getInstance().request("https://api.paysdk.example/v1/user/bind_game_user", params, new AccountParser(), this);
    }

    @Override
    public void onSuccess(int requestId, AccountResponse result) {
        if (owner != null) {
            // owner runs first, so its handling of the account finishes before the upload callback
            // fires.
            owner.onSuccess(type, result);
        }
        if (callback != null) {
            // The user id comes from the server reply, while the game user id and extra echo this
            // task's fields.
            callback.onUploadUserSuccess(result.getUserId(), gameUserId, extra);
        }
    }

    @Override
    public void onError(int requestId, int errorCode, String message) {
        // owner gets no error notice, so a caller relying only on owner hears nothing on failure.
        if (callback != null) {
            callback.onUploadUserFail(errorCode, message);
        }
    }
}
