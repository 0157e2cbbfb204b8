/*
 * Plain order holder filled by the game through setters and read through getters. Nothing here
 * checks or converts a value, so amount, istest and the role fields keep exactly the text the game
 * gave; appid, appKey and uid have setters only. If the object is passed as params to
 * HttpRequestClient, Gson sends each non-null field under its own name, so renaming a field
 * renames a form key.
 */
package com.velvino.model.data;

/**
 * The game's order.
 */
public class PaymentInfo {
    /**
     * An int, so it is 0 when never set, while every String field is null until set.
     */
    private int appid;
    private String appKey;
    private String agent;
    /**
     * Text as given, e.g. "6.00"; no parsing or range check happens here.
     */
    private String amount;
    private String billno;
    private String extrainfo;
    private String subject;
    private String istest;
    private String roleid;
    private String rolename;
    private String rolelevel;
    private String serverid;
    private String uid;

    public String getAmount() {
        return amount;
    }

    public String getBillno() {
        return billno;
    }

    public String getExtrainfo() {
        return extrainfo;
    }

    public String getSubject() {
        return subject;
    }

    public String getServerid() {
        return serverid;
    }

    public String getIstest() {
        return istest;
    }

    public String getRolename() {
        return rolename;
    }

    public String getRolelevel() {
        return rolelevel;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getAgent() {
        return agent;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public void setExtrainfo(String extrainfo) {
        this.extrainfo = extrainfo;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setIstest(String istest) {
        this.istest = istest;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public void setRolelevel(String rolelevel) {
        this.rolelevel = rolelevel;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
