package app.pay.net.parser;

import org.json.JSONException;
import org.json.JSONObject;

/** Turns the "data" object of a successful pay-server reply into its model. */
public interface ResponseParser<T> {
    T parse(JSONObject data) throws JSONException;
}
