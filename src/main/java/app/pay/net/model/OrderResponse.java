/*
 * Plain fields with getters, filled by OrderParser from an order reply. Text fields are null and
 * numbers 0 when the reply leaves them out, except needsQuery, which then stays true.
 */
package app.pay.net.model;

/** Reply of payment/order: the created order and how to pay it. */
public class OrderResponse {
    public String channelType;
    public int payMode;
    public String tradeNo;
    /**
     * Holds a JSON object or array from the reply as its JSON text.
     */
    public String payParams;
    /**
     * False only when the reply sets need_query to false.
     */
    public boolean needsQuery;
    public String pluginPackage;
    public int pluginMode;
    public String pluginState;
    public int pluginVersionCode;
    public String signatureMd5;
    public String downloadUrl;

    public String getChannelType() {
        return channelType;
    }

    public int getPayMode() {
        return payMode;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getPayParams() {
        return payParams;
    }

    public boolean needsQuery() {
        return needsQuery;
    }

    public String getPluginPackage() {
        return pluginPackage;
    }

    public int getPluginMode() {
        return pluginMode;
    }

    public String getPluginState() {
        return pluginState;
    }

    public int getPluginVersionCode() {
        return pluginVersionCode;
    }

    public String getSignatureMd5() {
        return signatureMd5;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
