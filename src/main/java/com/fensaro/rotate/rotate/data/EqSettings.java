package com.fensaro.rotate.rotate.data;

import com.fensaro.rotate.rotate.DeviceStore;
import com.fensaro.rotate.rotate.MusicPlayback;
import com.fensaro.rotate.rotate.data.audio.BalanceData;
import com.fensaro.rotate.rotate.data.audio.BassBoostData;
import com.fensaro.rotate.rotate.data.audio.BluetoothPlaybackData;
import com.fensaro.rotate.rotate.data.audio.CompactBalanceData;
import com.fensaro.rotate.rotate.data.audio.DabData;
import com.fensaro.rotate.rotate.data.audio.EqData;
import com.fensaro.rotate.rotate.data.audio.HlpData;
import com.fensaro.rotate.rotate.data.audio.HlpModeSelector;
import com.fensaro.rotate.rotate.data.audio.ModeStatus;
import com.fensaro.rotate.rotate.data.audio.RadioData;
import com.fensaro.rotate.rotate.data.audio.SoundEffectData;
import com.fensaro.rotate.rotate.data.audio.SoundParamData;
import com.fensaro.rotate.rotate.data.audio.SpeakDelayManager;
import com.fensaro.rotate.rotate.data.audio.UnsignedByteBase;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.ewaylink.AppSettings;
import com.sz.fensaro.ewaylink.ProtocolCommands;

import java.util.ArrayList;
import java.util.List;

/**
 * The device model of one audio chip, as DspDataManager.getProcessor() hands it to the screens.
 * Each chip family subclasses it; parseData here takes the packets that all Z-protocol chips
 * share and returns false for the EQ packets (ZC, ZF) a subclass decodes.
 *
 * A Z packet arrives as [length, 'Z', tag, payload..., checksum], so the first payload byte is at
 * index 3. An EQ packet (ZF) carries the chip id at 3 and its sub-command at 4. ZS (type 0) brings
 * the source mode at 3, the sources the device offers as bits at 4 and 5, and the chip id at 6.
 */
public abstract class EqSettings extends UnsignedByteBase {
    public static int platformType;
    /** The selected EQ mode (preset slot); sub-command 0 of a ZF packet sets it. */
    public static int currentMode;
    public static int lastBandIndex;
    /** 1 while the USB/SD screen offers the track list. */
    public static int trackListMode = 1;
    /** Gain, delay and enable of the four output channels of chip 6. */
    public static int[][] channelSettings = new int[4][3];

    protected EqData[] presets;
    /**
     * Nine slots, filled with plain HlpData by the constructor before init, so a chip's init can
     * swap in its own layout.
     */
    protected HlpData[] helpers = new HlpData[9];
    protected CompactBalanceData compactBalance;
    protected int musicChannelCount;
    /** The band the last band packet from the device updated. */
    public int leftSeekBar;
    /** The band the user picked on screen; -1 for none. */
    public int selectedIndex = -1;
    /** Chip 5: 0 while the band sliders edit the bandwidth, 1 while they edit the gain. */
    public int bandMode = 1;
    /** Scroll offset of the EQ band list, stepped by the screen's arrows. */
    public int scrollPosition;
    /** One flag per source code: 1 when the device offers that source. */
    public int[] outputFlags = new int[17];

    private final BalanceData balanceData = new BalanceData();
    private final BassBoostData bassBoostData = new BassBoostData();
    private final RadioData radioData = new RadioData();
    private final DabData dabData = new DabData();
    private final BluetoothPlaybackData playbackData = new BluetoothPlaybackData();
    private final SoundParamData soundParamData = new SoundParamData();
    private final SoundEffectData soundEffect = new SoundEffectData();
    private final ModeStatus modeStatus = new ModeStatus();
    private final int[][] gainMatrix = new int[7][3];
    /**
     * Empty until setChannelCounts. Before then restoreDefaults does nothing and getChannel
     * throws.
     */
    private ChannelFilterSet[] channels = new ChannelFilterSet[0];
    private int selectedChannel;
    private boolean resetAll;
    private int helperIndex;
    private int presetIndex;
    private boolean presetActive;
    private int sourceMode;
    private int mainVolume;
    private int highVolume;
    private int lowVolume;
    /** Sent and reported beside the main volume: 0 while muted, 1 otherwise. */
    private int volumeFlag = 1;
    /**
     * The volume maxima start at 40 and hold until their setters change them.
     */
    private int mainVolumeMax = 40;
    private int highVolumeMax = 40;
    private int lowVolumeMax = 40;
    private int mute;
    private int deviceType;
    private boolean loading;
    private boolean hasSwc;
    /** Speaker delays for each car size; the car type picks the one in use. */
    private final SpeakDelayManager[] speakDelays = {new SpeakDelayManager(0), new SpeakDelayManager(1),
            new SpeakDelayManager(2)};
    private int carType;
    private int userMode;
    private final ArrayList<HlpModeSelector> steerKeys = new ArrayList<>();
    private static final int[] STEER_KEY_NAMES = {R.string.swc_key_power, R.string.swc_key_mode,
            R.string.swc_key_mute, R.string.swc_key_volume_up, R.string.swc_key_volume_down,
            R.string.swc_key_prev, R.string.swc_key_next, R.string.swc_key_phone};
    /**
     * The tone bands of chips 0 to 4 start at 12, the middle of their maximum of 24.
     */
    private int[] bandValues = {12, 12, 12, 12};
    private int[] bandMaxes = {24, 24, 24, 24};
    private int loud;
    private int cutOff;
    private int modeIndex;
    private int bottomMode;
    private final int[] bandFrequency = new int[14];
    private final int[] bandGain = new int[14];
    private final int[] bandQ = new int[14];
    private final int[] bandType = new int[14];
    private final int[] dspParams = new int[4];
    private int dspSwitch;
    private int threeDSwitch;

    public EqSettings() {
        // This loop must come before init(). Run after it, the loop would overwrite the HlpDataFy
        // helpers that Chip24Processor's init puts in.
        for (int i = 0; i < helpers.length; i++) {
            helpers[i] = new HlpData();
        }
        for (int i = 0; i < STEER_KEY_NAMES.length; i++) {
            steerKeys.add(new HlpModeSelector(i, STEER_KEY_NAMES[i]));
        }
        // init runs inside this constructor, before any subclass field initializers. A value that
        // a subclass init writes to a field which also has an initializer is overwritten once this
        // constructor returns.
        init();
    }

    /** Builds the chip's presets; runs once, when the processor is created. */
    public abstract void init();

    /**
     * Hands a packet of the given CommandCodes type to the data class that parses it. Returns
     * true when the packet is done with, false when a subclass should decode it.
     */
    public boolean parseData(int type, byte[] data) {
        // Packets must reach the offsets each case reads. Only case 5 checks the length, for its
        // optional byte 4.
        switch (type) {
            case 0:
                setSourceMode(toUnsigned(data[3]));
                applyZs(toUnsigned(data[4]), toUnsigned(data[5]));
                // Stores both source bytes as one number. << binds tighter than |, so this is low
                // | high << 8. Low 0x05 and high 0x01 give 0x105 (261): sources 0, 2 and 8.
                AppSettings.getInstance().setZsSetting(toUnsigned(data[4]) | toUnsigned(data[5]) << 8);
                return true;
            case 1:
                // ZA: subtype 6 is an entry of the medium's file list, 10 its ID3 text, the
                // others the player status of that source.
                if (toUnsigned(data[3]) == 6) {
                    DeviceStore.getInstance().parseItem(data);
                } else if (toUnsigned(data[3]) == 10) {
                    DeviceStore.getInstance().parseInfo(data);
                } else {
                    dabData.parseStatus(data);
                }
                return true;
            case 2:
                setSourceMode(toUnsigned(data[3]));
                modeStatus.parseStatus(data);
                return true;
            case 4:
                radioData.parseRadioData(data);
                return true;
            case 5:
                setMainVolume(toUnsigned(data[3]));
                // The mute flag is optional: a four-byte packet sets the volume and leaves the
                // flag as it was.
                volumeFlag = data.length > 4 ? toUnsigned(data[4]) : volumeFlag;
                return true;
            case 8:
                soundParamData.parse(data);
                return true;
            case 10:
                playbackData.parse(data);
                // Parsed here yet answered false, so a subclass also gets the playback packet.
                return false;
            case 12:
                dabData.parseDabPacket(data);
                return true;
            default:
                // Type 11 counts as handled without being parsed. Every other unlisted type, the
                // EQ packets among them, goes to the subclass.
                return type == 11;
        }
    }

    /** Frames a command for the Z protocol: FF AA, length, payload, checksum. */
    public byte[] addChecksum(byte[] command) {
        return ProtocolCommands.buildFrame(command);
    }

    /**
     * One bit per channel: channel 3 gives code 8.
     */
    public static int codeOf(int channel) {
        return 1 << channel;
    }

    /**
     * The inverse of codeOf for one-bit codes: 0x08 gives 3. With several bits set the lowest
     * wins, and code 0 gives 32.
     */
    public static int toChannelIndex(byte code) {
        return Integer.numberOfTrailingZeros(toUnsigned(code));
    }

    public static String getParseText(boolean normal) {
        return normal ? "0°" : "180°";
    }

    public EqData getPreset(int index) {
        return presets[index];
    }

    /** The preset of the selected EQ mode. */
    public EqData getPreset() {
        // currentMode is static, so every processor shares it. It must stay below this chip's
        // preset count, which is 9 for chips 5, 8, 24 and 40.
        return presets[currentMode];
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(int mode) {
        currentMode = mode;
    }

    public void selectPreset(int index) {
        presetIndex = index;
        presetActive = true;
    }

    public void clearSelection(int index) {
        presetIndex = index;
        presetActive = false;
    }

    public boolean isPresetActive() {
        return presetActive;
    }

    public int getPresetIndex() {
        return presetIndex;
    }

    public void onEqBandData(byte[] data) {
        // The slot byte is signed. Values above 127 read as negative and, like any past the last
        // preset, are dropped.
        int index = data[5];
        if (index >= 0 && index < presets.length) {
            presets[index].parseGains(data);
        }
    }

    /** Speaker-helper (crossover) data: the helper slot is byte 6. */
    public void onHelperData(byte[] data) {
        // Packets of six bytes or fewer are ignored. A valid slot also becomes the selected
        // helper, so getHlpData follows the device.
        int index = data.length > 6 ? data[6] : -1;
        if (index >= 0 && index < helpers.length) {
            setHelperIndex(index);
            helpers[index].parseHlpData(data);
        }
    }

    /** Volume, delay and level of one output channel, picked by byte 5. */
    public void onChannelData(byte[] data) {
        getBalanceData().parseSubChannel(data);
    }

    public void onReset() {
        // Only the EQ presets and the mode go back; helpers, channels and volumes keep their
        // values.
        for (EqData preset : presets) {
            preset.resetBands();
        }
        setCurrentMode(0);
    }

    public HlpData getHelper(int index) {
        return helpers[index];
    }

    public HlpData getHlpData() {
        return getHelper(helperIndex);
    }

    /** The helper slot picked on screen; on the 56 family the slot within the channel mode's group. */
    public int getSpeakTypeIndex() {
        return helperIndex;
    }

    /** Asks the device for its state again: it answers the header command with its settings. */
    public void sendInitCommands() {
        MusicPlayback.writeCommand(ProtocolCommands.PREFIXED_HEADER);
    }

    public void setHelperIndex(int index) {
        helperIndex = index;
    }

    /** Sets the source flags from their two bytes: bit i of low is source i, of high 8 + i. */
    public void applyZs(int low, int high) {
        for (int i = 0; i < outputFlags.length; i++) {
            // Each flag is bit i of the combined 16-bit value. Flag 16 lies past the two bytes and
            // is always 0 here. Low 0x03 and high 0x80 set flags 0, 1 and 15.
            outputFlags[i] = ((low | high << 8) >> i) & 1;
        }
    }

    public void applySwc(boolean hasSwc) {
        this.hasSwc = hasSwc;
    }

    public boolean hasSwcFlag() {
        return hasSwc;
    }

    public ArrayList<HlpModeSelector> getSteerKeys() {
        return steerKeys;
    }

    /** Steering-wheel keys start learning afresh. */
    public void onSwcAvailable() {
        for (HlpModeSelector key : steerKeys) {
            key.reset();
        }
    }

    /** The frame of speaker helper index, or null past the last one. */
    public byte[] buildHlpCommand(int index) {
        return index < helpers.length ? helpers[index].buildFrame() : null;
    }

    public SpeakDelayManager getSpeakDelayData() {
        // carType indexes the three managers, so only 0 to 2 are valid; setCarType does not check
        // the range.
        return speakDelays[carType];
    }

    public int getCarType() {
        return carType;
    }

    public void setCarType(int carType) {
        this.carType = carType;
    }

    /** The user preset (U1 to U3) last picked or saved. */
    public int getUserMode() {
        return userMode;
    }

    public void selectUserMode(int index) {
        userMode = index;
    }

    public void saveUserMode(int index) {
        userMode = index;
    }

    public int[][] getGainMatrix() {
        return gainMatrix;
    }

    /** The chip's compact balance where it has one (the 56 family), else the plain one. */
    public BalanceData getBalanceData() {
        // compactBalance stays null unless a subclass sets it.
        return compactBalance != null ? compactBalance : balanceData;
    }

    public BassBoostData getBassBoostData() {
        return bassBoostData;
    }

    public RadioData getRadioData() {
        return radioData;
    }

    public DabData getDabData() {
        return dabData;
    }

    public BluetoothPlaybackData getBluetoothPlaybackData() {
        return playbackData;
    }

    public SoundEffectData getSoundEffect() {
        return soundEffect;
    }

    public SoundParamData getSoundParamData() {
        return soundParamData;
    }

    public int getSourceMode() {
        return sourceMode;
    }

    public void setSourceMode(int mode) {
        sourceMode = mode;
    }

    public int getMainVolume() {
        return mainVolume;
    }

    public void setMainVolume(int volume) {
        mainVolume = volume;
    }

    public int getHighVolume() {
        return highVolume;
    }

    public void setHighVolume(int volume) {
        highVolume = volume;
    }

    public int getLowVolume() {
        return lowVolume;
    }

    public void setLowVolume(int volume) {
        lowVolume = volume;
    }

    public int getVolumeFlag() {
        return volumeFlag;
    }

    public int getMainVolumeMax() {
        return mainVolumeMax;
    }

    public void setMainVolumeMax(int max) {
        mainVolumeMax = max;
    }

    public int getHighVolumeMax() {
        return highVolumeMax;
    }

    public void setHighVolumeMax(int max) {
        highVolumeMax = max;
    }

    public int getLowVolumeMax() {
        return lowVolumeMax;
    }

    public void setLowVolumeMax(int max) {
        lowVolumeMax = max;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    // The 5864 family: one ChannelFilterSet per output channel.

    protected ChannelFilterSet createChannel(int channelIndex) {
        return new ChannelFilterSet(channelIndex);
    }

    /** Creates outputs channels; the first music of them are the ones in use. */
    public void setChannelCounts(int outputs, int music) {
        // Replaces every channel, so earlier filter settings are lost. getChannelCount reports
        // music, which is not checked against outputs.
        channels = new ChannelFilterSet[outputs];
        for (int i = 0; i < outputs; i++) {
            channels[i] = createChannel(i);
        }
        musicChannelCount = music;
    }

    /**
     * Returns the music count, not the number of channel objects; restoreDefaults covers all of
     * the channel objects.
     */
    public int getChannelCount() {
        return musicChannelCount;
    }

    public ChannelFilterSet getChannel(int index) {
        return channels[index];
    }

    public int getSelectedChannel() {
        return selectedChannel;
    }

    public void setSelectedChannel(int channel) {
        selectedChannel = channel;
    }

    public boolean isResetAll() {
        return resetAll;
    }

    public void setResetAll(boolean resetAll) {
        this.resetAll = resetAll;
    }

    /** Puts every channel's filters back to their defaults. */
    public void restoreDefaults() {
        // Runs over every output channel, not only the music ones.
        for (int i = 0; i < channels.length; i++) {
            channels[i].getBandInfo().resetBands();
            channels[i].getSettings().reset();
        }
    }

    public boolean isIndexZero(int channelIndex) {
        return channelIndex == 0;
    }

    /**
     * Empty here; only an overriding subclass gives it an effect.
     */
    public void onModeChanged(int mode) {
    }

    public void setDeviceType(int type) {
        deviceType = type;
    }

    public boolean switchToMode6() {
        return false;
    }

    public void applyPreset(int index) {
    }

    /** The device's firmware version as the app keeps it (the 5864 processor reads its own). */
    public String getMcuVersion() {
        return DspDataManager.getInstance().getDeviceName();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * These four return null unless a chip overrides them, so callers must allow for null.
     */
    public byte[] getRequestBytes() {
        return null;
    }

    public byte[] getStatusBytes() {
        return null;
    }

    public List<Integer> getCopyChannels() {
        return null;
    }

    public List<Integer> getChannelList() {
        return null;
    }

    // Chips 0 to 4: balance pad, loudness, cut-off and up to four tone bands.

    public int getBandValue(int band) {
        return bandValues[band];
    }

    public void setBandValue(int band, int value) {
        bandValues[band] = value;
    }

    public int[] getBandMaxes() {
        return bandMaxes;
    }

    public int getLoud() {
        return loud;
    }

    public void setLoud(int loud) {
        this.loud = loud;
    }

    public int getCutOff() {
        return cutOff;
    }

    public void setCutOff(int cutOff) {
        this.cutOff = cutOff;
    }

    public int getModeIndex() {
        return modeIndex;
    }

    public void setModeIndex(int index) {
        modeIndex = index;
    }

    public int getBottomMode() {
        return bottomMode;
    }

    // Chip 6: fourteen parametric bands, the compressor and the channel settings.

    public int getBandFrequency(int band) {
        return bandFrequency[band];
    }

    public void setBandFrequency(int band, int frequency) {
        bandFrequency[band] = frequency;
    }

    public int getBandGain(int band) {
        return bandGain[band];
    }

    public void setBandGain(int band, float gain) {
        // Rounds half up: 2.5 gives 3 and -2.5 gives -2.
        bandGain[band] = Math.round(gain);
    }

    public int getBandQ(int band) {
        return bandQ[band];
    }

    public void setBandQ(int band, int q) {
        bandQ[band] = q;
    }

    public int getBandType(int band) {
        return bandType[band];
    }

    public void setBandType(int band, int type) {
        bandType[band] = type;
    }

    /**
     * Sets one Q on all fourteen bands.
     */
    public void setAllQValues(int q) {
        for (int i = 0; i < bandQ.length; i++) {
            bandQ[i] = q;
        }
    }

    public int[] getDspParams() {
        return dspParams;
    }

    public int getDspSwitch() {
        return dspSwitch;
    }

    public void setDspSwitch(int dspSwitch) {
        this.dspSwitch = dspSwitch;
    }

    public int get3dSwitch() {
        return threeDSwitch;
    }

    public void set3dSwitch(int threeDSwitch) {
        this.threeDSwitch = threeDSwitch;
    }
}
