/*
 * Sends a real-name identity check to the server and relays the outcome to up to two callbacks.
 * verifyIdentity builds the request from the caller's name and ID number plus the session token,
 * channel, product and user IDs, and registers this object as the response handler. onError and
 * onSuccess then forward to the primary callback and then the secondary one, skipping either when
 * it is null.
 */
package app.pay;

import com.ralvador.pay.manager.XiYouPay;

import app.pay.net.RequestCallback;
import app.pay.net.HttpClient;
import app.pay.net.parser.AccountParser;
import app.pay.net.model.AccountResponse;
import app.user.PaySdk;
import app.user.UserManager;

import java.util.TreeMap;

public class EidVerifyRequest extends RequestCallback<AccountResponse> {
	public RequestCallback<AccountResponse> primaryCallback;
	public RequestCallback<AccountResponse> secondaryCallback;
	/**
	 * requestType is fixed at construction and replaces the type the network layer reports.
	 * requestId stays 0 until verifyIdentity runs.
	 */
	public int requestId, requestType;

	public EidVerifyRequest(RequestCallback<AccountResponse> callback, int requestType) {
		this.primaryCallback = callback;
		this.requestType = requestType;
	}

	public void setSecondaryCallback(RequestCallback<AccountResponse> secondaryCallback) {
		this.secondaryCallback = secondaryCallback;
	}

	public void verifyIdentity(String realName, String identityNum) {
		// TreeMap keeps the parameters ordered by key name.
		TreeMap<String, String> params = new TreeMap<>();
		params.put("access_token", UserManager.getInstance().getToken());
		params.put("channel_id", PaySdk.getInstance().getChannelId());
		params.put("identity_num", identityNum);
		params.put("product_id", PaySdk.getInstance().getProductId());
		params.put("real_name", realName);
		params.put("user_id", XiYouPay.getInstance().getUserId());
		// The returned id is what cancel later passes to the client.
		requestId = HttpClient.getInstance().request("https://api.paysdk.example/v1/user/eid_veirfy", params, new AccountParser(), this);
	}

	public void cancel() {
		HttpClient.getInstance().cancel(requestId);
	}

	@Override
	public void onError(int requestType, int errorCode, String errorMsg) {
		if (primaryCallback != null) {
			primaryCallback.onError(this.requestType, errorCode, errorMsg);
		}

		if (secondaryCallback != null) {
			secondaryCallback.onError(this.requestType, errorCode, errorMsg);
		}
	}

	@Override
	public void onSuccess(int requestType, AccountResponse result) {
		if (primaryCallback != null) {
			primaryCallback.onSuccess(this.requestType, result);
		}

		if (secondaryCallback != null) {
			secondaryCallback.onSuccess(this.requestType, result);
		}
	}

}
