package com.fensaro.rotate.rotate.connection;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.fensaro.rotate.rotate.Defaults;
import com.fensaro.rotate.rotate.ModeActivity;
import com.fensaro.rotate.rotate.MusicPlayback;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.device.usb.UsbDeviceManager;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.ewaylink.ProtocolCommands;
import com.sz.fensaro.ewaylink.RemoteActivity;
import com.sz.fensaro.ewaylink.WelcomActivity;

import app.bluetooth.BluetoothManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import testutil.AppRun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    /** The phone's USB service, keeping the connection the app opens so the test can be the device on it. */
    @Implements(UsbManager.class)
    public static class OpenedUsbManager extends ShadowUsbManager {
        static UsbDeviceConnection opened;

        @Implementation
        @Override
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            opened = super.openDevice(device);
            return opened;
        }
    }

    @Test
    @Config(shadows = OpenedUsbManager.class)
    public void theUsbFlagPicksTheSerialLinkWhichGreetsTheDeviceAndReadsItsFrames() throws IOException, InterruptedException, PendingIntent.CanceledException {
        Application app = RuntimeEnvironment.getApplication();
        // A CDC serial adapter: one interface with a bulk IN (0x81) and a bulk OUT (0x02) endpoint.
        UsbInterface data = new UsbInterface(0, 0, "data", 10, 0, 0);
        data.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x02, 2, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "serial", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{data});
        UsbDevice dsp = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1a86, 0x7523, 0, 0, 0, "dsp", "dsp", "1.0",
                new UsbConfiguration[]{configuration}, null, false, false, false, false, false).build(new IUsbSerialReader.Default());
        // The user has not yet allowed the app to use the device: the app asks, then grants it.
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(dsp, false);
        Defaults.usbSerial = true;
        try {
            app.onCreate();
            Robolectric.buildActivity(ModeActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(ConnectionManager.getConnection().isConnected());
            shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(dsp, true);
            PendingIntent.getBroadcast(app, 0, new Intent(ReflectionHelpers.<String>getStaticField(UsbDeviceManager.class,
                    "ACTION_USB_PERMISSION")).setPackage(app.getPackageName()), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE).send();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ConnectionManager.getConnection() instanceof UsbDeviceManager);
            assertTrue(ConnectionManager.getConnection().isConnected());

            ShadowUsbDeviceConnection wire = shadowOf(OpenedUsbManager.opened);
            byte[] greeting = new byte[ProtocolCommands.PREFIXED_HEADER.length];
            wire.readOutgoingData(greeting);
            assertArrayEquals(ProtocolCommands.PREFIXED_HEADER, greeting);

            // The device answers with its info (ASOK), status (chip 5) and volume frames; the
            // shadow's read fills the whole 256-byte request, so they are padded.
            byte[] block = Arrays.copyOf(new byte[]{(byte) 0xFF, (byte) 0xAA, 8, 'A', 'S', 'O', 'K', 1, 0, 0, 0,
                    (byte) 0xFF, (byte) 0xAA, 8, 'Z', 'S', 0, -1, -1, 5, 0, 0,
                    (byte) 0xFF, (byte) 0xAA, 5, 'Z', 'E', 33, 1, 0}, 256);
            wire.writeIncomingData(block);
            for (int i = 0; i < 50 && DspDataManager.getProcessor().getMainVolume() != 33; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(33, DspDataManager.getProcessor().getMainVolume());
        } finally {
            Defaults.usbSerial = false;
            ConnectionManager.getConnection().release();
        }
    }

    @Test
    public void theUsbBuildStartsFromTheLauncherAtTheRemote() {
        Application app = RuntimeEnvironment.getApplication();
        Defaults.usbSerial = true;
        // A new process: nothing of the Bluetooth link is set up yet.
        ReflectionHelpers.setStaticField(BluetoothManager.class, "instance", null);
        try {
            app.onCreate();
            Robolectric.buildActivity(WelcomActivity.class).setup();
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(RemoteActivity.class.getName(), next.getComponent().getClassName());

            RemoteActivity remote = Robolectric.buildActivity(RemoteActivity.class, next).setup().get();
            assertFalse(remote.isFinishing());
        } finally {
            Defaults.usbSerial = false;
            ConnectionManager.getConnection().release();
        }
    }
}
