/*
 * Holds a password reset: four Strings fixed by the constructor, with no accessors; the password
 * is kept as given, not hashed here.
 */
package com.velvino.model.protocol.params;

/**
 * Password reset by phone and SMS code.
 */
public class ResetParams {
    private String phone;
    private String code;
    private String password;
    private String devicetype;

    public ResetParams(String phone, String code, String password, String devicetype) {
        this.phone = phone;
        this.code = code;
        this.password = password;
        this.devicetype = devicetype;
    }
}
