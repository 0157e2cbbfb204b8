/*
 * Turns the init response JSON into a UserInitRes. A missing status becomes -1, which counts as
 * failure, and a failed response is returned with only status and message set.
 */
package com.daldara.game.sdk.login;

import com.daldara.game.sdk.user.model.UserInitRes;

import org.json.JSONObject;

public final class UserInitParser {


    /**
     * 返回 null说明解析出错了
     */
    public static UserInitRes parse(String json) {
        // Malformed or null input also ends in the catch below.
        try {
            JSONObject object = new JSONObject(json);
            UserInitRes userInitRes = new UserInitRes(
                    object.optInt("status", -1),
                    object.optString("msg")
            );
            if (!userInitRes.isSuccess()) {
                return userInitRes;
            }
            userInitRes.setGameName(object.optString("gameName"));
            userInitRes.setLoginMode(object.optInt("loginMode", 1));
            userInitRes.setFloatingMode(object.optInt("floatingMode", 1));
            userInitRes.setSplashP(object.optString("splash_p"));
            userInitRes.setSplashH(object.optString("splash_h"));
            userInitRes.setForgotPwdUrl(object.optString("forgotPwdUrl"));
            userInitRes.setLoginFbTips(object.optString("loginFbTips"));
            userInitRes.setBulletinUrl(object.optString("bulletinUrl"));
            userInitRes.setSdkTitle(object.optString("sdkTitle"));
            // JSON keys userClauseUrl, ysUrl and fcmUrl fill the protocol, policy and statement
            // URLs; optString gives an empty string for any missing key.
            userInitRes.setLoginProtocolUrl(object.optString("userClauseUrl"));
            userInitRes.setLoginPolicyUrl(object.optString("ysUrl"));
            userInitRes.setStatementUrl(object.optString("fcmUrl"));
            userInitRes.setSimulatorRegister(object.optString("simulatorRegister"));
            userInitRes.setIdentifyClose(object.optString("identifyClose"));
            JSONObject up = object.optJSONObject("upGame");
            // Both keys are required. isUp is true only when the number is 1, and a non-numeric
            // isUp throws, so the whole parse returns null.
            if (up != null && up.has("dUrl") && up.has("isUp")) {
                userInitRes.setIsUp(up.getInt("isUp") == 1);
                userInitRes.setDUrl(up.getString("dUrl"));
            }
            return userInitRes;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

}
