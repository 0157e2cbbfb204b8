/*
 * Checks that RecordReporter stores action and event records and sends them to the stub GdtServer
 * when polled. They are deleted from storage once the server answers code zero, and a refused
 * batch stays stored. Before each test the stub server starts, GdtSdk is initialised with the
 * application, and the reporter is bound to the main looper. Its work therefore runs only when the
 * test idles that looper.
 */
package com.qq.gdt.action.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qq.gdt.action.GdtSdk;
import com.qq.gdt.action.recorder.model.ActionRecord;
import com.qq.gdt.action.recorder.model.EventRecord;
import com.qq.gdt.action.storage.RecordStoreFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

import stub.GdtServer;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RecorderHandlerTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = new StubServer();
        server.start();
        GdtSdk.getInstance().init(RuntimeEnvironment.getApplication());
        // Binding to the main looper lets shadowOf(...).idle() drive the reporter's queued work
        // from the test thread.
        RecordReporter.start(Looper.getMainLooper());
    }

    @After
    public void stop() {
        server.stop();
    }

    private static List<ActionRecord> storedActions() {
        // Reads up to 30 stored actions from the "action_records" store.
        return RecordStoreFactory.create("action_records", ActionRecord.class, false).fetch(30);
    }

    private static boolean serverGot(String key, Object value) {
        for (JSONObject record : GdtServer.received()) {
            // Calling equals on the expected value keeps this check working when a record lacks
            // the key and opt returns null.
            if (value.equals(record.opt(key))) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper for up to millis, until done says so; returns done's last answer. */
    private static boolean runUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep between idles gives the server's reply time to arrive from another
            // thread before the looper is run again.
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    @Test
    public void recordsAreStoredReportedAndDeletedOnCodeZero() throws Exception {
        RecordReporter.recordAction(new ActionRecord("PURCHASE", "order-1", "session-1"));
        RecordReporter.recordEvent(new EventRecord(1001, "start-1", 1700000000000L));
        // Recording is posted to the looper, so it is idled once before counting stored actions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, storedActions().size());

        RecordReporter.poll();
        // Both records reach the server: the action matched by its uniqActionId and the event by
        // its name.
        assertTrue(runUntil(() -> serverGot("uniqActionId", "order-1") && serverGot("name", "start-1"), 5000));
        assertTrue(runUntil(() -> storedActions().isEmpty(), 5000));
        assertTrue(runUntil(() -> RecordStoreFactory.create("events", EventRecord.class, false).fetch(30).isEmpty(), 5000));
    }

    @Test
    public void aRefusedBatchStaysStored() throws Exception {
        // The action has a null type, so the server refuses the batch. The record stays stored and
        // is not among the records the server accepted.
        RecordReporter.recordAction(new ActionRecord(null, "order-2", "session-2"));
        RecordReporter.poll();
        // The answer is ignored; this only runs the looper for one second.
        runUntil(() -> false, 1000); // time for the refusal to come back
        assertEquals("order-2", storedActions().get(0).getUniqActionId());
        assertFalse(serverGot("uniqActionId", "order-2"));
    }
}
