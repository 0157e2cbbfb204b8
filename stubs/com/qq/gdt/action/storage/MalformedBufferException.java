package com.qq.gdt.action.storage;

import java.io.IOException;

/**
 * Stand-in for the GDT Action SDK's error for a record file without its header.
 */
public class MalformedBufferException extends IOException {

    public MalformedBufferException(String message) {
        super(message);
    }
}
