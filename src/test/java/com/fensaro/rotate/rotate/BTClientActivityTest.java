/*
 * Drives the device chooser and the link screen through AppRun, whose device records the frames
 * the app sends and can be made to refuse a connection. app.run advances time so connection work
 * can finish before the assertions. ConnectionManager and DspDataManager are read through static
 * methods, so AppRun.reset runs after each test to keep one test's link out of the next.
 */
package com.fensaro.rotate.rotate;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate5301.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.sz.fensaro.blutoothlibrary.util.SpUtil;

import org.robolectric.RuntimeEnvironment;

import standin.StandInDevice;
import testutil.AppRun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BTClientActivityTest {
    @After
    public void tearDown() {
        AppRun.reset();
    }

    @Test
    public void pickingThePairedDeviceConnectsAndReturnsOk() {
        // Built with chip 5, which the last assertion reads back through DspDataManager.
        AppRun app = new AppRun(5, 1, false);
        BTClientActivity chooser = app.start(BTClientActivity.class);
        ListView paired = chooser.findViewById(R.id.paired_devices);
        assertEquals(1, paired.getAdapter().getCount());

        shadowOf(paired).performItemClick(0);
        // 3000 ms lets the connect and the first exchange with the device complete.
        app.run(3000);

        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The link is up: the app asked for the device's info and learnt its chip.
        assertArrayEquals("ASOK".getBytes(), app.device.received().get(0));
        assertEquals(5, DspDataManager.getAudioChip());
    }

    @Test
    public void aRefusedConnectionShowsItsToast() {
        AppRun app = new AppRun(5, 1, false);
        // Refused before the chooser starts, so the click's connect attempt fails.
        app.device.refuse();
        BTClientActivity chooser = app.start(BTClientActivity.class);
        shadowOf((ListView) chooser.findViewById(R.id.paired_devices)).performItemClick(0);
        app.run(3000);

        // On failure the chooser stays open and only a toast tells the user.
        assertFalse(chooser.isFinishing());
        assertEquals(chooser.getString(R.string.Unable_to_connect_device), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theConnectedRowsButtonDisconnects() {
        // Starts with the link already up, so row 0 is the connected device's row with its
        // disconnect button.
        AppRun app = AppRun.connected(5);
        BTClientActivity chooser = app.start(BTClientActivity.class);
        ListView paired = chooser.findViewById(R.id.paired_devices);
        // getView builds the row outside any layout pass so its button can be clicked directly.
        View row = paired.getAdapter().getView(0, null, paired);
        assertTrue(ConnectionManager.getConnection().isConnected());

        row.findViewById(R.id.btn_disconnect).performClick();
        app.run(500);

        // Both sides must drop: the device no longer linked, and ConnectionManager no longer
        // connected.
        assertFalse(app.device.isLinked());
        assertFalse(ConnectionManager.getConnection().isConnected());
    }

    @Test
    public void theLinkScreenConnectsTheRememberedDeviceAndCloses() {
        AppRun app = new AppRun(5, 1, false);
        // Storing the device's address as the last connected one gives the link screen's connect
        // button a device to reach without the chooser.
        new SpUtil(RuntimeEnvironment.getApplication()).setLastConnectMac(StandInDevice.ADDRESS);
        UsbSerialSetActivity link = app.start(UsbSerialSetActivity.class);

        link.findViewById(R.id.bt_connect).performClick();
        app.run(3000);

        assertTrue(ConnectionManager.getConnection().isConnected());
        assertTrue(link.isFinishing());
    }
}
