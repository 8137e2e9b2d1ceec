/*
 * Helpers for Robolectric tests. waitUntil alternates draining the paused main looper with short
 * real sleeps, so results that background threads post back to the main thread get run. pinchIn
 * builds a two-pointer pinch from MotionEvent.obtain.
 */
package com.brisanor.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.BooleanSupplier;

/** Test helper: runs the main looper while background threads finish. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void waitUntil(BooleanSupplier condition) {
        // At most 500 rounds with a 10 ms sleep each, about five seconds plus looper time, before
        // the final assertion fails the test. An interrupt restores the thread's flag and returns
        // without asserting.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** Dispatches a two-finger pinch to the view that shrinks from 400 to 100 pixels. */
    public static void pinchIn(View view) {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        view.dispatchTouchEvent(pinch(now, MotionEvent.ACTION_DOWN, properties, 1, 400));
        // The second finger's index 1 is encoded in the action's pointer-index bits. The five
        // moves then narrow the span by 60 each, from 400 down to 100.
        view.dispatchTouchEvent(pinch(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), properties, 2, 400));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(pinch(now + i * 20, MotionEvent.ACTION_MOVE, properties, 2, 400 - i * 60));
        }
    }

    private static MotionEvent pinch(long time, int action, MotionEvent.PointerProperties[] properties, int count, float span) {
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // The two fingers sit symmetrically about (300, 300): a span of 400 puts them at x 100 and
        // 500, a span of 100 at x 250 and 350.
        coords[0].x = 300 - span / 2;
        coords[0].y = 300;
        coords[1].x = 300 + span / 2;
        coords[1].y = 300;
        return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
