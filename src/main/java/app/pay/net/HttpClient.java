/*
 * Every call takes one path. resolve may swap the base address, and sign copies the caller's map,
 * adds the common fields and signs them. HttpManager then posts the form, and the inner callback
 * turns the reply into exactly one onSuccess or onError. The single instance owns one HttpManager,
 * so the ids returned by request and post are the ones cancel accepts. The caller's map itself is
 * never changed.
 */
package app.pay.net;

import app.core.CryptoUtil;
import app.core.HttpManager;
import app.pay.net.parser.ResponseParser;
import app.user.PaySdk;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * Form POSTs to the pay server over HttpManager. Adds the common fields and the md5 sign over the
 * sorted parameters and the sign key; parses the reply: status_code 0 = success, otherwise the
 * server's code; network and parse failures are negative codes. Callbacks run on the main thread.
 */
public class HttpClient {
    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_PARSE = -2;
    private static final String BASE_URL = "https://api.paysdk.example/v1/";

    private static volatile HttpClient instance;
    /**
     * A single HttpManager serves every request and raw post, which is why cancel can find any of
     * their ids.
     */
    private final HttpManager httpManager = new HttpManager();

    /**
     * Double-checked locking. Because the field is volatile, other threads see a fully built
     * instance.
     */
    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    /** The pay server's address comes from the setting pay.server when it is set. */
    private static String resolve(String url) {
        String base = System.getProperty("pay.server");
        // With pay.server set to B, BASE_URL + "user/captcha" becomes B + "user/captcha", so B
        // needs its own trailing slash. URLs that do not start with BASE_URL pass through
        // unchanged.
        if (base != null && url.startsWith(BASE_URL)) {
            return base + url.substring(BASE_URL.length());
        }
        return url;
    }

    private static TreeMap<String, String> sign(TreeMap<String, String> params) {
        PaySdk sdk = PaySdk.getInstance();
        // Copying leaves the caller's map untouched. The common fields are put afterwards, so they
        // overwrite any caller keys with the same names.
        TreeMap<String, String> signed = new TreeMap<>(params);
        signed.put("product_code", sdk.getProductCode());
        signed.put("version", sdk.getVersionCode());
        signed.put("platform", sdk.getPlatformCode());
        // Unix time in whole seconds.
        signed.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            // Null values are left out of the signed text but stay in the map that is posted. For
            // example, {channel_id=7, device_id=null} signs
            // "channel_id=7&platform=..&product_code=..&timestamp=..&version=..&key=" followed by
            // the sign key.
            if (entry.getValue() != null) {
                text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        // sign is added only after the text is built, so it is not part of its own input.
        signed.put("sign", CryptoUtil.md5(text.append("key=").append(sdk.getSignKey()).toString()));
        return signed;
    }

    public <T> int request(String url, TreeMap<String, String> params, final ResponseParser<T> parser, final RequestCallback<T> callback) {
        return httpManager.post(resolve(url), sign(params), new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(int id, String respData) {
                T result;
                try {
                    JSONObject json = new JSONObject(respData);
                    // A missing or non-numeric status_code throws here and is reported as
                    // ERROR_PARSE.
                    int code = json.getInt("status_code");
                    if (code != 0) {
                        // A missing message is passed as an empty string.
                        callback.onError(id, code, json.optString("message"));
                        return;
                    }
                    JSONObject data = json.optJSONObject("data");
                    // A missing or non-object data field gives the parser an empty object, so
                    // parsers fill in their defaults.
                    result = parser.parse(data == null ? new JSONObject() : data);
                } catch (Exception e) {
                    // Any exception, including a runtime one from a parser, becomes ERROR_PARSE. A
                    // null exception message arrives as the text "null".
                    callback.onError(id, ERROR_PARSE, String.valueOf(e.getMessage()));
                    return;
                }
                // Called outside the try, so an exception thrown by the caller's onSuccess is not
                // caught and cannot also trigger onError.
                callback.onSuccess(id, result);
            }

            @Override
            public void onFailure(int id, String error) {
                // Transport failure, with the text HttpManager gave.
                callback.onError(id, ERROR_NETWORK, error);
            }
        });
    }

    public <T> int post(String url, TreeMap<String, String> params, ResponseParser<T> parser, RequestCallback<T> callback) {
        return request(url, params, parser, callback);
    }

    /** Raw reply text, for callers that read it themselves. */
    public int post(String url, TreeMap<String, String> params, HttpManager.HttpCallback callback) {
        // Resolved and signed like request, but the reply text goes to the callback as is, with no
        // status_code check or parsing.
        return httpManager.post(resolve(url), sign(params), callback);
    }

    public void cancel(int requestId) {
        httpManager.cancel(requestId);
    }
}
