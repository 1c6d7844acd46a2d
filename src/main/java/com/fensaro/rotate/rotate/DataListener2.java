/*
 * Callback contract for a link: received byte chunks with their valid length, plus connect and
 * disconnect events.
 */
package com.fensaro.rotate.rotate;

public interface DataListener2 {
    void onDataReceived(byte[] data, int length);
    void onConnected();
    void onDisconnected();
}
