/*
 * Runs the launcher path into the remote screen with the device not remembered, so the Bluetooth
 * chooser opens and the first paired device is picked. What happens next depends on the device. A
 * DSP makes the remote finish, opens the DSP home, and keeps that choice for later launches. A
 * head unit keeps the remote open, shows its source from raw text, and answers the remote's
 * buttons with raw frames.
 */
package com.sz.fensaro.ewaylink;

import android.app.Activity;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.fensaro.rotate.rotate.BTClientActivity;
import com.fensaro.rotate.rotate.ModeActivity;
import com.fensaro.rotate.rotate5301.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInDevice;
import testutil.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteActivityTest {
    @After
    public void tearDown() {
        AppRun.reset();
    }

    /** From the launcher the remote opens, its chooser connects, and it asks the unit what it is. */
    private static RemoteActivity openRemoteAndPick(AppRun app) {
        // The test waits 1.5 s before the launcher's request for the remote and another 2 s before
        // the chooser. It then allows 3 s after the pick for connecting and the unit's reply.
        app.start(WelcomActivity.class);
        app.run(1500);
        RemoteActivity remote = (RemoteActivity) app.startNext();
        app.run(2000);
        BTClientActivity chooser = (BTClientActivity) app.startNext();
        shadowOf((ListView) chooser.findViewById(R.id.paired_devices)).performItemClick(0);
        app.run(3000);
        return remote;
    }

    @Test
    public void aDspAnsweringTheRemoteHandsOverToTheDspHomeForGood() {
        // remember is false, so the phone does not know the device, which is why the chooser is
        // needed.
        AppRun app = new AppRun(5, 1, false);
        RemoteActivity remote = openRemoteAndPick(app);

        assertTrue(remote.isFinishing());
        assertTrue(app.startNext() instanceof ModeActivity);
        // The closed remote no longer asks for GPS fixes.
        LocationManager location = remote.getSystemService(LocationManager.class);
        // After the remote closes, it must leave no GPS location requests registered.
        assertTrue(shadowOf(location).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        // The next launch goes straight to the DSP home.
        assertFalse(AppSettings.getInstance().isBtType());
        app.start(WelcomActivity.class);
        app.run(1500);
        assertTrue(app.startNext() instanceof ModeActivity);
    }

    @Test
    public void aHeadUnitShowsItsSourceAndTakesTheRemotesKeys() {
        AppRun app = new AppRun(StandInDevice.HEAD_UNIT, 0, false);
        StandInDevice unit = app.device;
        RemoteActivity remote = openRemoteAndPick(app);
        assertFalse(remote.isFinishing());

        // The raw text AT+RADIO must switch the title image to the radio drawable.
        unit.sendRaw("AT+RADIO".getBytes());
        app.run(500);
        ImageView title = remote.findViewById(R.id.btn_title);
        assertEquals(R.drawable.title_radio, shadowOf(title.getDrawable()).getCreatedFromResId());

        remote.findViewById(R.id.btn_mode).performClick();
        app.run(500);
        assertTrue(unit.hasReceivedRaw(ProtocolCommands.FRAME_CODE_3));
    }

    @Test
    public void theSelPageResetsTheToneBarsOnTheHeadUnit() {
        AppRun app = new AppRun(StandInDevice.HEAD_UNIT, 0, false);
        RemoteActivity remote = openRemoteAndPick(app);
        remote.findViewById(R.id.btn_sel).performClick();
        assertEquals(android.view.View.VISIBLE, remote.findViewById(R.id.sel_layout).getVisibility());

        // Reset on the sel page must send a frame starting 0xAA, 0x55, 2.
        remote.findViewById(R.id.sel_reset).performClick();
        app.run(500);

        assertTrue(app.device.hasReceivedRaw((byte) 0xAA, (byte) 0x55, (byte) 2));
    }
}
