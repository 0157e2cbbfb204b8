/*
 * Registers an account by username, either one the user chose or a randomly generated one. The
 * outcome goes to an optional RequestCallback and to LoginListener instances. register and
 * autoRegister store the activity and call submitRegister with action type "1" or "2".
 * submitRegister sends the request unless the server has already demanded a device verification
 * code. Error codes 2006 and 2007 open a VerifyCodeDialog when the activity is still alive, and
 * the submitted code re-runs the same kind of registration. A successful reply tells listeners
 * whether identity verification is needed.
 */
package app.pay;

import android.app.Activity;
import android.content.DialogInterface;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;
import java.util.TreeMap;

import app.core.AppUtils;
import app.core.DeviceInfo;
import app.core.ResourceUtil;
import app.pay.dialog.VerifyCodeDialog;
import app.pay.listener.LoginListener;
import app.pay.net.HttpClient;
import app.pay.net.RequestCallback;
import app.pay.net.model.AccountResponse;
import app.pay.net.parser.AccountParser;
import app.user.PaySdk;
import app.user.UserManager;

public class RegisterTask extends RequestCallback<AccountResponse> implements VerifyCodeDialog.VerifyCodeListener {
    public Activity activity, verifyActivity;
    public String actionType;
    /**
     * Receives every response first, under callbackId instead of the HTTP request id.
     */
    public RequestCallback<AccountResponse> callback;
    public int callbackId;
    public ArrayList<LoginListener> listeners;
    /**
     * Set by a 2006 reply and not reset in this class, so later submissions without a code fail
     * locally with 2006.
     */
    public boolean needVerifyCode;
    public String password;
    public int requestId;
    public String username;

    public RegisterTask(RequestCallback<AccountResponse> callback, int callbackId) {
        this.callback = callback;
        this.callbackId = callbackId;
        this.listeners = new ArrayList();
    }

    /**
     * Maps server codes to localized tips, or to null for unlisted codes. 2006 also sets
     * needVerifyCode, which works because onError evaluates this before notifyError.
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
            case 2005:
                id = "xiyoupay_tip_register_limt";
                break;
            case 2006:
                this.needVerifyCode = true;
                id = "xiyoupay_tip_need_verify_code";
                break;
            case 2007:
                id = "xiyoupay_tip_verify_code_error";
                break;
            case 2008:
                id = "xiyoupay_tip_username_exist";
                break;
        }

        return id != null ? AppUtils.getString(ResourceUtil.getStringId(id)) : null;
    }

    // Verify-code errors open the code dialog instead of reaching the listeners when possible.
    private void notifyError(ArrayList<LoginListener> list, int errorCode, String message) {
        // For 2006 and 2007, listeners hear the error only when no dialog can be shown.
        if ((errorCode != 2006 && errorCode != 2007)
                || !showVerifyDialog()) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).onError(errorCode, message);
            }
        }
    }

    private void notifyUserState(ArrayList<LoginListener> list) {
        // Read once from UserManager and passed to every listener.
        boolean needIdentityVerify = UserManager.getInstance().needsIdentityVerify();

        for (int i = 0; i < list.size(); i++) {
            list.get(i).onSuccess(needIdentityVerify);
        }
    }

    private boolean showVerifyDialog() {
        if (this.activity != null && !this.activity.isFinishing()) {
            verifyActivity = activity;
            VerifyCodeDialog dialog = new VerifyCodeDialog(this.activity, this.actionType);

            dialog.setListener(this);
            dialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling reports 2006. onError cleared activity after the first failure,
                    // so this time the listeners get the error instead of the dialog reopening.
                    onError(RegisterTask.this.requestId, 2006, "");
                }
            });
            dialog.getDialog().show();
            return true;
        }
        else {
            return false;
        }
    }

    private void submitRegister(String actionType, String username, String password, String verifyCode) {
        this.actionType = actionType;
        this.username = username;
        this.password = password;

        // When a required code is missing, no request is sent; onError runs with 2006, which
        // reaches callback and may open the dialog.
        if (needVerifyCode && verifyCode == null) {
            onError(requestId, 2006, "");
        }
        else {
            TreeMap<String, String> params = new TreeMap<String, String>();

            params.put("action_type", actionType);
            params.put("channel_id", PaySdk.getInstance().getChannelId());
            params.put("device_id", DeviceInfo.getPersistentId());

            // The code field is included only when a code is given.
            if (verifyCode != null) {
                params.put("device_verify_code", verifyCode);
            }

            params.put("password", password);
            params.put("product_id", PaySdk.getInstance().getProductId());
            params.put("username", username);

            this.requestId = HttpClient.getInstance().request("https://api.paysdk.example/v1/user/reg_by_name", params, new AccountParser(), this);
        }
    }

    public void cancel() {
        HttpClient.getInstance().cancel(requestId);
    }

    @Override
    public void onError(int pRequestId, int errorCode, String message) {
        if (callback != null) {
            // The optional callback gets the raw server message, while the listeners get the
            // localized tip.
            callback.onError(callbackId, errorCode, message);
        }

        if (listeners != null) {
            notifyError(listeners, errorCode, getErrorMessage(errorCode));
        }

        // Cleared after each response; if a dialog opened, showVerifyDialog has already copied the
        // screen to verifyActivity.
        activity = null;
    }

    @Override
    public void onSuccess(int pRequestId, AccountResponse response) {
        if (callback != null) {
            callback.onSuccess(callbackId, response);
        }

        if (listeners != null) {
            notifyUserState(listeners);
        }

        activity = null;
    }

    public void addListener(LoginListener listener) {
        listeners.add(listener);
    }

    public void autoRegister(Activity activity, String verifyCode) {
        this.activity = activity;
        Random rand = new SecureRandom();

        // The username is 8 to 12 characters long. Each character is a lowercase letter with a 1
        // in 5 chance and otherwise a digit, e.g. "40k19372".
        int ilength = rand.nextInt(5) + 8;
        char[] chars = new char[ilength];

        for (int i = 0; i < ilength; i++) {
            if (rand.nextInt(5) == 0) {
                chars[i] = (char) (rand.nextInt(26) + 'a');
            }
            else {
                chars[i] = (char) (rand.nextInt(10) + '0');
            }
        }

        String username = new String(chars);
        // The password is 8 to 10 characters long, each equally likely to be a lowercase letter, a
        // digit or an uppercase letter.
        ilength = rand.nextInt(3) + 8;
        chars = new char[ilength];

        for (int i = 0; i < ilength; i++) {
            int result = rand.nextInt(3);

            if (result == 0) {
                chars[i] = (char) (rand.nextInt(26) + 'a');
            }
            else if (result == 1) {
                chars[i] = (char) (rand.nextInt(10) + '0');
            }
            else {
                chars[i] = (char) (rand.nextInt(26) + 'A');
            }
        }

        String password = new String(chars);
        // A resubmission from the dialog calls autoRegister again, so a new username and password
        // are generated along with the code.
        submitRegister("2", username, password, verifyCode);
    }

    public void register(Activity activity, String username, String password, String verifyCode) {
        this.activity = activity;
        submitRegister("1", username, password, verifyCode);
    }

    public void removeListener(LoginListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onCodeSubmit(String verifyCode) {
        // The action type saved by the previous submitRegister picks which path to repeat; any
        // other value does nothing.
        if ("1".equals(actionType)) {
            register(verifyActivity, username, password, verifyCode);
        }
        else if ("2".equals(actionType)) {
            autoRegister(verifyActivity, verifyCode);
        }
    }

    /**
     * Returns the password of the last submission, which for autoRegister is the generated one.
     */
    public String getPassword() {
        return password;
    }
}
