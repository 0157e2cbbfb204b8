/*
 * Plain holder for an order: thirteen String fields, each with a getter and a setter that store
 * and return the value unchanged and with no checks, so amount, istest and payself keep whatever
 * text was set. The field set overlaps Fgpy (payself, uid, purl) but carries billno where Fgpy has
 * orderid, and adds the role, server and amount fields also sent in FygPayParams.
 */
package com.velvino.tpsdk.model.protocol.bean;

/**
 * An order as the fusion server placed it.
 */
public class RhPaymentInfo {
    private String payself;
    private String uid;
    private String billno;
    private String agent;
    /**
     * Kept as text; any numeric parsing or validation is left to whoever reads it.
     */
    private String amount;
    private String extrainfo;
    /**
     * A String flag, not a boolean, so callers compare its text.
     */
    private String istest;
    private String roleid;
    private String rolelevel;
    private String rolename;
    private String serverid;
    private String subject;
    private String purl;

    public String getPayself() {
        return payself;
    }

    public String getUid() {
        return uid;
    }

    public String getBillno() {
        return billno;
    }

    public String getAgent() {
        return agent;
    }

    public String getAmount() {
        return amount;
    }

    public String getExtrainfo() {
        return extrainfo;
    }

    public String getIstest() {
        return istest;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getRolelevel() {
        return rolelevel;
    }

    public String getRolename() {
        return rolename;
    }

    public String getServerid() {
        return serverid;
    }

    public String getSubject() {
        return subject;
    }

    public String getPurl() {
        return purl;
    }

    /**
     * Setters exist, unlike FygPayParams, which is fixed at construction, so an instance can be
     * filled one field at a time.
     */
    public void setPayself(String payself) {
        this.payself = payself;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setExtrainfo(String extrainfo) {
        this.extrainfo = extrainfo;
    }

    public void setIstest(String istest) {
        this.istest = istest;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setRolelevel(String rolelevel) {
        this.rolelevel = rolelevel;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setPurl(String purl) {
        this.purl = purl;
    }
}
