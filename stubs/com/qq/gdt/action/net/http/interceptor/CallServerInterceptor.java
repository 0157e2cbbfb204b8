/*
 * Ends the chain with one HttpURLConnection call, sends a form-encoded UTF-8 body only when the
 * request has one, and reads the error stream's text for status 400 and above.
 */
package com.qq.gdt.action.net.http.interceptor;

import com.qq.gdt.action.net.http.HttpRequest;
import com.qq.gdt.action.net.http.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the GDT Action SDK's last interceptor: sends the request over HttpURLConnection and
 * reads the response.
 */
public class CallServerInterceptor implements Interceptor {

    @Override
    public HttpResponse intercept(RealInterceptorChain chain) throws IOException {
        HttpRequest request = chain.request();
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setRequestMethod(request.getMethod());
            if (request.getBody() != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.getBody().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return new HttpResponse(code, body);
            }
        } finally {
            connection.disconnect();
        }
    }
}
