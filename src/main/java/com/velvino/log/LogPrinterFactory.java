/*
 * Lazily created singleton, without locking, that maps a printer type code to a LogPrinterType.
 */
package com.velvino.log;

import com.velvino.log.interfaces.LogPrinterType;

public class LogPrinterFactory {
    static LogPrinterFactory instance = null;

    private LogPrinterFactory() {

    }

    public static LogPrinterFactory getInstance() {
        if (instance == null) {
            instance = new LogPrinterFactory();
        }
        return instance;
    }

    public LogPrinterType createType(int type) {
        switch (type){
            case 1:
                // Code 1 yields null, so callers must check for it; every other code gets a new
                // PrinterType on each call.
                return null;
            default:
                return new PrinterType();
        }
    }
}
