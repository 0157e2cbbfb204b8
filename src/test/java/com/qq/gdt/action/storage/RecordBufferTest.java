/*
 * Tests a file-backed record store under Robolectric, with the SDK initialised before each test.
 * Records added through one store are checked by reading through a fresh store opened on the same
 * name. The tests cover removal, reading with a limit, keeping the live records through compaction
 * and growth, and rejecting a file that lacks its header.
 */
package com.qq.gdt.action.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.qq.gdt.action.GdtSdk;
import com.qq.gdt.action.recorder.model.ActionRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordBufferTest {

    @Before
    public void init() {
        GdtSdk.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private static RecordStore<ActionRecord> open(String name) {
        // Every store in these tests is opened with the same flag, so each one reads the file the
        // others wrote under that name.
        return RecordStoreFactory.create(name, ActionRecord.class, false);
    }

    @Test
    public void recordsAreWrittenAndReadBackFromTheFile() {
        ActionRecord a = new ActionRecord("REGISTER", "u-1", "s-1");
        ActionRecord b = new ActionRecord("PURCHASE", "o-1", "s-1");
        ActionRecord c = new ActionRecord("PURCHASE", "o-2", "s-2");
        RecordStore<ActionRecord> store = open("records");
        store.add(a);
        store.add(b);
        store.add(c);
        store.remove(Arrays.asList(b));
        // After b is removed, fetch(30) returns the two survivors in insertion order, a then c.
        // fetch(1) stops after the first of them.
        assertEquals(Arrays.asList(a, c), open("records").fetch(30));
        assertEquals(Arrays.asList(a), open("records").fetch(1));
    }

    @Test
    public void compactionAndGrowthKeepExactlyTheLiveRecords() {
        // Ten records of 100,000 characters each are written, then nine are removed, so only id-9
        // is live when the next two records arrive.
        String big = "x".repeat(100_000);
        RecordStore<ActionRecord> store = open("big");
        List<ActionRecord> written = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            written.add(new ActionRecord(big, "id-" + i, "s"));
            store.add(written.get(i));
        }
        store.remove(written.subList(0, 9));
        // The file is nearly full: the next record makes room by compaction, the huge one by growth.
        ActionRecord afterCompaction = new ActionRecord(big, "id-10", "s");
        // At 1,500,000 characters, this record is fifteen times the size of each earlier one.
        ActionRecord huge = new ActionRecord("y".repeat(1_500_000), "id-11", "s");
        store.add(afterCompaction);
        store.add(huge);
        // The expected order is the surviving id-9 first, then the two records added after it.
        assertEquals(Arrays.asList(written.get(9), afterCompaction, huge), open("big").fetch(30));
    }

    @Test(expected = MalformedBufferException.class)
    public void aFileWithoutItsHeaderIsRefused() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getDir(StorageConfig.dirName, Context.MODE_PRIVATE);
        try (RandomAccessFile file = new RandomAccessFile(new File(dir, "bad"), "rw")) {
            // The file is given a length of 1048576 bytes without any header being written.
            // Constructing a RecordBuffer on it must throw MalformedBufferException.
            file.setLength(1048576);
        }
        new RecordBuffer("bad", ActionRecord.class);
    }
}
