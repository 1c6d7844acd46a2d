/*
 * Parses frames from an eight-channel DSP and keeps the matching model state: presets, three
 * custom slots per channel, copy-channel lists, source mode and firmware text. init must run
 * first, because it builds the presets and the 3 by 8 channelFilters table that parseData,
 * applyPreset and setCurrentMode index. parseData dispatches on the frame type and updates
 * base-class channels through getChannel. Outgoing request and status frames are reused arrays
 * that are patched on each get, and addChecksum gives them their length, header and checksum.
 */
package com.fensaro.rotate.rotate.data;

import android.app.ProgressDialog;
import android.content.Context;

import com.fensaro.rotate.rotate.MusicPlayback;

import com.sz.fensaro.blutoothlibrary.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MainDataController extends DspProcessor {

    /**
     * Thirty-two band frequencies (13 + 10 + 9). This is the same width as each filterPresets row
     * and as the 0..31 band index checks in parseData.
     */
    public static int[] centerFrequencies = new int[]{
            // 低频段（20Hz-400Hz）
            20, 31, 40, 50, 63, 80, 100, 125, 160, 200, 250, 315, 400,
            // 中频段（500Hz-4000Hz）
            500, 630, 800, 1000, 1250, 1600, 2000, 2500, 3150, 4000,
            // 高频段（5000Hz-20000Hz）
            5000, 6300, 8000, 10000, 12500, 14000,
            16000, 18000, 20000
    };
    /**
     * Reused request frame. getRequestBytes writes the selected channel into byte 4 on each call,
     * so all callers share one array.
     */
    private byte[] requestBytes = new byte[]{(byte) 0xA5, 6, (byte) 0xF1, 2, 0, 0};
    private byte[] statusBytes = new byte[]{(byte) 0xA5, 6, (byte) 0xF1, 7, 0, 0};
    /**
     * This is the value init passes to setAllQValues for every preset and custom slot.
     */
    public static int defaultGain = 200;
    /**
     * Rows 0 to 2 seed presets 0 to 2. The all-zero row 3 seeds presets 3 to 6 and every custom
     * slot.
     */
    public static final int[][]   filterPresets = new int[][]{
            {1,1,2,3,3,2,2,1,3,3,2,1,2,2,1,2,3,3,2,1,4,4,2,2,1,-1,2,4,1,3,2,-2},
            {0,1,1,2,2,1,1,2,1,2,3,2,3,4,2,4,4,2,2,3,3,4,4,2,1,1,4,2,1,3,2,3},
            {0,2,2,1,2,1,1,2,2,3,2,2,4,2,2,1,3,3,3,1,1,2,2,3,3,-1,2,2,1,-1,-1,-1},
            {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
    };
    private int mode = 0;
    private List<Integer> channelList;
    private List<Integer> copyChannels;
    /**
     * Custom slots indexed [slot 0..2][channel 0..7]. They are filled by applyPreset and by type 8
     * frames, and read by setCurrentMode(2).
     */
    private com.fensaro.rotate.rotate.data.audio.EqData[][] channelFilters;
    private String mcuVersion;

    private void setChannelNumbers(int mOutChNum, int mMusicChNum) {
        musicChannelCount = mMusicChNum;
    }

    @Override
    public int getSourceMode() {
        return mode;
    }

    @Override
    protected ChannelFilterSet createChannel(int channelIndex) {
        return new com.fensaro.rotate.rotate.data.equalizer5864.EqDataFactory(channelIndex);
    }

    /**
     * Wraps one lazily created, non-cancelable ProgressDialog. The message is set only when the
     * dialog is first built, so later show calls keep showing the first message.
     */
    public static class LoadingDialogHelper {
        private Context context;
        private ProgressDialog dialog;

        public LoadingDialogHelper(Context context) {
            this.context = context;
        }

        public void show(String message) {
            if (dialog == null) {
                dialog = new ProgressDialog(context);
                dialog.setMessage(message);
                dialog.setCancelable(false);
            }
            dialog.show();
            LogUtils.info("show");
        }

        public void hide() {
            LogUtils.info("hide===" + dialog);

            // hide does nothing before the first show, or when the dialog is no longer showing.
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }

        public boolean isShowing() {
            if (dialog == null) return false;
            return dialog.isShowing();
        }
    }

    @Override
    public void init() {
        LogUtils.info("init==");
        // These EqData values are static, so they apply to every EqData and replace whatever
        // another controller's init set.
        com.fensaro.rotate.rotate.data.audio.EqData.gainCenter = 26800;
        com.fensaro.rotate.rotate.data.audio.EqData.defaultQ = 24400;
        com.fensaro.rotate.rotate.data.audio.EqData.defaultGain = 25600;
        presets = new com.fensaro.rotate.rotate.data.audio.EqData[7];
        // Each preset is a BandTable over the 32 centerFrequencies.
        for (int i = 0; i < presets.length; i++) {
            presets[i] = new com.fensaro.rotate.rotate.data.equalizer5864.BandTable(i);
            presets[i].initBands(centerFrequencies);
            presets[i].setAllQValues(defaultGain);
        }
        channelFilters = new com.fensaro.rotate.rotate.data.audio.EqData[3][8];
        for(int i=0; i<3; i++) {
            for (int j = 0; j < 8; j++) {
                // Slot ids run i*8+j, so slot 2 on channel 7 gets id 23.
                channelFilters[i][j] = new com.fensaro.rotate.rotate.data.equalizer5864.BandTable(i * 8 + j);
                channelFilters[i][j].initBands(centerFrequencies);
                channelFilters[i][j].setGains(filterPresets[3]);
                channelFilters[i][j].setAllQValues(defaultGain);
            }
        }

        presets[0].setGains(filterPresets[0]);
        presets[1].setGains(filterPresets[1]);
        presets[2].setGains(filterPresets[2]);
        presets[3].setGains(filterPresets[3]);
        presets[4].setGains(filterPresets[3]);
        presets[5].setGains(filterPresets[3]);
        presets[6].setGains(filterPresets[3]);

        setChannelCounts(8, 8);
    }

    @Override
    public boolean isIndexZero(int channelIndex) {
        return channelIndex == 0;
    }

    @Override
    public byte[] addChecksum(byte[] command) {
        command[0] = (byte) 0xA5;
        command[1] = (byte) command.length;
        command[2] = (byte) 0xF1;

        int checkSum = 0;
        for (int i = 1; i < command.length - 1; i++) {
            checkSum += command[i];
        }
        command[command.length - 1] = (byte) checkSum;

        return command;
    }

    /**
     * Byte 4 is the mute state. When byte 5 is 1, byte 6+i serves as both the device type and the
     * volume of channel i. When byte 5 is 0x81, only the main volume is taken, from byte 7.
     */
    protected void updateVolume(byte[] data) {
        LogUtils.info("更新home页面VOL+++" + LogUtils.toHex(data));
        setMute(data[4]);
        if (data[5] == 1) {
            for (int i = 0; i < getChannelCount(); i++) {
                getChannel(i).onDeviceTypeChanged(data[i + 6]);
                getChannel(i).getSettings().setVolume(data[i + 6]);

                LogUtils.info("更新通道 " + i + "   VOL===" + data[i + 6]);
            }
        } else if (data[5] == (byte) 0x81) {
            LogUtils.info("更新home页面VOL----" + LogUtils.toHex(data));
            setMainVolume(data[7]);
        }

    }

    @Override
    public boolean switchToMode6() {
        LogUtils.debug("currentMode:" + currentMode);
        if (currentMode != 6) {
            currentMode = 6;
            return true;
        }
        return false;
    }

    @Override
    public boolean parseData(int type, byte[] data) {
        String hex = LogUtils.toHex(data);
        LogUtils.debug(type + " parseData:" + hex);
        // Type 0 sets the channel count from byte 5 (0 gives 4, 2 gives 6, anything else gives 8)
        // and the device type from byte 6. It then marks the audio chip ready and ends loading.
        if (type == 0) {
            if (data[5] == 0) {
                setChannelNumbers(4, 4);
            } else if (data[5] == 2) {
                setChannelNumbers(6, 6);
            } else {
                setChannelNumbers(8, 8);
            }
            setDeviceType(data[6]);
            DspDataManager.getInstance().setAudioChipReady(true);
            setLoading(false);
            return true;
        } else if (type == 32) {
            LogUtils.info("TYPE_OF_DATA_MUTE" + LogUtils.toHex(data));
            setMute(data[7]);
            return true;
        }else if (type == 15) {
            updateVolume(data);
            return true;
        }else if (type == 16) {
            // two bytes per channel, starting at byte 5
            for (int i = 0; i < getChannelCount(); i++)
                getChannel(i).getSettings().applyDelay(toUnsigned16(data[i + 6 + i], data[i + 5 + i]));
            return true;

        } else if (type == 2) {
            LogUtils.debugTagged("模式转换", LogUtils.toHex(data));
            LogUtils.info("当前模式:" + data[3]);
            // onModeChanged is called before setSourceMode stores the new mode.
            onModeChanged(toUnsigned(data[3]));
            setSourceMode(toUnsigned(data[3]));
            return true;
        } else if (type == 4) {
            LogUtils.info("当前通道="+data);
            // Bit i of byte 4 marks channel i+1, so a mask of 0x05 yields [1, 3]. An empty mask
            // leaves the current list alone. Otherwise the selected channel's bands are synced to
            // the marked channels and the list is replaced.
            List<Integer> currentCopyChannels = new ArrayList<>();
           // byte 4 is a bit mask of the target channels
           for(int i=0;i<getChannelCount();i++){
               byte b = data[4];
               int result = (byte) (b >> i & 1);
               if(result ==1){
                   LogUtils.info("\n当前通道="+data[3]+"      \n需要复制的通道 ==="+i);
                   currentCopyChannels.add(i+1);
               }
           }
            if(currentCopyChannels.size()>0){
                if(getChannelList() !=null){
                    getChannelList().clear();
                    setChannelList(new ArrayList<>());
                }
                DspDataManager.getProcessor().getChannel(DspDataManager.getProcessor().getSelectedChannel()).getBandInfo().syncToChannels(currentCopyChannels);
                setChannelList(currentCopyChannels);
            }
        }else if (type == 5) {
            setLoading(true);
            // Uses the same bit mask, read here from the byte before the checksum. Unlike type 4,
            // an empty mask clears the copy list, and loading is switched on first.
            List<Integer> currentCopyChannels = new ArrayList<>();
            for(int i=0;i<getChannelCount();i++){
                byte b = data[data.length-2];
                int result = (byte) (b >> i & 1);
                if(result ==1){
                    currentCopyChannels.add(i+1);

                }
            }
            if(currentCopyChannels.size()>0){
                if(getCopyChannels() !=null){
                    getCopyChannels().clear();
                    setCopyChannels(new ArrayList<>());
                }
               setCopyChannels(new ArrayList<>(currentCopyChannels));
            }else {
                if(getCopyChannels() !=null){
                    getCopyChannels().clear();
                    setCopyChannels(new ArrayList<>());
                }
            }


            return true;
        } else if (type == 7) {
            // The mode is the byte before the checksum, passed as a signed value.
            setCurrentMode(data[data.length - 2]);
            return true;
        } else if (type == 6) {
            // Stores every channel's current bands into custom slot 0.
            applyPreset(3);
            return true;
        } else if (type == 8) {

            byte custom = data[3];
            int channelNumber = toChannelIndex(data[11]);

            byte freqIndex = data[4];
            LogUtils.debug( " custom:" + custom+"_"+channelNumber+"_"+freqIndex);

            // Frames that name a channel outside 0..7, a slot outside 0..2 or a band outside 0..31
            // are dropped but still reported handled. These values index channelFilters directly.
            if(channelNumber<0||channelNumber>=8){
                return true;
            }
            if(custom<0||custom>=3){
                return true;
            }
            if(freqIndex<0||freqIndex>=32){
                return true;
            }

            com.fensaro.rotate.rotate.data.audio.EqData.FreqData freqData = channelFilters[custom][channelNumber].getBand(freqIndex);
            freqData.parseReply(data);
            return true;
        } else if (type == 10) {
            // Frames whose first byte, read as signed, is 16 or less are not parsed for band data.
            if (data[0] <= 16) {
                return true;
            }
           // Here the channel comes from byte 12 and is bounded by the live channel count rather
           // than 8. The band goes to the channel's live bands, not to a custom slot.
           int channel =  toChannelIndex(data[12]);
           if(channel<0||channel>=getChannelCount()){
               return true;
           }
            byte freqIndex = data[4];
            LogUtils.trace( "ch:" + channel+" :"+freqIndex);

            if(freqIndex<0||freqIndex>=32){
                return true;
            }
            com.fensaro.rotate.rotate.data.audio.EqData.FreqData freqData =  getChannel(channel).getBandInfo().getBands()[freqIndex];
            freqData.parseReply(data);
            return true;
        }else if (type == 27) {
            // Byte 5 only picks the channel; the whole frame goes to that channel's filter parser.
            byte ch = data[5];
            if(ch<0||ch>getChannelCount()){
                return true;
            }
            PFData lowFilter = getChannel(ch).getLowFilter();
            lowFilter.parse(data);
            return true;
        }else if (type == 28) {
            byte ch = data[5];
            if(ch<0||ch>getChannelCount()){
                return true;
            }
            PFData lowFilter = getChannel(ch).getHighFilter();
            lowFilter.parse(data);
            return true;
        }else if(type == 26){
            // Byte 5+i holds the parse flag of channel i.
            for(int i=0;i<getChannelCount();i++){
                getChannel(i).getSettings().setParseFlag(data[5 + i]);
            }
            return true;
        }else if (type == 19) {
            setLoading(true);
            LogUtils.info("mcu版本22222:" + hex);
            // Only frames of 16 bytes or more carry the firmware text. Bytes 3 through length-2
            // are copied, so a 20-byte frame gives 16 bytes, which are decoded as UTF-8.
            if(data.length>15){
                // payload runs from byte 3 up to the checksum
                byte[] payload = new byte[data.length - 4];
                for (int i = 0; i < payload.length; i++) {
                    payload[i] = data[i + 3];
                }
                int mcuVersion = toUnsigned(data[3]);
                setMcuVersion(MusicPlayback.decodeString(payload, "UTF-8"));
            }

            return true;
        }else if(type==3){
            // When byte 3 is 0, only the bands of the channel named by the byte before the
            // checksum are reset. Any other value restores defaults, then resets bands, settings
            // and both filters on every channel and sets device type 12.
            if(data[3]==0){
                setResetAll(false);
                LogUtils.info("dsp通道复位1   "+ isResetAll());
                DspDataManager.getProcessor().getChannel( data[data.length-2]).getBandInfo().resetBands();
                return true;
            }
            setResetAll(true);
            LogUtils.info("dsp通道复位2   "+ isResetAll());
            restoreDefaults();
            for(int i=0;i<getChannelCount();i++){
                getChannel(i).getBandInfo().resetBands();
                getChannel(i).getSettings().reset();
                getChannel(i).getHighFilter().applyAll();
                getChannel(i).getLowFilter().applyAll();
                getChannel(i).onDeviceTypeChanged(12);

            }
        }

        // Types not matched above fall through and are still reported handled.
        return true;
    }

    public void setChannelList(List<Integer> channelList) {
        this.channelList = channelList;
    }

    public void setSourceMode(int mode) {
        LogUtils.info("----------" + mode);
        this.mode = mode;
    }

    public void setMcuVersion(String mcuVersion) {
        LogUtils.info("mcu版本:" + mcuVersion);
        this.mcuVersion = mcuVersion;
    }


    public void setCopyChannels(List<Integer> copyChannels) {
        this.copyChannels = copyChannels;
    }

    @Override
    public void applyPreset(int index) {
        // indexes 3..5 store the current channel bands into the matching custom slot
        if(index>=3&&index<=5) {
            // Channel i copies into slot index-3 at column i, so index 4 fills slot 1. Other
            // indexes leave the slots unchanged.
            for (int i = 0; i < getChannelCount(); i++) {
                channelFilters[index - 3][i].copyFrom(getChannel(i).getBandInfo());
            }
        }
    }

    @Override
    public void setCurrentMode(int settingMode) {
        currentMode = settingMode;
        LogUtils.info("set currentmode:" + settingMode);
        if (settingMode == 1) {
            for (int i = 0; i < getChannelCount(); i++) {
                getChannel(i).getBandInfo().copyFrom(presets[settingMode]);
            }
        } else if (settingMode == 2) {
            for (int i = 0; i < getChannelCount(); i++) {
                getChannel(i).getBandInfo().copyFrom(channelFilters[0][i]);
            }
        }
    }


    @Override
    public String getMcuVersion() {
        return mcuVersion;
    }

    @Override
    public byte[] getRequestBytes() {
        // The cast keeps the low 8 bits of the channel. The last byte stays 0 here for addChecksum
        // to fill.
        requestBytes[4] = (byte) getSelectedChannel();
        return requestBytes;
    }

    @Override
    public List<Integer> getCopyChannels() {
        return copyChannels;
    }

    @Override
    public byte[] getStatusBytes() {
        // length-2 is byte 4 here, the last byte before the checksum.
        statusBytes[statusBytes.length-2] = (byte) currentMode;
        return statusBytes;
    }

    @Override
    public List<Integer> getChannelList() {
        return channelList;
    }
}
