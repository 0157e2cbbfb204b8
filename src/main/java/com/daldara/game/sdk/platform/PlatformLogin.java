/*
 * Logs the player in. When the login status is 2 and a plugin exists, it runs the plugin's login,
 * exchanges the platform user id for an SDK token at /v2/platform_login, and stores the result.
 * Otherwise it reports 210 "SDK登录" through the manager's auth callback. Platform-path failures go
 * to the callback given in the constructor as 211. On success FloatingConfig loads the response,
 * AccountStore keeps the uid and token, login history is saved, and 210 is reported with the token
 * in JSON.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.util.Log;

import com.daldara.game.common.PostHelper;
import com.daldara.game.sdk.DaldaRaSdkManager;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.ResultCallback;
import com.daldara.game.sdk.account.AccountStore;
import com.daldara.game.sdk.account.SignUtils;
import com.daldara.game.sdk.login.FloatingConfig;
import com.daldara.game.sdk.login.LoginHistoryDao;
import com.daldara.game.sdk.pay.LoggingCallback;
import com.daldara.game.sdk.pay.RequestParams;
import com.daldara.game.sdk.user.model.LoginHistory;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录：登录状态 2 且有渠道平台时走平台登录（结果码 3 为平台用户 id，其它为失败），再向 SDK
 * 服务器换取令牌，报 210 {"token":…}；否则打开 SDK 自己的登录界面
 */
public class PlatformLogin {

    private final Activity activity;
    private final DaldaRaSdkSetting setting;
    private final IPlatformSdk platform;
    private final ResultCallback callback;

    public PlatformLogin(Activity activity, DaldaRaSdkSetting setting, IPlatformSdk platform, ResultCallback callback) {
        this.activity = activity;
        this.setting = setting;
        this.platform = platform;
        this.callback = callback;
    }

    public void login(boolean isNotAutoLogin) {
        if (platform == null || setting.getLockLoginChannelStatus() != 2) {
            // Goes to the manager's auth callback, not this.callback; the message marks the SDK
            // login path.
            DaldaRaSdkManager.getInstance().getAuthCallback().onResult(210, "SDK登录");
            return;
        }
        platform.loginPlatformSdk(activity, setting, new PlatformCallBackListener() {
            @Override
            public void callBack(int code, String msg, boolean isForce) {
                if (code == 3) {
                    // Under code 3, msg carries the platform user id, which is sent as uid and
                    // stored as the account name.
                    requestToken(msg);
                } else {
                    callback.onResult(211, msg);
                }
            }
        });
    }

    private void requestToken(final String uid) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("platform", platform.getPlatformName(activity));
        params.put("channelCode", String.valueOf(DaldaRaSdkManager.getChannel()));
        PostHelper.sendPost(SignUtils.toUrl("/v2/platform_login"), new RequestParams(activity).addParams(params), new LoggingCallback() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] body) {
                // Gson maps JSON numbers in an untyped Map to Double, so a status of 1 arrives as
                // 1.0; this is why the check goes through Number.intValue.
                Map<String, Object> result = new Gson().fromJson(new String(body), Map.class);
                // An absent or non-numeric status, for example the string "1", counts as failure.
                if (!(result.get("status") instanceof Number) || ((Number) result.get("status")).intValue() != 1) {
                    // An absent msg becomes the text "null".
                    callback.onResult(211, String.valueOf(result.get("msg")));
                    return;
                }
                // load must run before getUserToken, because the token is read back from the
                // just-loaded config and would otherwise be the previous one.
                FloatingConfig.getInstance().load(result);
                String token = FloatingConfig.getInstance().getUserToken();
                AccountStore.getInstance(activity).login(uid, token);
                saveHistory(uid);
                try {
                    // For token "abc" this reports {"token":"abc"}. A null token makes put remove
                    // the key, so the result is "{}". The catch handles the checked JSONException
                    // that put declares.
                    callback.onResult(210, new JSONObject().put("token", token).toString());
                } catch (JSONException e) {
                    callback.onResult(211, e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, byte[] body, Throwable error) {
                callback.onResult(211, "登录失败 statusCode = " + statusCode);
            }
        });
    }

    private void saveHistory(String uid) {
        try {
            // Any exception while saving history is logged and swallowed, so it cannot stop the
            // 210 result that follows.
            new LoginHistoryDao(activity).saveOrUpdate(new LoginHistory(uid, uid, "", "", setting.getAppid(),
                    String.valueOf(System.currentTimeMillis())));
        } catch (Exception e) {
            Log.e(DaldaRaSdkManager.TAG, "login history", e);
        }
    }
}
