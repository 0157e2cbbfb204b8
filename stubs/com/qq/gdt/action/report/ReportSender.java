package com.qq.gdt.action.report;

import com.qq.gdt.action.net.ReportResult;
import com.qq.gdt.action.net.callback.ReportCallback;
import com.qq.gdt.action.net.http.ChainCall;
import com.qq.gdt.action.net.http.ClientConfig;
import com.qq.gdt.action.net.http.HttpClient;
import com.qq.gdt.action.net.http.HttpRequest;
import com.qq.gdt.action.net.http.HttpResponse;
import com.qq.gdt.action.net.http.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the GDT report sender: posts a batch of records as the form field "records" to
 * "gdt/report" under the address in the system property {@value #SERVER_PROPERTY} (the GDT
 * endpoint is not in the tree; the stand-in server {@code stub.GdtServer} answers it), through the
 * SDK's own call chain. The answer's "code" becomes the {@link ReportResult}.
 */
public class ReportSender {

    public static final String SERVER_PROPERTY = "gdt.server";
    private static final HttpClient CLIENT = new HttpClient(new ClientConfig());

    /** Returns false, sending nothing, when no server address is set. */
    public static boolean send(JSONArray records, boolean async, final ReportCallback callback) {
        String base = System.getProperty(SERVER_PROPERTY);
        if (base == null) {
            return false;
        }
        String body = "records=" + URLEncoder.encode(records.toString(), StandardCharsets.UTF_8);
        ChainCall call = CLIENT.newCall(new HttpRequest("POST", base + "gdt/report", body));
        ResultCallback result = new ResultCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                int code;
                try {
                    code = new JSONObject(response.getBody()).getInt("code");
                } catch (JSONException e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onResponse(response.getCode(), new ReportResult(code));
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        };
        if (async) {
            call.executeAsync(result);
        } else {
            try {
                result.onResponse(call.execute());
            } catch (IOException e) {
                result.onFailure(e);
            }
        }
        return true;
    }
}
