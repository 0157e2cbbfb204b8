/*
 * Reads check_order's data into a QueryResponse: status and amount_total as ints that are 0 when
 * missing, order_num and exta_data as text that is null when missing.
 */
package app.pay.net.parser;

import app.pay.net.model.QueryResponse;

import org.json.JSONObject;

public class QueryParser implements ResponseParser<QueryResponse> {
    @Override
    public QueryResponse parse(JSONObject data) {
        QueryResponse response = new QueryResponse();
        response.status = data.optInt("status");
        response.orderNum = data.optString("order_num", null);
        response.extaData = data.optString("exta_data", null);
        response.amountTotal = data.optInt("amount_total");
        return response;
    }
}
