package com.cyritra.incorporated.superclipboard;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

// Shared by the tests: a fresh database per test, database calls off the main thread, waiting.
final class TestSupport {

    static AppDatabase freshDatabase() throws Exception {
        forgetDatabase();
        return AppDatabase.getDatabase(RuntimeEnvironment.getApplication());
    }

    // The next getDatabase builds a new database
    static void forgetDatabase() throws Exception {
        Field instance = AppDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    // Room refuses queries on the main thread, which is the test's thread
    static <T> T background(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    static void background(Runnable work) throws Exception {
        Executors.newSingleThreadExecutor().submit(work).get();
    }

    // Runs the main looper until the condition holds, as background work posts back to it
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }
}
