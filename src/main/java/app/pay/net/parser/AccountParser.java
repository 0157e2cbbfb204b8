/*
 * Copies six keys of the reply's data into an AccountResponse, one field per snake_case key. A key
 * that is missing leaves its field null rather than "", so callers must check for null.
 */
package app.pay.net.parser;

import app.pay.net.model.AccountResponse;

import org.json.JSONObject;

public class AccountParser implements ResponseParser<AccountResponse> {
    @Override
    public AccountResponse parse(JSONObject data) {
        AccountResponse response = new AccountResponse();
        response.userId = data.optString("user_id", null);
        response.userName = data.optString("username", null);
        response.token = data.optString("access_token", null);
        response.loginType = data.optString("login_type", null);
        response.gameUserId = data.optString("game_user_id", null);
        response.mobilePhone = data.optString("mobile_phone", null);
        return response;
    }
}
