package com.qq.gdt.action.net.http;

/**
 * Stand-in for the GDT Action SDK's request: method, URL and a form body (null for none).
 */
public class HttpRequest {

    private final String method;
    private final String url;
    private final String body;

    public HttpRequest(String method, String url, String body) {
        this.method = method;
        this.url = url;
        this.body = body;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }
}
