/*
 * Reads the init reply's data into an InitResponse. Each int becomes 0 when its key is missing or
 * not a number, and token becomes null when missing.
 */
package app.pay.net.parser;

import app.pay.net.model.InitResponse;

import org.json.JSONObject;

public class InitResponseParser implements ResponseParser<InitResponse> {
    @Override
    public InitResponse parse(JSONObject data) {
        InitResponse response = new InitResponse();
        // A reply without status or login_type reads them as 0, which is not the value 1 that
        // InitResponse documents as on.
        response.status = data.optInt("status");
        response.payMode = data.optInt("pay_mode");
        response.token = data.optString("token", null);
        response.wxFlag = data.optInt("wx_flag");
        response.loginType = data.optInt("login_type");
        response.amountFlag = data.optInt("amount_flag");
        response.limit = data.optInt("limit");
        response.sdkType = data.optInt("sdk_type");
        return response;
    }
}
