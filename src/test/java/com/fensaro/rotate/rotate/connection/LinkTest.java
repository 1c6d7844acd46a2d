package com.fensaro.rotate.rotate.connection;

import com.fensaro.rotate.rotate.ModeActivity;
import com.fensaro.rotate.rotate.MusicPlayback;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate5301.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {
    @After
    public void tearDown() {
        AppRun.reset();
    }

    @Test
    public void aCommandGoesOutFramedWithItsChecksum() {
        AppRun app = AppRun.connected(5);
        MusicPlayback.enqueueWrite(new byte[]{'Z', 'B', 1});
        app.run(1000);
        // FF AA, length 4, payload, low byte of 4 + 'Z' + 'B' + 1.
        assertTrue(app.device.hasReceivedRaw((byte) 0xFF, (byte) 0xAA, (byte) 4, (byte) 'Z', (byte) 'B', (byte) 1, (byte) (4 + 'Z' + 'B' + 1)));
    }

    @Test
    public void aFrameSplitAcrossReadsReachesTheModel() {
        AppRun app = AppRun.connected(5);
        app.device.sendRaw((byte) 0xFF, (byte) 0xAA, (byte) 5, (byte) 'Z');
        app.run(300);
        app.device.sendRaw((byte) 'E', (byte) 33, (byte) 1, (byte) 0);
        app.run(500);
        assertEquals(33, DspDataManager.getProcessor().getMainVolume());
    }

    @Test
    public void aLostLinkIsReportedTheHomeClosesAndTheLinkComesBack() {
        AppRun app = AppRun.connected(5);
        ModeActivity home = app.start(ModeActivity.class);

        app.device.drop();
        app.run(1000);

        assertTrue(ShadowToast.showedToast(home.getString(R.string.Device_connection_was_lost)));
        assertTrue(home.isFinishing());
        // The device is remembered, so the app connects to it again by itself.
        app.run(3000);
        assertTrue(ConnectionManager.getConnection().isConnected());
    }
}
