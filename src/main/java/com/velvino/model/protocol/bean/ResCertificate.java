/*
 * Real-name answer handed to getCertificateData's listener. result and msg have setters, while
 * realname, isnonage and isbanlogin have getters only.
 */
package com.velvino.model.protocol.bean;

/**
 * Real-name state: "1" when the player is a minor / may not log in now.
 */
public class ResCertificate {
    /**
     * A primitive, so it reads false when never set.
     */
    private boolean result;
    private String msg;
    private String realname;
    private String isnonage;
    private String isbanlogin;

    public boolean isResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getRealname() {
        return realname;
    }

    public String getIsnonage() {
        return isnonage;
    }

    public String getIsbanlogin() {
        return isbanlogin;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
