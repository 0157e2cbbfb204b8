/*
 * Result of the init request. UserInitParser builds it from status and msg and sets the remaining
 * fields only when isSuccess is true; InitDataStore.store then copies part of it. Fields never set
 * keep Java defaults, so a failed response has a null gameName and loginMode 0, not the parser's
 * default of 1. Accessors do no conversion except setIdentifyClose, which turns a string code into
 * a flag.
 */
package com.daldara.game.sdk.user.model;

import android.text.TextUtils;

/**
 * 初始化配置返回结果模型
 */
public class UserInitRes extends BaseResponse {

    /**游戏名称*/
    private String gameName;

    /**登录模式*/
    private int loginMode;

    /**悬浮球模式*/
    private int floatingMode;

    /**
     * Filled from the JSON keys splash_p and splash_h.
     */
    private String splashP;

    private String splashH;

    private String forgotPwdUrl;

    private String loginFbTips;

    private String bulletinUrl;

    private String sdkTitle;

    /**
     * Filled from the JSON key userClauseUrl.
     */
    private String loginProtocolUrl;

    /**
     * Filled from ysUrl.
     */
    private String loginPolicyUrl;

    /**
     * Filled from fcmUrl; InitDataStore copies it too.
     */
    private String statementUrl;

    private String simulatorRegister;

    /**
     * Set through setIdentifyClose from a string code, never directly as a boolean.
     */
    private boolean identifyClose = false;


    /**
     * Set only when the response carries upGame with both isUp and dUrl; otherwise false and null.
     */
    private boolean isUp = false;
    private String dUrl = null;

    public UserInitRes(int status, String msg) {
        super(status, msg);
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    /**
     * Zero when the response failed; otherwise the JSON value, or 1 if absent.
     */
    public int getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    /**
     * Same defaults as loginMode.
     */
    public int getFloatingMode() {
        return floatingMode;
    }

    public void setFloatingMode(int floatingMode) {
        this.floatingMode = floatingMode;
    }

    public String getSplashP() {
        return splashP;
    }

    public void setSplashP(String splashP) {
        this.splashP = splashP;
    }

    public String getSplashH() {
        return splashH;
    }

    public void setSplashH(String splashH) {
        this.splashH = splashH;
    }

    public String getForgotPwdUrl() {
        return forgotPwdUrl;
    }

    public void setForgotPwdUrl(String forgotPwdUrl) {
        this.forgotPwdUrl = forgotPwdUrl;
    }

    public String getLoginFbTips() {
        return loginFbTips;
    }

    public void setLoginFbTips(String loginFbTips) {
        this.loginFbTips = loginFbTips;
    }

    public String getBulletinUrl() {
        return bulletinUrl;
    }

    public void setBulletinUrl(String bulletinUrl) {
        this.bulletinUrl = bulletinUrl;
    }

    public String getSdkTitle() {
        return sdkTitle;
    }

    public void setSdkTitle(String sdkTitle) {
        this.sdkTitle = sdkTitle;
    }

    public String getLoginProtocolUrl() {
        return loginProtocolUrl;
    }

    public void setLoginProtocolUrl(String loginProtocolUrl) {
        this.loginProtocolUrl = loginProtocolUrl;
    }

    public String getStatementUrl() {
        return statementUrl;
    }

    public void setStatementUrl(String statementUrl) {
        this.statementUrl = statementUrl;
    }

    public String getLoginPolicyUrl() {
        return loginPolicyUrl;
    }

    public void setLoginPolicyUrl(String loginPolicyUrl) {
        this.loginPolicyUrl = loginPolicyUrl;
    }

    public String getSimulatorRegister() {
        return simulatorRegister;
    }

    public void setSimulatorRegister(String simulatorRegister) {
        this.simulatorRegister = simulatorRegister;
    }

    /**
     * Only the exact string 2 gives true; null, an empty string or 1 all give false.
     */
    public void setIdentifyClose(String identifyClose) {
        this.identifyClose = TextUtils.equals(identifyClose,"2");
    }

    public boolean isIdentifyClose() {
        return identifyClose;
    }


    public void setIsUp(boolean isUp) {
        this.isUp = isUp;
    }

    public boolean isUp() {
        return isUp;
    }


    public void setDUrl(String dUrl) {
        this.dUrl = dUrl;
    }

    public String getDUrl() {
        return dUrl;
    }
    /**
     * Leaves out the base status and msg and the identifyClose, isUp and dUrl values.
     */
    @Override
    public String toString() {
        return "UserInitRes{" +
                "gameName='" + gameName + '\'' +
                ", loginMode=" + loginMode +
                ", floatingMode=" + floatingMode +
                ", splash_p='" + splashP + '\'' +
                ", splash_h='" + splashH + '\'' +
                ", forgotPwdUrl='" + forgotPwdUrl + '\'' +
                ", loginFbTips='" + loginFbTips + '\'' +
                ", bulletinUrl='" + bulletinUrl + '\'' +
                ", sdkTitle='" + sdkTitle + '\'' +
                ", loginProtocolUrl='" + loginProtocolUrl + '\'' +
                ", loginPolicyUrl='" + loginPolicyUrl + '\'' +
                ", statementUrl='" + statementUrl + '\'' +
                ", simulatorRegister='" + simulatorRegister + '\'' +
                '}';
    }
}
