/*
 * Callbacks that BleDevice makes from its state handler when it connects, disconnects or changes
 * state.
 */
package app.bluetooth;

public interface BtConnectListener {
    void onConnected(BleDevice bleDevice);

    void onDisconnected(BleDevice bleDevice);

    /**
     * currentState is the field's value when the message is handled, not when it was posted.
     */
    void onStateChanged(BleDevice bleDevice, int currentState);
}
