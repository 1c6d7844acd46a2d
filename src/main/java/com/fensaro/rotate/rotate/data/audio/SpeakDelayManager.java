package com.fensaro.rotate.rotate.data.audio;

import com.fensaro.rotate.rotate.MusicPlayback;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.EqSettings;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

/**
 * Builds single channel and all channel speaker delay commands.
 */
public class SpeakDelayManager extends UnsignedByteBase {
    /**
     * the building cmd
     */
    private byte[] delayCommand;
    private byte[] allDelayCommand;
    /**
     * The speak delays.
     */
    private SpeakDelayData[] speakDelays;

    /**
     * The mode byte written into the commands.
     */
    private int mode;

    public SpeakDelayManager(int mode) {
        delayCommand = new byte[]{0x5a, 0x46, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        // 4 header bytes plus 6 channels of 5 bytes each add up to 34, leaving the last byte 0.
        allDelayCommand = new byte[35];
        speakDelays = new SpeakDelayData[6];

        this.mode = mode;
        // This chip stores delay in a scaled unit, so it gets ScaledSpeakDelayData.
        if (DspDataManager.isChip40()) {
            for (int i = 0; i < speakDelays.length; i++) {
                speakDelays[i] = new ScaledSpeakDelayData();
                speakDelays[i].initDefaults();
            }
        } else {
            for (int i = 0; i < speakDelays.length; i++) {
                speakDelays[i] = new SpeakDelayData();
                speakDelays[i].initDefaults();
            }

        }
    }

    /**
     * for ui
     *
     * @param id the speaker index
     * @return the delay command
     */
    public byte[] buildDelayCommand(int id) {
        // id is not range checked; only 0..5 are valid.
        LogUtils.debug("==send cmd currentSpeakIndex:" + id + ":" + speakDelays[id]);
        delayCommand[3] = (byte) mode;
        delayCommand[4] = (byte) id;
        delayCommand[5] = (byte) speakDelays[id].getVolume();
        // Delay is sent big-endian in two bytes, for example 300 becomes 01 2c.
        delayCommand[6] = (byte) (speakDelays[id].getDelay() >> 8 & 0xff);
        delayCommand[7] = (byte) (speakDelays[id].getDelay() & 0xff);
        delayCommand[8] = (byte) speakDelays[id].getParseFlag();
        LogUtils.debug("delayCmd:" + MusicPlayback.toHexString(delayCommand, delayCommand.length));
        return delayCommand;
    }

    /**
     * build all delay command
     * 5a 46 09 mode
     * per channel: index, volume, delay high, delay low, parse flag
     *
     * @return the command
     */
    public byte[] buildAllDelayCommand() {
        allDelayCommand[0] = (byte) 0x5a;
        allDelayCommand[1] = (byte) 0x46;
        allDelayCommand[2] = (byte) 0x09;
        allDelayCommand[3] = (byte) mode;
        int index = 4;
        for (int i = 0; i < 6; i++) {
            allDelayCommand[index + 0] = (byte) i;
            allDelayCommand[index + 1] = (byte) speakDelays[i].getVolume();
            allDelayCommand[index + 2] = (byte) (speakDelays[i].getDelay() >> 8 & 0xff);
            allDelayCommand[index + 3] = (byte) (speakDelays[i].getDelay() & 0xff);
            allDelayCommand[index + 4] = (byte) speakDelays[i].getParseFlag();
            index += 5;
        }

        return allDelayCommand;
    }

    /**
     * build pair speak command
     *
     * @return the command
     */
    public byte[] buildPairDelayCommand(int pairId) {
        allDelayCommand[0] = (byte) 0x5a;
        allDelayCommand[1] = (byte) 0x46;
        allDelayCommand[2] = (byte) 0x09;
        allDelayCommand[3] = (byte) mode;
        int index = 4;
        // The indices written are pairId*2 and pairId*2+1, with values from those speakers;
        // trailing bytes from an earlier all-channel build remain in the shared array.
        for (int i = 0; i < 2; i++) {
            allDelayCommand[index + 0] = (byte) (pairId * 2 + i);
            allDelayCommand[index + 1] = (byte) speakDelays[pairId * 2 + i].getVolume();
            allDelayCommand[index + 2] = (byte) (speakDelays[pairId * 2 + i].getDelay() >> 8 & 0xff);
            allDelayCommand[index + 3] = (byte) (speakDelays[pairId * 2 + i].getDelay() & 0xff);
            allDelayCommand[index + 4] = (byte) speakDelays[pairId * 2 + i].getParseFlag();
            index += 5;
        }

        return allDelayCommand;
    }

    /**
     * for ui get speaker
     *
     * @param id the speaker index
     * @return the speaker delay data
     */
    public SpeakDelayData getSpeakDelay(int id) {
        return speakDelays[id];
    }


    /**
     * Reset all delay parameter for speaks
     */
    public void resetAll() {
        for (int i = 0; i < speakDelays.length; i++) {
            speakDelays[i].reset();
        }
    }

    /**
     * for 40
     */
    public static class ScaledSpeakDelayData extends SpeakDelayData {

        private static float referenceScale = 552.0f;

        public ScaledSpeakDelayData() {
            super();
        }

        /**
         * the cmd delay= rawDelay*reference/544
         *
         * @return the scaled delay
         */
        @Override
        public int getDelay() {

            // Converts the stored delay to the command value by 552/544, for example stored 544
            // gives 552; setDelay applies the inverse, so a round trip can lose 1 through
            // truncation.
            int cmdDelay = (int) ((getRawDelay() * referenceScale) / (float) 544);
            LogUtils.debug("cmdDelay:" + cmdDelay + " :" + getRawDelay());
            return cmdDelay;
        }

        @Override
        public void setDelay(int delay) {
            int rawDelay = (int) ((delay * 544) / referenceScale);
            LogUtils.debug("delay:" + delay + " changeto:" + rawDelay);
            applyDelay(rawDelay);
        }
    }

    public static class SpeakDelayData extends UnsignedByteBase {
        /**
         * the max delay
         */
        public static int maxDelay = 1800;
        /**
         * The default volume.
         */
        public static int defaultVolume = 12;

        /**
         * the max volume
         */
        public static int maxVolume = 24;

        /**
         * The channel.
         */
        private int channel;
        /**
         * The delay.
         */
        private int delay;
        /**
         * The volume.
         */
        private int volume;
        /**
         * The parse flag.
         */
        private int parseFlag;

        /**
         * used by ui to build commands
         */
        private byte[] volumeCommand;
        /**
         * the delay ms
         */
        private byte[] delayCommand;

        /**
         * create default delay and parse flg
         */
        public SpeakDelayData() {
            volumeCommand = new byte[]{(byte) 0xa5, 0x0f, (byte) 0xf1, 0x1a, 0x01, 0x0a, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
            delayCommand = new byte[]{(byte) 0xa5, 0x17, (byte) 0xf1, 0x10, 0x0a, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
            initDefaults();
        }

        /**
         * create obj form chanel
         *
         * @param chanel the channel
         */
        public SpeakDelayData(int chanel) {
            this();
            channel = chanel;
        }

        /**
         * Adjust delay in ud direction in steps of 44.
         *
         * @param isUp true to increase
         * @return false if the delay was already at its limit
         */
        public boolean adjustDelay(boolean isUp) {
            // Up clamps at maxDelay; down clamps at 0.
            // Steps are 44.
            if (isUp) {
                if (delay >= maxDelay) {
                    return false;
                }
                delay += 44;
                if (delay < maxDelay) {
                    return true;
                } else {
                    delay = maxDelay;
                }
            } else {
                if (delay == 0) {
                    return false;
                } else if (delay >= 44) {
                    delay -= 44;
                    return true;
                } else {
                    delay = 0;
                }
            }
            return true;
        }

        /**
         * Adjust volume.
         *
         * @param isUp the is up
         * @return true, if the volume changed
         */
        public boolean adjustVolume(boolean isUp) {
            if (isUp) {
                // Volume stays within 0..maxVolume by single steps.
                if (volume == maxVolume) { // max volume
                    return false;
                }
                volume++;
            } else {
                if (volume == 0) {
                    return false;
                }
                volume--;
            }
            return true;
        }

        /**
         * Gets the channel.
         *
         * @return the channel
         */
        public int getChannel() {
            return channel;
        }

        /**
         * Gets the delay.
         *
         * @return the delay
         */
        public int getDelay() {
            return delay;
        }

        public int getRawDelay() {
            return delay;
        }

        /**
         * Gets the parse flag.
         *
         * @return the parse flag
         */
        public int getParseFlag() {
            return parseFlag;
        }

        /**
         * Build phase data command for phase setting ui
         *
         * @return the phase command
         */
        public byte[] buildPhaseCommand() {
            for (int i = 0; i < DspDataManager.getProcessor().getChannelCount(); i++) {
                //修改相位设置
                this.volumeCommand[i + 6] = (byte) (DspDataManager.getProcessor().getChannel(i).getSettings().getParseFlag());

                LogUtils.debug("通道相位数据：" + (DspDataManager.getProcessor().getChannel(i).getSettings().getParseFlag()));
            }
            return this.volumeCommand;
        }

        /**
         * build the parase flag text
         *
         * @return the label
         */
        public String getParseLabel() {
            return EqSettings.getParseText(parseFlag == 0);
        }

        /**
         * get volume db
         *
         * @return the volume
         */
        public int getVolume() {
            return volume;
        }

        /**
         * build delay commands
         *
         * @return the delay command
         */
        public byte[] buildDelayCommand() {
            // Byte 5 is a bit mask for this speaker's channel, for example channel 3 gives 0x08.
            delayCommand[5] = (byte) (1 << getChannel());

            for (int i = 0; i < DspDataManager.getProcessor().getChannelCount(); i++) {
                //低位置前
                delayCommand[i + 6 + i] = (byte) (DspDataManager.getProcessor().getChannel(i).getSettings().getRawDelay() % 256);
                delayCommand[i + 7 + i] = (byte) (DspDataManager.getProcessor().getChannel(i).getSettings().getRawDelay() / 256);
            }
            return delayCommand;
        }

        /**
         * Init defaults.
         */
        public void initDefaults() {
            delay = 0;
            parseFlag = 0;
            volume = defaultVolume;
        }

        /**
         * Reset.
         */
        public void reset() {
            initDefaults();
        }

        /**
         * Sets the delay.
         *
         * @param delay the new delay
         */
        public void setDelay(int delay) {
            this.delay = delay;
        }

        /**
         * directly ues raw delay
         *
         * @param delay the raw delay
         */
        public void applyDelay(int delay) {
            LogUtils.debug(delay + "==setDelay:" + Integer.toHexString(delay));
            this.delay = delay;
        }

        /**
         * Sets the parse flag.
         *
         * @param fla the new parse flag
         */
        public void setParseFlag(int fla) {
            this.parseFlag = fla;
        }

        /**
         * Sets the volume.
         *
         * @param volume the new volume
         */
        public void setVolume(int volume) {
            this.volume = volume;
        }

        @Override
        public String toString() {
            return "SpeakDelayData{" +
                    "vol=" + volume +
                    ", delay=" + delay +
                    ", parse=" + parseFlag +
                    '}';
        }

        /**
         * Toggle parse flag.
         */
        public void toggleParseFlag() {
            // Toggles between 0 and 0xd4; any other value becomes 0.
            parseFlag = parseFlag == 0 ? 0xd4 : 0x00;
        }

    }
}
