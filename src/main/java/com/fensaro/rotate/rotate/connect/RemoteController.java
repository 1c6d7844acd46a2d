/*
 * Adapts the BluetoothManager singleton to the AbstractConnection interface. The constructor
 * initialises and starts the manager and registers one BtConnectListener. That listener's
 * onStateChanged is the only place where connectedDevice, the MusicPlayback command channel and
 * the connection status are changed. State 3 makes the reported device current and writable, while
 * state 5, or state 0 after a manual stop, clears it and reports the link as down. Connect-style
 * calls such as startReading, tryOpen and reconnect just forward to the manager's connectTo.
 * Scanning and broadcast hooks are empty or only restart the manager.
 */
package com.fensaro.rotate.rotate.connect;

import android.content.Context;
import android.widget.Toast;

import app.bluetooth.BleDevice;
import app.bluetooth.BluetoothManager;
import app.bluetooth.BtConnectListener;

import com.fensaro.rotate.rotate.DeviceStore;
import com.fensaro.rotate.rotate.MusicPlayback;
import com.fensaro.rotate.rotate.connection.AbstractConnection;
import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;
import com.sz.fensaro.blutoothlibrary.util.SpUtil;

public class RemoteController extends AbstractConnection {
    BluetoothManager manager;
    private BleDevice connectedDevice;

    public RemoteController(Context context) {
        super(context);
        BluetoothManager.init(context);
        manager = BluetoothManager.getInstance();
        manager.start();
        stateListener = new BtConnectListener() {
            @Override
            public void onConnected(BleDevice device) {
            }

            @Override
            public void onDisconnected(BleDevice device) {
            }

            @Override
            public void onStateChanged(BleDevice device, int state) {
                LogUtils.debug("Remote onConnectStateChange:" + device.toString());
                // This is set before the switch for every state, so isConnecting is true only
                // while the latest reported state was STATE_LISTEN or STATE_CONNECTING.
                connecting = state == BleDevice.STATE_LISTEN || state == BleDevice.STATE_CONNECTING;
                // -1 means no toast; only cases 5, 3 and 4 replace it with a string resource.
                int toastId = -1;
                switch (state) {
                    case 5:
                        //断开连接回调
                        device.stop();//关闭通道
                        connectedDevice=null;
                        DeviceStore.getInstance().clearLists();
                        if (MusicPlayback.player.isPlaying()) {
                            MusicPlayback.pausePlayback();
                        }

                        // Listeners hear of the loss before the handshake flag is reset, so the
                        // next connection starts with the handshake not done.
                        notifyConnectStatus(false);
                        ConnectionManager.getInstance().setHandshakeDone(false);
                        MusicPlayback.setCommandChannel(null);
                        toastId = R.string.Device_connection_was_lost;
                        break;
                    case 0:
                        ConnectionManager.getInstance().setHandshakeDone(false);
                        // The user disconnected the connected device: the link is down. A stop
                        // that is not manual (a screen letting go) leaves it to reconnect.
                        if (device == connectedDevice && manager.isManualStop()) {
                            connectedDevice = null;
                            notifyConnectStatus(false);
                            MusicPlayback.setCommandChannel(null);
                        }
                        break;
                    case 3:
                        //连接回调
                        MusicPlayback.setCommandChannel(device);
                        connectedDevice = device;
                        connectedDevice.setDataHandler(handler);
                        DeviceStore.getInstance().clearLists();
                        ConnectionManager.getInstance().setHandshakeDone(false);
                        // Any pending message 9 is removed before a new one is posted 1000 ms
                        // later, so several connect callbacks in a row leave only one queued.
                        handler.removeMessages(9);
                        handler.sendEmptyMessageDelayed(9,1000);
                        notifyConnectStatus(true);
                        toastId = R.string.Connected_to;

                        break;
                    case 4:
                        //连接失败回调
                        toastId = R.string.Unable_to_connect_device;

                        break;
                }
                // Android resource ids are positive, so this skips just the -1 default, as in case
                // 0 and any state not listed.
                if (toastId > 0) {
                    showToast(toastId);
                }

            }
        };
        manager.addConnectListener(stateListener);
    }

    @Override
    public void stopScan() {
    }

    @Override
    public void unregisterBroadcast() {
    }

    @Override
    public void connect(String address) {
        manager.connectTo(address);
    }

    @Override
    public void connect() {
        // Reuses the MAC address that SpUtil stored as the last connected one.
        connect(new SpUtil(context).getLastConnectMac());
    }

    @Override
    public void disconnect() {
        // The manual-stop flag is raised before stopping, so the resulting case 0 callback clears
        // connectedDevice and reports the disconnect; with no device, only the flag changes.
        manager.setManualStop(true);
        if (connectedDevice != null) {
            connectedDevice.stop();
        }
    }

    @Override
    public boolean isConnecting() {
        return connecting;
    }

    /** Drops the attempt under way and starts a new one. */
    @Override
    public void reconnect() {
        disconnect();
        connect();
    }

    @Override
    public boolean tryOpen() {
        connect();
        // Reports isConnected() as it stands immediately after connect returns.
        return isConnected();
    }

    @Override
    public void startReading() {
        connect();
    }

    @Override
    public void stopReading() {
        disconnect();
    }

    @Override
    public void sendCommand(String command) {
        // getBytes encodes with the platform default charset.
        write(command.getBytes());
    }

    @Override
    public void release() {
        manager.destroy();
    }

    @Override
    public void reset() {
        disconnect();
    }

    @Override
    public void registerBroadcast() {
        LogUtils.info("registBroadcast:");
        // Restarts the manager only if it reports being destroyed, as it may be after release.
        if (manager.isDestroyed()){
            manager.start();
        }
    }

    @Override
    public void initDevice(Context context) {
        BluetoothManager.init(context);
    }

    @Override
    public void scan() {

    }

    @Override
    public boolean isScanning() {
        return false;
    }

    private BtConnectListener stateListener;
    private boolean connecting;

    @Override
    public void write(byte[] data) {
        // Data written while no device is connected is dropped without an error.
        if(connectedDevice!=null){
            connectedDevice.write(data);
        }
    }

    private void showToast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

}
