package com.velvino.logging;

import com.velvino.logging.printer.Logger;

public class LoggerFactory {
    static LoggerFactory instance = null;

    private LoggerFactory() {

    }

    public static LoggerFactory getInstance() {
        if (instance == null) {
            instance = new LoggerFactory();
        }
        return instance;
    }

    public Logger createPrinter(int type) {
        switch (type){
            case 1:
                return null;
            default:
                return new LogcatPrinter();
        }
    }
}
