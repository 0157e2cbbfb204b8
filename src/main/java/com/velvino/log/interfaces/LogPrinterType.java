package com.velvino.log.interfaces;

/**
 * A log printer. Levels: 1 verbose, 2 debug, 3 info, 4 warn, 5 error. A printer that has only
 * log, d and e gets the others from log.
 */
public interface LogPrinterType {

    void log(int type, String tag, Throwable throwable, Object... objs);

    void d(String tag, Object... objs);

    void e(String tag, Throwable throwable, Object... objs);

    default void superLog(int type, String tag, Throwable throwable, Object... objs) {
        log(type, tag, throwable, objs);
    }

    default void v(String tag, Object... objs) {
        log(1, tag, null, objs);
    }

    default void i(String tag, Object... objs) {
        log(3, tag, null, objs);
    }

    default void w(String tag, Object... objs) {
        log(4, tag, null, objs);
    }

    default void json(String tag, String json) {
        d(tag, json);
    }

    default void xml(String tag, String xml) {
        d(tag, xml);
    }
}
