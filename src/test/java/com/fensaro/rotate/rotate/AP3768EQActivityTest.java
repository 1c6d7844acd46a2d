/*
 * Checks the AP3768 equaliser screen against a simulated StandInDevice for several chips, in both
 * directions. Touches and clicks on the screen must leave frames that the device records. Frames
 * that the device sends must move the on-screen controls. Each test starts from AppRun.connected,
 * which waits until the handshake is done and the chip is known. The test then reaches the screen
 * through the home grid or starts it directly, and finds the device's last frame by its leading
 * bytes. AppRun.reset runs after each test so that chip, mode and panel choices held in singletons
 * do not carry over to the next test.
 */
package com.fensaro.rotate.rotate;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.HorizontalScrollView;

import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.audio.BalanceData;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.fensaro.rotate.rotate5301.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import testutil.AppRun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AP3768EQActivityTest {
    @After
    public void tearDown() {
        AppRun.reset();
    }

    /**
     * Item 16 of the home grid leads to the equaliser. startNext builds whatever activity that
     * click asked for, so the cast fails if this chip is routed to another screen. The 1000 ms run
     * lets the device and the app exchange traffic before the test touches anything.
     */
    private static AP3768EQActivity openEq(AppRun app) {
        ModeActivity home = app.start(ModeActivity.class);
        shadowOf((GridView) home.findViewById(R.id.mode_grisview)).performItemClick(16);
        AP3768EQActivity eq = (AP3768EQActivity) app.startNext();
        app.run(1000);
        return eq;
    }

    /**
     * Each child of the band row holds one band's bar under the same id, so the child index
     * selects the band.
     */
    private static VerticalSeekBar band(LinearLayout bands, int index) {
        return bands.getChildAt(index).findViewById(R.id.ap3768_seekbar);
    }

    @Test
    public void chip5BandDragSendsTheBandAndADeviceFrameMovesTheBand() {
        AppRun app = AppRun.connected(5);
        AP3768EQActivity eq = openEq(app);
        LinearLayout bands = eq.findViewById(R.id.frequency_data_layout);

        // For this chip the band frame carries the band index in byte 4 and the gain in byte 8.
        // Dragging band 2 to 30 must therefore leave 2 and 30 at those positions.
        app.drag(band(bands, 2), 30);
        byte[] frame = app.device.lastStartingWith((byte) 0x5A, (byte) 0x46, (byte) 0x01);
        assertEquals(2, frame[4]);
        assertEquals(30, frame[8]);

        // The 500 ms after the device frame gives the screen time to apply the band's new gain
        // before its progress is read.
        app.run(2500);
        // Band 3 of the device's EQ is at gain 10.
        app.device.send((byte) 'Z', (byte) 'F', (byte) 5, (byte) 1, (byte) 3, (byte) 0, (byte) 0, (byte) 10);
        app.run(500);
        assertEquals(10, band(bands, 3).getProgress());

        // A tap without a move keeps the band's gain.
        app.drag(band(bands, 3), 10);
        assertEquals(10, app.device.lastStartingWith((byte) 0x5A, (byte) 0x46, (byte) 0x01)[8]);
        assertEquals(10, band(bands, 3).getProgress());
    }

    @Test
    public void aPresetButtonSendsItsMode() {
        AppRun app = AppRun.connected(5);
        AP3768EQActivity eq = openEq(app);
        // Opens the sound-effect panel, where the preset buttons are.
        eq.findViewById(R.id.eq_buttom_sound_effect).performClick();

        eq.findViewById(R.id.ap3768_dsp_eq_5).performClick();
        app.run(1000);

        // Preset 5 must appear in the fourth byte of the mode frame and also as the processor's
        // current mode, so both the sent frame and the shared state are checked.
        assertArrayEquals(new byte[]{'Z', 'F', 0, 5, 0}, app.device.lastStartingWith((byte) 'Z', (byte) 'F', (byte) 0));
        assertEquals(5, DspDataManager.getProcessor().getCurrentMode());
    }

    @Test
    public void theNumberPadSetsABandsQ() {
        AppRun app = AppRun.connected(40);
        AP3768EQActivity eq = openEq(app);
        LinearLayout bands = eq.findViewById(R.id.frequency_data_layout);

        // Tapping band 1's Q label opens a number pad dialog. After confirming, the typed 30 must
        // be stored as that band's Q, and the band frame must carry index 1 in byte 4.
        bands.getChildAt(1).findViewById(R.id.ap2768_name_q).performClick();
        Dialog pad = ShadowDialog.getLatestDialog();
        ((EditText) pad.findViewById(R.id.edit_text_dsp_5864)).setText("30");
        pad.findViewById(R.id.dsp_queding).performClick();
        app.run(1000);

        assertEquals(30, DspDataManager.getInstance().getParamItem(1).getQValue());
        assertEquals(1, app.device.lastStartingWith((byte) 0x5A, (byte) 0x46, (byte) 0x01)[4]);
    }

    @Test
    public void anEightyEightBandDragSendsTheBandAlsoAfterAConfigurationChange() {
        AppRun app = AppRun.connected(88);
        // Chip 88 places its bands inside a pager, and this test starts the screen directly
        // instead of going through the home grid.
        AP3768EQActivity eq = app.start(AP3768EQActivity.class);
        app.run(1000);
        LinearLayout bands = eq.findViewById(R.id.viewpager).findViewById(R.id.frequency_data_layout2);

        app.drag(band(bands, 4), 20);

        // This chip's band frame carries the index in byte 3 and the gain in byte 6, unlike bytes
        // 4 and 8 on chip 5.
        byte[] frame = app.device.lastStartingWith((byte) 0x5A, (byte) 0x46, (byte) 0x01);
        assertEquals(4, frame[3]);
        assertEquals(20, frame[6]);

        // After a configuration change the new layout's pager holds the bands again.
        eq.onConfigurationChanged(eq.getResources().getConfiguration());
        app.run(1000);
        // The bands are looked up again because the configuration change rebuilt the layout. The
        // row found earlier is no longer the one shown on screen.
        bands = eq.findViewById(R.id.viewpager).findViewById(R.id.frequency_data_layout2);
        app.drag(band(bands, 5), 10);
        assertEquals(10, app.device.lastStartingWith((byte) 0x5A, (byte) 0x46, (byte) 0x01)[6]);
    }

    @Test
    public void theRightRowsShowTheirOwnChannelsAndThePassButtonLightsItself() {
        AppRun app = AppRun.connected(24);
        AP3768EQActivity eq = openEq(app);
        // On this chip the top right row is sub-channel 3 and the bottom right one 1.
        BalanceData.BalanceSubData[] channels = DspDataManager.getProcessor().getBalanceData().getSubData();
        // Volumes 7 and 19 are written directly into the shared balance data. After the device
        // frame that follows, the two right-hand bars must show them.
        channels[3].setVolume(7);
        channels[1].setVolume(19);
        app.device.send((byte) 'Z', (byte) 'F', (byte) 24, (byte) 2, (byte) 0, (byte) 0, (byte) 0);
        app.run(500);
        assertEquals(7, ((VerticalSeekBar) eq.findViewById(R.id.eq_top_right_progressbar1)).getProgress());
        assertEquals(19, ((VerticalSeekBar) eq.findViewById(R.id.eq_bottom_right_progressbar1)).getProgress());

        // The pass button is on the filter panel. Selecting it must also clear the hpf12 button.
        eq.findViewById(R.id.eq_buttom_sound_hlpf).performClick();
        eq.findViewById(R.id.ap3768_dsp_pass).performClick();
        assertTrue(eq.findViewById(R.id.ap3768_dsp_pass).isSelected());
        assertFalse(eq.findViewById(R.id.ap3768_dsp_pass_hpf12).isSelected());
    }

    @Test
    @Config(qualifiers = "land")
    public void thePreviousArrowScrollsTheBandsBackAtOnce() {
        AppRun app = AppRun.connected(5);
        AP3768EQActivity eq = openEq(app);
        HorizontalScrollView bands = eq.findViewById(R.id.eq_sound_effect_scrollciew_land);
        // The test clicks next twice and then previous once, with 200 ms between clicks. That is
        // enough for the previous arrow's scroll to finish, so the strip must end at x 100.
        for (int id : new int[]{R.id.ap3768_next, R.id.ap3768_next, R.id.ap3768_pre}) {
            eq.findViewById(id).performClick();
            app.run(200);
        }
        assertEquals(100, bands.getScrollX());
    }

    @Test
    public void anEightyEightOutsideUserModeOpensWithoutTheDspTab() {
        // Platform 3, instead of the default 1, puts the device outside user mode. The DSP tab
        // must then be GONE, not just unselected.
        AppRun app = AppRun.connected(88, 3);
        AP3768EQActivity eq = app.start(AP3768EQActivity.class);
        app.run(1000);
        assertEquals(View.GONE, eq.findViewById(R.id.eq_buttom_dsp).getVisibility());
    }
}
