/*
 * Writes SDK log messages to Android logcat. Each method joins the caller frame, read from the
 * LogUtils singleton's getMethodMsg, with its objects through PrinterFormat.msgFormat, and then
 * passes the text to printLog with a level from 1 to 5. LogUtils must record the frame before
 * calling in, or a stale frame is printed.
 */
package com.velvino.log;

import android.text.TextUtils;
import android.util.Log;

import com.velvino.log.interfaces.LogPrinterType;

public class PrinterType implements LogPrinterType {

    /**
     * The caller chooses the level; a Throwable is printed only when type is 5.
     */
    @Override
    public void superLog(int type, String tag, Throwable throwable, Object... objs) {
        printLog(tag, type, PrinterFormat.msgFormat(LogUtils.getInstance().getMethodMsg(), objs), throwable);
    }

    @Override
    public void log(int type, String tag, Throwable throwable, Object... objs) {
        printLog(tag, type, PrinterFormat.msgFormat(LogUtils.getInstance().getMethodMsg(), objs), throwable);
    }

    @Override
    public void v(String tag, Object... objs) {
        printLog(tag, 1, PrinterFormat.msgFormat(LogUtils.getInstance().getMethodMsg(), objs), null);
    }

    @Override
    public void d(String tag, Object... objs) {
        printLog(tag, 2, PrinterFormat.msgFormat(LogUtils.getInstance().getMethodMsg(), objs), null);
    }

    @Override
    public void i(String tag, Object... objs) {
        printLog(tag, 3, PrinterFormat.msgFormat(LogUtils.getInstance().getMethodMsg(), objs), null);
    }

    @Override
    public void w(String tag, Object... objs) {
        printLog(tag, 4, PrinterFormat.msgFormat(LogUtils.getInstance().getMethodMsg(), objs), null);
    }

    @Override
    public void e(String tag, Throwable throwable, Object... objs) {
        printLog(tag, 5, PrinterFormat.msgFormat(LogUtils.getInstance().getMethodMsg(), objs), throwable);
    }

    /**
     * json and xml are passed to msgFormat as one object and printed at debug level.
     */
    @Override
    public void json(String tag, String json) {
        printLog(tag, 2, PrinterFormat.msgFormat(LogUtils.getInstance().getMethodMsg(), json), null);
    }

    @Override
    public void xml(String tag, String xml) {
        printLog(tag, 2, PrinterFormat.msgFormat(LogUtils.getInstance().getMethodMsg(), xml), null);
    }


    // type: 1 verbose, 2 debug, 3 info, 4 warn, 5 error
    private void printLog(String tag, int type, String mess, Throwable throwable) {
        // An empty tag falls back to LogUtils.TAG.
        if (TextUtils.isEmpty(tag)) {
            tag = LogUtils.TAG;
        }
        // Types outside 1 to 5 print nothing; for example, superLog with type 0 is silent.
        switch (type) {
            case 1:
                Log.v(tag, mess);
                break;
            case 2:
                Log.d(tag, mess);
                break;
            case 3:
                Log.i(tag, mess);
                break;
            case 4:
                Log.w(tag, mess);
                break;
            case 5:
                Log.e(tag, mess, throwable);
                break;
        }
    }
}
