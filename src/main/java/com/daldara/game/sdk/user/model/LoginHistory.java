/*
 * One saved login, built through the constructors and read through getters. LoginHomeDialog writes
 * one through LoginHistoryDao after each successful login and reads it back to find a saved
 * password. Only the password can change after construction.
 */
package com.daldara.game.sdk.user.model;

/**
 * 登录历史
 */
public class LoginHistory {

    private String uid;

    /**
     * Boxed so that it stays null when the six-argument constructor is used.
     */
    private Integer id;

    /**账号*/
    private String account;

    /**密码*/
    private String password;

    /**二级密码*/
    private String p2;

    /**游戏名称*/
    private String gameName;

    /**最后登录时间*/
    private String lastLoginTime;

    public LoginHistory() {
    }

    /**
     * Leaves id null; LoginHomeDialog passes an empty p2 and the current time in milliseconds as
     * text.
     */
    public LoginHistory(String uid, String account, String password, String p2, String gameName, String lastLoginTime) {
        this.uid = uid;
        this.account = account;
        this.password = password;
        this.p2 = p2;
        this.gameName = gameName;
        this.lastLoginTime = lastLoginTime;
    }

    public LoginHistory(Integer id, String uid, String account, String password, String p2, String gameName, String lastLoginTime) {
        this.uid = uid;
        this.id = id;
        this.account = account;
        this.password = password;
        this.p2 = p2;
        this.gameName = gameName;
        this.lastLoginTime = lastLoginTime;
    }

    public String getUid() {
        return uid;
    }

    public Integer getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    /**
     * As LoginHomeDialog stores it, this is the encoded form keyed to the device, not the typed
     * password.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getP2() {
        return p2;
    }

    public String getGameName() {
        return gameName;
    }

    @Override
    public String toString() {
        // Prints id under the label historyId and leaves uid out.
        return "LoginHistory [historyId=" + id + ", " +
                "account=" + account + ", " +
                "password=" + password + ", " +
                "p2=" + p2 + ", " +
                "gameName=" + gameName + ", " +
                "lastLoginTime=" + lastLoginTime + "]";
    }
}
