package com.qq.gdt.action.storage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the GDT Action SDK's store over one {@link RecordBuffer} file. The buffer writes
 * and marks records in the file; this store keeps the buffer's list of live records, which the
 * buffer's compaction rewrites.
 */
class BufferRecordStore<T extends Record> implements RecordStore<T> {

    private final RecordBuffer buffer;

    BufferRecordStore(String name, Class<T> recordClass) throws IOException {
        buffer = new RecordBuffer(name, recordClass);
    }

    @Override
    public synchronized void add(T record) {
        buffer.writeRecord(record);
        buffer.getRecords().add(record);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized List<T> fetch(int max) {
        List<T> fetched = new ArrayList<>();
        for (Record record : buffer.getRecords()) {
            if (fetched.size() == max) {
                break;
            }
            fetched.add((T) record);
        }
        return fetched;
    }

    @Override
    public synchronized void remove(List<T> records) {
        List<Record> live = buffer.getRecords();
        for (T record : records) {
            int index = live.indexOf(record);
            if (index >= 0) {
                buffer.markDeleted(live.remove(index));
            }
        }
    }
}
