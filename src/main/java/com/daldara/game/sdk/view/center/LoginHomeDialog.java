/*
 * Runs the SDK login as a chain of views swapped inside one dialog. show picks the first view from
 * the stored account and the password decoded from its history. The login form, the register form
 * and auto login all end in loginDone, which stores the account, token and history, then calls
 * identified, then complete. The finished flag is shared with the dismiss listener: complete and
 * subclasses set it before dismissing, so only a dismiss with finished still false reports 211.
 * The host activity is finished on both paths.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.daldara.game.common.PostHelper;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.sdk.DaldaRaSdkManager;
import com.daldara.game.sdk.account.AccountStore;
import com.daldara.game.sdk.account.SdkHelper;
import com.daldara.game.sdk.account.SignUtils;
import com.daldara.game.sdk.login.FloatingConfig;
import com.daldara.game.sdk.login.InitDataStore;
import com.daldara.game.sdk.login.LoginHistoryDao;
import com.daldara.game.sdk.pay.LoggingCallback;
import com.daldara.game.sdk.pay.RequestParams;
import com.daldara.game.sdk.user.model.LoginHistory;
import com.daldara.game.sdk.widget.BaseDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 自己的登录首页：有保存密码的上次账号时先倒计时自动登录，否则账号登录，可切到账号注册。
 * 登录成功后保存账号、令牌与登录历史，实名未关闭且账号未实名时先强制实名，新注册的账号再提示绑定手机，
 * 最后报 210 {"token":…}；玩家按返回关闭时报 211
 */
public class LoginHomeDialog extends BaseDialog implements OnLoginTypeListener {

    /**
     * Serves as the dialog's context and is the host that gets finished when login ends or is
     * cancelled.
     */
    protected final Activity activity;

    /**
     * True skips the countdown even when a password is saved.
     */
    private final boolean isNotAutoLogin;

    /** Set once 210 is reported or the dialog hands over, so closing it then reports nothing. */
    protected boolean finished;

    /**
     * @param isLoginSimple passed by SDKActivity; this dialog has a single form, so it changes nothing
     */
    public LoginHomeDialog(Activity activity, boolean isNotAutoLogin, boolean isLoginSimple) {
        super(activity);
        this.activity = activity;
        this.isNotAutoLogin = isNotAutoLogin;
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!finished) {
                    // The activity is finished before the 211 report goes out.
                    LoginHomeDialog.this.activity.finish();
                    DaldaRaSdkManager.getInstance().getLoginCallback().onResult(211, "取消登录");
                }
            }
        });
    }

    @Override
    public void show() {
        final String account = AccountStore.getInstance(activity).getAccount();
        final String password = savedPassword(account);
        // Auto login needs the flag off and a non-empty decoded password; otherwise the form
        // opens.
        if (!isNotAutoLogin && !TextUtils.isEmpty(password)) {
            setContentView(new AutoLoginView(activity, new AutoLoginView.OnAutoLoginListener() {
                @Override
                public void onAutoLoginListener() {
                    autoLogin(account, password);
                }
            }, new AutoLoginView.OnSwitchAccountListener() {
                @Override
                public void onSwitchAccountListener() {
                    switchAccount();
                }
            }));
        } else {
            showLogin();
        }
        // Content is set first so the dialog opens on the chosen view.
        super.show();
    }

    /** The decoded password kept in the login history for this account, or null. */
    private String savedPassword(String account) {
        if (TextUtils.isEmpty(account)) {
            return null;
        }
        LoginHistory history = new LoginHistoryDao(activity).findByAccountAndGame(account, appid());
        // Decoded with this device's id, the same key loginDone uses to encode it.
        return history == null ? null : new MD5Decode().authcodeDecode(history.getPassword(), SdkHelper.getInstance().getDeviceId(activity));
    }

    private static String appid() {
        // The appid from the SDK settings, as text; it keys the login history per game.
        return String.valueOf(DaldaRaSdkManager.getInstance().getSetting().getAppid());
    }

    /**
     * Protected so that a subclass can send account switching elsewhere; here it only opens the
     * form.
     */
    protected void switchAccount() {
        showLogin();
    }

    private void showLogin() {
        // Passes this as the OnLoginTypeListener so that the form's links reach
        // onLoginClickListener.
        setContentView(new UserLoginView(activity, this, new UserLoginView.OnLoginSuccessListener() {
            @Override
            public void onLoginSuccess(Map<String, Object> loginInfo, String password) {
                loginDone(loginInfo, password, false);
            }
        }));
    }

    @Override
    public void onLoginClickListener(int type) {
        // Only 3 and 4 are handled; any other type leaves the current view in place.
        if (type == 3) {
            showLogin();
        } else if (type == 4) {
            setContentView(new UserNameRegisterView(activity, this, new UserNameRegisterView.OnLoginSuccessListener() {
                @Override
                public void onLoginSuccess(Map<String, Object> loginInfo, String password) {
                    // true marks a fresh registration, which is offered phone binding later.
                    loginDone(loginInfo, password, true);
                }
            }));
        }
    }

    /**
     * Logs in with the saved account as the login form would; a refusal opens the form.
     */
    private void autoLogin(String account, final String password) {
        // The countdown may end after the player closed the dialog.
        if (!isShowing()) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", account);
        // Encoded with a fixed key for the request, not with the device id used for storage.
        params.put("userTemp", new MD5Encode().authEncode(password, "AUTH_KEY_PLACEHOLDER"));
        SdkHelper.getInstance().showProgress(activity, "正在登录");
        PostHelper.sendPost(SignUtils.toUrl("/v2/login"), new RequestParams(activity).addParams(params), new LoggingCallback(activity) {
            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] body) {
                Map<String, Object> loginInfo = new JsonObjectCoder().decode(new String(body), null);
                // Compared as text, so a status of 1 or "1" both pass.
                if (loginInfo != null && "1".equals(String.valueOf(loginInfo.get("status")))) {
                    loginDone(loginInfo, password, false);
                } else {
                    // A body that cannot be parsed shows a general message and a server refusal
                    // shows its msg; both then open the form.
                    SdkHelper.getInstance().toast(activity, loginInfo == null ? "登录失败，请重试" : String.valueOf(loginInfo.get("msg")));
                    showLogin();
                }
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, byte[] body, Throwable error) {
                // The parent callback handles the failure first, and the form opens after it.
                super.onFailure(statusCode, headers, body, error);
                showLogin();
            }
        });
    }

    private void loginDone(Map<String, Object> loginInfo, String password, final boolean registered) {
        // A missing userName is stored as the text "null".
        String account = String.valueOf(loginInfo.get("userName"));
        String encoded = new MD5Encode().authEncode(password, SdkHelper.getInstance().getDeviceId(activity));
        // Loaded before the token is read, because the token comes from this config.
        FloatingConfig.getInstance().load(loginInfo);
        final String token = FloatingConfig.getInstance().getUserToken();
        AccountStore.getInstance(activity).login(account, token);
        AccountStore.getInstance(activity).pwdChange(encoded);
        try {
            // p2 is left empty and the time is stored as text in milliseconds; an exception here
            // is logged and the login goes on.
            new LoginHistoryDao(activity).saveOrUpdate(new LoginHistory(String.valueOf(loginInfo.get("uid")), account, encoded, "",
                    appid(), String.valueOf(System.currentTimeMillis())));
        } catch (Exception e) {
            Log.e(DaldaRaSdkManager.TAG, "login history", e);
        }
        // Identification is required unless init data has it closed or the server sent identify as
        // 1, as a number or as text.
        if (!InitDataStore.getInstance().isIdentifyClose() && !"1".equals(String.valueOf(loginInfo.get("identify")))) {
            setContentView(new BindIdentifyView(activity, token, new BindIdentifyView.OnBindIdentifyListener() {
                @Override
                public void bindIdentifyClick(int value) {
                    // Any result value moves on, the same way as for a player who needed no
                    // identification.
                    identified(token, registered);
                }
            }));
        } else {
            identified(token, registered);
        }
    }

    /** A new account is asked to bind a phone first; either way the login then completes. */
    private void identified(final String token, boolean registered) {
        if (!registered) {
            complete(token);
            return;
        }
        setContentView(new BindPhoneTipsView(activity, token, new BindPhoneTipsView.OnBindPhoneDialogClickListener() {
            @Override
            public void bindDialogClick(int value) {
                // Any choice other than BIND_PHONE skips binding and completes.
                if (value != BindPhoneTipsView.BIND_PHONE) {
                    complete(token);
                    return;
                }
                setContentView(new BindPhoneView(activity, token, new BindPhoneView.OnBindPhoneListener() {
                    @Override
                    public void bindPhoneClick(int value) {
                        // Completes whatever value the bind view reports.
                        complete(token);
                    }
                }));
            }
        }));
    }

    private void complete(String token) {
        // Set before dismiss so that the dismiss listener reports nothing and does not finish the
        // activity a second time.
        finished = true;
        dismiss();
        activity.finish();
        try {
            // For example, the token abc gives {"token":"abc"} with code 210.
            DaldaRaSdkManager.getInstance().getLoginCallback().onResult(210, new JSONObject().put("token", token).toString());
        } catch (JSONException e) {
            // A JSON error becomes 211 with its message, after the dialog and the activity are
            // already closed.
            DaldaRaSdkManager.getInstance().getLoginCallback().onResult(211, e.getMessage());
        }
    }
}
