package com.qq.gdt.action.storage;

/**
 * Stand-in for the GDT Action SDK's stored record: its place in the record file and its bytes
 * there, which each kind of record makes from its fields and reads back into them.
 */
public abstract class Record {

    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public abstract RecordPayload getPayload();

    public abstract void setPayload(RecordPayload payload);
}
