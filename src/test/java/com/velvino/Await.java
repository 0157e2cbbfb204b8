package com.velvino;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the paused main looper (and its clock) until the condition holds, for at most 10 s. */
public final class Await {
    public static void until(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
