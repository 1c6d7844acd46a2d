/*
 * Callbacks for adapter-level events: discovery start and end, scan mode, Bluetooth on or off,
 * bonding, and changes to the lists of scanned or bonded devices.
 */
package app.bluetooth;

public interface ManagerListener {
    void onDiscoveryStarted();

    void onDiscoveryFinished();

    void onScanModeChanged();

    void onScannedDeviceAdded(BleDevice device);

    void onScannedDeviceRemoved(BleDevice device);

    void onBluetoothOn();

    void onBluetoothOff();

    void onBonded(String mac);

    void onBoundDeviceAdded(BleDevice device);

    void onBoundDeviceRemoved(BleDevice device);
}
