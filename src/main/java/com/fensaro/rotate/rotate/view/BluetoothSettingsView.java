/*
 * Builds one settings page that shows the device name and app version and offers a connection
 * entry whose form depends on MApplication.usbSerial. When that flag is set, the page shows a
 * connect/disconnect button and a toggle for the floating button. Otherwise it shows a row that
 * opens BTClientActivity. initViews looks up every widget before any update method runs, and it
 * registers this object as the click listener, so all taps go through onClick. Only the bind
 * button is passed on to the external listener given to the constructor.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensaro.rotate.rotate.BTClientActivity;
import com.fensaro.rotate.rotate.MApplication;
import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;
import com.sz.fensaro.ewaylink.AppSettings;

public class BluetoothSettingsView extends BaseItemView {
    private View bleLayout;
    private LinearLayout floatLayout;
    private Button connectButton;

    private Button bindServiceButton;
    private TextView mcu0VersionView;
    private TextView mcu1VersionView;
    private TextView appVersionView;
    /**
     * External handler for the bind button only; it may be null, and then bind button taps do
     * nothing at all.
     */
    private View.OnClickListener clickListener;

    public BluetoothSettingsView(Context context, View.OnClickListener clickListener) {
        super(context);
        setClickListener(clickListener);
    }

    private String getStringRes(int resId) {
        return context.getString(resId);
    }

    /**
     * Joins the localized prefix with the package versionName; if the package lookup fails, the
     * method returns an empty string and the version view is cleared.
     */
    private String getAppVersion() {
        String versionName = "";
        try {
            versionName = getStringRes(R.string.app_version) + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * A null or empty device name hides the MCU views with INVISIBLE rather than GONE, so they
     * keep their space in the layout; otherwise the first view shows "MCU：" followed by the name.
     */
    private void updateVersionViews() {
        if (DspDataManager.getInstance().getDeviceName() != null && DspDataManager.getInstance().getDeviceName().length() != 0) {
            mcu0VersionView.setText("MCU："+DspDataManager.getInstance().getDeviceName());
            mcu0VersionView.setVisibility(View.VISIBLE);
        } else {
            mcu0VersionView.setVisibility(View.INVISIBLE);
            mcu1VersionView.setVisibility(View.INVISIBLE);
        }
        appVersionView.setText(getAppVersion());
    }

    private void openBluetoothActivity() {
        Intent it = new Intent(context, BTClientActivity.class);
        context.startActivity(it);
    }

    /**
     * Reads the connection state only at the moment of the call; onClick does not call this, so
     * the label does not change after a connect or disconnect tap.
     */
    private void updateConnectButton() {
        if (ConnectionManager.getConnection().isConnected()) {
            connectButton.setText(R.string.bt_disp_connected);
        } else {
            connectButton.setText(R.string.device_not_connected);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_5864_set_page;
    }

    @Override
    public void initViews() {
        bleLayout = itemView.findViewById(R.id.rl_ble);
        floatLayout = itemView.findViewById(R.id.lay_float);
        connectButton = itemView.findViewById(R.id.btn_to_connect);
        mcu0VersionView = itemView.findViewById(R.id.tv_mcu0_ver);
        mcu1VersionView = itemView.findViewById(R.id.tv_mcu1_ver);
        appVersionView = itemView.findViewById(R.id.tv_app_ver);
        bindServiceButton = itemView.findViewById(R.id.bt_bind_ser);
        // In link mode the connect and floating buttons replace the Bluetooth entry row
        if (MApplication.usbSerial) {
            bleLayout.setVisibility(View.GONE);
            // Depends on the findViewById calls above; calling it earlier would hit unassigned
            // fields.
            updateConnectButton();
            connectButton.setOnClickListener(this);

            bindServiceButton.setOnClickListener(this);
            updateBindButton();
        } else {
            floatLayout.setVisibility(View.GONE);
            connectButton.setVisibility(View.GONE);
            bleLayout.setOnClickListener(this);
        }
        updateVersionViews();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }


    /**
     * Picks the on or off background from the persisted isShowFloat flag, so the button matches
     * the stored setting rather than its last tap.
     */
    protected void updateBindButton() {
        if (AppSettings.getInstance().isShowFloat()) {
            LogUtils.log("开");
            bindServiceButton.setBackgroundResource(R.drawable.open_floating_button2);
        } else {
            LogUtils.log("关");
            bindServiceButton.setBackgroundResource(R.drawable.close_floating_button2);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the bind button and, depending on mode, either the Bluetooth row or the connect
        // button get this listener here.
        switch (v.getId()){
            case R.id.bt_bind_ser:
                if (clickListener != null) {
                    clickListener.onClick(v);
                    // Runs after the external handler so the background shows whatever setting
                    // that handler has just written.
                    updateBindButton();
                }
                break;
            case R.id.rl_ble:
                openBluetoothActivity();
                break;
            case R.id.btn_to_connect:
                // The checks run in order: a connected link is disconnected, a link still
                // connecting is restarted through reconnect, and only an idle link starts a new
                // connect.
                if (ConnectionManager.getConnection().isConnected()) {
                    ConnectionManager.getConnection().disconnect();
                } else if (ConnectionManager.getConnection().isConnecting()) {
                    ConnectionManager.getConnection().reconnect();
                } else {
                    ConnectionManager.getConnection().connect();
                }
                break;
        }

    }
}
