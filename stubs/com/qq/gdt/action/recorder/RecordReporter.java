package com.qq.gdt.action.recorder;

import android.os.Looper;

import com.qq.gdt.action.recorder.model.ActionRecord;
import com.qq.gdt.action.recorder.model.EventRecord;

/**
 * Stand-in for the GDT Action SDK's recorder front, the missing creator of {@link RecorderHandler}:
 * it hands records to the handler to store and asks it to report what is stored.
 */
public class RecordReporter {

    private static RecorderHandler handler;

    /** Starts the recorder on looper (needs GdtSdk's context); a second start replaces the first. */
    public static synchronized void start(Looper looper) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = new RecorderHandler(looper);
    }

    public static void recordAction(ActionRecord record) {
        send(2, record);
    }

    public static void recordEvent(EventRecord record) {
        send(3, record);
    }

    /** Reports the stored actions, then the stored events. */
    public static void poll() {
        send(4, null);
        send(5, null);
    }

    private static synchronized void send(int what, Object record) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, record));
        }
    }
}
