package com.fensaro.rotate.rotate;

/**
 * Start-up defaults. usbSerial picks the link: false for Bluetooth, true for USB serial.
 */
public class Defaults {
    /**
     * Static and not final, so any class can change the link choice before it is read.
     */
    public static boolean usbSerial = false;
}
