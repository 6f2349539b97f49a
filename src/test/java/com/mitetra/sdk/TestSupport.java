package com.mitetra.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until a condition holds, while replies arrive from background threads.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            sleep();
        }
        fail("condition not met in 10 s");
    }

    /**
     * Runs the main looper until it and the SDK's request threads have been quiet for a while.
     */
    public static void settle() {
        int quiet = 0;
        long end = System.currentTimeMillis() + 10000;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
            quiet = busy() ? 0 : quiet + 1;
        }
    }

    private static boolean busy() {
        if (!shadowOf(Looper.getMainLooper()).isIdle()) return true;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("mkl-http") && thread.getState() == Thread.State.RUNNABLE) return true;
        }
        return false;
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
