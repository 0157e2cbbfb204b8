package com.qq.gdt.action.net.callback;

import com.qq.gdt.action.net.ReportResult;

/**
 * Stand-in for the GDT report callback: an HTTP answer with its result, or the failure.
 */
public interface ReportCallback {

    void onResponse(int statusCode, ReportResult reportResult);

    void onFailure(Throwable error);
}
