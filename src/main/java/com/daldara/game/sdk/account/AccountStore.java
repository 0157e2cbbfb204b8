/*
 * Keeps the local login state in the private SharedPreferences file daldara_account. login writes
 * the account and token, logout removes only the token, and clearUserInfo wipes every key,
 * including the password stored by pwdChange. Login state is judged by whether the token key
 * exists, so the account name is still readable after logout.
 */
package com.daldara.game.sdk.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 本地登录状态：账号、令牌与密码
 */
public class AccountStore {

    private final SharedPreferences preferences;

    /**
     * A light view over the shared preferences; every instance reads the same file.
     */
    public static AccountStore getInstance(Context context) {
        return new AccountStore(context.getApplicationContext());
    }

    private AccountStore(Context context) {
        preferences = context.getSharedPreferences("daldara_account", Context.MODE_PRIVATE);
    }

    public void login(String account, String token) {
        // apply updates the in-memory preferences at once and writes to disk later, so isLoggedIn
        // sees the new token immediately.
        preferences.edit().putString("account", account).putString("token", token).apply();
    }

    public boolean isLoggedIn() {
        // The key's presence decides this, not its value: an empty token counts as logged in,
        // while login with a null token removes the key.
        return preferences.contains("token");
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    public String getAccount() {
        return preferences.getString("account", "");
    }

    public String getToken() {
        return preferences.getString("token", "");
    }

    public void pwdChange(String password) {
        preferences.edit().putString("password", password).apply();
    }

    public void logout() {
        preferences.edit().remove("token").apply();
    }

    public void clearUserInfo() {
        preferences.edit().clear().apply();
    }
}
