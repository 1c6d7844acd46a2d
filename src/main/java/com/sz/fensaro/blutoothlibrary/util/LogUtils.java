/*
 * Wraps android.util.Log under one fixed tag and turns byte arrays into hex text for log lines.
 * The debugMode flag is static and shared by all callers; nothing here clears it, so once enabled
 * it stays on for the process. trace passes through verbose and log through debug, so each follows
 * the gating of the method it calls.
 */
package com.sz.fensaro.blutoothlibrary.util;

import android.util.Log;

/**
 * Log output of the Bluetooth library module and the app; verbose and trace lines print only
 * after enableDebugMode().
 */
public class LogUtils {
    private static final String TAG = "fensaro";
    private static boolean debugMode = false;

    public static void enableDebugMode() {
        debugMode = true;
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void verbose(String msg) {
        if (debugMode) {
            Log.v(TAG, msg);
        }
    }

    public static void trace(String msg) {
        verbose(msg);
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void debugTagged(String tag, String msg) {
        // Uses the caller's tag rather than TAG, so these lines do not show under the shared tag
        // filter.
        Log.d(tag, msg);
    }

    public static void error(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    /** The first length bytes as upper-case hex pairs separated by spaces. */
    public static String toHex(byte[] data, int length) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        // Stops at the smaller of length and data.length, so an oversized length is harmless; a
        // zero or negative length gives "". Example: {0x0A, (byte) 0xFF} with length 5 gives "0A
        // FF".
        for (int i = 0; i < length && i < data.length; i++) {
            // The mask turns the signed byte into 0 to 255, so -1 prints as FF.
            sb.append(String.format("%02X ", data[i] & 0xFF));
        }
        // trim drops the space appended after the last pair.
        return sb.toString().trim();
    }

    public static String toHex(byte[] data) {
        // A null array passes length 0, and toHex then returns "null".
        return toHex(data, data == null ? 0 : data.length);
    }

    public static String bytesToHex(byte[] data) {
        return toHex(data);
    }

    public static String bytesToString(byte[] data) {
        return toHex(data);
    }

    public static String formatBytes(byte[] data) {
        return toHex(data);
    }
}
