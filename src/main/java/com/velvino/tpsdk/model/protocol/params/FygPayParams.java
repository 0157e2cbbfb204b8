/*
 * Holds an order request: ten Strings fixed by the constructor, and no getters or setters are
 * declared, so the values cannot change once built.
 */
package com.velvino.tpsdk.model.protocol.params;

/**
 * Order request to the fusion server.
 */
public class FygPayParams {
    private String amount;
    private String billno;
    private String extrainfo;
    private String subject;
    private String serverid;
    private String istest;
    private String rolename;
    private String rolelevel;
    private String roleid;
    private String remark;

    /**
     * The arguments are all positional Strings, so swapping two, such as rolename and rolelevel,
     * compiles silently.
     */
    public FygPayParams(String amount, String billno, String extrainfo, String subject, String serverid, String istest, String rolename, String rolelevel, String roleid, String remark) {
        this.amount = amount;
        this.billno = billno;
        this.extrainfo = extrainfo;
        this.subject = subject;
        this.serverid = serverid;
        this.istest = istest;
        this.rolename = rolename;
        this.rolelevel = rolelevel;
        this.roleid = roleid;
        this.remark = remark;
    }
}
