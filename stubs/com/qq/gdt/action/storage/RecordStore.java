package com.qq.gdt.action.storage;

import java.util.List;

/**
 * Stand-in for the GDT Action SDK's record store: records kept until removed.
 */
public interface RecordStore<T extends Record> {

    void add(T record);

    /** At most max of the stored records, oldest first, in a new list. */
    List<T> fetch(int max);

    void remove(List<T> records);
}
