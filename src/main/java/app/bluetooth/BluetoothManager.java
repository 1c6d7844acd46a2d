/*
 * Keeps one Bluetooth session for the app. It tracks discovered and bonded peers as BleDevice
 * wrappers in two lists, and moves each wrapper between the lists as bond and connection events
 * arrive. init must run first, then start, which registers the broadcast receivers and creates the
 * SpUtil store for the last connected MAC; destroy undoes this. Every BleDevice built here reports
 * through connectCallback, which updates the static sState, forwards to registered
 * BtConnectListeners and posts reconnect attempts. While manualStop is false, reconnect re-posts
 * itself every 15 seconds, either connecting straight to a bound device or scanning so the scan
 * callback can match the saved MAC.
 */
package app.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.sz.fensaro.blutoothlibrary.util.LogUtils;
import com.sz.fensaro.blutoothlibrary.util.SpUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * Singleton: the constructor is private and only init assigns instance, so getInstance returns
 * null until init has run.
 */
public class BluetoothManager {

    private static BluetoothManager instance;
    /**
     * Read only by the BLE scan callback. Setting it to false stops scan results from
     * auto-connecting to the saved MAC, but the bound-device reconnect paths still run.
     */
    public static boolean autoConnect = true;

    public static BluetoothManager getInstance() {
        return instance;
    }

    private Context context;

    /**
     * Set when connectCallback reports status 3 and cleared on 0 or 5. Auto-connect paths skip
     * work while it is non-null.
     */
    private BleDevice connectClient;

    private BluetoothAdapter mBtAdapter;

    /**
     * In BLE mode this is kept ordered by descending getExtra (the scan RSSI) through
     * addScannedDeviceSorted; in classic mode entries are appended in discovery order. The getter
     * returns this same list object.
     */
    private ArrayList<BleDevice> scannedDevices = new ArrayList<BleDevice>();

    /**
     * A wrapper lives in at most one list at a time: addBoundDevice takes it out of the scanned
     * list and unbindDevice puts it back.
     */
    private ArrayList<BleDevice> boundDevices = new ArrayList<BleDevice>();

    private boolean receiverRegistered = false;

    private SpUtil mSpUtil;
    private ArrayList<BtConnectListener> connectListeners = new ArrayList<BtConnectListener>();
    private ManagerListener listener;

    /**
     * Computed once in init, before the constructor runs, and consulted by almost every method to
     * pick the BLE or the classic path.
     */
    private static boolean bleSupported;

    /**
     * Last status seen by connectCallback (or set by onConnected/onDisconnected). reconnect acts
     * only when it is 0 or 4, and connectDevice refuses when it is 2.
     */
    private static int sState;

    private static BleScanner bleScanner;

    /**
     * No-op default, so every listener call can be made without a null check; setListener never
     * replaces it with null.
     */
    private ManagerListener nullListener = new ManagerListener() {

        @Override
        public void onDiscoveryStarted() {
        }

        @Override
        public void onDiscoveryFinished() {
        }

        @Override
        public void onScanModeChanged() {
        }

        @Override
        public void onScannedDeviceAdded(BleDevice device) {
        }

        @Override
        public void onScannedDeviceRemoved(BleDevice device) {
        }

        @Override
        public void onBluetoothOn() {
        }

        @Override
        public void onBluetoothOff() {
        }

        @Override
        public void onBonded(String mac) {
        }

        @Override
        public void onBoundDeviceAdded(BleDevice device) {
        }

        @Override
        public void onBoundDeviceRemoved(BleDevice device) {
        }
    };
    /**
     * Stops a second auto-connect attempt while one is pending. It is set by a matching scan
     * result or a successful startAutoConnect, and cleared when the adapter turns on, on status 4,
     * in reconnect and in destroy.
     */
    private boolean haveAutoConnect = false;
    private boolean manualStop = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the manager. Message
     * 0 ends a scan (posted 30 s after a BLE scan starts) and message 1 runs reconnect; senders
     * remove pending copies first, so each kind has at most one queued.
     */
    private Handler reconnectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
                case 0:
                    cancelDiscovery();
                    break;
                case 1:
                    reconnect();
            }

        }

    };

    /**
     * Bonded devices are loaded only if the device has an adapter and it is enabled.
     */
    private BluetoothManager(Context context) {
        this.context = context;
        this.mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        this.listener = nullListener;
        if (mBtAdapter != null && mBtAdapter.isEnabled()) {
            // init sets bleSupported before calling this constructor, so in BLE mode
            // loadBondedDevices only empties the list here.
            loadBondedDevices();
        }
    }

    private boolean destroyed = false;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.debug("receive action:" + action);
            // Registered in start for adapter scan-mode and on/off changes. The state is read back
            // from the adapter rather than from the intent extras; the transitional states match
            // no case and are ignored.
            if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
                listener.onScanModeChanged();
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                LogUtils.debug("get bt state:" + mBtAdapter.getState());
                switch (mBtAdapter.getState()) {
                    case BluetoothAdapter.STATE_OFF:
                        // When the adapter goes off, non-connecting scan results are dropped and
                        // every bound wrapper is stopped and cleared, without onBoundDeviceRemoved
                        // callbacks.
                        stopUnconnectedScans();
                        clearBoundDevices();
                        listener.onBluetoothOff();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        stopUnconnectedScans();
                        listener.onBluetoothOn();
                        // Turning the adapter on clears any manual stop. haveAutoConnect is reset
                        // before autoConnectLastDevice because that method does nothing while the
                        // flag is true.
                        setManualStop(false);
                        haveAutoConnect = false;
                        loadBondedDevices();
                        autoConnectLastDevice();
                        // This is also where discovery resumes after startDiscovery had to enable
                        // the adapter first.
                        startDiscovery();
                        break;
                }
            }
        }
    };

    private final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only registered when BLE is unsupported, so these classic discovery and bond events
            // never arrive in BLE mode.
            LogUtils.debug("receive action:" + action);
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                LogUtils.debug("bluetooth device found:" + device.getName());
                // Results that arrive after the adapter is disabled are ignored.
                if (device != null && mBtAdapter.isEnabled()) {
                    addScannedDevice(device);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                listener.onDiscoveryFinished();
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                LogUtils.debug("getBondState:" + device.getBondState());
                // Only BOND_NONE and BOND_BONDED are handled; intermediate bonding states fall
                // through.
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_NONE:
                        // if the bonded device changed to none,remove it from
                        // bounded list add to scanned list.
                        unbindDevice(device);
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        // Moves the wrapper from the scanned list to the bound list, so the
                        // following startAutoConnect can find it by address and open the
                        // serial-port connection when nothing else is connected.
                        addBoundDevice(device);
                        listener.onBonded(device.getAddress());
                        mBtAdapter.cancelDiscovery();
                        if (connectClient == null) {
                            startAutoConnect(device.getAddress());
                        }
                        break;
                }
            }
        }
    };

    /**
     * Shared callback handed to every BleDevice created here; it is the only place connectClient
     * is assigned.
     */
    private BtConnectListener connectCallback = new BtConnectListener() {

        @Override
        public void onStateChanged(BleDevice client, int connectStatus) {
            LogUtils.debug("connectStateChange:" + client.toString());
            switch (connectStatus) {
                case 3:
                    sState = 3;
                    setManualStop(false);
                    connectClient = client;
                    // The MAC is saved only once start (or setManualStop(true)) has created
                    // mSpUtil; before that a connection is not remembered.
                    if (mSpUtil != null) {
                        mSpUtil.setLastConnectMac(connectClient.getDeviceAddress());
                    }
                    if (bleSupported) {
                        connectClient.enableNotifications();
                    }
                    // A successful connection cancels any queued reconnect attempt.
                    reconnectHandler.removeMessages(1);
                    break;
                case 2:
                    sState = 2;
                    break;
                case 5:
                case 0:
                    connectClient = null;
                    sState = 0;
                    break;
                case 4:
                    sState = 4;
                    // After status 4, haveAutoConnect is reset so a later scan result can trigger
                    // auto-connect again.
                    haveAutoConnect = false;
                    setManualStop(false);
                    break;
            }
            // Dispatch holds the manager's monitor, the same lock taken by the synchronized
            // add/removeConnectListener, so registrations from other threads wait until dispatch
            // ends.
            synchronized (BluetoothManager.this) {
                for (int i = 0; i < connectListeners.size(); i++) {
                    LogUtils.info(i + ":" + connectListeners.get(i));
                    connectListeners.get(i).onStateChanged(client, connectStatus);
                }
            }
            // Statuses 0, 4 and 5 all leave sState at 0 or 4. For example, status 5 clears
            // connectClient, sets sState to 0 and queues reconnect to run at once.
            if (sState == 0 || sState == 4) {
                reconnectHandler.removeMessages(1);
                reconnectHandler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onConnected(BleDevice device) {
            LogUtils.debug("EwManager onBleConnect:" + device);
            setManualStop(false);
            // Registers the peer as bound, reusing its scanned wrapper if there is one. This path
            // does not notify the connect listeners.
            addBoundDevice(device.getDevice());
            device.resetState();
            sState = 3;
        }

        @Override
        public void onDisconnected(BleDevice device) {
            LogUtils.debug("EwManager onBleDisconnect:" + device);
            // Moves the peer back into the scanned list.
            unbindDevice(device.getDevice());
            sState = 0;
        }
    };

    /**
     * remove all the scanned devices that are not connecting;
     */
    private void stopUnconnectedScans() {
        // The index advances only when an entry is kept, because remove(i) shifts the next entry
        // into slot i. Example: states [0,2,1] → remove slot 0 → [2,1] → keep, i=1 → remove → [2].
        int i = 0;
        while (i < scannedDevices.size()) {
            if (scannedDevices.get(i).getState() != 2) {
                LogUtils.debug("stop index:" + i);
                scannedDevices.get(i).stop();
                scannedDevices.remove(i);
            } else {
                i++;
                LogUtils.debug("is connectting index:" + i);
            }
        }
    }

    private void clearBoundDevices() {
        for (int i = 0; i < boundDevices.size(); i++) {
            boundDevices.get(i).stop();
        }
        boundDevices.clear();
    }

    /**
     * Exact, case-sensitive String.equals match on the address; returns the first match or null.
     */
    private BleDevice findBoundDevice(String lastConnctMac) {
        for (int i = 0; i < boundDevices.size(); i++) {
            if (boundDevices.get(i).getDeviceAddress().equals(lastConnctMac)) {
                return boundDevices.get(i);
            }
        }
        return null;
    }

    /**
     * Identity is decided by BleDevice.isSameDevice, not by reference or address string.
     */
    private boolean isBound(BluetoothDevice device) {
        boolean isBound = false;
        for (int i = 0; i < boundDevices.size(); i++) {
            if (boundDevices.get(i).isSameDevice(device)) {
                isBound = true;
                break;
            }
        }
        return isBound;
    }

    private boolean isScanned(BluetoothDevice device) {
        for (int i = 0; i < scannedDevices.size(); i++) {
            if (scannedDevices.get(i).isSameDevice(device)) {
                return true;
            }
        }
        return false;
    }

    public static void init(Context context) {
        if (instance == null) {
            // Only the first call has any effect; later calls, even with another context, are
            // ignored. BLE needs API 18 or higher plus the BLE system feature, and bleScanner is
            // assigned only in that case, which is why every bleScanner use sits behind a
            // bleSupported check.
            bleSupported = Build.VERSION.SDK_INT >= 18 && context.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
            instance = new BluetoothManager(context);
            if (bleSupported) {
                bleScanner = BleScanner.getInstance();
            }

        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void startBleScan() {
        // state 6: a scan is running
        if (bleScanner.getState() == 6) {
            bleScanner.stopScan();
        }
        if (bleScanner.isSupported()) {
            BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
                    if (device != null && mBtAdapter.isEnabled() && !isScanned(device) && device.getName() != null) {
                        BleDevice sd = new BleDevice(device, connectCallback, scanRecord, rssi, System.currentTimeMillis());
                        addScannedDeviceSorted(sd);

                        LogUtils.debug("connectClient:" + connectClient + " haveAutoConnect:" + haveAutoConnect + " isSupportBle:" + isBleSupported() + "AUTOConnect:" + autoConnect + " mSpUtil:" + mSpUtil);
                        // Auto-connect starts only when nothing is connected, no attempt is
                        // pending, autoConnect is on, start has created mSpUtil, and the address
                        // equals the saved MAC. The flag is set before connecting so later results
                        // in the same scan do not retry.
                        if (connectClient == null && !haveAutoConnect && bleSupported && autoConnect && mSpUtil != null) {
                            LogUtils.debug("last ConnctMac:" + mSpUtil.getLastConnectMac() + " new device:" + sd);
                            if (mSpUtil.getLastConnectMac().equals(sd.getDeviceAddress())) {
                                LogUtils.debug("start auto connect :" + sd);
                                haveAutoConnect = true;
                                cancelDiscovery();
                                sd.connectBle();
                            }
                        }
                    }
                }
            };
            bleScanner.startScan(scanCallback);
        }
        bleScanner.setCallback(null);
        reconnectHandler.removeMessages(0);
        // The 30 s timeout is re-armed on each scan start, so only the latest scan is cancelled by
        // message 0. It is scheduled even when the scanner reports no support.
        reconnectHandler.sendEmptyMessageDelayed(0, 30000);
    }

    private void loadBondedDevices() {
        // The list is always emptied, but it is refilled from the system's bonded set only in
        // classic mode; in BLE mode it grows through onConnected.
        boundDevices.clear();
        if (!bleSupported) {
            Set<BluetoothDevice> bonded = mBtAdapter.getBondedDevices();
            Iterator<BluetoothDevice> it = bonded.iterator();
            LogUtils.info("init boundedDevice:");
            while (it.hasNext()) {
                BluetoothDevice device = it.next();
                addBoundDevice(device);
            }
        }
    }

    /**
     * The listener hears of the removal before the wrapper moves: in BLE mode it is inserted by
     * RSSI, in classic mode it is appended only if not already listed.
     */
    private void unbindDevice(BluetoothDevice device) {
        for (int i = 0; i < boundDevices.size(); i++) {
            if (boundDevices.get(i).isSameDevice(device)) {
                listener.onBoundDeviceRemoved(boundDevices.get(i));
                if (bleSupported) {
                    addScannedDeviceSorted(boundDevices.get(i));
                } else {
                    addScannedClient(boundDevices.get(i));
                }
                boundDevices.remove(i);
                break;
            }
        }
    }

    /**
     * Returns the existing wrapper, so its state and scan data carry over into the bound list
     * instead of a new wrapper being created.
     */
    private BleDevice takeScannedDevice(BluetoothDevice device) {
        for (int i = 0; i < scannedDevices.size(); i++) {
            if (scannedDevices.get(i).isSameDevice(device)) {
                listener.onScannedDeviceRemoved(scannedDevices.get(i));
                BleDevice sd = scannedDevices.get(i);
                scannedDevices.remove(i);
                return sd;
            }
        }
        return null;
    }

    /**
     * Returns true only when a connection attempt was started on a bound device matching the MAC.
     * It returns false when a client is already connected (that client is reset in BLE mode) or
     * when no bound device matches.
     */
    private boolean startAutoConnect(String lastConnctMac) {
        LogUtils.debug("start auto connect ,connect client:" + getConnectClient() + "haveAutoConnect:" + haveAutoConnect);
        if (getConnectClient() != null) {
            // already connected
            if (isBleSupported()) {
                getConnectClient().resetState();
            }
            return false;
        }

        BleDevice client = findBoundDevice(lastConnctMac);
        LogUtils.debug("get boundedDevice:" + client + "mac:" + lastConnctMac);

        if (client != null) {
            if (bleSupported) {
                client.connectBle();
            } else {
                client.startWithUuid(ServiceUuids.serialPortUuid);
            }
            return true;
        }
        return false;
    }

    private void reconnect() {
        // Runs on the handler as message 1. mSpUtil is dereferenced directly, so start must have
        // run before this message is handled.
        LogUtils.debug("=== start reconnect:" + manualStop + " mState:" + sState + " isDiscovering():" + isDiscovering2() + mSpUtil.getLastConnectMac());
        if (!mBtAdapter.isEnabled()) {
            // With the adapter off, nothing is rescheduled; the loop resumes through the STATE_ON
            // branch of stateReceiver.
            return;
        }
        if (!manualStop) {
            if ((sState == 0 || sState == 4) && mSpUtil.getLastConnectMac() != null) {
                haveAutoConnect = false;
                if (!bleSupported) {
                    // In classic mode a direct connect to the bound device ends the loop.
                    // Otherwise a scan is started so the BLE scan callback (or a classic bond) can
                    // match the saved MAC.
                    if (startAutoConnect(mSpUtil.getLastConnectMac())) {
                        return;
                    }
                }
                if (!isDiscovering2()) {
                    startDiscovery();
                }
            }
            if (mSpUtil.getLastConnectMac() != null) { // if no last connected mac, don't reconnect.
                // The 15 s re-post also runs while connected; each run then does nothing but
                // schedule the next one.
                reconnectHandler.sendEmptyMessageDelayed(1, 15 * 1000);
            }
        }
    }

    private void autoConnectLastDevice() {
        // Does nothing until start has created mSpUtil. The result of startAutoConnect becomes
        // haveAutoConnect, so a failed attempt can be retried later.
        if (mSpUtil != null) {
            String lastConnctMac = mSpUtil.getLastConnectMac();
            LogUtils.debug("last conect mac is:" + lastConnctMac);

            if (lastConnctMac != null && !haveAutoConnect) {
                haveAutoConnect = startAutoConnect(lastConnctMac);
            }
        }
    }

    private void unregisterReceivers() {
        // Mirrors start: deviceReceiver is unregistered only in classic mode, where it was
        // registered.
        if (receiverRegistered) {
            context.unregisterReceiver(stateReceiver);
            if (!bleSupported) {
                context.unregisterReceiver(deviceReceiver);
            }
            receiverRegistered = false;
        }
    }

    private void addScannedClient(BleDevice client) {
        if (!isScanned(client.getDevice())) {
            scannedDevices.add(client);
            listener.onScannedDeviceAdded(client);
        }
    }

    private void addScannedDevice(BluetoothDevice device) {
        if (!isScanned(device)) {
            BleDevice sd = new BleDevice(device, connectCallback);
            scannedDevices.add(sd);
            listener.onScannedDeviceAdded(sd);
        }
    }

    /**
     * Inserts before the first entry with a strictly lower RSSI, so ties go after existing
     * entries. Example: [-40,-60] with new -50 gives [-40,-50,-60]; a new -60 is appended at the
     * end.
     */
    private void addScannedDeviceSorted(BleDevice sd) {
        int rssi = sd.getExtra();

        boolean found = false;
        for (int i = 0; i < scannedDevices.size(); i++) {
            if (rssi > scannedDevices.get(i).getExtra()) {
                LogUtils.debug("add devic to " + i + " rssi:" + rssi + ">" + scannedDevices.get(i).getExtra());
                scannedDevices.add(i, sd);
                found = true;
                break;
            }
        }
        if (!found) {
            LogUtils.debug("add to last:" + rssi);
            scannedDevices.add(sd);
        }
        listener.onScannedDeviceAdded(sd);

    }

    /**
     * Reuses the scanned wrapper if one exists, so a peer is never held in both lists.
     */
    private void addBoundDevice(final BluetoothDevice device) {
        if (!isBound(device)) {
            BleDevice sd = takeScannedDevice(device);
            if (sd == null) {
                sd = new BleDevice(device, connectCallback);
            }
            boundDevices.add(sd);
            LogUtils.info(boundDevices.size() + " add bounded device:" + device.toString());
            listener.onBoundDeviceAdded(sd);
        }
    }

    /**
     * @return the scannedDevices
     */
    public ArrayList<BleDevice> getScannedDevices() {
        return scannedDevices;
    }

    /**
     * @return the boundedDevices
     */
    public ArrayList<BleDevice> getBoundDevices() {
        return boundDevices;
    }

    public BluetoothAdapter getAdapter() {
        return mBtAdapter;
    }

    public boolean isEnabled() {
        if (mBtAdapter == null) {
            // Device does not support Bluetooth
            return false;
        } else {
            return mBtAdapter.isEnabled();
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isDiscovering2() {
        if (bleSupported) {
            // In BLE mode, scanner state 6 is the running-scan state also checked in startBleScan.
            return bleScanner.getState() == 6;
        } else {
            return mBtAdapter.isDiscovering();
        }
    }

    public boolean isBleSupported() {
        return bleSupported;
    }

    public boolean isManualStop() {
        return manualStop;
    }

    public boolean hasAdapter() {
        return mBtAdapter != null;
    }

    /**
     * Releases receivers, listeners, connections and device lists.
     */
    public void destroy() {
        // Prints the caller's stack trace to the log; nothing is thrown.
        new Exception().printStackTrace();
        destroyed = true;
        haveAutoConnect = false;
        LogUtils.info("onDestroy...");
        unregisterReceivers();
        // setManualStop(true) clears the saved MAC and stops reconnect from re-posting.
        // connectClient is stopped but stays set until the callback reports status 0 or 5.
        setManualStop(true);
        connectListeners.clear();
        if (connectClient != null) {
            connectClient.stop();
        }
        reconnectHandler.removeMessages(1);
        cancelDiscovery();
        stopUnconnectedScans();
        clearBoundDevices();
    }

    public void start() {
        // Can be called again after destroy; receivers and mSpUtil are created only once, then the
        // manual stop is cleared and the saved MAC is tried.
        destroyed = false;
        // register the receivers only once
        if (!receiverRegistered) {
            receiverRegistered = true;

            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

            context.registerReceiver(stateReceiver, filter);

            if (!bleSupported) {
                filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                filter.addAction(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

                context.registerReceiver(deviceReceiver, filter);
            }
        }

        if (mSpUtil == null) {
            mSpUtil = new SpUtil(context);
        }
        setManualStop(false);
        autoConnectLastDevice();
    }

    public synchronized void addConnectListener(BtConnectListener connectListener) {
        // Compared by reference, so registering the same listener twice adds it once.
        boolean found = false;
        for (int i = 0; i < connectListeners.size(); i++) {
            if (connectListeners.get(i) == connectListener) {
                LogUtils.debug("find a register Listener");
                found = true;
                break;
            }
        }
        if (!found) {
            LogUtils.info("add:" + connectListener);
            connectListeners.add(connectListener);
        }
    }

    /**
     * Stops the running discovery or BLE scan.
     */
    public void cancelDiscovery() {
        if (mBtAdapter == null) {
            return;
        }
        if (bleSupported) {
            bleScanner.stopScan();
            // In BLE mode no discovery-finished broadcast is received, so the listener is told
            // directly.
            listener.onDiscoveryFinished();
        } else {
            mBtAdapter.cancelDiscovery();
        }
    }

    /**
     * BLE mode connects to a scanned entry with an exact address match and refuses while sState is
     * 2. Classic mode only asks the system, by reflection, to bond; true means the call did not
     * throw, and any connection follows from the BOND_BONDED broadcast.
     */
    public boolean connectDevice(String mac) {
        if (mBtAdapter == null) {
            return false;
        }
        cancelDiscovery();
        if (bleSupported) {
            BleDevice client = null;
            for (int i = 0; i < scannedDevices.size(); i++) {
                if (scannedDevices.get(i).getDeviceAddress().equals(mac)) {
                    client = scannedDevices.get(i);
                    break;
                }
            }
            LogUtils.debug("current States==:" + sState);
            if (client != null && sState != 2) {
                setManualStop(false);
                client.connectBle();
                return true;
            } else {
                return false;
            }
        } else {
            try {
                Method getBondedMethod;
                getBondedMethod = BluetoothDevice.class.getMethod("createBond");
                BluetoothDevice device = mBtAdapter.getRemoteDevice(mac);
                getBondedMethod.invoke(device);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    public void disableBluetooth() {
        // Manual stop is set first, which also clears the saved MAC, so no reconnect targets the
        // old device once the adapter is back on.
        setManualStop(true);
        if (mBtAdapter != null) {
            mBtAdapter.disable();
        }
    }

    public void enableBluetooth() {
        setManualStop(false);
        if (mBtAdapter != null) {
            mBtAdapter.enable();
        }
    }

    public BleDevice getConnectClient() {
        return this.connectClient;
    }

    /**
     * @return the context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Classic removal goes through reflected removeBond, and the resulting BOND_NONE broadcast
     * moves the wrapper back. In BLE mode the bound wrapper is only stopped and stays in the list.
     */
    public void removeBond(String mac) {
        if (mBtAdapter == null) {
            return;
        }
        cancelDiscovery();
        if (!bleSupported) {
            try {
                Method removeBondMethod;
                removeBondMethod = BluetoothDevice.class.getMethod("removeBond");
                BluetoothDevice device = mBtAdapter.getRemoteDevice(mac);
                removeBondMethod.invoke(device);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            BleDevice client = findBoundDevice(mac);
            if (client != null) {
                client.stop();
            }
        }
    }

    public void saveLastMac(String lastMac) {
        // Logs a stack trace tagged with the MAC. mSpUtil must already exist, from start or
        // setManualStop(true).
        new Exception("lastMac:" + lastMac).printStackTrace();
        mSpUtil.setLastConnectMac(lastMac);
    }

    public void setListener(ManagerListener listener) {
        // A null argument is ignored, so the current listener stays in place.
        if (listener != null) {
            this.listener = listener;
        }
    }

    public void setManualStop(boolean stop) {
        LogUtils.info("setManualStop:" + stop);
        this.manualStop = stop;
        if (stop) {
            // Clearing the MAC makes a manual stop last across restarts. Calls this from the
            // public API and from destroy(), so mSpUtil is created here if start() has not run.
            if (mSpUtil == null) {
                mSpUtil = new SpUtil(context);
            }
            mSpUtil.setLastConnectMac(""); // clear the last connected mac on manual stop.
        }
    }

    public boolean connectTo(String mac) {
        // Connects only to a bound device; a scanned-only MAC returns false.
        LogUtils.info("start connect:" + mac);
        setManualStop(false);
        return startAutoConnect(mac);
    }

    /**
     * Starts searching for devices; turns Bluetooth on first if it is off.
     */
    public void startDiscovery() {
        // mBtAdapter must be non-null here. When the adapter is not on, it is enabled and
        // discovery starts later from the STATE_ON branch of stateReceiver.
        if (mBtAdapter.getState() != BluetoothAdapter.STATE_ON) {
            mBtAdapter.enable();
            return;
        }
        LogUtils.debug(" start discovery isDiscovering:" + mBtAdapter.isDiscovering());
        // Old, non-connecting results are dropped first so the list is rebuilt by the new scan.
        stopUnconnectedScans();
        if (bleSupported) {
            startBleScan();
        } else {
            if (mBtAdapter.isDiscovering()) {
                mBtAdapter.cancelDiscovery();
            }
            mBtAdapter.startDiscovery();
        }
        listener.onDiscoveryStarted();
    }

    public synchronized void removeConnectListener(BtConnectListener connectListener) {
        // Removes the first entry with the same reference; unknown listeners are ignored.
        for (int i = 0; i < connectListeners.size(); i++) {
            if (connectListeners.get(i) == connectListener) {
                connectListeners.remove(i);
                LogUtils.debug("connect Listener removed");
                break;
            }
        }
    }
}
