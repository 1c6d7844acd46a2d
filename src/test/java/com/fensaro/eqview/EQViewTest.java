/*
 * Lays out EQView at 1280 by 720 in landscape, drags one band's point upwards with touch events
 * fed straight to onTouchEvent, then checks the listener's callbacks and the response read back
 * from Native. Native's response is static state, so the final assertions pass only if the drag
 * changed Native's gain for that band.
 */
package com.fensaro.eqview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class EQViewTest {

    private static void touch(EQView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state; the event bypasses the view's
        // dispatch.
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * 1280 x 720, frequency along X: padding 81, a column per band of 79.86 px, a row per dB of
     * 23.25 px. Band 9 (863 Hz) sits at x 777.8 on the 0 dB row, y 360; y 220.5 is +6 dB.
     */
    @Test
    public void draggingABandLiftsTheCurveAtItsFrequency() {
        EQView view = new EQView(RuntimeEnvironment.getApplication());
        // One-element arrays let the anonymous listener store values that the test reads after the
        // touches.
        final EqBand[] selected = new EqBand[1];
        final int[] changed = {-1};
        view.setOnPointClickListener(new EqBandListener() {
            @Override
            public void onBandSelected(EqBand band) {
                selected[0] = band;
            }

            @Override
            public void onBandChanged(boolean addToList, int changeType, EqBand band) {
                changed[0] = changeType;
            }
        });
        view.layout(0, 0, 1280, 720);
        // Called directly with the same size as layout, so the view's size-dependent geometry is
        // set before any touch arrives.
        view.surfaceChanged(view.getHolder(), 0, 1280, 720);

        // 778 is the nearest whole pixel to band 9's column at 777.8, and 360 is its 0 dB row, so
        // this down picks that band.
        touch(view, MotionEvent.ACTION_DOWN, 778f, 360f);
        touch(view, MotionEvent.ACTION_MOVE, 778f, 290f);
        // (360 - 220.5) / 23.25 = 6, so the release lands on +6 dB.
        touch(view, MotionEvent.ACTION_UP, 778f, 220.5f);

        // Pins the changeType the view reports for this drag.
        assertEquals(8, changed[0]);
        assertEquals(6f, selected[0].gain, 0.1f);
        float[] response = new float[Native.getPointCount()];
        Native.eq_get_freqresponse(response);
        int at = 0;
        for (int i = 0; i < response.length; i++) {
            // Compares the band's type with the exact grid frequency; the last match wins, and
            // index 0 is used when none matches.
            if (Native.getInterpolatedFreq(i) == selected[0].type) {
                at = i;
            }
        }
        assertEquals(6f, response[at], 0.1f);
        // The lowest point stays near 0 dB, so the lift stays local to the band.
        assertTrue(Math.abs(response[0]) < 0.1f);
    }
}
