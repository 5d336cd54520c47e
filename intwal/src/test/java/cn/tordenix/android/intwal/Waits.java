/*
 * Test helper that polls a supplier and returns its first non-null value, or fails the test.
 */
package cn.tordenix.android.intwal;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.Supplier;

/** Runs the main looper, as Android would, until a value shows up (at most 20 s). */
final class Waits {
    static <T> T await(Supplier<T> value) throws InterruptedException {
        T result = null;
        // The limit is 400 rounds with a 50 ms sleep each. idle() runs the tasks posted to the
        // main looper before each look, so results posted there can appear.
        for (int i = 0; i < 400 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            result = value.get();
            if (result == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull(result);
        return result;
    }
}
