package com.velvino.model.protocol.params;

/**
 * Phone number with its SMS code (bind phone), and a login type (phone login).
 */
public class PhoneParams {
    private String phone;
    private String code;
    private String type;

    public PhoneParams(String phone, String code, String type) {
        this.phone = phone;
        this.code = code;
        this.type = type;
    }

    public PhoneParams(String phone, String code) {
        this(phone, code, null);
    }
}
