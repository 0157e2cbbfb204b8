/*
 * Holds phone registration: four Strings fixed by the constructor, with no accessors; regtype is
 * stored as passed, not set here.
 */
package com.velvino.model.protocol.params;

/**
 * Phone registration with the SMS code; regtype "4".
 */
public class PhoneRegisterParams {
    private String uname;
    private String phone;
    private String code;
    private String regtype;

    public PhoneRegisterParams(String uname, String phone, String code, String regtype) {
        this.uname = uname;
        this.phone = phone;
        this.code = code;
        this.regtype = regtype;
    }
}
