package com.velvino.tpsdk.model.data;

/**
 * FusionPay answer: payself "0" pays through the channel SDK, otherwise purl.
 */
public class Fgpy {
    private String payself;
    private String uid;
    private String orderid;
    private String purl;

    public String getPayself() {
        return payself;
    }

    public String getUid() {
        return uid;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getPurl() {
        return purl;
    }
}
