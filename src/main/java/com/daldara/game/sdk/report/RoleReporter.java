/*
 * Sends a game role to the SDK server's role report endpoint as form parameters, together with the
 * player's stored token, and answers through the caller's callback. The role is turned into JSON
 * before the request. When the server returns status 1, that same JSON goes to the caller and then
 * to the manager's role callback. A parse error, any other status or a transport failure reports
 * 201 with a message.
 */
package com.daldara.game.sdk.report;

import android.app.Activity;

import com.daldara.game.common.PostHelper;
import com.daldara.game.sdk.DaldaRaSdkManager;
import com.daldara.game.sdk.ResultCallback;
import com.daldara.game.sdk.account.AccountStore;
import com.daldara.game.sdk.account.SdkHelper;
import com.daldara.game.sdk.account.SignUtils;
import com.daldara.game.sdk.pay.LoggingCallback;
import com.daldara.game.sdk.pay.RequestParams;
import com.daldara.game.sdk.user.model.GameRoleInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 向 SDK 服务器上报角色。成功报 200（内容为角色 JSON，也交给广告 SDK），失败报 201
 */
public class RoleReporter {

    private final Activity activity;

    /**
     * Builds a new reporter on every call, so nothing is shared between reports.
     */
    public static RoleReporter getInstance(Activity activity) {
        return new RoleReporter(activity);
    }

    private RoleReporter(Activity activity) {
        this.activity = activity;
    }

    public void uploadRole(final ResultCallback callback, GameRoleInfo roleInfo) {
        // Serialised once up front so that both success callbacks receive identical text.
        final String roleJson = SdkHelper.getInstance().toJson(roleInfo);
        Map<String, String> params = new HashMap<>();
        params.put("userToken", AccountStore.getInstance(activity).getToken());
        params.put("uploadType", String.valueOf(roleInfo.getUploadType()));
        params.put("serverId", String.valueOf(roleInfo.getServerId()));
        // String.valueOf turns a null field into the text "null", so no parameter is ever left
        // out.
        params.put("serverName", String.valueOf(roleInfo.getServerName()));
        params.put("roleId", String.valueOf(roleInfo.getRoleId()));
        params.put("roleName", String.valueOf(roleInfo.getRoleName()));
        params.put("roleLevel", String.valueOf(roleInfo.getRoleLevel()));
        params.put("roleVip", String.valueOf(roleInfo.getRoleVip()));
        params.put("partyName", String.valueOf(roleInfo.getPartyName()));
        PostHelper.sendPost(SignUtils.toUrl("/role/report"), new RequestParams(activity).addParams(params), new LoggingCallback() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] body) {
                JSONObject result;
                try {
                    // A body that is not a JSON object ends here with 201 and the parser's
                    // message.
                    result = new JSONObject(new String(body));
                } catch (Exception e) {
                    callback.onResult(201, e.getMessage());
                    return;
                }
                // optInt yields 0 when status is missing or not numeric, so only an explicit 1
                // counts as success; msg falls back to an empty string.
                if (result.optInt("status") != 1) {
                    callback.onResult(201, result.optString("msg"));
                    return;
                }
                // The caller hears first, then the manager's role callback, and both get the same
                // JSON.
                callback.onResult(200, roleJson);
                DaldaRaSdkManager.getInstance().getRoleCallback().onResult(200, roleJson);
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, byte[] body, Throwable error) {
                // Reports only the HTTP status, for example "角色上报失败 statusCode = 500"; the body
                // and the error are not passed on.
                callback.onResult(201, "角色上报失败 statusCode = " + statusCode);
            }
        });
    }
}
