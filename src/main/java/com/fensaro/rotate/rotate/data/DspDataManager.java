/*
 * Keeps the app-wide audio state: the current chip id and the EqSettings processor chosen for it
 * live in static fields, while the device flags sit on the single instance. Packets enter through
 * onPacket: id 0 carries the chip id in byte 6, and id 11 carries device info whose power byte
 * unpacks into display, light, SWC and other flags. Every other id, and id 0 after the chip is
 * set, goes to the processor's parseData. The static chip predicates compare getAudioChip with
 * fixed ids, and the feature queries map onto them. Stored AppSettings values are applied once,
 * when the instance is built.
 */
package com.fensaro.rotate.rotate.data;

import com.fensaro.rotate.rotate5301.R;
import com.fensaro.rotate.rotate.data.audio.EqData;
import com.fensaro.rotate.rotate.data.audio.EqData.FreqData;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;
import com.sz.fensaro.ewaylink.AppSettings;

public class DspDataManager {

    private static int audioChip = 128;
    private static EqSettings audioProcessor;
    /**
     * Declared after audioChip and audioProcessor, so the constructor runs once audioChip already
     * holds 128. Placed above them, the constructor would see 0, and the later initializer would
     * overwrite the id it set.
     */
    private static DspDataManager instance = new DspDataManager();

    /**
     * Indexed by mode. getBgLendResId bounds-checks against this array's length, so the
     * twelve-entry backgroundLendIds must stay the same length.
     */
    public static int[] backgroundIds = new int[]{
            R.mipmap.mode_bj,R.mipmap.radio_bj,R.mipmap.background_1,R.mipmap.background_2,R.mipmap.background_3
            ,R.mipmap.background_4,R.mipmap.background_7,R.mipmap.background_10,R.mipmap.background_11,R.mipmap.background_13,
            R.mipmap.background_14,R.mipmap.background_16
    };

    public static int[] backgroundLendIds = new int[]{
            R.mipmap.mode_bj_lend,R.mipmap.radio_bj_lend,R.mipmap.background_1_lend,R.mipmap.background_2_lend,R.mipmap.background_3_lend
            ,R.mipmap.background_4_lend,R.mipmap.background_7_lend,R.mipmap.background_10_lend,R.mipmap.background_11_lend,R.mipmap.background_13_lend,
            R.mipmap.background_14_lend,R.mipmap.background_16_lend
    };
    /**
     * Any mode outside 0 to 11, such as -1 or 12, falls back to the first entry.
     */
    public static int getBgLendResId(int mode) {
        if (mode >= 0 && mode < backgroundIds.length) {
            return backgroundLendIds[mode];
        }
        return backgroundLendIds[0];
    }

    public static int getBgResId(int mode) {
        if (mode >= 0 && mode < backgroundIds.length) {
            return backgroundIds[mode];
        }
        return backgroundIds[0];
    }

    private boolean userMode = true;
    
    /**
     * Kept so that setAudioChip can pass the current SWC state to each newly chosen processor.
     */
    private boolean hasSwc = false;

    private boolean hasTzGx=false;
    
    private boolean micPlugged;
    private boolean lightEnabled = true;
    private boolean shortEnabled = false;
    private boolean stopping = false;

    /**
     * Set true when a chip id packet arrives or a handshake succeeds, and cleared by setStopping.
     */
    private boolean audioChipReady = false; //audio chip is ready

    /**
     * Only this initializer assigns it, so getMaxVolume returns 8.
     */
    private int maxVolume = 8;

    /**
     * Stays -1 until setSelectedIndex is called.
     */
    private int selectedIndex = -1;
    private int showMode = 0;

    /**
     * Stays -1 until setVolume stores a level.
     */
    private int volumeLevel = -1;

    public static int toUnsigned(byte data) {
        return data & 0xFF;
    }

    public static EqSettings getProcessor() {
        return audioProcessor;
    }

    /**
     * Builds the processor for the default chip 128 first, so the power bits and the zs setting
     * below have a processor to act on. A stored setting of -1 is skipped.
     */
    private DspDataManager(){
        LogUtils.debug("DspDataManager:"+ Integer.toHexString(audioChip));
        setAudioChip(audioChip);

        int as =  AppSettings.getInstance().getAsSetting();
        if(as!=-1){
            applyPowerBits(as);
        }
        int zs = AppSettings.getInstance().getZsSetting();

        // The zs value packs two bytes: 0x0305 is applied as 5 (the low byte) and 3 (the next
        // byte).
        if(zs!=-1)
            audioProcessor.applyZs(zs&0xff, zs>>8&0xff);

        LogUtils.debug("get as:"+as+" zs:"+zs);
    }

    /**
     * Unpacks the power byte: bit 0 is the show mode, a set bit 1 turns the light off, bit 2
     * enables short, bit 3 is SWC, bit 4 is location support in AppSettings and bit 5 is tz_gx.
     * Example: 0x0D gives show mode 1 with light, short and SWC on, and location and tz_gx off.
     */
    private void applyPowerBits(int show_power_as){
        setShowMode(show_power_as&1);
        setLightEnabled((show_power_as&2)==0);
        setShortEnabled(((show_power_as&4)!=0));
        setSwc(((show_power_as & 8) != 0));
        setTzGx(((show_power_as & 0x20) != 0));
        LogUtils.debug("show power:"+Integer.toHexString(show_power_as));

        AppSettings.getInstance().setShowLocationSupport(((show_power_as&0x10) != 0));
    }
    
    /**
     * Reads the static chip id, so the answer changes whenever setAudioChip runs.
     */
    public static boolean isChipSupported() {
        return isSupportedChip(audioChip);
    }
    
    public static boolean isSupportedChip(int id) {
        return id == 8 || id == 24 || id == 40 || id == 56 || id == 57 || id == 64;
    }

    public static boolean isChipAtLeast7() {
        return DspDataManager.getAudioChip() >= 7;
    }
    
    public static boolean isChip1() {
        return getAudioChip() == 1;
    }
    
    public static boolean isChip2() {
        return getAudioChip() == 2;
    }
    
    public static boolean isChip3() {
        return getAudioChip() == 3;
    }
    
    public static boolean isChip4() {
        return getAudioChip() == 4;
    }
    
    public static boolean isChip5() {
        return getAudioChip() == 5;
    }
    
    public static boolean isChip6() {
        return getAudioChip() == 6;
    }
    
    public static boolean isCurrentChip9() {
        return isChip9(getAudioChip());
    }
    
    public static boolean isChip9(int id) {
        return id == 9;
    }

    public static boolean isChip0() {
        return DspDataManager.getAudioChip() == 0;
    }

    /**
     * True for ids 7, 9, 72, 88, 89 and 104.
     */
    public static boolean isChip7or9Family() {
        return getAudioChip() == 7 || getAudioChip() == 9 || getAudioChip() == 72 || isChip88Family() || getAudioChip() == 104;
    }

    public static boolean isChip40() {
        return DspDataManager.getAudioChip() == 40;
    }

    public static boolean isChip72() {
        return DspDataManager.getAudioChip() == 72;
    }

    /**
     * True for ids 40, 56, 57 and 64.
     */
    public static boolean isChip40Family() {
        return DspDataManager.getAudioChip() == 40 || isChip56Family();
    }

    public static boolean isChip56Family() {
        return DspDataManager.getAudioChip() == 56 || DspDataManager.getAudioChip() == 57 || DspDataManager.getAudioChip() == 64;
    }
    
    public static boolean isChip57() {
        return DspDataManager.getAudioChip() == 57;
    }
    
    public static boolean isChip24() {
        return DspDataManager.getAudioChip() == 24;
    }

    public static boolean isChip88Family() {
        return DspDataManager.getAudioChip() == 88 || DspDataManager.getAudioChip() == 89;
    }

    public static boolean isChip89() {
        return DspDataManager.getAudioChip() == 89;
    }
    
    public static boolean isChip88Or104() {
        return DspDataManager.isChip88Family() || DspDataManager.getAudioChip() == 104;
    }

    /** A device whose info frame carries 0xFF in byte 7 takes the extended frames. */
    public static boolean isExtendedDevice() {
        return getInstance().isExtraFlag();
    }

    /** Platform type 3, the one without user mode, is the Bluetooth box. */
    public static boolean isBtBox() {
        return EqSettings.platformType == 3;
    }

    /** The supported chips carry speaker helpers (HLP) and their own sub-band effects. */
    public static boolean isHlpChipFamily() {
        return isChipSupported();
    }

    /** The 40 family's helpers have a filter with Q, and their band columns show it. */
    public static boolean hasHlpFilter() {
        return isChip40Family();
    }

    /** Six speakers (front, rear and sub pairs) to pick a helper for: the 40 family. */
    public static boolean hasExtendedHlp() {
        return isChip40Family();
    }

    public static boolean hasChannelModes() {
        return isChip56Family();
    }

    /** The AK7604 chips (ExtendedEqualizer): the 56 family. */
    public static boolean isChip7604() {
        return isChip56Family();
    }

    /** Chip 57 edits the helper frequencies in a dialog of its own. */
    public static boolean hasFreqDialog() {
        return isChip57();
    }

    /** The 88 family: sources in place, preset 8 sent as 6, its own EQ layout. */
    public static boolean isEq88Layout() {
        return isChip88Family();
    }

    public static boolean remapsModeEight() {
        return isChip88Family();
    }

    /** The 7/9 family edits a sound effect (compressor and sub bands) with gains around 12. */
    public static boolean isEffectMode() {
        return isChip7or9Family();
    }

    /** The 88 family has no balance to edit. */
    public static boolean isBalanceLocked() {
        return isChip88Family();
    }

    /** The supported chips place the listener at speaker positions. */
    public static boolean hasSpeakerPositions() {
        return isChipSupported();
    }

    public static boolean hasBalance() {
        return isChip7or9Family();
    }

    public static boolean isChip128() {
        return getAudioChip() == 128;
    }

    public static DspDataManager getInstance(){
        return instance;
    }

    public boolean isAudioChipReady() {
        return audioChipReady;
    }

    public void setAudioChipReady(boolean ready) {
        LogUtils.debug("setAudio_chip_ready:"+ready);
        audioChipReady = ready;
    }

    /**
     * Either value also marks the chip not ready, so clearing the stop flag does not restore
     * readiness.
     */
    public void setStopping(boolean stopping) {
        this.stopping = stopping;
        setAudioChipReady(false);
    }
    
    /**
     * Written by onDeviceInfo and read by the static isExtendedDevice through the single instance.
     */
    private boolean extraFlag=false;
    public int getShowMode(){
        return showMode;
    }

    public int getDeviceCode() {
        return AppSettings.getInstance().getCurrentChannel();
    }

    /**
     * For id 0 the array must hold at least seven bytes, since byte 6 is read unconditionally. The
     * processor is switched before parseData runs, so the new processor sees the packet. Id 11
     * returns early and never reaches the processor.
     */
    public void onPacket(int eid, byte[] data) {
        if(eid==0){
            if(0x40 == toUnsigned(data[6]) && data.length>8){
                onAckFlag(toUnsigned(data[8]) != 0xff);
            }
            int chip = toUnsigned(data[6]);
            setAudioChip(chip);
            //get audio ready
            setAudioChipReady(true);
        } else if (eid == 11) {
            onDeviceInfo(data);
            return;
        }
        audioProcessor.parseData(eid, data);
    }

    /**
     * Each field is read only if the array reaches it. Byte 5 sets the platform type, byte 6 the
     * power bits and the stored as setting, and byte 7 the extra flag, which is cleared when the
     * array has six or seven bytes. Platform type 3 turns user mode off, and an array of five
     * bytes or fewer changes nothing.
     */
    public void onDeviceInfo(byte[] data) {
        if (data.length > 5) {
            int platform_type = toUnsigned(data[5]);
            EqSettings.platformType = platform_type;
            LogUtils.debug("PlatformType:"+ EqSettings.platformType);
            if (data.length > 6) {
                setUserMode((data[5] & 0xFF) != 3);
                // The cast sign-extends, but applyPowerBits reads only bits 0 to 5, which stay as
                // they were. The stored copy is masked to 0 to 255.
                applyPowerBits((int)data[6]);

                AppSettings.getInstance().setAsSetting((int) data[6]&0xFF);
            }
            if (data.length > 7) {
                boolean extra = data[7] == (byte)0xFF;
                getInstance().setExtraFlag(extra);
            } else {
                getInstance().setExtraFlag(false);
            }
        }
    }

    private boolean lineOut=false;

    /**
     * The new id is stored before the switch, so any getAudioChip call made while a processor is
     * being built returns it. For ids 56, 57, 64, 88 and 89, a change of id forces a new processor
     * even of the same class: 56 to 57 builds a fresh ExtendedEqualizer, and 64 always does. Other
     * ids keep an existing processor of the right class, so 8 to 24 reuses the Chip24Processor.
     */
    public void setAudioChip(int value) {
        LogUtils.debug("setAudio_chip:"+ Integer.toHexString(value));
        boolean ch0After = false;
        if (audioChip != value) {
            ch0After = true;

        }
        audioChip = value;
        if (value == 64) {
            ch0After = true;
        }
        switch (value) {
            case 0 :
                // The EqAckHandler created here is replaced below unless it is also a
                // RotateDataV1.
                if (audioProcessor == null || !(audioProcessor instanceof EqAckHandler)) {
                    audioProcessor = new EqAckHandler();
                }
                // no break: chip 0 continues to the chip 1 processor
            case 1 :
                if (audioProcessor == null || !(audioProcessor instanceof RotateDataV1)) {
                    audioProcessor = new RotateDataV1();
                }
                break;
            case 2 :
                if (audioProcessor == null || !(audioProcessor instanceof RotateDataV2)) {
                    audioProcessor = new RotateDataV2();
                }
                break;
            case 3 :
                if (audioProcessor == null || !(audioProcessor instanceof EqStatusHandler)) {
                    audioProcessor = new EqStatusHandler();
                }
                break;
            case 4 :
                if ((audioProcessor == null || !(audioProcessor instanceof DefaultDataHandler))) {
                    audioProcessor = new DefaultDataHandler();
                }
                break;
    	    case 5 :
                if ((audioProcessor == null || !(audioProcessor instanceof Chip5Processor))) {
                    audioProcessor = new Chip5Processor();
                }
    	    	break;
            case 7 :
                if ((audioProcessor == null || !(audioProcessor instanceof EqualizerWithFreqTable))) {
                    audioProcessor = new EqualizerWithFreqTable();
                }
                break;
            case 8 :
            case 24:
                if (audioProcessor == null || !(audioProcessor instanceof Chip24Processor)) {
                    audioProcessor = new Chip24Processor();
                }
                break;
            case 9 :
                if ((audioProcessor == null || !(audioProcessor instanceof EqualizerVariantA))) {
                    audioProcessor = new EqualizerVariantA();
                }
                break;
            case 6 :
                if ((audioProcessor == null || !(audioProcessor instanceof EqResponseHandler))) {
                    audioProcessor = new EqResponseHandler();
                }
                break;
            case 40 :
                if ((audioProcessor == null || !(audioProcessor instanceof Chip40Processor))) {
                    audioProcessor = new Chip40Processor();
                }
                break;
            case 64 :
            case 56 :
            case 57 :
                if ((ch0After || audioProcessor == null || !(audioProcessor instanceof ExtendedEqualizer))) {
                    audioProcessor = new ExtendedEqualizer();
                }
                break;
            case 88 :
            case 89 :
                if ((ch0After || audioProcessor == null || !(audioProcessor instanceof EqDataController))) {
                    audioProcessor = new EqDataController();
                }
                break;
            case 72 :
                if ((audioProcessor == null || !(audioProcessor instanceof EqualizerVariantB))) {
                    audioProcessor = new EqualizerVariantB();
                }
                break;
            case 104 :
                if ((audioProcessor == null || !(audioProcessor instanceof EqBandInitializer))) {
                    audioProcessor = new EqBandInitializer();
                }
                break;
            case 128 :
                if ((audioProcessor == null || !(audioProcessor instanceof MainDataController))) {
                    audioProcessor = new MainDataController();
                }
                break;
                
            // An unlisted id keeps whatever processor was active.
            default :
                break;
        }

        // Reached only when no processor exists yet. It supplies an EqSettings whose init does
        // nothing.
        if (audioProcessor == null) {
            audioProcessor = new EqSettings() {

                @Override
                public void init() {
                }

            };
        }
        // Runs on every call, so a replaced processor also receives the current SWC flag.
        audioProcessor.applySwc(hasSwc);
    }

    public void onAckFlag(boolean ab){

    }

    public boolean isUserMode() {
        return userMode;
    }

    public void setShowMode(int showMode) {
        this.showMode = showMode;
    }

    /**
     * onSwcAvailable is called only when SWC turns on and a processor exists. Turning SWC off only
     * clears the flag.
     */
    private void setSwc(boolean b) {
        this.hasSwc = b;
        if (b && audioProcessor != null) {
            audioProcessor.onSwcAvailable();
        }
        LogUtils.debug("have swc:"+b);
    }

    public void setTzGx(boolean b) {
        LogUtils.debug("=======setHave tz_gx=========:"+b);
        this.hasTzGx=b;
    }

    public void setUserMode(boolean userMode) {
        this.userMode = userMode;
        LogUtils.debug("have userMode:"+userMode);
    }

    public void onVolumeChanged(int v){
    }

    public int getMaxVolume() {
        return maxVolume;
    }

    public boolean isLineOut() {
        return lineOut;
    }

    public void setVolume(int i){
        volumeLevel = i;

    }

    /**
     * Stores the level as the current channel in AppSettings, which getDeviceCode reads back.
     */
    public void sendLevel(int i){
        AppSettings.getInstance().setCurrentChannel(i);
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setLineOut(boolean lineOutOn) {
        this.lineOut = lineOutOn;
    }

    public String getDeviceName() {
        return AppSettings.getInstance().getMcuVersion();
    }

    public void setExtraFlag(boolean extraFlag) {
        this.extraFlag = extraFlag;
    }

    public boolean isExtraFlag() {
        return extraFlag;
    }

    public boolean isStopping() {
        return stopping;
    }

    public int getVolumeLevel() {
        return volumeLevel;
    }

    /**
     * Reads the preset from whichever processor setAudioChip last chose.
     */
    public EqData getCurrentParams(){
        return audioProcessor.getPreset();
    }

    /**
     * An id outside the band array, such as -1, returns band 0, and an empty band array throws.
     */
    public FreqData getParamItem(int bandId) {
        FreqData[] data = audioProcessor.getPreset().getBands();
        if (bandId >= 0 && bandId < data.length) {
            return data[bandId];
        } else {
            return data[0];
        }
    }

    public FreqData[] getParamItems() {
        return audioProcessor.getPreset().getBands();
    }

    /**
     * Delegates to the active processor, so the result depends on the chip chosen in setAudioChip.
     */
    public byte[] encodeBytes(byte[] a) {
        return audioProcessor.addChecksum(a);
    }

    public static int getAudioChip() {
        return audioChip;
    }

    public void setMicPlugged(boolean micPlugged) {
        LogUtils.debug(" MIC insert:"+micPlugged);
        this.micPlugged = micPlugged;
    }

    public boolean isMicPlugged() {
        return micPlugged;
    }

    public boolean isLightEnabled() {
        return lightEnabled;
    }

    public boolean isShortEnabled(){
        return shortEnabled;
    }

    public void setLightEnabled(boolean lightEnabled) {
        this.lightEnabled = lightEnabled;
    }

    public void setShortEnabled(boolean shortEnabled) {
        this.shortEnabled = shortEnabled;
    }

    public boolean hasTzGxFlag(){
        return hasTzGx;
    }
}
