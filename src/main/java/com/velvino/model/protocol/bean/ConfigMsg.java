package com.velvino.model.protocol.bean;

/**
 * sdkConfig answer: the privacy policy and user agreement links.
 */
public class ConfigMsg {
    private String agree;
    private String useragree;

    public String getAgree() {
        return agree;
    }

    public String getUseragree() {
        return useragree;
    }
}
