package com.qq.gdt.action.net;

/**
 * Stand-in for the GDT report answer: the server's result code, 0 meaning the records are taken.
 */
public class ReportResult {

    private final int code;

    public ReportResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
