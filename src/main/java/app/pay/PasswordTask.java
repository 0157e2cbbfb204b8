/*
 * Changes or resets the signed-in user's password through the server and reports the outcome to
 * PasswordListener instances. changePassword stores the activity and both passwords, then
 * submitChange sends the request. Once the server has demanded a device verification code,
 * submitChange instead goes straight to onError with 2033. In onError, codes 2033 and 2034 set
 * needVerifyCode and open a VerifyCodeDialog if the stored activity is still alive. A code
 * submitted in that dialog re-runs changePassword with the saved passwords. resetPassword sends an
 * SMS-code reset and shares the same callbacks.
 */
package app.pay;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.TreeMap;

import app.core.AppUtils;
import app.core.DeviceInfo;
import app.core.ResourceUtil;
import app.pay.dialog.VerifyCodeDialog;
import app.pay.listener.PasswordListener;
import app.pay.net.HttpClient;
import app.pay.net.RequestCallback;
import app.pay.net.model.AccountResponse;
import app.pay.net.parser.AccountParser;
import app.user.PaySdk;
import app.user.UserManager;

public class PasswordTask extends RequestCallback<AccountResponse> implements VerifyCodeDialog.VerifyCodeListener {
    /**
     * activity is the screen for the current request and is cleared after each response;
     * verifyActivity keeps it for the resubmission started from the dialog.
     */
    public Activity activity, verifyActivity;
    public ArrayList<PasswordListener<AccountResponse>> listeners = new ArrayList();
    /**
     * Set by a 2033 or 2034 reply and not reset in this class, so each later submitChange without
     * a code fails locally.
     */
    public boolean needVerifyCode;
    public String password;
    public String newPassword;
    public int requestId;

    /**
     * Maps a server error code to a localized tip, or to null for unlisted codes, and listeners
     * receive that as the message. Codes 2033 and 2034 also set needVerifyCode, which takes effect
     * because onError evaluates this before calling notifyError.
     */
    private String getErrorMessage(int errorCode) {
        String id = null;

        switch (errorCode) {
            case 2002:
            case 2003:
                id = "xiyoupay_tip_username_format_error";
                break;
            case 2004:
                id = "xiyoupay_tip_password_format_error";
                break;
            case 2025:
                id = "xiyoupay_tip_verify_code_error";
                break;
            case 2032:
                id = "xiyoupay_tip_password_day_limt";
                break;
            case 2033:
                this.needVerifyCode = true;
                id = "xiyoupay_tip_need_verify_code";
                break;
            case 2034:
                this.needVerifyCode = true;
                id = "xiyoupay_tip_verify_code_error";
                break;
            case 2035:
                id = "xiyoupay_tip_password_repeat";
                break;
        }

        // For example, 2035 resolves the password-repeat tip, while an unlisted code such as 9999
        // yields null.
        return id != null ? AppUtils.getString(ResourceUtil.getStringId(id)) : null;
    }

    // Verify-code errors open the code dialog instead of reaching the listeners when possible.
    private void notifyError(ArrayList<PasswordListener<AccountResponse>> list, int errorCode, String message) {
        // For any other code no dialog is tried; for 2033 or 2034, listeners hear the error only
        // when showVerifyDialog returns false.
        if ((errorCode != 2033 && errorCode != 2034)
                || !showVerifyDialog()) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).onFailure(errorCode, message);
            }
        }
    }

    private void notifySuccess(ArrayList<PasswordListener<AccountResponse>> list, AccountResponse response) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).onSuccess(response);
        }
    }

    /**
     * Returns false without showing anything when there is no live activity, so the caller falls
     * back to the listeners.
     */
    private boolean showVerifyDialog() {
        if (this.activity != null && !this.activity.isFinishing()) {
            verifyActivity = activity;
            VerifyCodeDialog dialog = new VerifyCodeDialog(this.activity, "4");

            dialog.setListener(this);
            dialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling reports 2033 through onError. onError cleared activity after the
                    // first failure, so this pass cannot reopen the dialog and the error reaches
                    // the listeners.
                    onError(PasswordTask.this.requestId, 2033, "");
                }
            });
            dialog.getDialog().show();
            return true;
        }
        else {
            return false;
        }
    }

    private void submitChange(String password, String newPassword, String verifyCode) {
        this.password = password;
        this.newPassword = newPassword;

        // When a required code is missing, no request is sent and the failure goes through onError
        // as 2033, which can open the dialog.
        if (needVerifyCode && verifyCode == null) {
            onError(requestId, 2033, "");
        }
        else {
            TreeMap<String,String> params = new TreeMap();

            params.put("channel_id", PaySdk.getInstance().getChannelId());
            params.put("device_id", DeviceInfo.getPersistentId());

            // The code is sent only when present, so a first attempt without one leaves the field
            // out.
            if (verifyCode != null) {
                params.put("device_verify_code", verifyCode);
            }

            params.put("password", password);
            params.put("new_password", newPassword);
            params.put("product_id", PaySdk.getInstance().getProductId());
            params.put("username", UserManager.getInstance().getUserName());
            params.put("user_id", UserManager.getInstance().getUserId());
            params.put("access_token", UserManager.getInstance().getToken());

            this.requestId = HttpClient.getInstance().request("https://api.paysdk.example/v1/user/modify_password", params, new AccountParser(), this);
        }
    }

    public void cancel() {
        HttpClient.getInstance().cancel(requestId);
    }

    @Override
    public void onError(int pRequestId, int errorCode, String message) {
        if (listeners != null) {
            notifyError(listeners, errorCode, getErrorMessage(errorCode));
        }

        // Cleared after every response; if a dialog opened, showVerifyDialog has already copied
        // the screen to verifyActivity.
        activity = null;
    }

    @Override
    public void onSuccess(int pRequestId, AccountResponse response) {
        if (listeners != null) {
            notifySuccess(listeners, response);
        }

        activity = null;
    }

    public void addListener(PasswordListener<AccountResponse> listener) {
        listeners.add(listener);
    }

    public void changePassword(Activity activity, String password, String newPassword, String verifyCode) {
        this.activity = activity;
        submitChange(password, newPassword, verifyCode);
    }

    public void removeListener(PasswordListener<AccountResponse> listener) {
        listeners.remove(listener);
    }

    @Override
    public void onCodeSubmit(String verifyCode) {
        // Resubmits with the passwords saved by the earlier submitChange and the screen captured
        // when the dialog opened.
        changePassword(verifyActivity, this.password, newPassword, verifyCode);
    }

    /**
     * Unlike changePassword, it ignores needVerifyCode and does not set activity. It stores
     * newPassword so getNewPassword returns it.
     */
    public void resetPassword(String userId, String username, String newPassword, String smsCode) {
        this.newPassword = newPassword;
        TreeMap<String,String> params = new TreeMap<String,String>();

        params.put("channel_id", PaySdk.getInstance().getChannelId());
        params.put("device_id", DeviceInfo.getPersistentId());
        params.put("sms_code", smsCode);
        params.put("user_id", userId);
        params.put("new_password", newPassword);
        params.put("product_id", PaySdk.getInstance().getProductId());
        params.put("username", username);

        this.requestId = HttpClient.getInstance().request("https://api.paysdk.example/v1/user/reset_password", params, new AccountParser(), this);
    }

    public String getNewPassword() {
        return newPassword;
    }
}
