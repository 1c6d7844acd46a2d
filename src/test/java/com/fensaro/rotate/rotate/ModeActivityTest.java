/*
 * Tests the home screen on already connected devices: which home a chip gets, what each tile sends
 * to the device and which screen it opens. Chip 5 gets an 18-tile grid, while for chip 88
 * ModeActivity finishes and ModeActivity_5301 starts instead. app.startNext yields the screen the
 * app started, and app.device.lastStartingWith picks the newest frame the device received with the
 * given leading bytes.
 */
package com.fensaro.rotate.rotate;

import android.view.View;
import android.widget.GridView;

import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.fensaro.rotate.rotate5301.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.AppRun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModeActivityTest {
    @After
    public void tearDown() {
        AppRun.reset();
    }

    @Test
    public void aChip5DeviceGetsItsSourceTilesAndEqOpensItsEqScreen() {
        AppRun app = AppRun.connected(5);
        ModeActivity home = app.start(ModeActivity.class);
        GridView grid = home.findViewById(R.id.mode_grisview);
        // Sixteen flagged sources, then EQ and settings.
        assertEquals(18, grid.getAdapter().getCount());

        // The EQ tile opens its screen without waiting for device traffic, so no run is needed
        // before startNext.
        shadowOf(grid).performItemClick(16);

        assertTrue(app.startNext() instanceof AP3768EQActivity);
    }

    @Test
    public void aSourceTileSwitchesTheDeviceThenOpensTheSourceScreen() {
        AppRun app = AppRun.connected(5);
        ModeActivity home = app.start(ModeActivity.class);

        shadowOf((GridView) home.findViewById(R.id.mode_grisview)).performItemClick(0);
        // 2000 ms lets the source switch frame go out before the source screen is started.
        app.run(2000);

        // Tile 0 sends source 1 and then opens the radio screen.
        assertArrayEquals(new byte[]{'Z', 'B', 1}, app.device.lastStartingWith((byte) 'Z', (byte) 'B'));
        assertTrue(app.startNext() instanceof RadioActivity);
    }

    @Test
    public void theSettingsTileOpensTheVolumePanelWhoseBarSendsTheVolume() {
        AppRun app = AppRun.connected(5);
        ModeActivity home = app.start(ModeActivity.class);
        shadowOf((GridView) home.findViewById(R.id.mode_grisview)).performItemClick(17);
        // 200 ms lets the volume panel appear.
        app.run(200);
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_vol).getVisibility());

        // A tap without a move resends the device's volume.
        app.device.send((byte) 'Z', (byte) 'E', (byte) 27, (byte) 1);
        app.run(500);
        VerticalSeekBar bar = home.findViewById(R.id.volume_progressbar);
        // Dragging to the bar's current progress, 27 from the frame above, is a tap with no
        // change, yet the volume is sent again.
        app.drag(bar, bar.getProgress());
        assertArrayEquals(new byte[]{'Z', 'E', 27, 1}, app.device.lastStartingWith((byte) 'Z', (byte) 'E'));

        // The trailing 1 stays as the device reported it; only the level changes.
        app.drag(bar, 20);

        assertArrayEquals(new byte[]{'Z', 'E', 20, 1}, app.device.lastStartingWith((byte) 'Z', (byte) 'E'));
    }

    @Test
    public void theEightyEightFamilyGetsTheHomeWhoseSourcesSwitchInPlace() {
        AppRun app = AppRun.connected(88);
        ModeActivity home = app.start(ModeActivity.class);
        // ModeActivity finishes itself for chip 88 and starts the 5301 home in its place.
        assertTrue(home.isFinishing());
        ModeActivity_5301 inPlace = (ModeActivity_5301) app.startNext();
        assertNotNull(inPlace);

        inPlace.findViewById(R.id.btn_mode_aux).performClick();
        app.run(2000);

        // The AUX button sends source 3 and the processor's source mode becomes 3 while the same
        // screen stays open.
        assertArrayEquals(new byte[]{'Z', 'B', 3}, app.device.lastStartingWith((byte) 'Z', (byte) 'B'));
        assertEquals(3, com.fensaro.rotate.rotate.data.DspDataManager.getProcessor().getSourceMode());
    }

    @Test
    public void aLongPressOnSettingsPicksTheHomesBackground() {
        AppRun app = AppRun.connected(5);
        ModeActivity home = app.start(ModeActivity.class);
        GridView grid = home.findViewById(R.id.mode_grisview);
        // Calls the long-click listener directly with position and id 17, the settings tile, and
        // no row view.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 17, 17);
        BackgroundActivity backgrounds = (BackgroundActivity) app.startNext();

        shadowOf((GridView) backgrounds.findViewById(R.id.background_grisview)).performItemClick(2);

        // A new home reads the choice back, so the background picked at position 2 must appear as
        // background_1.
        ModeActivity again = app.start(ModeActivity.class);
        View root = again.findViewById(R.id.mode_bcakground);
        assertEquals(R.mipmap.background_1, shadowOf(root.getBackground()).getCreatedFromResId());
    }

    @Test
    public void theEightyEightHomesPresetResetAndVolumePageGoToTheDevice() {
        AppRun app = AppRun.connected(88);
        app.start(ModeActivity.class);
        ModeActivity_5301 inPlace = (ModeActivity_5301) app.startNext();

        inPlace.findViewById(R.id.ap3768_dsp_eq_33).performClick();
        app.run(1000);
        // The preset button sends a mode frame with subcommand 0 and value 3.
        assertArrayEquals(new byte[]{'Z', 'F', 0, 3, 0}, app.device.lastStartingWith((byte) 'Z', (byte) 'F', (byte) 0));

        inPlace.findViewById(R.id.eq_buttom_reset2).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(1000);
        // This device is neither extended nor a Bluetooth box: the reset is source command 36.
        assertArrayEquals(new byte[]{'Z', 'I', 36}, app.device.lastStartingWith((byte) 'Z', (byte) 'I'));

        // The volume page's low bar sends the low volume in the mode frame.
        inPlace.findViewById(R.id.setting_vol).performClick();
        Viewpager_second_5301_activity volumes = (Viewpager_second_5301_activity) app.startNext();
        // Dragging the low bar to 9 sends a mode frame with subcommand 2 and value 9.
        app.drag(volumes.findViewById(R.id.volume_progressbar_l), 9);
        assertArrayEquals(new byte[]{'Z', 'F', 2, 9, 0}, app.device.lastStartingWith((byte) 'Z', (byte) 'F', (byte) 2));
    }
}
