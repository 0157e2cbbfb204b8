package com.velvino.model.protocol.params;

/**
 * Real-name verification: name and ID card number.
 */
public class RealNameParams {
    private String realname;
    private String idcard;

    public RealNameParams(String realname, String idcard) {
        this.realname = realname;
        this.idcard = idcard;
    }
}
