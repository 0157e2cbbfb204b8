package com.velvino.log;

import com.velvino.logging.JsonFormatter;

/**
 * A log message: the caller's info, then each object on its own line (strings as they are,
 * other objects as indented JSON).
 */
public class PrinterFormat {

    public static String msgFormat(String callerInfo, Object... objs) {
        return callerInfo + JsonFormatter.format(objs);
    }
}
