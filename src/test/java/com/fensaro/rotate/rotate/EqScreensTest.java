/*
 * Exercises the older equaliser screens reached from home grid item 16. The chip decides which
 * screen opens: chip 6 gives EQActivity, chip 4 gives EQ2Activity, and chips 0 and 2 give
 * EQ3Activity. Most tests check that taps and drags produce frames headed 'Z','F' or 'Z','C' at
 * the StandInDevice. Some also check that frames sent by the device move the curve or the bars.
 * The scroll test instead replaces the mode strip's stop listener and feeds the strip touch events
 * directly.
 */
package com.fensaro.rotate.rotate;

import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.fensaro.eqview.EQView;
import com.fensaro.rotate.rotate.view.ScrollViewCustom;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.fensaro.rotate.rotate5301.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testutil.AppRun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EqScreensTest {
    @After
    public void tearDown() {
        AppRun.reset();
    }

    /**
     * The result type comes from the assignment at each call site. The unchecked cast therefore
     * fails there, with a ClassCastException, if this chip opens a different screen class.
     */
    private static <T> T openEq(AppRun app) {
        ModeActivity home = app.start(ModeActivity.class);
        shadowOf((GridView) home.findViewById(R.id.mode_grisview)).performItemClick(16);
        T eq = (T) app.startNext();
        app.run(1000);
        return eq;
    }

    @Test
    public void chip6ModeSendsItsNumberAndTheCurveFollowsADeviceBand() {
        AppRun app = AppRun.connected(6);
        EQActivity eq = openEq(app);

        eq.findViewById(R.id.eq_sound_effect_mode_classical).performClick();
        app.run(1000);
        // The classical preset is sent as mode 2 in the fourth byte.
        assertArrayEquals(new byte[]{'Z', 'F', 0, 2, 0}, app.device.lastStartingWith((byte) 'Z', (byte) 'F', (byte) 0));

        // Band 3 is at 1 kHz, gain 20 (+8 dB), Q 5, peak.
        app.device.send((byte) 'Z', (byte) 'F', (byte) 6, (byte) 1, (byte) 3, (byte) 0x03, (byte) 0xE8, (byte) 20, (byte) 5, (byte) 1);
        app.run(500);
        EQView curve = eq.findViewById(R.id.eq_sound_effect_charview);
        // The curve view keeps its bands in a field that is read by reflection. Band 3's gain must
        // come out as 8.
        Object[] bands = ReflectionHelpers.getField(curve, "bands");
        assertEquals(8f, (float) ReflectionHelpers.callInstanceMethod(bands[3], "getGain"), 0f);
    }

    /**
     * The small landscape screen gives the mode strip room to scroll.
     */
    @Test
    @Config(qualifiers = "w380dp-h300dp-land")
    public void theModeStripReportsWhereItStops() {
        AppRun app = AppRun.connected(6);
        EQActivity eq = openEq(app);
        List<String> seen = new ArrayList<>();
        eq.scrollView.setOnScrollStopListner(new ScrollViewCustom.ScrollStopListener() {
            public void onScrollStopped() { seen.add("stopped"); }
            public void onRightEdge() { seen.add("right"); }
            public void onLeftEdge() { seen.add("left"); }
            public void onMiddle() { seen.add("middle"); }
        });

        // A finger drags the strip to its end and lifts.
        eq.scrollView.scrollTo(100000, 0);
        // The finger goes down at x 200, moves left to 10 and lifts there, with 100 ms between
        // events. The listener must then report exactly one stop followed by the right edge, with
        // no left or middle report.
        float[] xs = {200, 150, 10, 10};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(0, i * 100, actions[i], xs[i], 10, 0);
            eq.scrollView.dispatchTouchEvent(event);
            event.recycle();
        }
        app.run(500);
        assertEquals(Arrays.asList("stopped", "right"), seen);
    }

    @Test
    public void chip4BandSliderAndLoudnessSendTheSettings() {
        AppRun app = AppRun.connected(4);
        EQ2Activity eq = openEq(app);

        // Dragging bass to 7 must update its label and put 7 in byte 8 of the 'Z','C' frame.
        app.drag(eq.findViewById(R.id.eq2_bass_seekbar), 7);
        assertEquals("7", ((TextView) eq.findViewById(R.id.eq2_bass_show)).getText().toString());
        assertEquals(7, app.device.lastStartingWith((byte) 'Z', (byte) 'C')[8]);

        // The loudness frame repeats the whole setting. Byte 4 turns to 1 while byte 8 still
        // carries the bass value 7.
        eq.findViewById(R.id.eq2_equal_loudness).performClick();
        app.run(1000);
        byte[] frame = app.device.lastStartingWith((byte) 'Z', (byte) 'C');
        assertEquals(1, frame[4]);
        assertEquals(7, frame[8]);
    }

    @Test
    public void chip0HidesItsFirstBandAndSendsTheCutOffAsUnsupported() {
        AppRun app = AppRun.connected(0);
        EQ3Activity eq = openEq(app);
        eq.findViewById(R.id.eq_buttom_sound_effect).performClick();
        app.run(200);
        // Chip 0 hides the 150 bar. The 250 bar must be shown and laid out with a width before it
        // is dragged.
        assertFalse(eq.findViewById(R.id.eq3_seekbar_150).isShown());
        VerticalSeekBar bar = eq.findViewById(R.id.eq3_seekbar_250);
        assertTrue(bar.isShown() && bar.getWidth() > 0);

        app.drag(bar, 15);
        byte[] frame = app.device.lastStartingWith((byte) 'Z', (byte) 'C');
        assertEquals(15, frame[7]);
        // The 250 bar's value 15 goes into byte 7. On this chip byte 5, the cut-off, is 0xEE.
        assertEquals((byte) 0xEE, frame[5]);
    }

    @Test
    public void chip2BandSliderSendsTheSettingsAndADeviceFrameMovesIt() {
        AppRun app = AppRun.connected(2);
        EQ3Activity eq = openEq(app);
        eq.findViewById(R.id.eq_buttom_sound_effect).performClick();
        app.run(200);

        // The 250 bar maps to byte 7 and the 500 bar to byte 8 of the same frame. The second drag
        // checks that an equal value is still sent.
        app.drag(eq.findViewById(R.id.eq3_seekbar_250), 15);
        assertEquals(15, app.device.lastStartingWith((byte) 'Z', (byte) 'C')[7]);
        // A second bar moved to the same value is sent too.
        app.drag(eq.findViewById(R.id.eq3_seekbar_500), 15);
        assertEquals(15, app.device.lastStartingWith((byte) 'Z', (byte) 'C')[8]);

        // Balance 10, fade 10, loudness off, cut-off 0, bands 4, 5, 6, 7, mode 1.
        app.device.send((byte) 'Z', (byte) 'C', (byte) 0, (byte) 1, (byte) 10, (byte) 10, (byte) 0, (byte) 0,
                (byte) 4, (byte) 5, (byte) 6, (byte) 7, (byte) 1);
        app.run(500);
        assertEquals(5, ((VerticalSeekBar) eq.findViewById(R.id.eq3_seekbar_250)).getProgress());
    }
}
