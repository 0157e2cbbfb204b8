/*
 * Builds an OrderResponse from the order reply's data, one field per key. Missing text fields stay
 * null and missing numbers become 0, with need_query the exception.
 */
package app.pay.net.parser;

import app.pay.net.model.OrderResponse;

import org.json.JSONObject;

public class OrderParser implements ResponseParser<OrderResponse> {
    @Override
    public OrderResponse parse(JSONObject data) {
        OrderResponse response = new OrderResponse();
        response.channelType = data.optString("channel_type", null);
        response.payMode = data.optInt("pay_mode");
        response.tradeNo = data.optString("trade_no", null);
        Object payParams = data.opt("pay_params");
        // pay_params may be text, an object or an array. Each is kept as text, so {"a":1} becomes
        // the string {"a":1}.
        response.payParams = payParams == null ? null : payParams.toString();
        // Defaults to true, so a reply without need_query still marks the order for a result
        // query.
        response.needsQuery = data.optBoolean("need_query", true);
        response.pluginPackage = data.optString("plugin_package", null);
        response.pluginMode = data.optInt("plugin_mode");
        response.pluginState = data.optString("plugin_state", null);
        response.pluginVersionCode = data.optInt("plugin_version_code");
        response.signatureMd5 = data.optString("signature_md5", null);
        response.downloadUrl = data.optString("download_url", null);
        return response;
    }
}
