/*
 * Adapter for a list of BleDevices showing each device's name, address and connection state, with
 * one button per row. setDevices copies the given list under a lock on a string literal and then
 * refreshes the list. getView reuses row views through ViewHolder. The button's label and action
 * follow the device state: a connected device gets a disconnect action, and an idle device gets a
 * connect action only after enableActions has been called.
 */
package com.fensaro.rotate.rotate.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bluetooth.BleDevice;

import com.fensaro.rotate.rotate5301.R;

import java.util.ArrayList;

public class DeviceAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts false; enableActions sets it to true and nothing here sets it back.
     */
    private boolean actionsEnabled=false;

    public void clear() {
        devices.clear();
    }

    @Override
    public BleDevice getItem(int i) {
        // The lock is the interned literal "DeviceAdapter", shared by every instance. Out-of-range
        // positions return null, and getView then skips binding.
        synchronized ("DeviceAdapter") {
            if(i < devices.size())
                return devices.get(i);
        }
        return null;
    }

    public void enableActions() {
        this.actionsEnabled=true;
    }

    public interface DeviceActionListener{
        void onConnect(BleDevice device);
        void onDisconnect(BleDevice device);
    }

    private DeviceActionListener listener;

    public void setListener(DeviceActionListener  listener){
        this.listener =listener;
    }

    private ArrayList<BleDevice> devices;
    /**
     * Copying element by element means later changes to the caller's list do not reach the
     * adapter. notifyDataSetChanged runs after the lock is released.
     */
    public void setDevices(ArrayList<BleDevice> devices) {
        synchronized ("DeviceAdapter"){
            this.devices.clear();
            for (int i=0;i<devices.size();i++) {
                this.devices.add(devices.get(i));
            }
        }
        notifyDataSetChanged();
    }
    public DeviceAdapter(Context context) {
        this.context = context;
        devices = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            view = View.inflate(context, R.layout.adapter_device, null);
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);
            viewHolder.nameView = view.findViewById(R.id.txt_name);
            viewHolder.macView= view.findViewById(R.id.txt_mac);
            viewHolder.stateView =view.findViewById(R.id.tv_state);
            LinearLayout l=view.findViewById(R.id.layout_connected);
            viewHolder.disconnectButton=view.findViewById(R.id.btn_disconnect);
        }

        // A null device leaves the reused row showing its previous text and state.
        final BleDevice device = getItem(i);
        if (device != null) {
            String name = device.getDeviceName();
            String mac = device.getDeviceAddress();
            // An empty name shows the address in the name field and blanks the address line.
            if(!name.equals("")) {
                viewHolder.nameView.setText(name);
                viewHolder.macView.setText(mac);
            } else {
                viewHolder.nameView.setText(mac);
                viewHolder.macView.setText("");
            }
            int state = device.getState();

            // 3: connected, 1/2: connection in progress
            switch (state) {
                case 3:
                    viewHolder.disconnectButton.setText(R.string.bt_disp_disconnect);
                    viewHolder.disconnectButton.setVisibility(View.VISIBLE);
                    viewHolder.stateView.setText(R.string.bt_disp_connected);
                    break;
                case 1:
                case 2:
                    viewHolder.stateView.setText(R.string.title_connecting);
                    viewHolder.disconnectButton.setVisibility(View.GONE);
                    break;
                // Any state other than 1, 2 or 3 shows a connect button only when actions are
                // enabled, and always clears the state text.
                default :
                    if (actionsEnabled) {
                        viewHolder.disconnectButton.setText(R.string.bt_disp_state_connect);
                        viewHolder.disconnectButton.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.disconnectButton.setVisibility(View.GONE);
                    }
                    viewHolder.stateView.setText("");
                    break;
            }
        }

        // The click listener is set again on every bind so that a reused row acts on its current
        // device. The state is read when clicked, not when bound.
        viewHolder.disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener ==null) return;
                int state = device.getState();
                switch (state) {
                    case 3:listener.onDisconnect(device);break;
                    case 1:break;
                    case 2:break;
                    default :
                       if (actionsEnabled)
                        listener.onConnect(device);
                        break;
                }
            }
        });

        return view;
    }

    class ViewHolder {
        TextView nameView;
        TextView macView;
        TextView stateView;
        Button disconnectButton;
    }
}
