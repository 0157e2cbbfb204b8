package com.qq.gdt.action.net.http;

/**
 * Stand-in for the GDT Action SDK's response: HTTP status code and body text.
 */
public class HttpResponse {

    private final int code;
    private final String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
