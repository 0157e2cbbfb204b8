package com.alipay.sdk.util;

/** Stand-in for the Alipay SDK's H5 pay result: its result code. */
public class H5PayResultModel {
    private final String resultCode;

    public H5PayResultModel(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultCode() {
        return resultCode;
    }
}
