package com.fensaro.rotate.rotate.data.audio;

import com.fensaro.rotate.rotate.data.DspDataManager;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

import java.math.BigDecimal;

/**
 * The Class BalanceData.
 */
public class BalanceData extends UnsignedByteBase {

    /**
     * The balance.
     */
    private float balance;

    /**
     * The fad.
     */
    private float fade;

    /**
     * The maxLevel.
     */
    private int maxLevel = 20;

    /**
     * The maxSubLevel.
     */
    private int maxSubLevel = 20;

    /**
     * The current position of each channel mode.
     */
    private int[] channelPositions;

    /**
     * The channel mode.
     */
    private int channelMode;

    /**
     * The mode cmd.
     */
    private byte[] modeCommand;

    /**
     * The position cmd.
     */
    private byte[] positionCommand;
    /**
     * The sub cmd.
     */
    private byte[] subCommand;
    /**
     * The balance cmd.
     */
    private byte[] balanceCommand;
    /**
     * The last position set time.
     */
    private long lastSetTime;
    /**
     * The quadLocations.
     */
    protected float[][] quadPresets;
    /**
     * The centerLocations.
     */
    protected float[][] centerPresets;
    /**
     * The subChannelDefaults.
     */
    private int[][] subChannelDefaults;
    /**
     * The subData.
     */
    protected BalanceSubData[] subData;

    /**
     * Create a blance data .
     */
    public BalanceData() {
        // One slot per channel mode, so a position remembered in one mode survives switching to
        // another; indexed by channelMode, which setChannelMode keeps in 0..2.
        channelPositions = new int[3];
        channelMode = 0;
        modeCommand = new byte[]{0x5a, 0x46, 0x08, 0x00, 0x00};
        positionCommand = new byte[]{0x5a, 0x46, 0x03, 0x00, 0x00};
        subCommand = new byte[]{0x5a, 0x46, 0x02, 0x00, 0x00, 0x00, 0x00};
        balanceCommand = new byte[]{0x5a, 0x46, 0x02, 0x00, 0x00};
        // Each row is {balance, fade}; index 0 is centred and the four corners sit at plus or
        // minus 7, matching the +7 offset in buildBalanceCommand.
        quadPresets = new float[][]{{0.0f, 0.0f}, {-7.0f, 7.0f}, {-7.0f, -7.0f}, {7.0f, 7.0f}, {7.0f, -7.0f}};
        // Used for channel modes other than 0; only left, centre and right along the balance axis,
        // fade stays 0.
        centerPresets = new float[][]{{0.0f, 0.0f}, {-7.0f, 0.0f}, {7.0f, 0.0f}};
        //channel, volume, delay, level
        subChannelDefaults = new int[][]{{0, 50, 0, 0}, {1, 50, 0, 0}, {2, 50, 0, 0}, {3, 50, 0, 0}, {4, 50, 0, 0},
                {5, 50, 0, 0}, {6, 50, 0, 0}};


        // This leaves mode 0 unchanged, since channelMode was already set to 0 above.
        if (DspDataManager.isChip56Family()) {
            channelMode = 0;
        }
        int len = subChannelDefaults.length;
        subData = new BalanceSubData[len];
        // Each sub entry keeps its own defaults so reset can restore them per channel.
        for (int i = 0; i < len; i++) {
            subData[i] = new BalanceSubData(subChannelDefaults[i]);
        }
    }

    /**
     * Compares by truncation toward zero, so 6.9 and 6.0 match, and -0.5 matches 0.
     */
    private boolean equalsInt(float a, float b) {
        return ((int) a) == ((int) b);
    }

    /**
     * Applies a preset position to balance and fade.
     * Positions reported back within 3 seconds of a user change are ignored.
     *
     * @param position     the preset position
     * @param isUserChange true if the user set the position
     */
    public void applyPosition(int position, boolean isUserChange) {

        // A report from the device within 3000 ms after a user change is dropped, so a stale echo
        // cannot overwrite the value the user just picked.
        long now = System.currentTimeMillis();
        if (isUserChange) {
            this.lastSetTime = now;
        } else {
            if ((now - this.lastSetTime) < 3000L) {
                LogUtils.debug("----data back ------" + position + "_current:" + channelPositions);
                return;
            }
        }
        // The position is stored before the range check, so an out-of-range position is still
        // remembered and sent by buildPositionCommand even though balance and fade stay unchanged.
        channelPositions[channelMode] = position;
        LogUtils.debug(channelMode + " channel_mode set currten position:" + position);

        float fd = 0.0f;
        // Mode 0 accepts positions 0..4 from quadPresets; a negative position is not rejected here
        // and would throw.
        if (channelMode == 0 && position < 5) {
            setBalance(quadPresets[position][0]);
            fd = quadPresets[position][1];
        } else if (position < 3) {
            setBalance(centerPresets[position][0]);
            fd = centerPresets[position][1];
        } else {
            LogUtils.debug(channelMode + "channel_mode  ignore this position:" + position);
            return;
        }

        setFade(fd);
    }

    /**
     * Sets the balance and fad.
     *
     * @param balance the balance
     * @param fad     the fad
     */
    public void setBalanceAndFade(float balance, float fad) {
        // Rounds half up to whole steps, for example 2.5 becomes 3 and -2.5 becomes -3.
        this.balance = new BigDecimal(balance).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
        this.fade = new BigDecimal(fad).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
        LogUtils.debug("setEQ2LeftTop:" + balance + "_" + fad + "  balance_fad:" + this.balance + "_" + this.fade);
    }

    /**
     * Sets the fad.
     *
     * @param fad the new fad
     */
    public void setFade(float fad) {
        this.fade = fad;
        LogUtils.debug("set setFad:" + fad);

    }

    /**
     * Sets maxSubLevel the whichSub.
     *
     * @param whichSub the new maxSubLevel
     */
    public void setMaxSubLevel(int whichSub) {
        this.maxSubLevel = whichSub;
    }


    /**
     * On settings changed.
     *
     * @param whatChanged the what changed
     */
    public void onSettingsChanged(int whatChanged) {


    }

    /**
     * Gets the balance.
     *
     * @return the balance
     */
    public float getBalance() {
        return balance;
    }


    /**
     * @return the index of the preset matching balance and fade, or -1
     */
    public int findPresetIndex() {
        // Returns -1 when no preset matches, for example after a manual balance of 3 with fade 0.
        int find = -1;
        if (channelMode == 0) {
            for (int i = 0; i < quadPresets.length; i++) {
                if (equalsInt(balance, quadPresets[i][0]) && equalsInt(fade, quadPresets[i][1])) {
                    find = i;
                    break;
                }
            }
        } else {
            for (int i = 0; i < centerPresets.length; i++) {
                if (equalsInt(balance, centerPresets[i][0]) && equalsInt(fade, centerPresets[i][1])) {
                    find = i;
                    break;
                }
            }
        }

        return find;
    }

    /**
     * @return Returns the maxLevel.
     */
    public int getMaxLevel() {
        return maxLevel;
    }

    public BalanceSubData getSubDataAt(int id) {
        // Out-of-range ids fall back to channel 0 instead of throwing.
        if (id < 0 || id >= subData.length) {
            id = 0;
        }
        return subData[id];
    }

    public BalanceSubData[] getSubData() {
        return subData;
    }

    public int getChannelMode() {
        return channelMode;
    }

    /**
     * build location command for ui
     *
     * @return the position command
     */
    public byte[] buildPositionCommand() {
        // The array is shared and rewritten on each call, so a caller that holds a previous result
        // sees it change.
        positionCommand[3] = (byte) channelPositions[channelMode];
        return positionCommand;
    }

    /**
     * build command for ui
     *
     * @return the sub command
     */
    public byte[] buildSubCommand(int channel) {
        if (channel < 0 || channel >= subData.length) {
            channel = 0;
        }
        subCommand[3] = (byte) subData[channel].getChannel();
        subCommand[4] = (byte) subData[channel].getVolume();
        subCommand[5] = (byte) subData[channel].getDelay();
        subCommand[6] = (byte) subData[channel].getLevel();
        return subCommand;
    }

    /**
     * build command for ui
     *
     * @return the balance command
     */
    public byte[] buildBalanceCommand() {
        // Shifts the -7..7 range to 0..14 for the byte, for example balance -7 becomes 0 and 7
        // becomes 14.
        balanceCommand[3] = (byte) ((int) (balance + 7.0f));
        balanceCommand[4] = (byte) ((int) (fade + 7.0f));
        return balanceCommand;
    }

    /**
     * build mode command
     */
    public byte[] buildModeCommand() {
        modeCommand[3] = (byte) channelMode;
        return modeCommand;
    }

    public int getCurrentPosition() {
        return channelPositions[channelMode];
    }


    public float getFade() {
        return fade;
    }

    public int getMaxSubLevel() {
        return maxSubLevel;
    }

    public boolean isFourWay() {
        return channelMode == 0;
    }

    public void parseSubChannel(byte[] bytes) {
        // Needs at least 9 bytes because parseFrom reads index 8; byte 5 selects which sub entry
        // is updated.
        if (bytes == null || subData == null || bytes.length <= 8) {
            return;
        }
        int channel = toUnsigned(bytes[5]);
        if (channel < 0 || channel >= subData.length) {
            return;
        }
        subData[channel].parseFrom(bytes);
    }

    @Override
    public String toString() {
        return "BlanceData{" +
                "balance=" + balance +
                ", fad=" + fade +
                ", currentPosition=" + channelPositions[channelMode] +
                ", channel_mode=" + channelMode +
                '}';
    }

    /**
     * Reset the balance fade and subdata
     */
    public void reset() {
        balance = 0;
        fade = 0;
        for (int i = 0; i < subData.length; i++) {
            subData[i].reset();
        }
    }


    /**
     * Sets the balance.
     *
     * @param balance the new balance
     */
    public void setBalance(float balance) {
        this.balance = balance;
        LogUtils.debug("set Balance:" + balance);
    }

    /**
     * Sets the maxLevel.
     *
     * @param maxlevel the new maxLevel
     */
    public void setMaxLevel(int maxlevel) {
        this.maxLevel = maxlevel;
    }

    public void setSubData(BalanceSubData[] subdata) {
        this.subData = subdata;
    }

    /**
     * Sets the channel mode.
     *
     * @param moded the new channel mode
     */
    public void setChannelMode(int moded) {
        // Values outside 0..2 are logged and the current mode kept, which keeps channelPositions
        // indexing in range.
        if (moded >= 0 && moded < 3) {
            channelMode = moded;
        } else {
            LogUtils.debug("=== error channel mode:" + moded);
        }
        // On this chip the mode is always forced back to 0, whatever value was requested.
        if (DspDataManager.isChip57()) {
            channelMode = 0;
        }
    }

    public void setPosition(int position) {
        // Counts as a device report, so it is ignored within 3 s of a user change.
        applyPosition(position, false);
    }


    public static class BalanceSubData extends UnsignedByteBase {


        /**
         * Volume value shown as 0 dB.
         */
        public static int defaultVolume = 50;


        /**
         * The volume.
         */
        private int volume;

        /**
         * The channel.
         */
        private int channel;

        /**
         * The delay ms.
         */
        private int delay;

        /**
         * The level.
         */
        private int level;

        /**
         * initial values restored by reset
         */
        private int originalVolume;
        private int originalDelay;
        private int originalLevel;

        /**
         * create sub data for blance
         *
         * @param ch  the channel
         * @param vol the volume
         * @param dm  the delay
         * @param lev the level
         */
        public BalanceSubData(int ch, int vol, int dm, int lev) {
            channel = ch;
            volume = vol;
            delay = dm;
            level = lev;
            originalVolume = vol;
            originalDelay = dm;
            originalLevel = lev;
        }

        public BalanceSubData(int[] defaute) {
            this(defaute[0], defaute[1], defaute[2], defaute[3]);
        }

        /**
         * the channel
         *
         * @return the channel
         */
        public int getChannel() {
            return channel;
        }

        /**
         * the delay ms
         *
         * @return the delay
         */
        public int getDelay() {
            return delay;
        }

        /**
         * get delay text ms
         *
         * @return the delay text
         */
        public String getDelayText() {
            return delay + "ms";
        }

        /**
         * get balance sub level
         *
         * @return the level
         */
        public int getLevel() {
            return level;
        }

        /**
         * get the sub volume
         *
         * @return the volume
         */
        public int getVolume() {
            return volume;
        }

        /**
         * get show text of sub volume, unit: dB
         *
         * @return the volume text
         */
        public String getVolumeText() {
            // Shown relative to defaultVolume, for example volume 44 displays as -6dB and 50 as
            // 0dB.
            return (volume - defaultVolume) + "dB";
        }

        /**
         * parese balance sub data from bytes 6 to 8
         *
         * @param bytes the received data
         */
        public void parseFrom(byte[] bytes) {
            // Bytes 6, 7 and 8 hold volume, delay and level as unsigned values 0..255.
            if (bytes == null || bytes.length <= 8) {
                return;
            }
            volume = toUnsigned(bytes[6]);
            delay = toUnsigned(bytes[7]);
            level = toUnsigned(bytes[8]);
        }

        /**
         * reset volume delay level
         */
        public void reset() {
            volume = originalVolume;
            delay = originalDelay;
            level = originalLevel;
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
         * Sets the level.
         *
         * @param level the new level
         */
        public void setLevel(int level) {
            this.level = level;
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
            return "BlanceSubData{" +
                    "channel=" + channel +
                    ", vol=" + volume +

                    '}';
        }
    }
}
