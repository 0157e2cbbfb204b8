package com.qq.gdt.action.storage;

/**
 * Stand-in for the GDT Action SDK's record bytes.
 */
public class RecordPayload {

    private final byte[] bytes;

    public RecordPayload(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
