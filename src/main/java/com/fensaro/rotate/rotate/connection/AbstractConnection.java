/*
 * Base class for a device link that subclasses make concrete, covering open, read, write, command,
 * connect and release. The base class keeps the connected flag, a Handler and two status
 * listeners, which are primary and secondary. notifyConnectStatus sets the flag, passes the same
 * value to DspDataManager.setStopping, and then calls the primary listener before the secondary
 * one. Scanning and sendSetting are no-ops by default, and isScanning returns false, so a link
 * without these features needs no overrides.
 */
package com.fensaro.rotate.rotate.connection;

import android.content.Context;
import android.os.Handler;

import com.fensaro.rotate.rotate.data.DspDataManager;
import com.hoho.android.usbserial.util.SerialInputOutputManager;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

import java.util.ArrayList;

public abstract class AbstractConnection {
    protected final ArrayList<Object> buffer = new ArrayList<>();
    protected Context context;
    protected Handler handler;
    protected boolean connected;
    protected  SerialInputOutputManager.Listener listener;
    /**
     * A second observer, set separately, so another component can follow connect changes without
     * replacing the primary listener.
     */
    protected  SerialInputOutputManager.Listener secondaryListener;


    public AbstractConnection(Context context) {
        this.context = context;
    }
    abstract  public void initDevice(Context context);
    abstract public boolean tryOpen();
    abstract public void reconnect();
    public boolean isConnected() {
        return connected;
    }

    public abstract void startReading();

    public abstract void stopReading();

    public void onStart() {
    }

    abstract public void write(byte[] toByteArray);

    abstract public void sendCommand(String command);

    abstract public void release();

    /**
     * The flag is set before the listeners run, so isConnected() called inside a callback already
     * returns val. A null listener is skipped.
     */
    protected void notifyConnectStatus(boolean val) {
        connected=val;
        DspDataManager.getInstance().setStopping(val);
        LogUtils.debug("setConnect:"+val +" "+listener +":"+secondaryListener);
        if (listener != null) {
            listener.onConnectStatusChange(val);
        }
        if (secondaryListener != null) {
            secondaryListener.onConnectStatusChange(val);
        }
    }

    public void setSecondaryListener(SerialInputOutputManager.Listener listener) {
        this.secondaryListener = listener;
    }

    public void setListener(SerialInputOutputManager.Listener listener) {
        this.listener = listener;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public abstract void reset();

    /** Starts watching for the device; the connection is in use again. */
    public abstract void registerBroadcast();

    /** Stops watching; no screen uses the connection now. */
    public abstract void unregisterBroadcast();

    /** Connects to the device used last. */
    public abstract void connect();

    public abstract void connect(String address);

    public abstract void disconnect();

    public abstract boolean isConnecting();

    /**
     * This is a no-op by default. isScanning keeps returning false unless a subclass overrides
     * both methods.
     */
    public void scan() {
    }

    public void stopScan() {
    }

    public boolean isScanning() {
        return false;
    }

    /** Sends the link's own settings to the device; only the serial link has any. */
    public void sendSetting() {
    }
}
