/*
 * Lists paired and newly found Bluetooth devices, and connects to or unpairs the one the user
 * taps. BluetoothManager drives the screen: its ManagerListener callbacks post messages to
 * updateHandler, which reloads one of the two DeviceAdapters from the manager's lists. Its
 * BtConnectListener callbacks redraw both lists and react to connection states. Location
 * permission and location services are checked on every resume, and discovery can restart when the
 * user returns from location settings. The activity returns RESULT_CANCELED unless a state-3
 * connection event sets RESULT_OK and finishes it.
 */
package com.fensaro.rotate.rotate;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.bluetooth.BleDevice;
import app.bluetooth.BluetoothManager;
import app.bluetooth.BtConnectListener;
import app.bluetooth.ManagerListener;

import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.model.DeviceAdapter;
import com.fensaro.rotate.rotate.view.BTListView;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;
import com.sz.fensaro.ewaylink.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class BTClientActivity extends Activity {
    /**
     * Set true in onCreate before the Bluetooth check and false in onDestroy, so it also reads
     * true while an instance that failed the check is finishing.
     */
    public static boolean active = false;
    private BTListView pairedDevicesList;
    private BTListView newDevicesList;
    private ProgressBar progressBar;
    private ImageView returnButton, bluetoothSwitch, deviceStateButton;
    private LinearLayout relaLayout;
    private DeviceAdapter pairedDevicesAdapter;
    private DeviceAdapter newDevicesAdapter;
    TextView scanButton;
    private TextView gfVersionView, appVersionView;

    /**
     * Tapping a paired device stops any running discovery before connecting to its address.
     */
    private AdapterView.OnItemClickListener pairedClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BluetoothManager.getInstance().cancelDiscovery();
            // The index is checked against the manager's current bound list, because the list may
            // have shrunk since the row was drawn and get() would then throw.
            if (position < BluetoothManager.getInstance().getBoundDevices().size()) {
                String address = BluetoothManager.getInstance().getBoundDevices().get(position).getDeviceAddress();
                BluetoothManager.getInstance().connectTo(address);
            }
        }

    };

    /**
     * A long press asks for confirmation and then removes the bond for that address.
     */
    private AdapterView.OnItemLongClickListener pairedLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent,
                                       View view, int position, long id) {
            if (position < BluetoothManager.getInstance().getBoundDevices().size()) {
                final String address = BluetoothManager.getInstance().getBoundDevices().get(position).getDeviceAddress();

                new AlertDialog.Builder(BTClientActivity.this)
                        .setMessage(R.string.unpair_title)
                        .setPositiveButton(R.string.button_positive_text,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        BluetoothManager.getInstance().removeBond(address);
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                // Returning true consumes the long press, so no ordinary click follows it;
                // out-of-range rows return false and leave the event unhandled.
                return true;
            }

            return false;
        }

    };

    /**
     * Tapping a discovered device asks the manager to connect to it.
     */
    private AdapterView.OnItemClickListener newDevicesClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position < BluetoothManager.getInstance().getScannedDevices().size()) {
                String address = BluetoothManager.getInstance().getScannedDevices().get(position).getDeviceAddress();
                // connectDevice reports false when it does not take the request, and the user is
                // told the link is busy.
                if (!BluetoothManager.getInstance().connectDevice(address))
                {
                    Toast.makeText(BTClientActivity.this, R.string.toast_info_busy, Toast.LENGTH_SHORT).show();
                }
            }
        }

    };

    // what == 1 refreshes the scanned devices, anything else the bound devices
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler binds to the looper of the thread that builds the activity,
            // so list updates posted from manager callbacks run on that thread.
            super.handleMessage(msg);

            DeviceAdapter deviceAdapter;
            ArrayList<BleDevice> deviceList;
            if (msg.what == 1)
            {
                deviceAdapter = newDevicesAdapter;
                deviceList = BluetoothManager.getInstance().getScannedDevices();
            }
            else {
                deviceAdapter = pairedDevicesAdapter;
                deviceList = BluetoothManager.getInstance().getBoundDevices();
            }

            // The whole list is handed over again, so one message type covers both additions and
            // removals.
            deviceAdapter.setDevices(deviceList);
        }
    };

    /**
     * Radio on/off callbacks redraw the switch, discovery start/finish callbacks swap the scan
     * button and progress bar, and list changes post message 1 (scanned) or 0 (bound).
     */
    private ManagerListener btListener = new ManagerListener() {
        @Override
        public void onBluetoothOn() {
            updateBluetoothSwitch();
        }

        @Override
        public void onBonded(String mac) {

        }

        @Override
        public void onDiscoveryStarted() {
            setScanning(true);
        }

        @Override
        public void onDiscoveryFinished() {
            setScanning(false);
        }

        @Override
        public void onScanModeChanged() {

        }

        @Override
        public void onScannedDeviceAdded(BleDevice device) {
            LogUtils.debug("onBluetoothNewDeviceAdd");
            updateHandler.sendEmptyMessage(1);
        }

        @Override
        public void onScannedDeviceRemoved(BleDevice device) {
            LogUtils.debug("onBluetoothNewDeviceRemove");
            updateHandler.sendEmptyMessage(1);
        }

        @Override
        public void onBoundDeviceAdded(BleDevice device) {
            LogUtils.debug("onBluetoothPairDeviceAdd");
            updateHandler.sendEmptyMessage(0);
        }

        @Override
        public void onBoundDeviceRemoved(BleDevice device) {
            LogUtils.debug("onBluetoothPairDeviceRemove");
            updateHandler.sendEmptyMessage(0);
        }

        @Override
        public void onBluetoothOff() {
            updateBluetoothSwitch();
        }

    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The chat view is static and may not exist, so its orientation flag is only updated when
        // it is present.
        if (MusicPlayback.chatView != null)
        {
            MusicPlayback.chatView.setPortrait(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.blue_setting_scan);
        MusicPlayback.finishActivities(this, false);

        // Set first so that any exit before a successful connection reports a cancel; the connect
        // listener overwrites it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED);

        active = true;
        scanButton = findViewById(R.id.btn_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The progress bar's visibility, kept in step by setScanning, decides whether the
                // button stops or starts discovery.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    BluetoothManager.getInstance().cancelDiscovery();
                } else {
                    BluetoothManager.getInstance().startDiscovery();
                }
            }
        });

        newDevicesAdapter = new DeviceAdapter(this);
        pairedDevicesAdapter = new DeviceAdapter(this);
        // Only the paired list gets the connect/disconnect action listener and has its row actions
        // switched on.
        pairedDevicesAdapter.setListener(adapterListener);
        pairedDevicesAdapter.enableActions();

        newDevicesList = findViewById(R.id.new_devices);
        newDevicesList.setAdapter(newDevicesAdapter);

        TextView noDevices = new TextView(this);
        noDevices.setText(R.string.none_found);
        newDevicesList.setEmptyView(noDevices);
        newDevicesList.setOnItemClickListener(newDevicesClickListener);

        pairedDevicesList = findViewById(R.id.paired_devices);
        pairedDevicesList.setAdapter(pairedDevicesAdapter);
        pairedDevicesList.setOnItemClickListener(pairedClickListener);
        pairedDevicesList.setOnItemLongClickListener(pairedLongClickListener);
        pairedDevicesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        pairedDevicesList.setItemsCanFocus(false);
        // Must run after both adapters exist, because it ends by calling updateBluetoothSwitch and
        // refreshDeviceLists, which use them.
        initViews();
        // The listeners are registered before the Bluetooth check, so an early finish still leaves
        // them for onDestroy to remove.
        BluetoothManager.getInstance().setListener(btListener);
        BluetoothManager.getInstance().addConnectListener(stateListener);

        MApplication application = (MApplication) getApplication();
        application.registerActivity(this);

        // With no adapter or with Bluetooth off the screen closes at once; the second case has
        // first launched the system enable request.
        if (!ensureBluetoothEnabled())
        {
            finish();
            return;
        }

        // Discovery starts only if it is not already running, so reopening the screen does not
        // restart a scan in progress.
        if (!BluetoothManager.getInstance().isDiscovering2())
        {
            BluetoothManager.getInstance().startDiscovery();
        }

        // These views are looked up only for the chip-88 family, and updateVersionInfo uses them
        // only under the same test, so they are never touched while null.
        if (DspDataManager.isChip88Family())
        {
            gfVersionView = findViewById(R.id.gf_version);
            appVersionView = findViewById(R.id.app_version);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
        // Clearing the manager's listener and connect listener here stops callbacks from reaching
        // a destroyed activity.
        BluetoothManager.getInstance().setListener(null);
        BluetoothManager.getInstance().removeConnectListener(stateListener);
        MApplication application = (MApplication) getApplication();
        application.unregisterActivity(this);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each granted permission is handled in turn, and any denied one closes the screen; an
        // empty result array does nothing.
        if (requestCode == MY_PERMISSIONS_REQUEST)
        {
            if ((grantResults.length > 0))
            {
                for (int i = 0 ; i < grantResults.length; ++i)
                {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    {
                        handlePermission(permissions[i]);
                    }
                    else
                    {
                        LogUtils.info("noPermision");
                        finish();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtils.info("onResume");
        // Discovery may have started or stopped while the screen was hidden, so the scan UI is
        // synced from the manager's state.
        boolean scanning = BluetoothManager.getInstance().isDiscovering2();
        setScanning(scanning);

        boolean hasBle = BluetoothManager.getInstance().isBleSupported();
        if (hasBle)
        {
           // This runs on every resume, so the location prompt in handlePermission can appear
           // again for as long as location stays off.
           requestLocationPermission();
        }
        // Refreshes the version texts, which are only shown for the chip-88 family.
        updateVersionInfo();
    }

    /**
     * Kept apart from the activity request codes 0 and 1; onRequestPermissionsResult matches it to
     * pick out this request's results.
     */
    private final static int MY_PERMISSIONS_REQUEST = 2;
    private void requestLocationPermission()
    {
        String permissions[] = {Manifest.permission.ACCESS_FINE_LOCATION};
        List<String> requestPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; ++i)
        {
            String permision = permissions[i];
            // Permissions already held go straight to handlePermission; the rest are gathered and
            // requested together in one system dialog.
            if (ContextCompat.checkSelfPermission(this, permision) == PackageManager.PERMISSION_GRANTED)
            {
                handlePermission(permision);
            }
            else
            {
                requestPermissions.add(permision);
            }
        }

        if (!requestPermissions.isEmpty())
        {
            String[] requestPermArray = requestPermissions.toArray(new String[requestPermissions.size()]);
            ActivityCompat.requestPermissions(this, requestPermArray, MY_PERMISSIONS_REQUEST);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (scanButton != null) {
            // Empties the scanned-device list each time the screen becomes visible; it refills
            // from onScannedDeviceAdded messages.
            newDevicesAdapter.clear();
        }
        MusicPlayback.onIdle();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The chat stops only when ModeActivity.isAppInForeground reports false, so moving between
        // the app's own screens leaves it running.
        if (!ModeActivity.isAppInForeground(this))
        {
            MusicPlayback.stopChat();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Coming back from the location settings started in handlePermission; discovery
            // restarts only if location is now on.
            case REQUEST_ENABLE_LOCATION:
                if (isLocationEnabled())
                {
                    BluetoothManager.getInstance().startDiscovery();
                }
                break;

            default:
                break;
        }
    }

    void initViews()
    {
        TextView titleNewDevices;

        titleNewDevices = findViewById(R.id.title_new_devices);
        progressBar = findViewById(R.id.progressBar1);
        deviceStateButton = findViewById(R.id.btn_device_state);
        relaLayout = findViewById(R.id.rela3);

        updateDeviceStateSwitch();

        // The location row is shown or hidden from AppSettings.isLocationSupported, and its switch
        // icon follows isShowLocation.
        if (AppSettings.getInstance().isLocationSupported())
        {
            relaLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            relaLayout.setVisibility(View.GONE);
        }

        deviceStateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the stored setting and then redraws the icon from it, so the icon always
                // shows the saved value.
                AppSettings.getInstance().toggleShowLocation();
                updateDeviceStateSwitch();
            }
        });

        returnButton = findViewById(R.id.blue_return_btn);

        bluetoothSwitch = findViewById(R.id.btn_blue_enable_state);
        bluetoothSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the radio is switched here; the icon changes later, when onBluetoothOn or
                // onBluetoothOff arrives through btListener.
                if (BluetoothManager.getInstance().isEnabled()) {
                    BluetoothManager.getInstance().disableBluetooth();
                } else {
                    BluetoothManager.getInstance().enableBluetooth();
                }
            }
        });

        TextView name = findViewById(R.id.discoverable_text);

        returnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        updateBluetoothSwitch();
        refreshDeviceLists();
    }

    /**
     * Request codes for startActivityForResult; onActivityResult acts only on
     * REQUEST_ENABLE_LOCATION.
     */
    private final static int REQUEST_ENABLE_BT = 0;
    private final static int REQUEST_ENABLE_LOCATION = 1;
    /**
     * Row actions from the paired list: disconnect stops the device itself, and connect goes
     * through the manager by address.
     */
    private DeviceAdapter.DeviceActionListener adapterListener = new DeviceAdapter.DeviceActionListener() {
        @Override
        public void onDisconnect(BleDevice device) {
            // The manual stop keeps the manager from connecting the device again.
            BluetoothManager.getInstance().setManualStop(true);
            device.stop();
        }

        @Override
        public void onConnect(BleDevice device) {
            BluetoothManager.getInstance().connectTo(device.getDeviceAddress());
        }
    };

    /**
     * Connection state changes redraw both lists and, for some states, finish the screen or show a
     * toast.
     */
    private BtConnectListener stateListener = new BtConnectListener() {
        @Override
        public void onConnected(BleDevice device) {

        }

        @Override
        public void onStateChanged(BleDevice device, int state) {

            // Both adapters are redrawn because a device's connection state can be shown in either
            // list.
            pairedDevicesAdapter.notifyDataSetChanged();
            newDevicesAdapter.notifyDataSetChanged();
            switch (state) {
                // State 3 marks success: the activity returns RESULT_OK, refreshes the version
                // texts and closes.
                case 3:
                    setResult(Activity.RESULT_OK);
                    updateVersionInfo();
                    finish();
                    break;

                // States 5, 4 and 7 each show their own toast and keep the screen open; every
                // other state only redraws the lists.
                case 5:
                   showToast(R.string.Device_connection_was_lost);
                    break;

                case 4:
                    showToast(R.string.Unable_to_connect_device);
                    break;

                case 7:
                    showToast(R.string.toast_device_unsupport);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onDisconnected(BleDevice device) {

        }
    };

    /**
     * Returns true only when an adapter exists and is enabled. Otherwise it shows a toast for a
     * missing adapter, or starts the system enable request, and returns false.
     */
    private boolean ensureBluetoothEnabled() {
        boolean res = true;

        if (!BluetoothManager.getInstance().hasAdapter()) {
            res = false;
            Toast.makeText(getApplicationContext(), getString(R.string.Bluetooth_is_not_available), Toast.LENGTH_SHORT).show();
        }

        else if (!BluetoothManager.getInstance().isEnabled()) {
            res = false;
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }

        return res;
    }

    private boolean isLocationEnabled()
    {
        // On KitKat and later, any location mode other than OFF counts as enabled. An OFF mode or
        // a missing setting falls through to the provider check below.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
                if (locationMode != Settings.Secure.LOCATION_MODE_OFF) {
                    return true;
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }

        // otherwise fall back to the location providers
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // With no location service available, location is reported as disabled.
        if (locationManager == null) {
            return false;
        }
        // Either the GPS or the network provider being on is enough.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Reloads both adapters from the manager's current scanned and bound lists.
     */
    private void refreshDeviceLists() {
        newDevicesAdapter.setDevices(BluetoothManager.getInstance().getScannedDevices());
        pairedDevicesAdapter.setDevices(BluetoothManager.getInstance().getBoundDevices());
    }

    /**
     * When Bluetooth is off, both lists are also cleared so devices found earlier are not offered.
     */
    private void updateBluetoothSwitch() {
        if (BluetoothManager.getInstance().isEnabled()) {
            bluetoothSwitch.setImageResource(R.mipmap.switch_on);
        } else {
            bluetoothSwitch.setImageResource(R.mipmap.switch_off);
            pairedDevicesAdapter.clear();
            newDevicesAdapter.clear();
        }
    }

    /**
     * The icon reflects AppSettings.isShowLocation, which the device-state button toggles.
     */
    private void updateDeviceStateSwitch() {
        if (AppSettings.getInstance().isShowLocation()) {
            deviceStateButton.setImageResource(R.mipmap.switch_on);
        } else {
            deviceStateButton.setImageResource(R.mipmap.switch_off);
        }
    }

    private void handlePermission(String permission)
    {
        switch (permission)
        {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                // On Android M and later, when location services are off, a dialog that cannot be
                // dismissed by tapping outside it offers the location settings.
                if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)&& !isLocationEnabled())
                {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.notifyTitle)
                            .setMessage(R.string.gpsNotifyMsg)
                            .setNegativeButton(android.R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {

                                        }
                                    })
                            .setPositiveButton(
                                    R.string.setting,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // Started with REQUEST_ENABLE_LOCATION so that
                                            // onActivityResult can restart discovery once location
                                            // is on.
                                            Intent intent = new Intent(
                                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivityForResult(
                                                    intent,
                                                    REQUEST_ENABLE_LOCATION);
                                        }
                                    }).setCancelable(false).show();

                }
                else
                {
                    BluetoothManager.getInstance().isDiscovering2();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Besides the label, this sets the progress bar visibility that the scan button's click
     * handler reads.
     */
    private void setScanning(boolean isScanning) {
        if (isScanning) {
            scanButton.setText(R.string.button_stopscan_text);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            scanButton.setText(R.string.button_scan);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private String getVersionName()
    {
        String name = "";
        try {
            // Prefixes the package's versionName, e.g. "1.2" becomes "V1.2"; if the package lookup
            // fails, the name stays empty.
            name = "V" +  getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Shows the connected device name and the app version, but only for the chip-88 family, whose
     * views onCreate looked up.
     */
    private void updateVersionInfo() {
        if (DspDataManager.isChip88Family())
        {
            gfVersionView.setText(DspDataManager.getInstance().getDeviceName());
            appVersionView.setText(getVersionName());
        }
    }

    private void showToast(int resId)
    {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
}
