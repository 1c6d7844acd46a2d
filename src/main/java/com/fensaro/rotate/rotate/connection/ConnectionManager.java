/*
 * Singleton that owns the one active connection, a UsbDeviceManager or a RemoteController chosen
 * by init, and routes its events to registered DataListeners through two Handlers. The
 * connection's listener turns status, connect and data callbacks into eventHandler messages, so
 * the work runs on the looper of the thread that called init. On the first long-enough packet
 * after a connect, a frame parser is picked from the leading bytes. Once the handshake is done,
 * handleIncoming maps a frame's two-character code to a number and schedules its value on
 * dataHandler. init must run before listeners are added or bytes are sent, because init creates
 * the connection, the handlers and the listener map.
 */
package com.fensaro.rotate.rotate.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fensaro.rotate.rotate.ModeActivity;
import com.fensaro.rotate.rotate.MusicPlayback;
import com.fensaro.rotate.rotate.connect.RemoteController;
import com.fensaro.rotate.rotate.data.ChecksumFrameParser;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.FrameParser;
import com.fensaro.rotate.rotate.data.HandshakeFrameParser;
import com.fensaro.rotate.rotate.device.usb.UsbDeviceManager;
import com.fensaro.rotate.rotate.parser.CommandCodes;
import com.hoho.android.usbserial.util.SerialInputOutputManager;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;
import com.sz.fensaro.ewaylink.ProtocolCommands;

import java.util.HashMap;

public class ConnectionManager {
    //私有类似设计模式
    private static ConnectionManager instance = new ConnectionManager();

    private static SerialInputOutputManager.Listener connectListener;
    private static boolean handshakeDone = false;
    /**
     * Only the key set is used. The stored value is just the map size at the moment of insertion.
     */
    private HashMap<DataListener, Integer> listeners;
    private static boolean usbMode;
    private Handler dataHandler;
    private Handler eventHandler;
    /**
     * The time dataHandler last delivered a value, which scheduleValue compares against.
     */
    private long lastDataTime;
    private long lastSendTime;
    /**
     * Stays null until detectProtocol recognises a packet. It is reset to null on every connect
     * status change, so each connection detects its protocol again.
     */
    private FrameParser parser;
    private static AbstractConnection connection;
    /**
     * Counts header sends since the last connect, and decides whether another retry is scheduled.
     */
    private int retryCount = 0;
    private ConnectionManager() {
    }
    /**
     * If this is true when a header is sent, one more retry is scheduled past the usual two sends.
     * It is cleared after each send.
     */
    private boolean haveError = false;

    public interface DataListener {
        void onValueChanged(int type, int value);

        void onConnectChanged(boolean changed);

        void onStatus(int type);
    }

    /**
     * The handshake is cleared before listeners are told, so isHandshakeDone() returns false
     * inside their callbacks.
     */
    private void notifyConnectChanged(boolean changed) {
        setHandshakeDone(false);
        for (DataListener listener : listeners.keySet()) {
            listener.onConnectChanged(changed);
        }
    }

    /**
     * msg.what carries the command code. The value is read from pendingValues when the message is
     * delivered, not when it was queued, so a listener receives the latest value stored for that
     * code.
     */
    private Handler createDataHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                lastDataTime = System.currentTimeMillis();
                for (DataListener listener : listeners.keySet()) {
                    listener.onValueChanged(msg.what, pendingValues[msg.what]);
                }
            }
        };
    }

    public static AbstractConnection getConnection() {
        return connection;
    }

    public static void sendBytes(byte[] cmd) {
        //发送数据流
        AbstractConnection conn = connection;
        if (conn != null && conn.isConnected()) {
            conn.write(cmd);
        } else {
            LogUtils.debug("devic null or not connect: not send cmd");
        }
    }

    private void initHandlers() {
        // A fresh map on every init call drops any listeners added before.
        listeners = new HashMap<>();

        dataHandler = this.createDataHandler();
        //处理各种事件
        eventHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message codes are 2 for connected, 1 for disconnected, 100 for data, 17 for the
                // one-second tick, 16 or 9 for a header send, and 200 or more for a status from
                // onStatus.
                switch (msg.what) {
                    // device connected
                    case 2:
                        notifyConnectChanged(true);
                        break;
                    // device disconnected
                    case 1:
                        setHandshakeDone(false);
                        // Cancelling pending 17 and 16 messages stops the tick loop and any queued
                        // header retries after a disconnect.
                        eventHandler.removeMessages(17);
                        eventHandler.removeMessages(16);
                        notifyConnectChanged(false);
                        break;
                    // new data received
                    case 100:
                        byte[] data = (byte[]) msg.obj;
                        if (data != null) {
                            LogUtils.debug("H onNewData:" + LogUtils.bytesToHex(data));
                            // The parser is chosen once per connection. If no signature matches,
                            // detectProtocol runs again on the next packet.
                            if (parser == null) {
                                detectProtocol(data, data.length);
                            }
                            if (parser != null) {
                                parser.feed(data, data.length);
                            }
                        }
                        break;
                    // periodic tick while connected
                    case 17:
                        // Only reschedules itself every second while connected; the disconnect
                        // path stops it with removeMessages(17).
                        sendEmptyMessageDelayed(17, 1000);
                        break;
                    // send the header command, retried while errors occur
                    case 16:
                    case 9:
                        LogUtils.debug("send HEAD ORDER haveError:"+haveError);
                        MusicPlayback.writeCommand(ProtocolCommands.PREFIXED_HEADER);
                        retryCount++;
                        // Example: on connect retryCount is 0. The first send makes it 1, and
                        // since 1 < 2 another send follows 2.5 s later. The second send makes it
                        // 2, so no further send is queued unless haveError was true at that
                        // moment.
                        if(retryCount <2 || haveError){
                            eventHandler.sendEmptyMessageDelayed(16, 2500);
                        }
                        haveError = false;
                        break;
                    default:
                        LogUtils.debug("on MSG:" + msg.what);
                        // onStatus(s) posts 200 + s, and here 200 is taken back off. For example,
                        // status 3 arrives as 203 and reaches listeners as 3. Results below 200
                        // are only logged.
                        if (msg.what >= 200) {
                            notifyStatus(msg.what - 200);
                        }
                        break;
                }
            }
        };
        connectListener = new SerialInputOutputManager.Listener() {
            @Override
            public void onStatus(int status) {
                LogUtils.debug("onStatus:" + status);
                eventHandler.sendEmptyMessage(200 + status);
            }

            @Override
            public void onConnectStatusChange(boolean changed) {
                LogUtils.debug("onConnectStatusChange:" + changed);
                // Dropping the parser makes the next connection detect its protocol again from
                // fresh data.
                parser = null;
                if (changed) {
                    if (usbMode) {
                        MusicPlayback.setCommandChannel(null);
                    }
                    haveError = false;
                    // Pending header sends are cleared and retryCount reset before the immediate
                    // send, so the retry count starts from zero for this connection.
                    eventHandler.removeMessages(16);
                    retryCount =0;
                    eventHandler.sendEmptyMessage(16);
                    eventHandler.removeMessages(17);
                    eventHandler.sendEmptyMessageDelayed(17, 1000);
                    // Queued after the undelayed header send, so the handler sends the header
                    // before listeners hear about the connection.
                    eventHandler.sendEmptyMessage(2);

                } else {
                    eventHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onNewData(byte[] data) {
                LogUtils.debug("onNewData:" + LogUtils.formatBytes(data));
                // Data goes through a Message so that parsing and parser selection run on the
                // eventHandler thread and not on the reader's callback thread.
                Message message = new Message();
                message.what = 100;
                message.obj = data;
                eventHandler.sendMessage(message);
            }

            @Override
            public void onRunError(Exception e) {
                LogUtils.debug("onRunError:");
                e.printStackTrace();
                // A run error is treated as a disconnect, going through the same path as
                // onConnectStatusChange(false).
                DspDataManager.getInstance().setStopping(false);
                onConnectStatusChange(false);
            }
        };
        // Relies on init having assigned connection just before this call.
        connection.setListener(connectListener);
        connection.setHandler(eventHandler);
    }

    /**
     * Needs more than 2 bytes because data[2] is checked. Leading 0xFF 0xAA selects
     * ChecksumFrameParser. Leading 0xA5 with 0xF1 at index 2 selects HandshakeFrameParser, sets
     * the audio chip to 128 and marks the handshake done at once. Any other start leaves parser
     * null.
     */
    private void detectProtocol(byte[] data, int len) {
        if (len <= 2) return;

        FrameParser p = null;
        if (((((int) data[0]) & 0xff) == 0xff && ((int) data[1] & 0xff) == 0xaa)) {
            p = new ChecksumFrameParser(this);
        } else if (((((int) data[0]) & 0xff) == 0xa5 && (((int) data[2]) & 0xff) == 0xf1)) {
            LogUtils.info("init 5864");
            DspDataManager.getInstance().setAudioChip(128);
            setHandshakeDone(true);
            p = new HandshakeFrameParser(this);
        }
        if (p != null) {
            parser = p;
        }
    }

    public static ConnectionManager getInstance() {
        return instance;
    }

    /**
     * Calling init again replaces the connection, the handlers and the listener map.
     */
    public static void init(boolean usb, Context con) {
        usbMode = usb;
        if(usbMode){
            connection = new UsbDeviceManager(con);
        } else {
            connection = new RemoteController(con);
        }

        // UART_BLUETOOTH :RemoteController
        //USBMODE :UsbDeviceManager
        instance.initHandlers();
    }

    public static boolean isSerialMode() {
        return !usbMode;
    }

    public static boolean isUsbMode() {
        return usbMode;
    }

    private void notifyStatus(int status) {
        for (DataListener listener : listeners.keySet()) {
            listener.onStatus(status);
        }
    }

    public void stop() {
        connection.stopReading();

    }

    /**
     * Adding a listener that is already present is ignored apart from a log line.
     */
    public void addListener(DataListener listener) {
        if (listeners.containsKey(listener)) {
            LogUtils.debug("listerner already added!"+listener);
            return;
        } else {
            LogUtils.debug("listerner  added!"+listener);
            listeners.put(listener, listeners.size());
        }
    }

    public void setHandshakeDone(boolean ok) {
        handshakeDone = ok;
    }
    /**
     * Counts consecutive scheduleValue calls that come less than 200 ms apart. isFlooding turns
     * true on the 11th such call in a row and resets at the first gap of 200 ms or more.
     */
    private int burstCount = 0;
    public boolean isFlooding() {
        return  burstCount > 10;
    }

    public void removeListener(DataListener listener) {
        if (listeners.containsKey(listener)) {
            LogUtils.debug("listerner  removed!"+listener);
            listeners.remove(listener);
        } else {
            LogUtils.debug("listerner already removed!"+listener);
        }
        LogUtils.debug("dataListenerMap size:" + listeners.size());
        // When the last listener is gone, connection.onStart() is called, which the base class
        // leaves empty.
        if (listeners.size() == 0) {
            connection.onStart();

        }
    }

    public boolean isHandshakeDone() {
        return handshakeDone;
    }

    //status 状态
    private int[] pendingValues = new int[255];

    /**
     * Example: a value that arrives 150 ms after the previous call raises burstCount. If the last
     * delivery was also under 200 ms ago, any queued message for that code is cancelled, and the
     * new value goes out 100 ms later.
     */
    public void scheduleValue(int cmdCode, int value) {
        //通知各个listner
        long now = System.currentTimeMillis();
        // The gap is measured against the previous lastSendTime, before it is overwritten below.
        long dist = now - lastSendTime;
        if (dist < 200){
            burstCount++;
        }else{
            burstCount=0;
        }
        lastSendTime = System.currentTimeMillis();
        long btDelay = lastSendTime - lastDataTime;
        if (btDelay < 200) {
            dataHandler.removeMessages(cmdCode);
        }

        // Codes outside 0 to 254, such as -1 from codeOf for an unknown string, are dropped here
        // but still count towards burstCount and timing.
        if (cmdCode >= 0 && cmdCode < 255) {

            pendingValues[cmdCode] = value;
            dataHandler.sendEmptyMessageDelayed(cmdCode, 100);
        }
    }

    /**
     * Before the handshake, only an ack packet has any effect, which is to mark the handshake
     * done; every other packet is discarded.
     */
    public void handleIncoming(byte[] buf) {
        if (!handshakeDone) {
            if(buf != null ){
                if( MusicPlayback.isAckPacket(buf)){
                    setHandshakeDone(true);
                }

            }
        } else {

            if (buf != null && buf.length > 2) {
                // Bytes 1 and 2 are decoded with the platform default charset. For example, a
                // frame whose bytes 1 and 2 are 'Z' and 'A' gives "ZA", which codeOf maps to 1.
                String bufStr = new String(buf, 1, 2);
                int dataType = CommandCodes.codeOf(bufStr);
                LogUtils.debug("bufStr：" + bufStr + " dataType:" + dataType + " :" + MusicPlayback.toHexString(buf, buf.length));
                MusicPlayback.sendToDevice(dataType, buf);
                ModeActivity.onFrame(buf, dataType);
                int value = -1;
                if (buf.length > 4) {
                    // Java bytes are signed, so 0xC8 gives -56 and 0xFF gives -1, which is the
                    // same as the default for frames of 4 bytes or fewer.
                    value = (int) buf[4];
                }
                scheduleValue(dataType, value);
            }
        }

    }
}
