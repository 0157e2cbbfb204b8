/*
 * Holds username registration: five Strings fixed by the constructor; pwd and repwd are both kept
 * as given, with no match check here.
 */
package com.velvino.model.protocol.params;

/**
 * Username registration; regtype "0".
 */
public class RegisterParams {
    private String uname;
    private String pwd;
    private String repwd;
    private String code;
    private String regtype;

    public RegisterParams(String uname, String pwd, String repwd, String code, String regtype) {
        this.uname = uname;
        this.pwd = pwd;
        this.repwd = repwd;
        this.code = code;
        this.regtype = regtype;
    }
}
