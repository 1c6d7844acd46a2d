/*
 * Manages the connection to one remote Bluetooth device, either as classic RFCOMM sockets or, when
 * built with the scan-data constructor, as a BLE GATT client. On the classic path, startWithUuid
 * calls startListening, which opens a server socket in AcceptThread and also dials out in
 * ConnectThread; whichever socket arrives first goes to startConnectedThread, whose
 * ConnectedThread reads bytes. On the BLE path, connectBle opens GATT, onConnectionStateChange
 * starts service discovery, and onServicesDiscovered picks characteristics from the service
 * matching ServiceUuids.getCurrentServiceUuid. Every change goes through setState into the shared
 * state field and reaches the BtConnectListener through stateHandler, while received bytes go to
 * dataHandler as message 100 with the byte count in arg1. stateHandler exists only after
 * startWithUuid or connectBle has run; state changes before that reach no listener.
 */
package app.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.sz.fensaro.blutoothlibrary.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BleDevice {


    /**
     * Indexed directly by the state value in toString, so each name's position must equal its
     * constant; position 6 has a name but no matching constant in this class.
     */
    private static final String[] stateNames = {"STATE_NONE", "STATE_LISTEN", "STATE_CONNECTING", "STATE_CONNECTED", "STATE_CONNECT_FAIL", "STATE_CONNECT_LOST", "STATE_BLE_SCANNING", "STATE_BLE_NOT_EW"};


    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_CONNECT_FAIL = 4;
    public static final int STATE_CONNECT_LOST = 5;
    /**
     * Set by onServicesDiscovered when the current service UUID is not among the discovered
     * services; disconnectBle follows, so the state ends as STATE_CONNECT_LOST about 50 ms later.
     */
    public static final int STATE_BLE_NOT_EW = 7; //已经连接ble，但是找不到服务

    /**
     * Message codes for stateHandler, not states; handleMessage maps 0 to onStateChanged, 1 to
     * STATE_CONNECT_LOST followed by onDisconnected, and 2 to onConnected.
     */
    public static final int STATE_CHANGE = 0;
    public static final int STATE_DISCONNECT = 1;
    public static final int STATE_CONNECTED_MSG = 2;


    /**
     * Written from GATT callbacks, the connect threads and public callers. handleMessage reads it
     * when a message is handled, not when it was posted.
     */
    private int state = STATE_NONE;
    private String deviceAddress;
    private String deviceName;
    /**
     * Holds the RSSI passed to the scan constructor and stays 0 for devices built with the
     * two-argument constructor.
     */
    private int extra;
    private BluetoothDevice device;
    private BtConnectListener listener;
    private AcceptThread acceptThread;
    private ConnectThread connectThread;
    /**
     * Static, so every BleDevice instance shares this one slot: starting or cancelling a connected
     * thread on any instance replaces or cancels the same thread.
     */
    private static ConnectedThread connectedThread;
    /**
     * Each startListening call adds one; connectionFailed stops retrying once it reaches 5 and
     * resets it to 0.
     */
    private int connectFailCount;
    /**
     * Gets message what=100, arg1 = byte count, obj = the bytes, from both the BLE and the classic
     * paths. When it is null, incoming data is dropped.
     */
    private Handler dataHandler;
    /**
     * Used by the accept and connect threads to build their sockets, so it must be set by
     * startWithUuid before startListening creates them.
     */
    private UUID serviceUuid;
    private Handler stateHandler;
    /**
     * Selects the GATT branch in stop and write. Only the scan-data constructor sets it.
     */
    private boolean bleMode;


    /**
     * Filled by onServicesDiscovered. A later characteristic with the same property replaces an
     * earlier one, and the write field is taken from either write property.
     */
    BluetoothGattCharacteristic readCharacteristic, writeCharacteristic, notifyCharacteristic;
    private List<BluetoothGattService> services;
    private BluetoothGatt gatt;
    private BluetoothGattCallback gattCallback;
    /**
     * True while no GATT session has discovered services. connectBle uses it to choose between
     * opening a new connection and only re-enabling notifications.
     */
    private boolean idle = true;
    /**
     * Holds the result of the last enable attempt. closeGatt clears it, so each new session
     * enables notifications again before its first write.
     */
    private boolean notificationEnabled = false;
    /**
     * A single value parked by writeToCharacteristic while the notification descriptor write is
     * outstanding. onDescriptorWrite and closeGatt clear it.
     */
    private byte[] pendingWrite;

    /**
     * Starts in classic mode. A null device name becomes an empty string, and the address is
     * captured for toString.
     */
    public BleDevice(BluetoothDevice device, BtConnectListener listener) {
        this.device = device;
        this.listener = listener;
        deviceName = device.getName();
        if (deviceName == null) {
            deviceName = "";
        }
        deviceAddress = device.getAddress();
        LogUtils.debug("bluetoothDevice new:" + toString());
    }

    /**
     * scanData and timestamp are not kept. Only the RSSI is stored, and BLE mode is switched on.
     */
    public BleDevice(BluetoothDevice bluetoothDevice, BtConnectListener listener, byte[] scanData, int rssi, long timestamp) {
        this(bluetoothDevice, listener);
        this.extra = rssi;
        bleMode = true;
    }

    /**
     * Built once by connectBle and reused on later reconnects. Its results reach other threads
     * only through dataHandler and stateHandler messages.
     */
    @TargetApi(18)
    private void createGattCallback() {
        gattCallback = new BluetoothGattCallback() {
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                byte[] value = characteristic.getValue();
                if (dataHandler != null && value != null) {
                    // Uses the same message shape as ConnectedThread, so a data handler does not
                    // need to know which transport delivered the bytes.
                    dataHandler.obtainMessage(100, value.length, -1, value).sendToTarget();
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);

                byte[] value = characteristic.getValue();
                LogUtils.debug("onCharacteristicRead:" + status + " characteristic:" + LogUtils.bytesToHex(value) + ":" + new String(value));
                if (dataHandler != null && value != null) {
                    dataHandler.obtainMessage(100, value.length, -1, value).sendToTarget();
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // Completion is ignored, and further writes are not held back until it arrives.
                super.onCharacteristicWrite(gatt, characteristic, status);
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                LogUtils.trace("BluetoothGattCallback\uff1aonConnectionStateChange \nstatus: " + status + "\nnewState: " + newState + "\ncurrentThread: " + Thread.currentThread().getId() + " isDestroy:" + BluetoothManager.getInstance().isDestroyed());
                // On link-up the state stays CONNECTING until discovery succeeds. If the manager
                // is destroyed or manually stopped, the link is dropped instead of discovering
                // services.
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    if (BluetoothManager.getInstance().isDestroyed() || BluetoothManager.getInstance().isManualStop()) {
                        LogUtils.info("manual stop ,dont connect...");
                        disconnectBle();
                    } else {
                        gatt.discoverServices();
                        setState(STATE_CONNECTING);
                    }
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    closeGatt();
                    if (state == STATE_CONNECTING) {
                        setState(STATE_CONNECT_FAIL);
                    } else {
                        setState(STATE_CONNECT_LOST);
                    }
                    stateHandler.sendEmptyMessage(STATE_DISCONNECT);
                }

            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorRead(gatt, descriptor, status);
                LogUtils.debug("onDescriptorRead: descriptor:" + LogUtils.bytesToHex(descriptor.getValue()) + " \n "
                        + descriptor + " status:" + status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                LogUtils.debug("onDescriptorWrite: descriptor:" + LogUtils.bytesToHex(descriptor.getValue()) + " \n "
                        + descriptor + " status:" + status);
                // The pending value is taken and cleared before writing, so a later descriptor
                // write cannot send it again. Writing only here keeps the characteristic write
                // from overlapping the descriptor write, which BluetoothGatt does not accept while
                // another operation is outstanding.
                byte[] value = pendingWrite;
                pendingWrite = null;
                if (value != null && writeCharacteristic != null) {
                    writeCharacteristic.setValue(value);
                    gatt.writeCharacteristic(writeCharacteristic);
                }
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
                LogUtils.debug("onMtuChanged: mtu:" + mtu + " \n " + " status:" + status + " gatt:" + gatt);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                super.onReadRemoteRssi(gatt, rssi, status);
                LogUtils.debug("onReadRemoteRssi: rssi:" + rssi + " \n " + " status:" + status + " gatt:" + gatt);
            }

            @Override
            public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
                super.onReliableWriteCompleted(gatt, status);
                LogUtils.debug("onReliableWriteCompleted: gatt:" + gatt + " \n " + " status:" + status);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                LogUtils.trace("BluetoothGattCallback\uff1aonServicesDiscovered \nstatus: " + status + "\ncurrentThread: " + Thread.currentThread().getId());
                super.onServicesDiscovered(gatt, status);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // The session is kept and marked busy even when the service is missing.
                    // disconnectBle then resets idle and drops the session.
                    BleDevice.this.gatt = gatt;
                    idle = false;
                    services = BleDevice.this.gatt.getServices();

                    boolean hasFindService = false;
                    if (services != null) {
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < services.size(); i++) {
                            LogUtils.debug("getService :" + i + " uuid:" + services.get(i).getUuid());
                            // The buffer is reused, so it is cleared for each service and then
                            // collects only the matching service's property list for the log.
                            sb.setLength(0);
                            // Only services whose UUID equals the current service UUID are
                            // examined. If more than one matches, characteristics from the later
                            // one win.
                            if (services.get(i).getUuid().equals(ServiceUuids.getCurrentServiceUuid())) {
                                List<BluetoothGattCharacteristic> cs = services.get(i).getCharacteristics();
                                hasFindService = true;
                                for (BluetoothGattCharacteristic c : cs) {
                                    final int charaProp = c.getProperties();
                                    // Properties are tested bit by bit, so one characteristic can
                                    // fill several fields. Example: A has READ and NOTIFY, and B
                                    // has WRITE_NO_RESPONSE; the result is read = A, notify = A
                                    // and write = B.
                                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                                        sb.append("Read");
                                        sb.append(" , ");
                                        readCharacteristic = c;
                                    }
                                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                                        sb.append("Write");
                                        sb.append(" , ");
                                        writeCharacteristic = c;
                                    }
                                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                                        sb.append("Write No Response");
                                        sb.append(" , ");
                                        writeCharacteristic = c;
                                    }
                                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                                        sb.append("Notify");
                                        sb.append(" , ");
                                        notifyCharacteristic = c;
                                    }
                                    // Indicate is only logged. No field keeps it, and
                                    // setNotificationEnabled writes the notification value, not
                                    // the indication value.
                                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
                                        sb.append("Indicate");
                                        sb.append(" , ");
                                    }
                                    sb.append(" uuid:" + c.getUuid());
                                }
                                LogUtils.debug("getService Characteristics:" + sb.toString());
                            }
                        }
                    }// end if services != null
                    // Notifications are not enabled here. That happens on the first write, through
                    // enableNotifications, or when connectBle is called on a session that is not
                    // idle.
                    if (hasFindService) {
                        setState(STATE_CONNECTED);
                        stateHandler.sendEmptyMessage(STATE_CONNECTED_MSG);
                    } else {
                        setState(STATE_BLE_NOT_EW);
                        disconnectBle();
                    }
                } else {

                    // A discovery failure closes the session and reports CONNECT_FAIL, but posts
                    // no STATE_DISCONNECT, so onDisconnected is not called on this path.
                    closeGatt();
                    setState(STATE_CONNECT_FAIL);

                }
            }
        };
    }

    /**
     * Created at most once. Android's no-argument Handler constructor binds to the Looper of the
     * calling thread and throws when that thread has none, so the first caller of startWithUuid or
     * connectBle decides which thread runs every listener callback.
     */
    private void createStateHandler() {
        if (stateHandler != null) return;
        stateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // With no listener, every message is dropped, including the STATE_DISCONNECT
                // case's own setState(STATE_CONNECT_LOST).
                if (listener == null) return;
                switch (msg.what) {
                    case STATE_CHANGE:
                        // Reports the field's value at handling time, so two quick changes can be
                        // reported as the same later value twice.
                        listener.onStateChanged(BleDevice.this, state);
                        break;
                    case STATE_DISCONNECT:
                        setState(STATE_CONNECT_LOST);
                        listener.onDisconnected(BleDevice.this);
                        break;
                    case STATE_CONNECTED_MSG:
                        listener.onConnected(BleDevice.this);
                        break;
                }
            }
        };
    }

    @TargetApi(18)
    private void setNotificationEnabled(boolean isSetTrue) {
        LogUtils.debug(isSetTrue + " start setCharacteristicNotification.." + "bleGattCharact_read:" + writeCharacteristic + " bluetoothGatt:" + gatt);
        boolean isSuccess = false;
        if (notifyCharacteristic != null && gatt != null) {
            isSuccess = gatt.setCharacteristicNotification(notifyCharacteristic, isSetTrue);
            String log = "setCharacteristicNotification characteristic :" + notifyCharacteristic.getUuid() + "success1: " + isSuccess + " gatt:" + gatt.toString();
            if (isSuccess) {
                List<BluetoothGattDescriptor> descriptors = notifyCharacteristic.getDescriptors();
                for (BluetoothGattDescriptor descriptor : descriptors) {
                    descriptor.setValue(isSetTrue ?
                            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE :
                            BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);

                    isSuccess = gatt.writeDescriptor(descriptor);
                    log = "setCharacteristicNotification :" + descriptor.getUuid() + "success2: " + isSuccess;
                }
            }
        }
        if (isSetTrue)
            notificationEnabled = isSuccess;
    }

    private void releaseGattReference() {
        if (gatt != null) {
        }
    }

    /**
     * Always posts STATE_CHANGE, even when the value is unchanged, which is what resetState relies
     * on.
     */
    private void setState(int state) {
        this.state = state;
        if (stateHandler != null)
            stateHandler.sendEmptyMessage(STATE_CHANGE);
    }

    @TargetApi(18)
    private void writeToCharacteristic(byte[] value) {
        // Example: on the first write, enabling succeeds, so the value is parked and
        // onDescriptorWrite sends it. If enabling fails, for instance with no notify
        // characteristic, the value is written straight away. Later writes see the flag set and go
        // directly.
        if (!notificationEnabled) {
            setNotificationEnabled(true);
            if (notificationEnabled) {
                // The descriptor write is still pending; the value is written from onDescriptorWrite.
                pendingWrite = value;
                return;
            }
        }
        // Before discovery, or after the session is closed, the value is dropped without any
        // signal.
        if (writeCharacteristic != null && gatt != null) {
            writeCharacteristic.setValue(value);
            gatt.writeCharacteristic(writeCharacteristic);
        }
    }

    @TargetApi(18)
    synchronized private void closeGatt() {
        idle = true;
        notificationEnabled = false;
        pendingWrite = null;
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    /**
     * An in-flight connect is cancelled only while CONNECTING, but the connected thread is always
     * cancelled, so any earlier link is dropped before dialling again.
     */
    private synchronized void connectToDevice() {
        if (state == STATE_CONNECTING) {
            if (connectThread != null) {
                connectThread.cancel();
                connectThread = null;
            }
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        // The state is set before the thread starts: a connect that fails at once reports its
        // failure after this, not before it.
        setState(STATE_CONNECTING);
        connectThread = new ConnectThread(device);
        connectThread.start();
    }

    /**
     * Any previous connect, connected or accept thread is cancelled first. Cancelling AcceptThread
     * closes its server socket, not the accepted socket, and that ends its accept loop. Callers
     * must already have dropped their own reference to the socket being handed over.
     */
    private synchronized void startConnectedThread(BluetoothSocket socket, BluetoothDevice device) {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();
        setState(STATE_CONNECTED);
    }

    /**
     * Example: startWithUuid makes the count 1. Each failure below 5 calls startListening again,
     * which adds one. The fifth failure reports CONNECT_FAIL and resets the count, so 5 connects
     * are tried in all.
     */
    private void connectionFailed() {
        LogUtils.debug("connctionFailed times:" + connectFailCount);

        if (connectFailCount >= 5) {
            setState(STATE_CONNECT_FAIL);
            connectFailCount = 0;
        } else {
            setState(STATE_LISTEN);
            startListening();
        }
    }

    /**
     * Only records the state. It does not reconnect or call onDisconnected.
     */
    private void connectionLost() {
        setState(STATE_CONNECT_LOST);
    }

    @TargetApi(18)
    private synchronized void disconnectBle() {
        LogUtils.info("disconnect ..");
        // Repeat calls do nothing.
        if (gatt == null) {
            return;
        }
        idle = true;
        gatt.disconnect();
        if (gatt != null) {
            gatt.close();
        }
        gatt = null;
        stateHandler.sendEmptyMessageDelayed(STATE_DISCONNECT, 50);
    }

    /**
     * Compares MAC strings, so two BleDevice objects for the same hardware match. The argument
     * must not be null.
     */
    public boolean isSameDevice(BluetoothDevice bluetoothDevice) {
        return device.getAddress().equals(bluetoothDevice.getAddress());
    }

    public String getDeviceAddress() {
        return device.getAddress();
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getDeviceName() {
        return deviceName;
    }


    public int getExtra() {
        return extra;
    }

    public int getState() {
        return state;
    }

    /**
     * The result is not returned; it only arrives in onReadRemoteRssi, which logs it.
     */
    @TargetApi(18)
    public void requestRssi() {
        if (gatt != null) {
            gatt.readRemoteRssi();
        }
        releaseGattReference();
    }

    public void clearDataHandler() {
        // Affects only reads delivered after this call; messages already sent to the old handler
        // are still handled there.
        dataHandler = null;
    }

    public void setDataHandler(Handler handler) {
        this.dataHandler = handler;
    }

    /**
     * Counts one attempt, keeps any accept thread already running across retries, and then also
     * dials out. The listener sees LISTEN and then CONNECTING at once.
     */
    public synchronized void startListening() {
        connectFailCount++;

        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        if (acceptThread == null) {
            acceptThread = new AcceptThread();
            LogUtils.debug("start accept thread");
            acceptThread.start();
        }
        setState(STATE_LISTEN);
        connectToDevice();
    }

    /**
     * In BLE mode the final state is not NONE: disconnectBle's delayed STATE_DISCONNECT arrives
     * about 50 ms after setState(STATE_NONE) and sets CONNECT_LOST.
     */
    public synchronized void stop() {
        if (bleMode) {
            disconnectBle();
        } else {
            if (connectThread != null) {
                connectThread.cancel();
                connectThread = null;
            }
            if (connectedThread != null) {
                connectedThread.cancel();
                connectedThread = null;
            }
            if (acceptThread != null) {
                acceptThread.cancel();
                acceptThread = null;
            }
        }
        setState(STATE_NONE);
    }

    public synchronized void write(byte[] buf) {
        if (bleMode) {
            writeToCharacteristic(buf);
        } else {
            ConnectedThread r;
            // Reads the shared static slot once, so the null check and the write use the same
            // thread object.
            r = connectedThread;
            if (r != null) {
                // Writes on the caller's thread. Write errors are swallowed inside
                // ConnectedThread.
                r.write(buf);
            }
        }
    }


    public void startWithUuid(UUID uuid) {
        // Does nothing while connected. Otherwise the UUID must be stored before startListening,
        // because the new threads read it in their constructors.
        if (state == STATE_CONNECTED) return;
        serviceUuid = uuid;
        createStateHandler();
        startListening();
    }

    @Override
    public String toString() {
        // Depends on state being a valid index into stateNames.
        return "name:" + deviceName + " mac:" + deviceAddress + " state:" + stateNames[state];

    }

    @TargetApi(18)
    public void connectBle() {
        LogUtils.info("connectBle");
        // A session that has already discovered services is not reconnected; the call only enables
        // notifications again.
        if (!idle) {
            setNotificationEnabled(true);
            return;
        }
        createStateHandler();
        if (gattCallback == null)
            createGattCallback();
        // Closes any earlier session and resets its flags before opening a new one, so a single
        // GATT object is held at a time.
        closeGatt();
        // The four-argument connectGatt with a transport exists from Android M on; on older
        // versions the transport cannot be requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gatt = device.connectGatt(BluetoothManager.getInstance().getContext(), false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(BluetoothManager.getInstance().getContext(), false, gattCallback);
        }
        // If connectGatt returns null, the state is left unchanged and no callbacks follow.
        if (gatt != null) {
            setState(STATE_CONNECTING);
        }
    }

    public void enableNotifications() {
        // Its descriptor write completion also sends any value parked in pendingWrite.
        setNotificationEnabled(true);
    }

    /** Reports the current state to the listener again. */
    public void resetState() {
        setState(state);
    }

    /**
     * The server socket is made in the constructor, on the thread that calls startListening, using
     * serviceUuid. If Bluetooth is off, no adapter exists, or creation fails, the socket stays
     * null and run returns at once.
     */
    private class AcceptThread extends Thread {
        private BluetoothServerSocket serverSocket;

        public AcceptThread() {
            BluetoothServerSocket tmp = null;
            try {
                if (BluetoothManager.getInstance().isEnabled() && BluetoothManager.getInstance().getAdapter() != null)
                    tmp = BluetoothManager.getInstance().getAdapter().listenUsingRfcommWithServiceRecord("BluetoothClient", serviceUuid);
            } catch (IOException e) {
            }
            serverSocket = tmp;
        }

        public void cancel() {
            LogUtils.debug("cancel " + this);
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (IOException e) {
            }
        }

        public void run() {
            setName("AcceptThread");
            BluetoothSocket socket = null;
            if (serverSocket == null) return;
            // Listen to the server socket if we're not connected
            while (state != STATE_CONNECTED) {
                try {
                    // This is a blocking call and will only return on a
                    // successful connection or an exception
                    socket = serverSocket.accept();
                } catch (IOException e) {
                    // Closing the server socket through cancel also ends up here, so that is how
                    // this thread stops.
                    LogUtils.error("accept() failed", e);
                    break;
                }

                // If a connection was accepted
                if (socket != null) {
                    synchronized (BleDevice.this) {
                        // Because connectToDevice sets CONNECTING right after listening starts, an
                        // accepted socket is normally taken. In any other state it is closed.
                        switch (state) {
                            case STATE_LISTEN:
                            case STATE_CONNECTING:
                                LogUtils.debug("Bluetooth state connnecting");
                                // Situation normal. Start the connected thread.
                                startConnectedThread(socket, socket.getRemoteDevice());
                                break;
                            default:
                                // Either not ready or already connected. Terminate new socket.
                                try {
                                    socket.close();
                                } catch (IOException e) {
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Its streams are fetched once in the constructor. If fetching fails they stay null, and write
     * then does nothing.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private final InputStream inputStream;
        private OutputStream outputStream;

        public ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the BluetoothSocket input and output streams
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
            }

            inputStream = tmpIn;
            outputStream = tmpOut;
        }

        /**
         * Closes the socket to shut down the connection
         */
        public void cancel() {
            // A blocked read throws once the socket is closed, so a cancelled thread also runs
            // connectionLost and sets CONNECT_LOST.
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

        public void write(byte[] buffer) {
            if (outputStream == null) return;
            try {
                outputStream.write(buffer);
            } catch (IOException e) {
            }
        }

        public void run() {
            int numBytes;
            // One buffer serves every read; each message carries a copy of the bytes read.
            byte[] buffer = new byte[1024];

            while (true) {
                try {
                    numBytes = inputStream.read(buffer);
                    // -1: the far end closed the stream, which is a lost link too.
                    if (numBytes < 0) {
                        connectionLost();
                        break;
                    }
                    if (dataHandler != null) {
                        dataHandler.obtainMessage(100, numBytes, -1, Arrays.copyOf(buffer, numBytes)).sendToTarget();
                    }
                } catch (IOException e) {
                    connectionLost();
                    break;
                }
            }
        }
    }

    /**
     * The socket is made from the device passed in. remoteDevice, looked up again by address, is
     * only logged and passed on.
     */
    private class ConnectThread extends Thread {
        private final BluetoothDevice remoteDevice;
        private final BluetoothSocket clientSocket;

        public ConnectThread(final BluetoothDevice device) {
            // Use a temporary object that is later assigned to clientSocket,
            // because clientSocket is final.

            remoteDevice = BluetoothManager.getInstance().getAdapter().getRemoteDevice(device.getAddress());
            LogUtils.debug("connect Device:" + remoteDevice);
            BluetoothSocket tmpSocket = null;
            // Get a BluetoothSocket to connect with the given BluetoothDevice.
            try {
                tmpSocket = device.createRfcommSocketToServiceRecord(serviceUuid);
            } catch (IOException e) {
            }
            clientSocket = tmpSocket;
        }

        public void cancel() {
            try {
                if (clientSocket != null)
                    clientSocket.close();
            } catch (IOException e) {
            }
        }

        public void run() {
            setName("ConnectThread");
            // Device discovery running during an RFCOMM connect slows the connect, so it is
            // stopped first.
            BluetoothManager.getInstance().cancelDiscovery();
            // Failing to create a socket counts as a failed attempt and enters the same retry
            // logic.
            if (clientSocket == null) {
                connectionFailed();
                return;
            }
            try {
                // Connect to the remote device through the socket. This call blocks
                // until it succeeds or throws an exception.
                clientSocket.connect();
            } catch (IOException connectException) {
                connectException.printStackTrace();
                // The retry is started before this socket is closed, and the retry's own cancel
                // may have closed it already.
                connectionFailed();
                // Unable to connect; close the socket and exit.
                try {
                    clientSocket.close();
                } catch (IOException closeException) {
                    LogUtils.error("unable to close() socket during connection failure", closeException);
                }
                return;
            }

            // Reset the ConnectThread because we're done
            synchronized (BleDevice.this) {
                // Clearing the reference first stops startConnectedThread from cancelling this
                // thread, which would close the client socket just handed over.
                connectThread = null;
            }

            // Now connected
            LogUtils.debug("Start connneted thread:" + remoteDevice);
            startConnectedThread(clientSocket, remoteDevice);
        }
    }
}
