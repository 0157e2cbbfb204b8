/*
 * Recovers a user account from a phone number and an SMS code, and tells every registered
 * RetrieveListener how it went. retrieveUser posts the phone, the code, and the channel, device
 * and product IDs, with this object as the handler. onSuccess passes the parsed account to each
 * listener. onError turns known codes into localized text before passing them on.
 */
package app.pay;

import app.pay.net.RequestCallback;
import app.pay.net.HttpClient;
import app.pay.net.parser.AccountParser;
import app.pay.net.model.AccountResponse;
import app.pay.listener.RetrieveListener;
import app.user.PaySdk;
import app.core.DeviceInfo;
import app.core.ResourceUtil;
import app.core.AppUtils;

import java.util.ArrayList;
import java.util.TreeMap;

public class RetrieveUserRequest extends RequestCallback<AccountResponse> {
	public ArrayList<RetrieveListener> listeners;
	/**
	 * Set by retrieveUser; cancel sends 0 if no request has been started.
	 */
	public int requestId;

	public RetrieveUserRequest() {
		listeners = new ArrayList<>();
	}

	public void addListener(RetrieveListener listener) {
		listeners.add(listener);
	}

	public void removeListener(RetrieveListener listener) {
		listeners.remove(listener);
	}

	public void retrieveUser(String phone, String verifyCode) {
		TreeMap<String, String> params = new TreeMap<>();
		params.put("channel_id", PaySdk.getInstance().getChannelId());
		params.put("device_id", DeviceInfo.getDeviceId());
		params.put("mobile_phone", phone);
		params.put("sms_code", verifyCode);
		params.put("product_id", PaySdk.getInstance().getProductId());
		requestId = HttpClient.getInstance().request("https://api.paysdk.example/v1/user/retrieve_user", params, new AccountParser(), this);
	}

	public void cancel() {
		HttpClient.getInstance().cancel(requestId);
	}

	/**
	 * Only codes 2025 and 2026 get a message. Any other code yields null, which is then what
	 * listeners receive as errorMsg.
	 */
	private String getErrorMessage(int errorCode) {
		String errorMessage = null;
		String resName;
		switch (errorCode) {
		case 2025:
			resName = "xiyoupay_tip_verify_code_error";
			break;
			
		case 2026:
			resName = "xiyoupay_tip_phone_no_bind";
			break;
		default:
			resName = null;
			break;
		}
		
		if (resName != null) {
			errorMessage = AppUtils.getString(ResourceUtil.getStringId(resName));
		}
		return errorMessage;
	}

	private void notifySuccess(ArrayList<RetrieveListener> _listeners, AccountResponse result) {
		// Listeners are called in the order they were added. One added during the loop is also
		// called, because the size is read on each pass.
		for (int i = 0; i < _listeners.size(); i++) {
			_listeners.get(i).onSuccess(result);
		}
	}

	private void notifyError(ArrayList<RetrieveListener> _listeners, int errorCode, String errorMsg) {
		for (int i = 0; i < _listeners.size(); i++) {
			_listeners.get(i).onError(errorCode, errorMsg);
		}
	}

	@Override
	public void onError(int requestType, int errorCode, String errorMsg) {
		// The server's errorMsg is dropped in favour of the resource text.
		if (listeners != null) {
			String message = getErrorMessage(errorCode);
			notifyError(listeners, errorCode, message);
		}
	}

	@Override
	public void onSuccess(int requestType, AccountResponse result) {
		if (listeners != null) {
			notifySuccess(listeners, result);
		}
	}

}
