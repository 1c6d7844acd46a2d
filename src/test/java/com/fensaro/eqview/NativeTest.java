/*
 * Checks Native's equaliser sections through the response it fills over its grid of interpolated
 * frequencies. The section settings are static and shared between tests, so each test sets the
 * sections it changed back to zero gain at its end.
 */
package com.fensaro.eqview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeTest {

    /**
     * The strict comparison keeps the earlier index on a tie.
     */
    private static int indexOf(int freq) {
        int best = 0;
        for (int i = 0; i < Native.getPointCount(); i++) {
            if (Math.abs(Native.getInterpolatedFreq(i) - freq) < Math.abs(Native.getInterpolatedFreq(best) - freq)) {
                best = i;
            }
        }
        return best;
    }

    @Test
    public void peakingSectionLiftsItsFrequencyOnlyAndZeroGainIsFlat() {
        float[] response = new float[Native.getPointCount()];
        // All 14 sections use type 1 at their own frequency with 0 dB, which must give a flat
        // response.
        for (int section = 0; section < 14; section++) {
            Native.eq_set_sect(section, 1, Native.FREQUENCIES[section], 0f, 10f);
        }
        // The return value is the count of points filled, the whole grid.
        assertEquals(Native.getPointCount(), Native.eq_get_freqresponse(response));
        for (float db : response) {
            assertEquals(0f, db, 1e-3f);
        }

        // A +6 dB type 1 section at 1000 Hz must peak there and leave both ends of the range near
        // 0 dB.
        Native.eq_set_sect(8, 1, 1000, 6f, 2f);
        Native.eq_get_freqresponse(response);
        assertEquals(6f, response[indexOf(1000)], 0.05f);
        assertEquals(0f, response[indexOf(20)], 0.05f);
        assertEquals(0f, response[indexOf(20000)], 0.1f);
        Native.eq_set_sect(8, 1, 1000, 0f, 2f);
    }

    @Test
    public void shelvesAndPassFiltersShapeTheirSideOfTheSpectrum() {
        float[] response = new float[Native.getPointCount()];
        // Type 0 at 100 Hz with +6 dB lifts 20 Hz by about 6 dB and leaves 10 kHz flat.
        Native.eq_set_sect(0, 0, 100, 6f, 1f);
        Native.eq_get_freqresponse(response);
        assertEquals(6f, response[indexOf(20)], 0.3f);
        assertEquals(0f, response[indexOf(10000)], 0.1f);

        // Type 5 at 1000 Hz cuts 50 Hz by more than 20 dB and leaves 20 kHz near 0 dB.
        Native.eq_set_sect(0, 5, 1000, 0f, 0.7f);
        Native.eq_get_freqresponse(response);
        assertTrue(response[indexOf(50)] < -20f);
        assertEquals(0f, response[indexOf(20000)], 0.5f);
        Native.eq_set_sect(0, 1, 20, 0f, 10f);
    }
}
