package com.velvino.device.report;

/**
 * Holds one string, set once in the constructor; no accessor is declared.
 */
public class StringParam {
    private String value;

    public StringParam(String value) {
        this.value = value;
    }
}
