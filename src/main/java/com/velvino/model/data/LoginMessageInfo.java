/*
 * Plain holder that is filled through setters and then handed to the game. result, msg and uid
 * have getters, while time, dologin_h5, gametoken and sessid have setters only.
 */
package com.velvino.model.data;

/**
 * Login result handed to the game.
 */
public class LoginMessageInfo {
    /**
     * Kept as text, not a boolean, so the game compares it as a string.
     */
    private String result;
    private String msg;
    private String time;
    private String dologin_h5;
    private String uid;
    private String gametoken;
    private String sessid;

    public String getUid() {
        return uid;
    }

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDologin_h5(String dologin_h5) {
        this.dologin_h5 = dologin_h5;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setGametoken(String gametoken) {
        this.gametoken = gametoken;
    }

    public void setSessid(String sessid) {
        this.sessid = sessid;
    }
}
