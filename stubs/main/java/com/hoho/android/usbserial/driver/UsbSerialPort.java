/*
 * Stand-in for the usb-serial library (com.hoho.android.usbserial), which no registry here serves:
 * a small working replacement with just the members this app calls. One port over the first
 * interface of the device that has a bulk IN and a bulk OUT endpoint, as a CDC serial adapter
 * has. Reads go through a UsbRequest on the IN endpoint, writes through bulkTransfer on OUT.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;

public class UsbSerialPort {
    private final UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbInterface dataInterface;
    private UsbEndpoint readEndpoint;
    private UsbEndpoint writeEndpoint;
    private UsbRequest readRequest;

    public UsbSerialPort(UsbDevice device) {
        this.device = device;
    }

    public UsbDevice getDevice() {
        return device;
    }

    public void open(UsbDeviceConnection connection) throws IOException {
        for (int i = 0; i < device.getInterfaceCount() && readEndpoint == null; i++) {
            UsbInterface usbInterface = device.getInterface(i);
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        in = endpoint;
                    } else {
                        out = endpoint;
                    }
                }
            }
            if (in != null && out != null) {
                dataInterface = usbInterface;
                readEndpoint = in;
                writeEndpoint = out;
            }
        }
        if (readEndpoint == null || !connection.claimInterface(dataInterface, true)) {
            throw new IOException("no serial interface on " + device.getDeviceName());
        }
        this.connection = connection;
        readRequest = new UsbRequest();
        readRequest.initialize(connection, readEndpoint);
    }

    /** Waits for data from the device and returns how many bytes it put in dest. */
    public int read(byte[] dest) throws IOException {
        if (connection == null) {
            throw new IOException("port closed");
        }
        ByteBuffer buffer = ByteBuffer.wrap(dest);
        if (!readRequest.queue(buffer) || connection.requestWait() == null) {
            throw new IOException("read failed");
        }
        return buffer.position();
    }

    public void write(byte[] src, int timeout) throws IOException {
        if (connection == null || connection.bulkTransfer(writeEndpoint, src, src.length, timeout) < 0) {
            throw new IOException("write failed");
        }
    }

    public void close() {
        if (connection != null) {
            readRequest.close();
            connection.releaseInterface(dataInterface);
            connection.close();
            connection = null;
        }
    }
}
