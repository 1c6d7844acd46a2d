/*
 * Finds USB devices through UsbManager, asks for permission where it is missing, and opens the
 * first device it can as a UsbSerialPort with a SerialInputOutputManager reading from it. port and
 * ioManager are the shared state. port is set only once a device has opened, and the reader runs
 * only while there is a port. A broadcast receiver, registered by registerBroadcast, tries to open
 * again on attach or on a permission answer, and releases on detach. Read errors also release.
 * Writes go straight to the port and are dropped while none is open.
 */
package com.fensaro.rotate.rotate.device.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.fensaro.rotate.rotate.MusicPlayback;
import com.fensaro.rotate.rotate.connection.AbstractConnection;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.util.SerialInputOutputManager;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

import java.io.IOException;

/**
 * The serial link over Android's USB host API: the first attached device with a serial
 * interface is opened, its data goes to the connection's listeners as it arrives.
 */
public class UsbDeviceManager extends AbstractConnection {
    /**
     * Action of the PendingIntent given to requestPermission, so the user's answer comes back to
     * usbReceiver as a broadcast limited to this package.
     */
    private static final String ACTION_USB_PERMISSION = "com.fensaro.rotate.rotate.USB_PERMISSION";

    private UsbManager usbManager;
    private UsbSerialPort port;
    private SerialInputOutputManager ioManager;
    private boolean registered;

    /**
     * Incoming bytes go to both listener and secondaryListener, each checked for null. A run error
     * tears the link down.
     */
    private final SerialInputOutputManager.Listener portListener = new SerialInputOutputManager.Listener() {
        @Override
        public void onStatus(int status) {
        }

        @Override
        public void onConnectStatusChange(boolean connected) {
        }

        @Override
        public void onNewData(byte[] data) {
            if (listener != null) {
                listener.onNewData(data);
            }
            if (secondaryListener != null) {
                secondaryListener.onNewData(data);
            }
        }

        @Override
        public void onRunError(Exception e) {
            LogUtils.error("serial read stopped", e);
            // Stops the reader and closes the port, so a later tryOpen can start from scratch.
            release();
        }
    };

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A detach of any device releases the current port.
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                release();
            } else if (!isConnected() && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true)) {
                tryOpen();
            }
        }
    };

    public UsbDeviceManager(Context context) {
        super(context);
        initDevice(context);
    }

    @Override
    public void initDevice(Context context) {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /** Opens the first attached device; asks for permission where it is missing. */
    @Override
    public boolean tryOpen() {
        // Devices without permission get a request and are skipped for now, and the answer
        // re-enters through usbReceiver. The method returns true at the first device that opens,
        // and false when none does, including an empty list.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (!usbManager.hasPermission(device)) {
                // On API 31 and up a mutability flag is required, and the system adds the granted
                // extra, so the intent must be mutable.
                usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0,
                        new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()),
                        Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0));
                continue;
            }
            // openDevice returns null when the device cannot be opened, and the loop moves on.
            UsbDeviceConnection connection = usbManager.openDevice(device);
            if (connection == null) {
                continue;
            }
            try {
                UsbSerialPort opened = new UsbSerialPort(device);
                opened.open(connection);
                // The field is set only after open succeeds, so a failure leaves port null.
                port = opened;
                // Runs after port is assigned, because startReading does nothing without one.
                startReading();
                notifyConnectStatus(true);
                return true;
            } catch (IOException e) {
                LogUtils.error("cannot open " + device.getDeviceName(), e);
                // Closes the raw connection of a device that failed, then tries the next one.
                connection.close();
            }
        }
        return false;
    }

    @Override
    public void reconnect() {
        release();
        tryOpen();
    }

    @Override
    public void startReading() {
        // No reader starts without a port, and at most one runs at a time.
        if (port != null && ioManager == null) {
            ioManager = new SerialInputOutputManager(port, portListener);
            ioManager.start();
        }
    }

    @Override
    public void stopReading() {
        if (ioManager != null) {
            ioManager.stop();
            // Cleared so the next startReading can build a fresh reader.
            ioManager = null;
        }
    }

    @Override
    public void write(byte[] data) {
        if (port == null) {
            return;
        }
        try {
            // Waits up to 1000 ms. A failure is only logged.
            port.write(data, 1000);
        } catch (IOException e) {
            LogUtils.error("serial write failed", e);
        }
    }

    @Override
    public void sendCommand(String command) {
        // getBytes uses the platform default charset.
        write(command.getBytes());
    }

    @Override
    public void release() {
        // The reader stops before the port closes under it.
        stopReading();
        if (port != null) {
            port.close();
            port = null;
            // Disconnect is reported only when a port was open, so repeated release calls report
            // it once.
            notifyConnectStatus(false);
        }
    }

    @Override
    public void reset() {
        reconnect();
    }

    @Override
    public void registerBroadcast() {
        // The flag keeps the receiver from being registered twice, and keeps unregisterReceiver,
        // which throws for an unregistered receiver, from running without a registration.
        if (!registered) {
            registered = true;
            IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            filter.addAction(ACTION_USB_PERMISSION);
            // From API 33 a receiver of the app's own action must say that it is not exported.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(usbReceiver, filter);
            }
        }
        // Covers a device that was attached before the receiver existed.
        if (!isConnected()) {
            tryOpen();
        }
    }

    @Override
    public void unregisterBroadcast() {
        if (registered) {
            registered = false;
            context.unregisterReceiver(usbReceiver);
        }
    }

    @Override
    public void connect() {
        tryOpen();
    }

    @Override
    public void connect(String address) {
        // The address is ignored, and USB takes the first device that opens.
        tryOpen();
    }

    @Override
    public void disconnect() {
        release();
    }

    @Override
    public boolean isConnecting() {
        return false;
    }

    /** The serial link's setting is the device clock: it gets the phone's date and time. */
    @Override
    public void sendSetting() {
        MusicPlayback.sendDateTime();
    }
}
