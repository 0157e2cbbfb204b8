/*
 * Logs a user in by name and password and reports the result to one callback and a list of
 * LoginListener objects. login remembers the activity and credentials, then posts them with the
 * channel, device and product IDs, and the response comes back through onError or onSuccess. When
 * the server asks for a verify code or rejects one, a VerifyCodeDialog opens on the remembered
 * activity. The code submitted there starts a new login with the same credentials, so listeners
 * hear only the final result.
 */
package app.pay;

import android.app.Activity;
import android.content.DialogInterface;

import app.pay.dialog.VerifyCodeDialog;
import app.pay.dialog.VerifyCodeDialog.VerifyCodeListener;
import app.pay.net.RequestCallback;
import app.pay.net.HttpClient;
import app.pay.net.parser.AccountParser;
import app.pay.net.model.AccountResponse;
import app.pay.listener.LoginListener;
import app.user.PaySdk;
import app.user.UserManager;
import app.core.AppUtils;
import app.core.DeviceInfo;
import app.core.ResourceUtil;

import java.util.ArrayList;
import java.util.TreeMap;

public class LoginRequest extends RequestCallback<AccountResponse> implements VerifyCodeListener {
	public ArrayList<LoginListener> listeners;
	/**
	 * requestType is the one given at construction and is passed to callback in place of the type
	 * the network layer reports.
	 */
	public int requestId, requestType;
	public RequestCallback<AccountResponse> callback;
	/**
	 * verifyActivity holds the activity the dialog was shown on, because activity is cleared after
	 * every response but a resubmitted login still needs it.
	 */
	public Activity activity, verifyActivity;
	public String username, password;
	
	public LoginRequest(RequestCallback<AccountResponse> callback, int requestType) {
		this.callback = callback;
		this.requestType = requestType;
		this.listeners = new ArrayList<>();
	}

	public void addListener(LoginListener listener) {
		listeners.add(listener);
	}
	
	public String getPassword() {
		return password;
	}

	public void removeListener(LoginListener listener) {
		listeners.remove(listener);
	}
	
	public void login(Activity activity, String username, String password, String deviceVerifyCode) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		TreeMap<String, String> params = new TreeMap<>();
		params.put("channel_id", PaySdk.getInstance().getChannelId());
		params.put("device_id", DeviceInfo.getDeviceId());
		// A device verify code is sent only when one was typed into the dialog; a first attempt
		// passes null.
		if (deviceVerifyCode != null) {
			params.put("device_verify_code", deviceVerifyCode);
		}

		params.put("password", password);
		params.put("product_id", PaySdk.getInstance().getProductId());
		params.put("username", username);
		requestId = HttpClient.getInstance().request("https://api.paysdk.example/v1/user/login_by_name", params, new AccountParser(), this);
	}
	
	public void cancel() {
		HttpClient.getInstance().cancel(requestId);
	}

	/**
	 * Maps known server codes to localized string resources. For any other code it returns null,
	 * so listeners then get a null message rather than the server's text.
	 */
	private String getErrorMessage(int errorCode) {
		String errorMessage = null;
		String resName;
		switch (errorCode) {
		case 2014:
			resName = "xiyoupay_tip_username_noexist";
			break;

		case 2015:
			resName = "xiyoupay_tip_password_error";
			break;

		case 2012:
			resName = "xiyoupay_tip_need_verify_code";
			break;

		case 2013:
			resName = "xiyoupay_tip_verify_code_error";
			break;

		case 2011:
			resName = "xiyoupay_tip_login_day_limt";
			break;

		case 2024:
			resName = "xiyoupay_tip_account_status_error";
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

	private void notifySuccess(ArrayList<LoginListener> _listeners) {
		// Read once and handed to every listener.
		boolean needIdentityVerify = UserManager.getInstance().needsIdentityVerify();
		for (int i = 0; i < _listeners.size(); i++) {
			_listeners.get(i).onSuccess(needIdentityVerify);
		}
	}

	private void notifyError(ArrayList<LoginListener> _listeners, int errorCode, String errorMsg) {
		// Verify-code errors open the verify-code dialog instead of notifying listeners
		if (errorCode == 2012
				|| errorCode == 2013) {
			if (showVerifyDialog()) {
				return;
			}
		}
		
		for (int i = 0; i < _listeners.size(); i++) {
			_listeners.get(i).onError(errorCode, errorMsg);
		}
	}
	
	private boolean showVerifyDialog() {
		// Needs a live activity. onError and onSuccess clear it once they finish, so the dialog
		// can open only inside a failure callback.
		if (activity != null && !activity.isFinishing()) {
			verifyActivity = activity;
			VerifyCodeDialog verifyCodeDialog = new VerifyCodeDialog(activity, "3");
			verifyCodeDialog.setListener(this);
			verifyCodeDialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog reports code 2012 again. By then activity is null, so
					// showVerifyDialog returns false and listeners finally get the
					// need-verify-code message. The first argument is ignored because onError
					// always passes this.requestType.
					onError(requestId, 2012, "");
				}
			});
			verifyCodeDialog.getDialog().show();
			return true;
		}
		return false;
	}

	@Override
	public void onError(int requestType, int errorCode, String errorMsg) {
		if (callback != null) {
			// The callback is notified before listeners, so it sees every error, including the
			// 2012 and 2013 errors that only open the dialog.
			callback.onError(this.requestType, errorCode, errorMsg);
		}

		if (listeners != null) {
			String message = getErrorMessage(errorCode);
			notifyError(listeners, errorCode, message);
		}
		
		activity = null;
	}

	@Override
	public void onSuccess(int requestType, AccountResponse result) {
		if (callback != null) {
			callback.onSuccess(this.requestType, result);
		}

		if (listeners != null) {
			notifySuccess(listeners);
		}
		
		activity = null;
	}

	@Override
	public void onCodeSubmit(String verifyCode) {
		// Reuses the stored username and password with the code the user entered.
		login(verifyActivity, username, password, verifyCode);
	}
}
