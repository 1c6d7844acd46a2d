package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Runs a BLE scan on the default adapter. State 6 (BleDevice's STATE_BLE_SCANNING) while a scan
 * runs, 0 otherwise. Results go to the callback given to startScan and to the one set with
 * setCallback, if any.
 */
public class BleScanner {
    private static BleScanner instance;

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothAdapter.LeScanCallback scanCallback;
    private BluetoothAdapter.LeScanCallback extraCallback;
    private int state;

    /**
     * One relay is registered with the adapter, so stopLeScan can remove the same object, and each
     * result goes to both callbacks.
     */
    private final BluetoothAdapter.LeScanCallback results = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (scanCallback != null) {
                scanCallback.onLeScan(device, rssi, scanRecord);
            }
            if (extraCallback != null) {
                extraCallback.onLeScan(device, rssi, scanRecord);
            }
        }
    };

    /**
     * Created on the first call and kept for the life of the process.
     */
    public static BleScanner getInstance() {
        if (instance == null) {
            instance = new BleScanner();
        }
        return instance;
    }

    public int getState() {
        return state;
    }

    public boolean isSupported() {
        return adapter != null && adapter.isEnabled();
    }

    public void startScan(BluetoothAdapter.LeScanCallback callback) {
        scanCallback = callback;
        // State turns 6 only when the adapter accepts the scan. A refused start leaves the state
        // as it was but still replaces the callback.
        if (adapter.startLeScan(results)) {
            state = 6;
        }
    }

    public void stopScan() {
        // stopLeScan runs only for a scan this object started. The state is 0 afterwards either
        // way.
        if (state == 6) {
            adapter.stopLeScan(results);
        }
        state = 0;
    }

    public void setCallback(BluetoothAdapter.LeScanCallback callback) {
        extraCallback = callback;
    }
}
