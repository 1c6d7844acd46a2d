/*
 * Tests the radio, DAB, steering-key learning and colour-light screens of a chip-5 device, each
 * opened from a home tile. Frames from the device are pushed with send and handled during run, and
 * the app's own frames are read back by prefix with lastStartingWith.
 */
package com.fensaro.rotate.rotate;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.fensaro.rotate.rotate5301.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import testutil.AppRun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TunerKeysLightsTest {
    @After
    public void tearDown() {
        AppRun.reset();
    }

    /** Taps the home's tile and returns the last screen the app opened. */
    private static <T> T open(AppRun app, int tile) {
        ModeActivity home = app.start(ModeActivity.class);
        shadowOf((GridView) home.findViewById(R.id.mode_grisview)).performItemClick(tile);
        app.run(2000);
        Object last = null;
        for (Object next = app.startNext(); next != null; next = app.startNext()) {
            last = next;
        }
        // The cast is unchecked, so a screen of another type fails only where the caller assigns
        // the result.
        return (T) last;
    }

    @Test
    public void theRadioShowsTheTunedFrequencyAndItsPresetsAndPtyGoToTheDevice() {
        AppRun app = AppRun.connected(5);
        // Tile 0 opens the radio.
        RadioActivity radio = open(app, 0);
        // One FM band of six presets, 87.5 to 108 MHz in steps of 0.05, selected, then tuned to
        // 87.5 MHz.
        app.device.send((byte) 'Z', (byte) 'D', (byte) 0, (byte) 0x01, (byte) 6, (byte) 6, (byte) 0x22, (byte) 0x2E,
                (byte) 0x2A, (byte) 0x30, (byte) 0x02, (byte) 0x0A, (byte) 0x06, (byte) 0x54, (byte) 5, (byte) 9);
        app.device.send((byte) 'Z', (byte) 'D', (byte) 1, (byte) 0x01, (byte) 1, (byte) 0, (byte) 0x22, (byte) 0x2E);
        app.device.send((byte) 'Z', (byte) 'D', (byte) 2, (byte) 0x22, (byte) 0x2E);
        app.run(500);
        // The tuned frequency is shown with two decimals.
        assertEquals("87.50", ((TextView) radio.findViewById(R.id.radio_current_frequency)).getText().toString());

        radio.findViewById(R.id.radio_frequency_bottom_2).performClick();
        app.run(1000);
        // Preset button 2 sends key code 16 in a 'Z','I' frame.
        assertArrayEquals(new byte[]{'Z', 'I', 16}, app.device.lastStartingWith((byte) 'Z', (byte) 'I'));

        radio.findViewById(R.id.radio_rds_pty).performClick();
        PtyListActivity pty = (PtyListActivity) app.startNext();
        shadowOf((ListView) pty.findViewById(R.id.pty_list)).performItemClick(5);
        app.run(1000);
        assertTrue(pty.isFinishing());
        // The PTY picked at list position 5 is sent as byte 5 of the 'Z','D',3 frame.
        assertEquals(5, app.device.lastStartingWith((byte) 'Z', (byte) 'D', (byte) 3)[5]);
    }

    @Test
    public void dabShowsTheStationAndItsKeysGoToTheDevice() {
        AppRun app = AppRun.connected(5);
        // Tile 8 opens DAB.
        DabActivity dab = open(app, 8);
        byte[] title = "Radio One.".getBytes(StandardCharsets.US_ASCII);
        // A three-byte 'Z','H',1 header followed by the ASCII name.
        byte[] frame = new byte[title.length + 3];
        frame[0] = 'Z';
        frame[1] = 'H';
        frame[2] = 1;
        System.arraycopy(title, 0, frame, 3, title.length);
        app.device.send(frame);
        app.run(500);
        // Spaces are kept and the last byte is not part of the name.
        assertEquals("Radio One", ((TextView) dab.findViewById(R.id.music_name)).getText().toString());

        dab.findViewById(R.id.music_buttom_next).performClick();
        app.run(1000);
        // The next key sends key code 10.
        assertArrayEquals(new byte[]{'Z', 'I', 10}, app.device.lastStartingWith((byte) 'Z', (byte) 'I'));
    }

    @Test
    public void aSteeringKeyIsLearntWhenTheDeviceConfirmsIt() {
        AppRun app = AppRun.connected(5);
        app.device.setPowerBits(8);
        // The device's info reaches the app before tile 17 opens the learning screen.
        app.device.sendInfo();
        app.run(500);
        SwcKeyLearnActivity learn = open(app, 17);
        GridView keys = learn.findViewById(R.id.gridview);
        View key = keys.getAdapter().getView(2, null, keys);
        // Tapping key 2 shows the long-press prompt at once, before any device reply.
        key.findViewById(R.id.button).performClick();
        TextView info = learn.findViewById(R.id.tv_swc_info);
        assertEquals(learn.getString(R.string.steer_key_long_press_3s_cn), info.getText().toString());

        // 3000 ms lets the learn request for the key go out.
        app.run(3000);
        // 0x5A and 0x4B are the ASCII codes of 'Z' and 'K'.
        byte[] request = app.device.lastStartingWith((byte) 0x5A, (byte) 0x4B, (byte) 0);
        // The reply echoes byte 3 of the request, so the confirmation matches the key being
        // learnt.
        app.device.send((byte) 'Z', (byte) 'K', (byte) 0, request[3], (byte) 0);
        app.run(500);
        assertEquals(learn.getString(R.string.steer_key_success_next), info.getText().toString());
    }

    @Test
    public void aSwatchSendsItsColourAndTheDevicesColourShows() {
        AppRun app = AppRun.connected(5);
        // The lights answer only while a source plays.
        app.device.setSource(3);
        app.device.sendStatus();
        app.run(500);
        // Tile 12 opens the colour lights.
        ColorfulLightsActivity lights = open(app, 12);

        lights.findViewById(R.id.light_color_1).performClick();
        app.run(1000);
        // Swatch 1 sends colour 4 in a 'Z','L',0 frame.
        assertArrayEquals(new byte[]{'Z', 'L', 0, 4}, app.device.lastStartingWith((byte) 'Z', (byte) 'L', (byte) 0));

        // A 'Z','L',1 frame carrying 200, 100 and 50; the red value 200 must show on both its
        // label and its bar.
        app.device.send((byte) 'Z', (byte) 'L', (byte) 1, (byte) 0, (byte) 200, (byte) 100, (byte) 50, (byte) 0);
        app.run(500);
        assertEquals("200", ((TextView) lights.findViewById(R.id.eq2_R_show)).getText().toString());
        assertEquals(200, ((VerticalSeekBar) lights.findViewById(R.id.eq2_R_seekbar)).getProgress());
    }
}
