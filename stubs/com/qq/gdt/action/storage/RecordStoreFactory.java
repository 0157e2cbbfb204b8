package com.qq.gdt.action.storage;

import com.qq.gdt.action.util.Logger;

import java.io.IOException;

/**
 * Stand-in for the GDT Action SDK's store factory: a store over the record file of that name.
 */
public class RecordStoreFactory {

    /**
     * Returns null when the file cannot be opened or is malformed. The third argument's meaning in
     * the SDK is not known here; the stand-in ignores it.
     */
    public static <T extends Record> RecordStore<T> create(String name, Class<T> recordClass, boolean option) {
        try {
            return new BufferRecordStore<>(name, recordClass);
        } catch (IOException e) {
            Logger.log("RecordStoreFactory", "cannot open %s: %s", name, e);
            return null;
        }
    }
}
