package com.ixtavan.ei;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Lets background (Rx io, HTTP) work finish: runs the main looper until the condition holds (and asserts nothing). */
public final class Waits {
    private Waits() {
    }

    /** How long a wait gives the condition, in wall time: a loaded machine meets it. */
    public static final long BOUND_MS = 60_000;

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + BOUND_MS;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                if (condition.getAsBoolean()) return;
            } catch (AssertionError notYet) {
                // a look that asserts (a list not laid out yet) is looked at again
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
