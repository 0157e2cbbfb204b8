/*
 * Filled by Gson by field name from the FusionInit answer's "data", with the keys sessid, token,
 * qq and phone; a missing key leaves its field null.
 */
package com.velvino.model.protocol.bean;

/**
 * FusionInit answer: the session and the support contacts.
 */
public class InitMsg {
    private String sessid;
    private String token;
    private String qq;
    private String phone;

    public String getSessid() {
        return sessid;
    }

    public String getToken() {
        return token;
    }

    public String getQq() {
        return qq;
    }

    public String getPhone() {
        return phone;
    }
}
