/*
 * Base for a remote-control screen that turns raw device frames into UI updates and sends command
 * frames to a Bluetooth device. Subclasses supply the abstract setters and getters. This class
 * parses status, radio, USB and play-state frames by byte position, checks them against the shared
 * DeviceState, and calls setters only on change. Recent command, volume and EQ timestamps hold
 * back status updates so local changes are not overwritten. The root view is inflated lazily, and
 * refreshView switches between the main, car and selection layouts.
 */
package com.sz.fensaro.ewaylink.view;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bluetooth.BleDevice;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;
import com.sz.fensaro.ewaylink.DeviceState;
import com.sz.fensaro.ewaylink.GpsLocator;
import com.sz.fensaro.ewaylink.ProtocolCommands;

/**
 * 遥控器的接口
 */

abstract public class RemoterView {
    private int layoutId;
    protected Activity activity;
    private View rootView;

    public int getCurrentMode() {
        return currentMode;
    }

    //遥控模式
    protected int currentMode = -1;
    /**
     * Despite its name, this is the BleDevice that commands are written to. writeCommand drops
     * commands while it is null.
     */
    protected BleDevice graduationView = null;
    public RemoterView(Activity activity){

        this.activity = activity;
        deviceState = DeviceState.getInstance();
        controller = new GpsLocator(activity);
    }

    protected TextView songText;
    protected TextView albumText;
    protected TextView artistText;
    private String getResString(int resId){
        return  activity.getString(resId);
    }
    private void initInfoViews() {
        // Needs the root view already inflated. The info bar starts hidden until a subclass shows
        // it.
        infoLayout = (LinearLayout) findView(R.id.layout_id3);//display info bar
        albumText = (TextView) findView(R.id.tvalbum);
        songText = (TextView) findView(R.id.tvsong);
        artistText = (TextView) findView(R.id.tvartist);
        songText.setSelected(true);
        infoLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置专辑名称
     * @param name
     */
    abstract public  void setAlbumName(String  name);
    abstract public void setSongName(String name);
    abstract public void  setArtistName(String name);

    protected boolean mainVisible = true;

    /**
     * Moves the locator back to its last location, then shows the main controls, which also calls
     * refreshView.
     */
    public void resetToMain(){
        controller.pushLastLocation();
        setMainVisible(true);
    }
    abstract public void setEqBand5(int value);

    abstract public void setBass(int value);

    abstract public void setEqBand3(int value);


    /**
     * Byte 3 picks the connect, pause or play string. Any other value, or a frame shorter than
     * four bytes, gives null.
     */
    public  String getStateText(byte[] rawData){
        int length = rawData.length;
        if(length < 4){
            return  null;
        }
        String state = null;
        if(rawData[3] == 0x00){
            state =  getResString(R.string.bt_disp_state_connect);
        }else if(rawData[3] == 0x01){
            state =  getResString(R.string.bt_disp_state_pause);
        }else if(rawData[3] == 0x02){
            state =  getResString(R.string.bt_disp_state_play);
        }
        return state;
    }

    /**
     * 设置遥控器音量
     * @param vol
     */
    public void setCurrentVolume(int vol) {
        currentVol =vol;

    }
    abstract public void setBalanceFader(int value) ;

    abstract public void setRadioMode(boolean isRadio);

    abstract public void setEqBand6(int value);


    public void setLayoutId(int id){
        layoutId  =id;
    }

    abstract public void setMute(boolean mute);


    abstract public void showRadioInfo(String radio, String freq, String unit);

    public void updateRadioInfo(byte[] data) {
        float value;
        if (data.length < 6) {
            return;
        }
        String unit = "";
        String total = "";
        String ratio = null;
        // Divisor for the raw reading: 100 for FM bands, 1 for AM bands.
        int count = 100;
        if (data[3] == 0x00) {
            ratio = "FM1";
        } else if (data[3] == 0x01) {
            ratio = "FM2";
        } else if (data[3] == 0x02) {
            ratio = "FM3";
        } else if (data[3] == 0x03) {
            ratio = "AM1";
            count = 1;
        } else if (data[3] == 0x04) {
            ratio = "AM2";
            count = 1;
        }
        //先把byte转换为无符号值
        float values = data[4];
        float end = data[5];
        if (values < 0) {
            values += 256;
        }
        if (end < 0) {
            end += 256;
        }
        LogUtils.debug("setRadioInfo:" + data[3] + " rasio:" + ratio);
        if (ratio == null) {
            return;
        }
        if (ratio.startsWith("FM")) {
            // Worked example: FM bytes 0x27, 0x1A give (39*256+26)/100 = 100.1, shown as "100.1"
            // MHz.
            value = (values * 256 + end) / count;
            total = value + "";
            unit = "MHz";
        } else {
            value = (values * 256 + end) / count;
            // AM is shown as a whole number. For example, bytes 0x03, 0x84 give 3*256+132 = 900
            // "KHz".
            total = (int) value + "";
            unit = "KHz";
            //AM 即数字
        }
        showRadioInfo(ratio, total, unit);
    }

    public void sendSelectMessage() {
        // Message 14 is queued only when none is pending, so repeated calls while one waits do
        // nothing.
        if (!handler.hasMessages(14)) {
            handler.removeMessages(14);
            handler.sendEmptyMessage(14);
            LogUtils.debug("set sel send msg");
        }
    }

    public void setLastCmdTime(long lastCmdTime) {
        this.lastCmdTime = lastCmdTime;
    }

    abstract public void setShuffleState(boolean state);

    public int getCurrentVol(){
        return currentVol;
    }
    abstract  public void setCurrentStep(int step);

    /**
     * Requires at least 14 bytes. Each byte from 3 to 13 is checked against the DeviceState field
     * it is saved into at the end, and the matching setter runs only when they differ.
     */
    public void updateFromStatus(byte[] rawData) {
        if (rawData.length < 14) {
            return;
        }
        if (deviceState == null) {
            deviceState = DeviceState.getInstance();
        }
        //通过状态来判断模式
        setRadioMode(rawData[3] == 0x00);
        if (deviceState.getPlayState() != rawData[4]) {
            setTone(rawData[4]);
        }
        // Byte 6 is applied as volume only when more than 150 ms have passed since the last
        // command and more than 2000 ms since the last local volume change. A value of 0 also
        // turns mute on.
        if (deviceState.getEqMode() != rawData[6]
                && SystemClock.elapsedRealtime() - lastCmdTime > 150
                && SystemClock.elapsedRealtime() - lastVolTime > 2000) {
            currentVol = rawData[6];
            LogUtils.debug("currentVol:" + currentVol);
            setMute(currentVol == 0);
            setVolume(rawData[6]);
        }
        if (deviceState.getTrackIndex() != rawData[5]) {
            LogUtils.debug("set bal fad max:" + rawData[5]);
            setBalanceFader(rawData[5]);
        }
        if (deviceState.getVolumeLevel() != rawData[13]) {
            LogUtils.debug("set Maud_BAS max:" + rawData[13]);
            setBass(rawData[13]);
        }
        //EQ 的主动 发送
        if (SystemClock.elapsedRealtime() - lastEqTime > 2000
                ) {
            if (deviceState.getFader() != rawData[9]) {
                setEqBand4(rawData[9]);
                ProtocolCommands.QUERY_FRAME_2[4] = rawData[9];
            }
            if (deviceState.getBalance() != rawData[8]) {
                setEqBand3(rawData[8]);
                ProtocolCommands.QUERY_FRAME_2[3] = rawData[8];
            }
            if (deviceState.getTreble() != rawData[11]) {
                setEqBand6(rawData[11]);
                ProtocolCommands.QUERY_FRAME_2[6] = rawData[11];
            }
            if (deviceState.getBass() != rawData[10]) {
                setEqBand5(rawData[10]);
                ProtocolCommands.QUERY_FRAME_2[5] = rawData[10];
            }
        }
        if (deviceState.getLoudness() != rawData[12]) {
            setLoudness(rawData[12] > 0);
        }
        //保存值
        deviceState.setLastSource(rawData[3]);
        deviceState.setPlayState(rawData[4]);
        deviceState.setTrackIndex(rawData[5]);
        deviceState.setEqMode(rawData[6]);
        deviceState.setReserved(rawData[7]);
        deviceState.setBalance(rawData[8]);
        deviceState.setFader(rawData[9]);
        deviceState.setBass(rawData[10]);
        deviceState.setTreble(rawData[11]);
        deviceState.setLoudness(rawData[12]);
        deviceState.setVolumeLevel(rawData[13]);
    }

    abstract  public void setEqBand4(int value);

    /**
     * Reads byte 3 before any length check, so callers must pass at least four bytes. Source codes
     * 1, 2 and 3 map to modes 5, 6 and 7 only when no mode is set yet.
     */
    public void  updateUsbInfo(byte[] rawData) {
        String mode = "";
        if (rawData[3] == 0x01) {
            mode = "sd";
        } else if (rawData[3] == 0x02) {
            mode = "usb";
        } else if (rawData[3] == 0x03) {
            mode = "disc";
        }
        if (currentMode == -1) {
            if (rawData[3] == 0x01) {
                changeMode(5);
            } else if (rawData[3] == 0x02) {
                changeMode(6);
            } else if (rawData[3] == 0x03) {
                changeMode(7);
            }
            if (currentMode != -1) {
                onModeSelected(currentMode);
            }
        }
        // Frames are shown only while in one of the three USB-type modes, and only if they carry
        // at least 20 bytes.
        if (currentMode != 6
                && currentMode != 5 && currentMode != 7) {
            return;
        }
        if (rawData.length < 20) {
            return;
        }
        int master_repertoire, Current_repertoire, total_time, present_time;
        // Four big-endian 32-bit fields follow the header: total and current track, then total and
        // elapsed time.
        master_repertoire = bytesToInt(rawData[4], rawData[5], rawData[6], rawData[7]);
        Current_repertoire = bytesToInt(rawData[8], rawData[9], rawData[10], rawData[11]);
        total_time = bytesToInt(rawData[12], rawData[13], rawData[14], rawData[15]);
        present_time = bytesToInt(rawData[16], rawData[17], rawData[18], rawData[19]);
        LogUtils.debugTagged(TAG,"setUSBshow: Master_repertoire:" + master_repertoire + " Current_repertoire:" +
                Current_repertoire + " total_time:" + total_time + " present_time:" + present_time);
        // An optional byte 20 appends a media-type word to the mode label.
        if (rawData.length > 20) {
            if (rawData[20] == 0x01) {
                mode += " Audio";
            } else if (rawData[20] == 0x02) {
                mode += " Vedio";
            } else if (rawData[20] == 0x03) {
                mode += " Pic";
            }
        }
        if (rawData.length > 21) {
            if (rawData[2] != 0x00) {
                byte usbState = rawData[21];
            }
        }
        showUsbInfo(mode, Current_repertoire, master_repertoire, present_time, total_time);
    }

    abstract public void showUsbInfo(String type,int Current_repertoire,int master_repertoire,int present_time,int total_time);

    public void setLastVolTime(long lastVolTime) {
        this.lastVolTime = lastVolTime;
    }

    public int getSelectId(){
        return selectId;
    }
    protected int selectId = -1;
    protected int eqRetry = 0;

    /**
     * Delay in milliseconds between the message-14 steps that adjustEqualizer schedules.
     */
    protected int eqInterval = 50;
    protected   int timeout = 300;
    public void setTimeout(int timeout){
        this.timeout = timeout;
    }

    public int getTimeout(){
        return timeout;
    }

    /**
     * 增加
     */
    //无论处于什么状态,都要响应
    public void stepUp() {
        //尽量保持和设备的一致
        if ( getCurrentStep() <deviceState.getPlayState()) {

            setCurrentStep(getCurrentStep()+1);
            onStepChanged(getCurrentStep()+1);
        }
        writeCommand(ProtocolCommands.FRAME_CODE_10);
        setLastCmdTime(SystemClock.elapsedRealtime());
    }
    abstract  public void   onStepChanged(int step);
    abstract  public int getCurrentStep();

    /**
     * Returns true only when the mode actually changed. While the main controls are hidden, the
     * new mode is stored without a redraw.
     */
    public boolean changeMode(int mode) {
        LogUtils.debug(currentMode + " changeCurrentMod:" + mode);
        if (currentMode != mode) {
            currentMode = mode;
            if (mainVisible) {//自定义模式的切换不显示主控
                refreshView();
            }
            return true;
        }
        return false;
    }

    /**
     * Needs the layouts to exist, since refreshView runs at once.
     */
    public void setGraduationView(BleDevice graduationView){
        this.graduationView = graduationView;
        refreshView();
    }
    /**
     * Moves each QUERY_FRAME_2 byte from 3 to 6 one third of the way toward its band value, with a
     * step of at least 1. For example, 30 toward 20 goes 27, 25, 24, 23, 22, 21, 20. The frame is
     * written on every call. While anything moved, the method reschedules itself through message
     * 14 and resets eqRetry. Once all bytes match, it writes and reschedules until eqRetry reaches
     * 3, so the settled frame is sent three times before the loop stops.
     */
    public void adjustEqualizer(Handler handler) {
        byte[] cmds = ProtocolCommands.QUERY_FRAME_2;
        boolean isAdjust = false;
        //慢慢进行调整EQ值 每次调整改变差值的3分之一
        int offset = 1;
        if (cmds[3] != getEqBand3()) {
            offset = Math.abs(cmds[3] - getEqBand3()) / 3;
            if (offset == 0) {
                offset = 1;
            }

            if (cmds[3] > getEqBand3()) {
                cmds[3] -= offset;
            } else {
                cmds[3] += offset;
            }
            isAdjust = true;
        }
        if (cmds[4] != getEqBand4()) {
            offset = Math.abs(cmds[4] - getEqBand4()) / 3;
            if (offset == 0) {
                offset = 1;
            }
            if (cmds[4] > getEqBand4()) {
                cmds[4] -= offset;
            } else {
                cmds[4] += offset;
            }
            isAdjust = true;
        }
        if (cmds[5] != getEqBand5()) {
            offset = Math.abs(cmds[5] - getEqBand5()) / 3;
            if (offset == 0) {
                offset = 1;
            }
            if (cmds[5] > getEqBand5()) {
                cmds[5] -= offset;
            } else {
                cmds[5] += offset;
            }
            isAdjust = true;
        }
        if (cmds[6] != getEqBand6()) {
            offset = Math.abs(cmds[6] - getEqBand6()) / 3;
            if (offset == 0) {
                offset = 1;
            }
            if (cmds[6] > getEqBand6()) {
                cmds[6] -= offset;
            } else {
                cmds[6] += offset;
            }
            isAdjust = true;
        }
            LogUtils.debug("change eq:" + isAdjust + "_" + cmds[3] + "_" + cmds[4] + "_" +cmds[5]+"_"+cmds[6]);

            writeCommand(cmds);
            if (isAdjust) {
                // Stamps the EQ time so updateFromStatus does not overwrite the values being
                // moved.
                lastEqTime = SystemClock.elapsedRealtime();
                handler.sendEmptyMessageDelayed(14, eqInterval);
                eqRetry = 0;
            } else if (++eqRetry < 3) {//三次才会停止
                handler.sendEmptyMessageDelayed(14, eqInterval);
            }
    }

    abstract public int getEqBand5();

    abstract public int getEqBand6();

    public void onAlbumChanged(String name){}

    abstract public void  onModeSelected(int currentMode);

    public void stepDown() {
        //无论处于什么状态,都要响应

        if (getCurrentStep() > 0) {
            // Unlike stepUp, this reports the lower step through onStepChanged without calling
            // setCurrentStep. Frame 9 is always sent.
            onStepChanged(getCurrentStep() -1);
        }
        writeCommand(ProtocolCommands.FRAME_CODE_9);
        setLastCmdTime(SystemClock.elapsedRealtime());
    }
    public void onSongChanged(String name){}
    abstract public int getEqBand3();
    abstract public int getEqBand4();
    abstract public void  setLoudness(boolean loudness);
    protected Handler handler;
    public  void setHandler(Handler handler){
        this.handler =handler;
    }

    abstract public void handleRawData(byte[] rawData);


    protected View findView(int id) {
        return getRootView().findViewById(id);
    }
    public  boolean  isConnected(){
        return  controller.isTracking();
    }
    /**
     * Needs initViews to have run, or the layouts are null. With the main controls visible, the
     * main layout shows when the device is ready and the mode is not 12, or when the locator is
     * not tracking; otherwise the car layout shows.
     */
    public void refreshView() {
        if (mainVisible) {
            LogUtils.debug("show main:" + isDeviceReady() + " " +
                    !controller.isTracking() + " currentMode:" + getCurrentMode());
            if ((isDeviceReady() && getCurrentMode() != 12) || !controller.isTracking()) {
                mainLayout.setVisibility(View.VISIBLE);
                carLayout.setVisibility(View.GONE);
            } else {
                mainLayout.setVisibility(View.GONE);
                carLayout.setVisibility(View.VISIBLE);
            }
            selLayout.setVisibility(View.GONE);
        } else {
            mainLayout.setVisibility(View.GONE);
            carLayout.setVisibility(View.GONE);
            selLayout.setVisibility(View.VISIBLE);
        }
    }


    public DeviceState getDeviceState() {
        return deviceState;
    }

    protected DeviceState deviceState = null;
    protected void startActForResult(){
        LogUtils.debug("==start act for result==");
        // Drops any pending message 10 before sending one at once, so only a single request is
        // queued.
        handler.removeMessages(10);
        handler.sendEmptyMessage(10);
    }

    public void setMainVisible(boolean mainVisible) {
        this.mainVisible = mainVisible;
        refreshView();
    }
    //记录 上一次下发命令的时间为了不频繁去下发命令 让状态变化有明显的阻断
    protected long lastCmdTime;
    /**
     * Set from outside through setLastVolTime. It holds back status volume updates for 2000 ms.
     */
    protected long lastVolTime;
    /**
     * Set by adjustEqualizer. It holds back status EQ updates for 2000 ms.
     */
    protected long lastEqTime;
    public int getEqInterval(){
        return eqInterval;
    }

    public void resumeController() {
        controller.showLocationOnMap();
    }
    public void resetView(){
        controller.startLocating();
        refreshView();
    }
    public void releaseController() {
        controller.stopLocating();
    }

    protected  int currentVol =-1;
    private LinearLayout mainLayout = null;
    private LinearLayout selLayout = null;
    private LinearLayout carLayout = null;
    private GpsLocator controller;



    abstract  public void setVolume(int vol);

    abstract public void setTone(int value);

    public boolean isDeviceReady(){
        return graduationView!=null&&graduationView.getState()==3;

    }
    public boolean isMainVisible() {
        return mainVisible;
    }
    protected LinearLayout infoLayout;

    public void writeCommand(byte[] cmd) {
        if (graduationView != null) {
            LogUtils.debug("wriate cmds:" + LogUtils.toHex(cmd));
            graduationView.write(cmd);
        }
    }

    /**
     * Inflates layoutId on first use, with no parent, and wires the child views. setLayoutId must
     * be called before this.
     */
    public View getRootView(){
        if(rootView ==null){
            rootView =  LayoutInflater.from(activity).inflate(layoutId,null);
            initViews();
        }
        return  rootView;
    }
    /**
     * Formats seconds as mm:ss with zero padding. For example, 125 gives "02:05"; 100 minutes or
     * more give three minute digits.
     */
    protected String formatTime(int allTime) {
        String time = "";
        int min = allTime / 60;
        if (min < 10) {
            time = "0";
        }
        time += min + ":";
        int sec = allTime - min * 60;
        if (sec < 10) {
            time += "0";
        }
        time += sec;
        return time;
    }

    /**
     * Combines four bytes, most significant first, as unsigned values. For example, 0x00, 0x00,
     * 0x01, 0x2C give 300.
     */
    protected int bytesToInt(int i1, int i2, int i3, int i4) {
        int value = 0;
        if (i1 < 0) {
            i1 += 256;
        }
        if (i2 < 0) {
            i2 += 256;
        }
        if (i3 < 0) {
            i3 += 256;
        }
        if (i4 < 0) {
            i4 += 256;
        }
        value = i4 + i3 * (int) Math.pow(2, 8) + i2 * (int) Math.pow(2, 16) + i1 * (int) Math.pow(2, 24);
        return value;
    }

    protected void initViews() {
        mainLayout = (LinearLayout) findView(R.id.layout_main);
        selLayout = (LinearLayout) findView(R.id.sel_layout);
        carLayout = (LinearLayout) findView(R.id.lay_mycar);
        initInfoViews();
    }
    public  static  final String TAG ="RemoterView";
}
