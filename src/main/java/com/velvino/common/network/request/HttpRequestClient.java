/*
 * Builds each request on the caller's thread, runs the network exchange on a shared pool thread,
 * and posts the outcome back to the main thread, so a ResultHandler never runs on the pool. send
 * merges the params bean with the global keys from AppConstants, and post turns that object into a
 * URL-encoded body and returns the raw answer text. The pool task then parses the answer and picks
 * onSuccess or onFailure. Session values are read when send is called, so a request made before
 * FusionInit has stored them goes out with whatever AppConstants holds at that moment.
 */
package com.velvino.common.network.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvino.constants.AppConstants;
import com.velvino.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * POSTs to the fusion server (system property "fusion.server"). The params object goes out as
 * form fields, with the app id, agent, version and the session from FusionInit; the answer
 * {"result", "msg", "data"} is handed to the ResultHandler on the main thread, data parsed into
 * the given class.
 */
public class HttpRequestClient {

    private static final Gson GSON = new Gson();
    /**
     * A cached pool reuses idle threads and makes a new one when none is free, so the number of
     * concurrent requests is not capped.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static <T> void sendPostRequest(String path, Object params, Class<T> cls, ResultHandler<T> handler) {
        send(path, params, cls, handler, true);
    }

    /** Without the session fields: for calls made before init (the launcher's sdkConfig). */
    public static <T> void sendOnlyPostRequest(String path, Object params, Class<T> cls, ResultHandler<T> handler) {
        send(path, params, cls, handler, false);
    }

    private static <T> void send(String path, Object params, Class<T> cls, ResultHandler<T> handler, boolean withSession) {
        // params must serialize to a JSON object. A bean's field names become the form keys, and
        // Gson drops fields left null. A params value that serializes to an array or primitive
        // throws here, on the caller's thread, and never reaches onFailure.
        JsonObject form = params == null ? new JsonObject() : GSON.toJsonTree(params).getAsJsonObject();
        // addProperty replaces any params field of the same name, so these global values always
        // win.
        form.addProperty("appid", AppConstants.appId);
        form.addProperty("agent", AppConstants.ver_id);
        form.addProperty("appver", AppConstants.appVer);
        if (withSession) {
            form.addProperty("sessid", AppConstants.Sessid);
            form.addProperty("token", AppConstants.Token);
        }
        EXECUTOR.execute(() -> {
            try {
                JsonObject answer = JsonParser.parseString(post(path, form)).getAsJsonObject();
                JsonElement result = answer.get("result");
                // A JSON boolean is taken as is; any other primitive counts only if its text is
                // "1". So {"result":1} and {"result":"1"} succeed, while {"result":0} or a missing
                // or non-primitive result does not.
                boolean success = result != null && result.isJsonPrimitive()
                        && (result.getAsJsonPrimitive().isBoolean() ? result.getAsBoolean() : "1".equals(result.getAsString()));
                String msg = answer.has("msg") && !answer.get("msg").isJsonNull() ? answer.get("msg").getAsString() : "";
                JsonElement data = answer.get("data");
                // A null or absent data gives a null bean even on success, so onSuccess must
                // accept null. Data that does not fit cls throws and goes to onFailure.
                T bean = data == null || data.isJsonNull() ? null : GSON.fromJson(data, cls);
                MAIN.post(() -> handler.onSuccess(bean, success, msg));
            } catch (Exception e) {
                MAIN.post(() -> handler.onFailure(e));
            }
        });
    }

    private static String post(String path, JsonObject form) throws Exception {
        String base = System.getProperty("fusion.server", "");
        String url = base.endsWith("/") && path.startsWith("/") ? base + path.substring(1) : base + path;
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, JsonElement> field : form.entrySet()) {
            if (field.getValue().isJsonNull()) {
                continue;
            }
            // Primitives go out as plain text, and nested objects and arrays as their JSON text.
            String value = field.getValue().isJsonPrimitive() ? field.getValue().getAsString() : field.getValue().toString();
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 becomes an exception, which send hands to onFailure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode() + " for " + path);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                return bytes.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Answer of one request, on the main thread. onSuccess gets every answer the server gave,
     * refusals too (result false, with the server's msg); onFailure a failed transport.
     */
    public abstract static class ResultHandler<T> {
        protected final Context context;

        public ResultHandler(Context context) {
            this.context = context;
        }

        public abstract void onSuccess(T data, boolean result, String msg);

        public void onFailure(Throwable error) {
            LogUtils.getInstance().e(error, "request failed");
        }
    }
}
