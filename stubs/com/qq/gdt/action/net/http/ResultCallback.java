package com.qq.gdt.action.net.http;

/**
 * Stand-in for the GDT Action SDK's asynchronous call result.
 */
public interface ResultCallback {

    void onResponse(HttpResponse response);

    void onFailure(Throwable error);
}
