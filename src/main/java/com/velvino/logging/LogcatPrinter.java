/*
 * Logcat-backed LogPrinterType that formats each message with the caller description last recorded
 * by ApiCallLogger. It then maps numeric priorities to the matching android.util.Log call.
 */
package com.velvino.logging;

import android.text.TextUtils;
import android.util.Log;

import com.velvino.log.PrinterFormat;
import com.velvino.log.interfaces.LogPrinterType;

public class LogcatPrinter implements LogPrinterType {
    @Override
    public void log(int priority,String tag, Throwable throwable,Object... args) {
        // Relies on ApiCallLogger having set lastCaller immediately before calling in; otherwise a
        // stale caller is shown.
        String message = PrinterFormat.msgFormat(ApiCallLogger.getInstance().getLastCaller(),args);
        printLog(tag,priority,message,throwable);
    }
    @Override
    public void d(String tag, Object... args) {
        String message = PrinterFormat.msgFormat(ApiCallLogger.getInstance().getLastCaller(),args);
        // Fixed debug priority with no throwable.
        printLog(tag, 2,message,null);
    }

    @Override
    public void e(String tag,Throwable throwable, Object... args) {
        String message = PrinterFormat.msgFormat(ApiCallLogger.getInstance().getLastCaller(),args);
        printLog(tag, 5,message,throwable);
    }

    // priority: 1 verbose, 2 debug, 3 info, 4 warn, 5 error
    private void printLog(String tag,int priority,String message,Throwable throwable){
        // An empty or null tag, which logDebug and logError always pass, falls back to
        // ApiCallLogger.defaultTag.
        if(TextUtils.isEmpty(tag)){
            tag = ApiCallLogger.defaultTag;
        }
        switch (priority){
            case 1:
                Log.v(tag,message);
                break;
            case 2:
                Log.d(tag,message);
                break;
            case 3:
                Log.i(tag,message);
                break;
            case 4:
                Log.w(tag,message);
                break;
            case 5:
                Log.e(tag,message,throwable);
                break;
            // Priorities outside 1 to 5 are dropped silently; only the error level passes the
            // throwable to Logcat.
            default:
                break;
        }
    }
}
