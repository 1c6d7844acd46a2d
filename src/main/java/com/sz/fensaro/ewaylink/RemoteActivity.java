/*
 * Runs the remote-control screen for a Bluetooth LE device and drives its connection handshake and
 * data traffic through one Handler. When the connect listener reports a connection, it resets the
 * view state, routes device data to the handler and starts MESSAGE_TICK, which writes handshake
 * frames until the device answers. Incoming MESSAGE_DATA_READY packets go through unpackData,
 * which joins multi-packet 'B' type-5 frames. Until the device counts as supported, replies only
 * decide whether to enable the remote or hand over to ModeActivity. After that, 'A' text commands
 * switch modes and 'B' binary frames update the view by their type byte. A failure or loss of the
 * link reopens the device chooser while the screen is in front; otherwise the activity finishes
 * unless the chooser is already open.
 */
package com.sz.fensaro.ewaylink;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.bluetooth.BleDevice;
import app.bluetooth.BluetoothManager;
import app.bluetooth.BtConnectListener;

import com.fensaro.rotate.rotate.BTClientActivity;
import com.fensaro.rotate.rotate.MApplication;
import com.fensaro.rotate.rotate.ModeActivity;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;
import com.sz.fensaro.ewaylink.view.RemoteView;
import com.sz.fensaro.ewaylink.view.RemoterView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

public class RemoteActivity extends Activity {

    /**
     * Static, so the value is shared by every instance. onDestroy resets it to false, so the next
     * instance starts in handshake mode.
     */
    private static boolean deviceSupported;
    /**
     * Counts the handshake writes of the current tick chain. It is reset to 0 on each new
     * connection and stops the chain at 10.
     */
    private static int connectAttempts;

    private BleDevice connectedDevice = null;
    private RemoteNotificationManager bleHelper;
    private RemoteView viewController;
    private Handler handler;
    /**
     * isPacking, packBuffer, packLength and packPos together hold the state of a frame being
     * reassembled across several packets by unpackData.
     */
    boolean isPacking = false;
    private byte[] packBuffer;
    private int packLength;
    private int packPos;
    private TextView orientationView;

    /**
     * Does nothing while no device is connected.
     */
    public void sendData(byte[] bytes) {
        if (connectedDevice != null) {
            connectedDevice.write(bytes);
        }
    }

    /**
     * Number of consecutive MESSAGE_ADJUST_VOL ticks that found the current volume already at the
     * target; at 5 the ramp stops.
     */
    private int volumeStableCount = 0;

    /**
     * True from onCreate or onResume until onPause; decides whether connection failures show the
     * chooser or end the activity.
     */
    private boolean onTop = false;

    private BtConnectListener connectListener = new BtConnectListener() {

        @Override
        public void onDisconnected(BleDevice device) {
            LogUtils.debug("onBleDisconnect:" + device);
        }

        @Override
        public void onConnected(BleDevice device) {
            LogUtils.debug("onBleConnect:" + device);
        }

        @Override
        public void onStateChanged(BleDevice sg, int newState) {
            LogUtils.debug("Remote onConnectStateChange:" + sg.toString());
            switch (newState) {
                case STATE_CONNECTED:
                    // Each new link starts unsupported, which cancels the notification and sends
                    // incoming data to the handshake branch until the device replies.
                    setDeviceSupported(false);
                    viewController.getDeviceState().reset();
                    connectedDevice = sg;
                    connectedDevice.setDataHandler(handler);
                    viewController.setGraduationView(connectedDevice);
                    //建立了连接
                    connectAttempts = 0;
                    // Any pending tick is removed before scheduling, so a reconnect never leaves
                    // two tick chains running and writing in parallel.
                    handler.removeMessages(MESSAGE_TICK);
                    handler.sendEmptyMessageDelayed(MESSAGE_TICK, 500);
                    String deviceName = sg.getDeviceName();
                    // An empty device name falls back to the address in the toast.
                    if (deviceName.equals("")) {
                        deviceName = sg.getDeviceAddress();
                    }
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.Connected_to) + deviceName,
                            Toast.LENGTH_SHORT).show();
                    break;
                case STATE_CONNECT_FAILED:
                    // A failure while the activity is in the background is ignored, and no chooser
                    // is opened.
                    if (!onTop) return;
                    showToast(R.string.Unable_to_connect_device);
                    showDeviceChooser();
                    break;
                case STATE_DISCONNECTED:
                    // The device is stopped and cleared, so later sendData calls do nothing.
                    sg.stop();
                    connectedDevice = null;
                    setDeviceSupported(false);
                    viewController.setGraduationView(null);
                    LogUtils.debug("isOnTop " + onTop + " startBt:" + startingBluetooth);
                    // startingBluetooth is true from showDeviceChooser until onActivityResult,
                    // which covers the pause caused by the chooser itself. In that case the
                    // activity stays alive instead of finishing.
                    if (!onTop) {
                        if (!startingBluetooth) {
                            finish();
                        }
                        return;
                    }
                    showToast(R.string.Device_connection_was_lost);

                    showDeviceChooser();
                    break;
            }

        }
    };

    /**
     * Runs when MESSAGE_ATTACH_HANDLER arrives and passes the shared handler to the view
     * controller's equalizer.
     */
    private void attachHandler() {
        viewController.adjustEqualizer( handler);

    }

    private void sendCurrentMode() {
        bleHelper.setMode(viewController.getCurrentMode());

    }

    private void initHandler() {
        // Created in onCreate, so the handler runs on that thread's looper. It receives device
        // data, handshake ticks and volume-repeat messages, so all this state is only touched from
        // one thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                if (msg.what >= 0 && msg.what < messageNames.length) {
                    String name = messageNames[msg.what];
                }
                byte[] buf = null;
                switch (msg.what) {
                    case MESSAGE_DATA_READY:
                        // Packets whose arg1 is -1 are dropped before any reassembly.
                        if (msg.arg1 == -1)
                            break;
                        byte[] msgObj = (byte[]) msg.obj;
                        // unpackData returns null when a multi-packet frame is still incomplete or
                        // the packet is neither 'A' nor a long enough 'B' frame.
                        buf = unpackData(msgObj);

                        String pack = null;
                        if (buf != null) {
                            // The logged and parsed text comes from the assembled frame when there
                            // is one, and from the raw packet otherwise. The handshake branch
                            // therefore still gets text when buf is null.
                            pack = new String(buf, 0, buf.length);
                        } else {
                            pack = new String(msgObj);
                        }
                        LogUtils.debug("MESSAGE_DATA_READY PACK:" + pack + " HEX:" + LogUtils.toHex(buf));

                        // Once supported, a null result means more packets are needed, so nothing
                        // is done yet.
                        if (buf == null && deviceSupported) {
                            break;
                        }
                        if (deviceSupported) {
                            // 'A' frames are text commands that parseCommand turns into a mode
                            // number.
                            if (buf[0] == 'A') {
                                int mod = ProtocolCommands.parseCommand(pack);
                                if (pack.equals("AT+LOC")) {
                                    LogUtils.info("surpport loc:");
                                    AppSettings.getInstance().setShowLocationSupport(true);
                                }

                                // Every mode other than 1 turns the shuffle state on.
                                if (mod != 1) {
                                    viewController.setShuffleState(true);
                                }
                                // A mode below 16 that is already current is ignored, so repeated
                                // reports don't resend the mode. A value of 16 or more is always
                                // reapplied.
                                if (mod < 16 && mod == viewController.getCurrentMode()) {
                                    break;

                                }
                                viewController.onModeSelected(mod);
                                sendCurrentMode();
                            } else {
                                //B命令
                                if (msg.arg1 < 3)
                                    break;
                                LogUtils.debug("on dataB buff2:" + buf[2] + " buf[1]" + buf[1] + " currentMod:" + viewController.getCurrentMode());

                                // Bytes are signed in Java, so a length byte of 0x80 or higher
                                // reads as negative and is skipped just like 0.
                                if (buf[2] < 1) {
                                    break;
                                }
                                // The type byte buf[1] chooses the handler. Type 1 is play status.
                                // Type 2 is radio data, used only in mode 4. Type 3 is USB data,
                                // followed by a mode resend. Types 4, 5 and 7 are used only in
                                // mode 2, and type 6 leads to no view change.
                                if (buf[1] == 1) {
                                    //播放状态
                                    LogUtils.info("vol data:" + LogUtils.toHex(buf));

                                    viewController.updateFromStatus(buf);
                                } else if (buf[1] == 2) {
                                    if (viewController.getCurrentMode() == 4) {
                                        handleDataType2(buf);
                                    }

                                } else if (buf[1] == 3) {
                                    handleDataType3(buf);
                                } else if (buf[1] == 4) {
                                    if (viewController.getCurrentMode() == 2) {
                                        handleSetBluetooth(buf);
                                    }
                                } else if (buf[1] == 5) {
                                    //id3tag信息
                                    if (viewController.getCurrentMode() == 2)
                                        handleId3Info(buf);
                                } else if (buf[1] == 6) {
                                    viewController.getCurrentMode();
                                } else if (buf[1] == 7) {
                                    if (viewController.getCurrentMode() == 2)
                                        handleRawData(buf);
                                }
                            }
                        } else {
                            // Before the handshake finishes, a supported-device reply enables the
                            // remote and stops the ticks. A reply that matches the header instead
                            // hands over to ModeActivity.
                            if (ProtocolCommands.isXiafeihangCommand(pack)) {
                                // A supported device starts with location support off; a later
                                // "AT+LOC" command in the 'A' branch turns it back on.
                                AppSettings.getInstance().setShowLocationSupport(false);
                                setDeviceSupported(true);
                                LogUtils.debug("is surpport device..");
                                removeMessages(MESSAGE_TICK);
                            } else if (ProtocolCommands.matchesHeader(msgObj)) {//start main act
                                removeMessages(MESSAGE_TICK);
                                openMainActivity();
                            }
                        }

                        break;
                    case MESSAGE_TICK:
                        // resend the handshake frames until the device answers
                        if (connectAttempts % 2 == 1) {
                            buf = ProtocolCommands.FRAME_IDLE_2;
                            LogUtils.debug("write connect..." + LogUtils.toHex(buf));
                            viewController.writeCommand(buf);
                        } else {
                            buf = ProtocolCommands.PREFIXED_HEADER;
                            LogUtils.debug("write connect..." + LogUtils.toHex(buf));
                            viewController.writeCommand(buf);
                        }
                        connectAttempts++;
                        if (connectAttempts < 10)
                            sendEmptyMessageDelayed(MESSAGE_TICK, 2500);
                        break;
                    // Clears the album text, turns the shuffle state off and shows the text stored
                    // under the "toast" key.
                    case MESSAGE_TOAST:
                        viewController.onAlbumChanged(null);

                        viewController.setShuffleState(false);
                        Toast.makeText(getApplicationContext(), msg.getData().getString("toast"),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case MESSAGE_CONNECT_DEVICE_NAME:
                        viewController.writeCommand(ProtocolCommands.FRAME_IDLE_1);
                        viewController.onSongChanged(msg.getData().getString("device_name"));
                        viewController.setShuffleState(true);
                        break;
                    case MESSAGE_SHOW_DEVICE_CHOOSER:
                        showDeviceChooser();
                        break;
                    case MESSAGE_ADJUST_VOL_UP:
                        // Auto-repeat: it reschedules itself with the current timeout, then
                        // shortens the timeout by 50 ms while it is above 200. A start of 400
                        // gives delays of 400, 350, 300, 250, then 200 from then on.
                        sendEmptyMessageDelayed(MESSAGE_ADJUST_VOL_UP,
                                viewController.getTimeout());
                        if (viewController.getTimeout() > 200)
                            viewController.setTimeout(viewController.getTimeout() - 50);
                        viewController.stepUp();
                        break;
                    case MESSAGE_ADJUST_VOL_DOWN:
                        sendEmptyMessageDelayed(MESSAGE_ADJUST_VOL_DOWN,
                                viewController.getTimeout());
                        if (viewController.getTimeout() > 200)
                            viewController.setTimeout(viewController.getTimeout() - 50);
                        viewController.stepDown();
                        break;
                    case MESSAGE_ADJUST_VOL:
                        // Moves the current volume a fifth of the way to the target each tick,
                        // with at least 1 step. For example, going from 3 to 20 gives 3, 6, 8, 10,
                        // 12, 13, then steps of one up to 20.
                        int changeTime = 0;
                        if (viewController.getCurrentVol() != viewController.getSelectId()) {
                            viewController.setLastVolTime(SystemClock.elapsedRealtime());
                            changeTime = Math.abs(viewController.getCurrentVol() - viewController.getSelectId());
                            changeTime = changeTime / 5;
                            if (changeTime == 0)
                                changeTime = 1;
                            if (viewController.getCurrentVol() > viewController.getSelectId()) {
                                viewController.setCurrentVolume(viewController.getCurrentVol() - changeTime);
                            } else {
                                viewController.setCurrentVolume(viewController.getCurrentVol() + changeTime);
                            }
                        }
                        // The volume travels in byte 3 of the frame that is written on every tick,
                        // even when the volume has not changed.
                        buf = ProtocolCommands.QUERY_FRAME_1;
                        buf[3] = (byte) viewController.getCurrentVol();
                        viewController.setCurrentStep(viewController.getCurrentVol());
                        viewController.writeCommand(buf);
                        LogUtils.debug("no changeTime:" + volumeStableCount +
                                " currentVol:" + viewController.getCurrentVol() + " targetVol:" +
                                viewController.getSelectId() + "VOL ABS:" + changeTime);
                        // The count is not reset when the ramp stops. A new MESSAGE_ADJUST_VOL
                        // that finds the volume already at the target therefore writes once and
                        // stops at once, because the count is already 5 or more.
                        if (viewController.getCurrentVol() != viewController.getSelectId()) {
                            volumeStableCount = 0;
                        } else {
                            volumeStableCount++;
                            if (volumeStableCount >= 5) {
                                return;
                            }
                        }


                         sendEmptyMessageDelayed(MESSAGE_ADJUST_VOL,
                                 viewController.getEqInterval());
                        break;

                    case MESSAGE_ATTACH_HANDLER:
                        attachHandler();
                        break;
                }

            }
        };
        // The view controller gets the same handler that receives device data.
        viewController.setHandler(handler);
    }


    /**
     * Message codes for the handler.
     */
    private final static int MESSAGE_CONNECT_DEVICE_NAME = 4;
    private final static int MESSAGE_TOAST = 5;

    private static final int MESSAGE_TICK = 9;

    private static final int MESSAGE_ADJUST_VOL_UP = 11;
    private static final int MESSAGE_ADJUST_VOL_DOWN = 12;

    private static final int MESSAGE_ADJUST_VOL = 13;
    protected static final int MESSAGE_ATTACH_HANDLER = 14;
    private static final int MESSAGE_DATA_READY = 100;
    /**
     * Names for message codes 0 to 9, read only when msg.what falls in that range.
     * MESSAGE_DATA_READY is 100 and has no entry.
     */
    private static final String[] messageNames = new String[]{"MESSAGE_NULL", "MESSAGE_STATE_CHANGE",
            "MESSAGE_READ_MOD", "MESSAGE_WRITE", "MESSAGE_CONNECT_DEVICE_NAME",
            "MESSAGE_TOAST", "MESSAGE_TITLE", "MESSAGE_CONNECT_FAIL",
            "MESSAGE_BACKGROUND", "MESSAGE_READ_INFO"};
    private static final int MESSAGE_SHOW_DEVICE_CHOOSER = 10;

    // connection states reported to the connect listener
    private static final int STATE_CONNECTED = 3;
    private static final int STATE_CONNECT_FAILED = 4;
    private static final int STATE_DISCONNECTED = 5;

    /**
     * Below Android 12 (API S), the connect and scan permissions are not runtime permissions, so
     * they count as granted.
     */
    private boolean hasBluetoothPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            return true;
        boolean hasConPermission = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        boolean hasScanPermission = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
        return hasConPermission && hasScanPermission;
    }

    /**
     * Permissions that are already granted go straight to onPermissionGranted. The rest are
     * requested together under code 111, which onRequestPermissionsResult matches.
     */
    private void requestBluetoothPermissions() {
        String permissions[] = new String[]{
                android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.BLUETOOTH_SCAN
        };

        ArrayList<String> requestPermissions = new ArrayList<>();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission);
            } else {
                requestPermissions.add(permission);
                LogUtils.info("permisstion:" + permission);
            }
        }

        if (!requestPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, requestPermissions.toArray(new String[requestPermissions.size()]), 111);
        }
    }

    /**
     * A grant only reaches onPermissionGranted, which logs it. The device chooser opens only on a
     * later showDeviceChooser call.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 111 && grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted(permissions[i]);
                } else {
                    LogUtils.info("permission denny:" + permissions[i]);
                }
            }
        }
    }

    /**
     * Only fine location has a case, and it does nothing beyond the log line.
     */
    private void onPermissionGranted(String permission) {
        LogUtils.debug("onPermissionGranted:" + permission);
        switch (permission) {
            case android.Manifest.permission.ACCESS_FINE_LOCATION:
                break;
        }

    }

    /**
     * 'A' packets and 'B' packets whose type is not 5 pass through whole. A 'B' type-5 frame has a
     * total length of byte 2 plus the 3 header bytes. For example, B,5,10 makes a 13-byte frame.
     * If the first packet has 8 bytes, null is returned and the next packet continues at position
     * 8. If it has 20 bytes, the first 13 are returned and the rest are dropped. While packing,
     * every packet is appended whatever its first byte. Any exception, such as on an empty array
     * or a negative length, gives null.
     */
    private byte[] unpackData(byte[] newData) {
        LogUtils.debug("packbuf ispacking:" + isPacking + " buff:" + LogUtils.toHex(newData));
        try {
            if (!isPacking) {
                if (newData[0] == 'A')
                    return newData;
                if (newData[0] != 'B' || newData.length <= 3)
                    return null;
                if (newData[1] != 5)
                    return newData;
                packLength = newData[2] + 3;
                packBuffer = new byte[packLength];
                packPos = 0;
                isPacking = true;
                for (int ipos = 0; ipos < newData.length; ipos++) {
                    packBuffer[packPos] = newData[ipos];
                    packPos += 1;
                    if (packPos == packLength) {
                        isPacking = false;
                        return packBuffer;
                    }
                }
            } else {
                for (int ipos = 0; ipos < newData.length; ipos++) {
                    packBuffer[packPos] = newData[ipos];
                    packPos += 1;
                    if (packPos == packLength) {
                        isPacking = false;
                        return packBuffer;
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    private void handleSetBluetooth(byte[] buf) {
        viewController.getStateText(buf);
        LogUtils.debug("setBluetootch:");
    }

    /**
     * Marking the device supported resends the current mode; marking it unsupported cancels the
     * notification. bleHelper must still exist, which is why onDestroy removes the listener first.
     */
    private void setDeviceSupported(boolean supported) {
        deviceSupported = supported;
        viewController.setShuffleState(supported);
        if (supported) {
            sendCurrentMode();
        } else {
            bleHelper.cancelNotification();
        }
    }

    private void handleDataType2(byte[] buf) {
        viewController.updateRadioInfo(buf);
    }

    private void handleDataType3(byte[] buf) {
        viewController.updateUsbInfo(buf);
        sendCurrentMode();
    }

    /**
     * The view is hidden in landscape and shown otherwise; it is run on every configuration change
     * and resume.
     */
    private void updateOrientationView() {
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationView.setVisibility(View.GONE);
        } else {
            orientationView.setVisibility(View.VISIBLE);
        }
    }

    private void showToast(int id) {
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }

    /**
     * Set by showDeviceChooser and cleared by onActivityResult.
     */
    private boolean startingBluetooth = false;

    /**
     * Clears the Bt type setting before handing over; WelcomActivity opens RemoteActivity only
     * when isBtType() is true. The device address is passed as "mac" when a device is connected,
     * and this activity finishes even if the start fails.
     */
    private void openMainActivity() {
        AppSettings.getInstance().setBtType(false);
        try {

            Intent intent = new Intent(this, ModeActivity.class);
            if (connectedDevice != null) {
                intent.putExtra("mac", connectedDevice.getDeviceAddress());
            }
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    private void showDeviceChooser() {
        startingBluetooth = true;
        // Removing the delayed chooser message from onCreate keeps a second chooser from opening
        // on top of this one.
        handler.removeMessages(MESSAGE_SHOW_DEVICE_CHOOSER);
        // The chooser returns under request code 1. Without permissions, they are requested
        // instead, but startingBluetooth is set either way.
        if (hasBluetoothPermissions())
            startActivityForResult(new Intent(RemoteActivity.this, BTClientActivity.class), 1);
        else {
            requestBluetoothPermissions();
        }
    }

    private void handleId3Info(byte[] buf) {
        // Byte 3 selects the tag: 1 for artist, 2 for song, 3 for album. The text runs from byte 4
        // to the end as UTF-8 and needs at least 2 bytes. For example, a 6-byte frame with byte 3
        // set to 2 and then "Hi" sets the song to "Hi".
        if (buf.length > 5) {
            if (buf[3] == 1 || buf[3] == 2 || buf[3] == 3) {
                byte[] src = Arrays.copyOfRange(buf, 4, buf.length);
                try {
                    String str = new String(src, "UTF-8");
                    LogUtils.debug(buf[3] + "get id3 info:" + str);
                    if (buf[3] == 1) {
                        viewController.setArtistName(str);
                    } else if (buf[3] == 2) {
                        viewController.setSongName(str);
                    } else if (buf[3] == 3) {
                        viewController.setAlbumName(str);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handleRawData(byte[] buf) {
        viewController.handleRawData(buf);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        LogUtils.info("onActivityResult :" + requestCode + " resultCode:" + resultCode + " data:" + data);
        // Cleared whatever the request code or result, so any returning activity ends the chooser
        // window.
        startingBluetooth = false;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientationView();

    }

    /**
     * The view controller must exist before initHandler, which hands it the handler. The chooser
     * is scheduled 1.5 s later only when there is neither a connected client nor a connected view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewController = new RemoteView(this);
        setContentView(viewController.getRootView());
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        if (BluetoothManager.getInstance().getAdapter() == null) {
            viewController.setShuffleState(false);
            Toast.makeText(this, getString(R.string.Bluetooth_is_not_available),
                    Toast.LENGTH_LONG).show();
        }
        BluetoothManager.getInstance().addConnectListener(connectListener);
        ((MApplication) this.getApplication()).registerActivity(this);
        onTop = true;
        initHandler();
        if (BluetoothManager.getInstance().getConnectClient() == null
                && !viewController.isConnected()) {
            Toast.makeText(this, R.string.select_device, Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(MESSAGE_SHOW_DEVICE_CHOOSER, 1500);
        }
        bleHelper = new RemoteNotificationManager(this);
        orientationView = findViewById(R.id.textView2);

        LogUtils.info("onCreate");
    }

    @Override
    protected void onDestroy() {
        LogUtils.info("remote onDestroy");
        super.onDestroy();
        // The listener is removed before disconnect(), so no state callback caused by the
        // disconnect reaches this instance after its helper is gone.
        BluetoothManager.getInstance().removeConnectListener(connectListener);
        if (connectedDevice != null) {
            connectedDevice.stop();
            connectedDevice = null;
        }
        bleHelper.release();
        bleHelper = null;
        viewController.releaseController();
        // Resets the shared static flag so the next instance starts unsupported.
        deviceSupported = false;
        ((MApplication) this.getApplication()).unregisterActivity(this);
    }

    /**
     * Back on a secondary view returns to the main view. Back on the main view with a ready device
     * goes to the home screen and keeps this activity alive. Otherwise the default handling
     * applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.info("==onKey down:" + event);
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (!viewController.isMainVisible()) {
                viewController.setMainVisible(true);
                return false;
            } else {
                if (viewController.isDeviceReady()) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                    return false;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        onTop = false;
        LogUtils.info("rem onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();

        onTop = true;
        LogUtils.info("rem onResume");
        updateOrientationView();
        viewController.resetView();
    }
}
