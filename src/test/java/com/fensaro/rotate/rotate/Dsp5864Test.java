/*
 * Follows the 5864 DSP from the home grid, through its joint dialog, into the band settings page.
 * It checks that drags, plus-key steps, saves and resets reach the StandInDevice as frames
 * starting with 0xA5 and having 0xF1 as the third byte. It also checks that band frames the device
 * sends back move the bars. Joint choices are made separately on each page, and the later band
 * checks read the gain back from the shared processor.
 */
package com.fensaro.rotate.rotate;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.fensaro.rotate.rotate5301.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testutil.AppRun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Dsp5864Test {
    @After
    public void tearDown() {
        AppRun.reset();
    }

    /**
     * Finds the last frame headed 0xA5, 7, 0xF1 followed by the given command byte. The save frame
     * (command 6) and the reset frame (command 7) below both match this form.
     */
    private static byte[] lastFrame(AppRun app, int command) {
        return app.device.lastStartingWith((byte) 0xA5, (byte) 0x07, (byte) 0xF1, (byte) command);
    }

    @Test
    public void theHomeReachesThe5864EqWhoseBandsSaveAndResetGoToTheDevice() {
        AppRun app = AppRun.connected(128);
        ModeActivity home = app.start(ModeActivity.class);
        // On chip 128, item 0 of the home grid opens the 5864 screen.
        shadowOf((GridView) home.findViewById(R.id.mode_grisview)).performItemClick(0);
        Dsp5864Activity dsp = (Dsp5864Activity) app.startNext();
        // Joint: channels 1 and 3 are joined, mask 101.
        dsp.findViewById(R.id.bt_liantiao_5864).performClick();
        Dialog joint = ShadowDialog.getLatestDialog();
        joint.findViewById(R.id.cb_5864_ch1).performClick();
        joint.findViewById(R.id.cb_5864_ch3).performClick();
        joint.findViewById(R.id.tv_5864_dialog_sure).performClick();
        app.run(1000);
        // Ticking channels 1 and 3 sets bits 0 and 2, so byte 4 of the joint frame must be 5.
        assertEquals(5, app.device.lastStartingWith((byte) 0xA5, (byte) 6, (byte) 0xF1, (byte) 5)[4]);
        dsp.findViewById(R.id.iv_setting_page_5864).performClick();
        Setting5864Activity settings = (Setting5864Activity) app.startNext();
        app.run(500);
        LinearLayout bands = settings.findViewById(R.id.lay_freqs);
        // Each band's bar takes the band's index as its id.
        VerticalSeekBar band = bands.getChildAt(2).findViewById(2);

        // Bar progress is an offset from 24400, so dragging to 1800 sends 26200 as the bytes 0x58
        // and then 0x66. Byte 5 holds the band index, 2.
        app.drag(band, 1800);
        byte[] frame = app.device.lastStartingWith((byte) 0xA5, (byte) 17, (byte) 0xF1, (byte) 0x0A);
        assertEquals(2, frame[5]);
        // Gain 24400 + 1800, low byte first.
        assertEquals(26200, (frame[7] & 0xFF) | (frame[8] & 0xFF) << 8);
        // Joined on this page too, the plus key's step reaches channel 3.
        settings.findViewById(R.id.bt_liantiao_5864).performClick();
        Dialog pageJoint = ShadowDialog.getLatestDialog();
        pageJoint.findViewById(R.id.cb_5864_ch1).performClick();
        pageJoint.findViewById(R.id.cb_5864_ch3).performClick();
        pageJoint.findViewById(R.id.tv_5864_dialog_sure).performClick();
        // With channels 1 and 3 joined, one tap on plus raises band 2 by 10, from 26210 - 10 to
        // 26210. The assertion reads that result from getChannel(2), the third channel.
        bands.getChildAt(2).findViewById(R.id.dsp_eq_gain_jia).performClick();
        assertEquals(26210, DspDataManager.getProcessor().getChannel(2).getBandInfo().getBand(2).getGain());

        settings.findViewById(R.id.bt_save_5864).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        // The save dialog selects custom slot two, and the save frame must carry 1 in byte 4.
        save.findViewById(R.id.bt_custom_two).performClick();
        save.findViewById(R.id.tv_5864_dialog_sure).performClick();
        app.run(1000);
        assertEquals(1, lastFrame(app, 6)[4]);

        settings.findViewById(R.id.bt_reset_5864).performClick();
        // Confirming reset must send command 7 with 0 in byte 4.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_reset_5864).performClick();
        app.run(1000);
        assertEquals(0, lastFrame(app, 7)[4]);
    }

    @Test
    public void aDeviceBandFrameMovesTheBand() {
        AppRun app = AppRun.connected(128);
        // The settings page is started directly, without the home grid, so it only receives device
        // frames here.
        Setting5864Activity settings = app.start(Setting5864Activity.class);
        // A frame too short for its checksum is dropped, and the frames after it still count.
        app.device.sendRaw((byte) 0xA5, (byte) 2);
        // Channel 1 (code 1), band 3: gain 25000, 1 kHz, Q 300, peak.
        app.device.send5864(10, (byte) 0x15, (byte) 3, (byte) 0, (byte) 0xA8, (byte) 0x61, (byte) 0xE8, (byte) 0x03,
                (byte) 0x2C, (byte) 0x01, (byte) 1, (byte) 0, (byte) 0);
        // Both copies carry the same values, so the bar ends the same whichever frame is applied
        // last.
        app.device.send5864(10, (byte) 0x15, (byte) 3, (byte) 0, (byte) 0xA8, (byte) 0x61, (byte) 0xE8, (byte) 0x03,
                (byte) 0x2C, (byte) 0x01, (byte) 1, (byte) 0, (byte) 0);
        app.run(1000);

        LinearLayout bands = settings.findViewById(R.id.lay_freqs);
        VerticalSeekBar band = bands.getChildAt(3).findViewById(3);
        // Progress is the gain minus 24400, so gain 25000 appears as 600 on band 3's bar, which is
        // found by its id 3.
        assertEquals(25000 - 24400, band.getProgress());
    }
}
