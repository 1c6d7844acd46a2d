/*
 * Stand-in for the usb-serial library (com.hoho.android.usbserial), which no registry here serves:
 * a small working replacement with just the members this app calls. A thread reads the port and
 * hands each chunk to the listener; a read error ends it and goes to onRunError. The listener
 * also carries the link's status and connect state, which the connection reports itself.
 */
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;
import java.util.Arrays;

public class SerialInputOutputManager implements Runnable {

    public interface Listener {
        void onStatus(int status);

        void onConnectStatusChange(boolean connected);

        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    private final UsbSerialPort port;
    private final Listener listener;
    private volatile boolean running;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        this.port = port;
        this.listener = listener;
    }

    public void start() {
        running = true;
        new Thread(this, "SerialInputOutputManager").start();
    }

    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[256];
        while (running) {
            try {
                int length = port.read(buffer);
                if (running && length > 0) {
                    listener.onNewData(Arrays.copyOf(buffer, length));
                }
            } catch (IOException e) {
                if (running) {
                    running = false;
                    listener.onRunError(e);
                }
            }
        }
    }
}
