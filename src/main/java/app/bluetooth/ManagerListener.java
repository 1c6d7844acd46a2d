package app.bluetooth;

/**
 * Callbacks for adapter state, scanning and per-device connection events.
 */
public interface ManagerListener {
    void onBluetoothEnabled();

    void onBluetoothDisabled();

    void onScanStarted();

    void onScanStopped();

    void onDeviceFound(BleDevice bleDevice);

    void onDeviceConnected(BleDevice bleDevice);

    void onDeviceDisconnected(BleDevice bleDevice);
    void onConnectFailed();
    //error handle
    void onError(String error);

    void onConnecting(BleDevice ble);
}
