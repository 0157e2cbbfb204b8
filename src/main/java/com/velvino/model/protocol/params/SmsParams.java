package com.velvino.model.protocol.params;

/**
 * SMS code request; type 1 register, 2 bind phone, 3 reset password, 4 phone login.
 */
public class SmsParams {
    private String phone;
    private int type;

    public SmsParams(String phone, int type) {
        this.phone = phone;
        this.type = type;
    }
}
