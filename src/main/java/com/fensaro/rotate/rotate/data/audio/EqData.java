/*
 * Keeps equalizer band settings and encodes them into byte frames. EqData owns an array of
 * FreqData bands built by initBands, which EqDataFy1, EqDataFy2 and EqDataFy3 override to create
 * their own frame variant, and its bulk setters spread arrays or single values across the bands.
 * Each band mirrors its live frequency, Q and gain into an EqFilter and keeps saved copies that
 * restoreDefaults and revertGain return to. initBands has to run before copyFrom, parseGains,
 * resetBands, revertGains or getBandCount, which read bands without a null check.
 */
package com.fensaro.rotate.rotate.data.audio;

import com.fensaro.rotate.rotate.MusicPlayback;
import com.fensaro.rotate.rotate.data.ChannelFilterSet;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.EqFilter;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

public class EqData {
    public static int bandCount = 4;

    public static int gainRange = 120;

    /**
     * getGainLabel treats gainCenter / 2 as the zero point of the raw gain; as a mutable static,
     * changing it moves that point for every band.
     */
    public static int gainCenter = 20;

    public static int defaultQ = 20;

    public static int defaultGain = 20;

    /**
     * Inner class, so it is created through an enclosing EqData, as EqDataFy2.initBands does; its
     * 10-byte frame puts the device code at offset 3 and the band index at 4.
     */
    public class FreqDataFy2 extends FreqData {
        /**
         * Each band reuses its own frame arrays, here and in the other variants, so every build
         * call overwrites and returns the same buffer a caller may still hold.
         */
        private byte[] frame = {(byte) 0x5a, 0x46, 0x01, 0, 0, 0, 0, 0, 0, 0};

        public FreqDataFy2(int i, int hz) {
            super(i, hz);
        }

        @Override
        public String getFreqLabel() {

            return freq + "";
        }

        @Override
        public void parseReply(byte[] reply) {
        }

        @Override
        public byte[] buildFrame() {

            frame[4] = (byte) index;

            frame[3] = (byte) DspDataManager.getInstance().getDeviceCode();

            // Big-endian split: 1250 Hz gives 0x04 at offset 5 and 0xE2 at offset 6.
            frame[5] = (byte) (getFreq() / 0x100);
            frame[6] = (byte) (getFreq() % 0x100);

            frame[7] = (byte) getQValue();
            frame[8] = (byte) getGain();
            return frame;
        }

        public String toString() {

            return "FreqData_FY2{index=" + index + ", freq=" + freq + ", qvalue=" + qValue + ", gain=" + gain + "}/n";
        }
    }

    /**
     * Eight-byte variant without a device code: index at offset 3, frequency at 4 and 5, Q at 6,
     * gain at 7.
     */
    public class FreqDataFy1 extends FreqData {
        private byte[] frame = {(byte) 0x5a, 0x46, 0x01, 0, 0, 0, 0, 0};

        public FreqDataFy1(int i, int hz) {

            super(i, hz);
        }

        @Override
        public byte[] buildFrame() {
            frame[3] = (byte) index;

            frame[4] = (byte) (getFreq() / 0x100);
            frame[5] = (byte) (getFreq() % 0x100);

            frame[6] = (byte) getQValue();
            frame[7] = (byte) (getGain());

            return frame;
        }

        @Override
        public void parseReply(byte[] reply) {
        }
    }

    /**
     * Variant that sends dsp type and bandwidth instead of Q; the bandwidth goes out one higher
     * than stored, so 0 is sent as 1.
     */
    public class FreqDataFy3 extends FreqData {
        private byte[] frame = {(byte) 0x5a, 0x46, 0x01, 0, 0, 0, 0, 0, 0, 0};

        public FreqDataFy3(int i, int hz) {
            super(i, hz);
        }

        @Override
        public byte[] buildFrame() {
            frame[3] = (byte) DspDataManager.getInstance().getDeviceCode();
            frame[4] = (byte) index;
            frame[5] = (byte) (getFreq() / 0x100);
            frame[6] = (byte) (getFreq() % 0x100);

            frame[7] = (byte) getDspType();
            frame[8] = (byte) getGain();
            frame[9] = (byte) (getBandwidth() + 1);

            return frame;
        }
    }

    /**
     * One equalizer band. setGain, setQValue, setFreq and setDspTypeClamped also push their value
     * into the EqFilter, while setSavedGain, setQValueTemp, setBandwidth and setDspType also
     * record the saved copy that restoreDefaults goes back to.
     */
    public static class FreqData extends UnsignedByteBase {
        private byte[] freqFrame = {0x5a, 0x46, 0x01, 0, 0, 0, 0};

        public static int[] standardFreqs = new int[]{
                20, 31, 40, 50, 63, 80, 100, 125, 160, 200, 250, 315, 400, 500, 630, 800, 1000, 1250, 1600, 2000, 2500, 3150, 4000, 5000, 6300, 8000, 10000, 12500, 14000, 16000, 18000, 20000
        };
        private static int[] altFreqs = new int[]{
                100, 200, 500, 1000, 1500, 2500, 10000, 12500, 15000, 17500
        };

        /**
         * Buffer for buildEqFrame; offsets 0 to 4 and 6 are never rewritten.
         */
        private byte[] eqFrame = new byte[]{(byte) 0x5a, 0x11, (byte) 0xf1, 0x0a, 0x15, 0x00, 0x01, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        protected int gain;
        protected int index;
        //中心频率
        protected int freq;
        //q值
        protected int qValue;
        //默认中心频率
        private int defaultFreq;
        /**
         * setQValueTemp, setDspType and revertGain change only fields, so the filter keeps its
         * earlier values until setGain, setQValue, setFreq or setDspTypeClamped runs.
         */
        protected EqFilter filter;
        private int dspType;
        private int bandwidth;
        //save bandwidth
        private int savedBandwidth;
        private int savedDspType;
        //保存Q值
        private int savedQ;
        protected int savedGain;

        /**
         * dspType and gain are still 0 when the filter is built, and savedQ and savedGain stay 0
         * until set, so restoreDefaults on a fresh band sets Q and gain to 0.
         */
        public FreqData(int index, int hz) {
            this.freq = hz;
            this.index = index;
            // The band's own starting frequency is the one restoreDefaults returns to.
            defaultFreq = hz;
            qValue = 100 / 100;//q=1
            filter = new EqFilter(dspType, hz, qValue, gain);
        }

        public void setGain(int gain) {

            this.gain = gain;
            filter.setGainDb(gain);
        }

        public void setQValue(int qValue) {

            this.qValue = qValue;
            filter.setQFactor(qValue);
        }

        /**
         * Copies only Q, frequency and gain, through the setters so the filter follows; dsp type,
         * bandwidth and saved values are left as they were.
         */
        public void copyFrom(FreqData source) {
            setQValue(source.getQValue());
            setFreq(source.getFreq());
            setGain(source.getGain());
        }

        public int getBandwidth() {
            return bandwidth;
        }

        public byte[] buildFrame() {
            //aui CMD SOURCE INDEX HI LOW VALUE
            freqFrame[3] = (byte) index;
            freqFrame[4] = (byte) (freq / 256);
            freqFrame[5] = (byte) (freq % 256);
            freqFrame[6] = (byte) gain;
            return freqFrame;
        }

        public int getDspType() {

            return dspType;
        }

        public EqFilter getFilter() {

            return filter;
        }

        public int getFreq() {

            return freq;
        }

        /*
        **格式化频率
        * */
        public String getFreqLabel() {
            String freqStr = freq + "";
            // Below 1000 Hz the plain number is kept. Whole kilohertz drop decimals (2000 gives
            // 2k), multiples of 100 go through the one-decimal format (1.5 for 1500), and the rest
            // through the two-decimal format (1.25 for 1250).
            if (freq >= 1000) {
                if (freq % 1000 == 0) {
                    freqStr = (freq / 1000) + "k";
                } else if (freq % 100 == 0) {
                    freqStr = MusicPlayback.getOneDecimalFormat().format(freq / 1000f) + "k";
                } else {
                    freqStr = MusicPlayback.getTwoDecimalFormat().format(freq / 1000f) + "k";

                }
            }
            return freqStr;
        }

        public int getGain() {

            return gain;
        }

        public String getGainLabel() {

            // With gainCenter 20 the zero point is 10: raw 13 reads +3, 10 reads 0 and 7 reads -3;
            // the plus is added only above zero because negatives carry their own sign.
            String gainStr = (gain - gainCenter / 2 > 0) ? "+" : "";

            gainStr += (gain - gainCenter / 2) + "";

            return gainStr;
        }

        public int getQValue() {

            return qValue;
        }

        public String getQLabel() {
            return qValue / (float) 100 + "";
        }

        public byte[] buildEqFrame() {
            //  aui CMD TONE_TYPE TONE_FREQ TONE_GAIN TONE_Q TONE_CHANNEL_ENABLE
            //0x5a 0x11 0xf1 0x0a 0x15 index gain [2 byte]freq[2byte] q value[2byte] sound channel[0x] checksum
            eqFrame[5] = (byte) index;

            {
                {
                    //gain
                    eqFrame[7] = (byte) (gain % 256);
                    // Values go low byte first, the reverse of buildFrame: gain 300 puts 0x2C at
                    // offset 7 and 0x01 at offset 8.
                    eqFrame[8] = (byte) (gain / 256);
                    //  freq
                    eqFrame[9] = (byte) (freq % 256);
                    eqFrame[10] = (byte) (freq / 256);
                    // q
                    eqFrame[11] = (byte) (qValue % 256);
                    eqFrame[12] = (byte) (qValue / 256);


                }
            }
            //每个通道占用一位用于控制开关
            eqFrame[13] = (byte) (1 << DspDataManager.getInstance().getDeviceCode());
            LogUtils.debug(eqFrame[13]+"通道："+DspDataManager.getInstance().getDeviceCode());
            return eqFrame;
        }

        /**
         * Sets the live and the saved bandwidth together; setBandwidthOnly changes only the live
         * one, which restoreDefaults then undoes.
         */
        public void setBandwidth(int bandwidth) {
            this.savedBandwidth = bandwidth;
            this.bandwidth = bandwidth;
        }

        public void setDspType(int type) {
            this.savedDspType = type;
            this.dspType = type;
        }

        public void setSavedGain(int gain) {
            this.savedGain = gain;
            setGain(gain);
        }

        /**
         * Records Q as both live and saved value but skips filter.setQFactor, so the filter keeps
         * its old Q until setQValue or restoreDefaults runs.
         */
        public void setQValueTemp(int q) {
            this.savedQ = q;
            this.qValue = q;
        }


        public String toString() {

            return "FreqData{" + "index=" + index + ", freq=" + freq
                    + ", qvalue=" + qValue + ", gain=" + gain + ", dsptype=" + dspType
                    + ", bandwidth=" + bandwidth + "}";
        }

        public void parseReply(byte[] data) {

        }

        /**
         * Frequency returns to the constructor value, and Q and gain to the last setQValueTemp and
         * setSavedGain values; bandwidth and dsp type are assigned directly, so the filter type is
         * not updated here.
         */
        public void restoreDefaults() {
            setFreq(defaultFreq);
            setQValue(this.savedQ);
            setGain(this.savedGain);
            this.bandwidth = savedBandwidth;
            this.dspType = savedDspType;
        }

        public void revertGain() {
            gain = savedGain;
        }

        public void setBandwidthOnly(int bandwidth) {
            this.bandwidth = bandwidth;
        }

        /**
         * Negative types become 0 before they reach the filter; the saved type is untouched, so
         * restoreDefaults brings back the setDspType value.
         */
        public void setDspTypeClamped(int dspType) {
            this.dspType = dspType;
            if (this.dspType < 0) {
                this.dspType = 0;
            }
            filter.setFilterType(this.dspType);
        }

        public void setFreq(int freq) {
            this.freq = freq;
            filter.setCenterFreq(freq);
        }
    }

    /**
     * Null until initBands; subclasses fill it with their FreqData variant so that each band
     * builds its own frame layout.
     */
    protected FreqData[] bands;//存储频率数据的数组
    private int type;

    public EqData(int channelType) {
        type = channelType;
    }

    /**
     * Walks this object's band count and reads source at the same positions, so source needs at
     * least as many bands.
     */
    public void copyFrom(EqData source) {
        for (int i = 0; i < bands.length; i++) {
            bands[i].copyFrom(source.getBands()[i]);
        }
    }

    /*
    *同步到指定通道
    * */
    public void syncToChannels(List<Integer> targets) {

        // Reads from the processor's channel at the current device code, not from this object's
        // bands, and copies gain, frequency and Q of its first bandCount bands into each target;
        // targets are numbered from 1, hence channel - 1.
        ChannelFilterSet eqData0 = DspDataManager.getProcessor().getChannel(DspDataManager.getInstance().getDeviceCode());
        FreqData freqDatas[] = eqData0.getBandInfo().getBands();
        int bandCount = eqData0.getBandInfo().getBandCount();
        for (int i = 0; i < targets.size(); i++) {
            int channel = targets.get(i);
            ChannelFilterSet eqData = DspDataManager.getProcessor().getChannel(channel - 1);
            for (int j = 0; j < bandCount; j++) {
                FreqData data = eqData.getBandInfo().getBand(j);
                data.setGain(freqDatas[j].getGain());
                data.setFreq(freqDatas[j].getFreq());
                data.setQValue(freqDatas[j].getQValue());
            }
        }
    }

    public FreqData getBand(int position) {

        return bands[position];
    }

    public FreqData[] getBands() {

        return bands;
    }

    public int getBandCount() {

        return bands.length;
    }

    public void setBandwidths(int[] bandwidths) {
        // Does nothing when bands is null or the array is shorter than the band count, and extra
        // entries are ignored; setDspTypes, setGains and setQValues follow the same rule.
        if (bands == null || bands.length > bandwidths.length) {
            return;
        }
        for (int i = 0; i < bands.length; i++) {
            bands[i].setBandwidth(bandwidths[i]);
        }
    }

    public void setDspTypes(int dspFreqs[]) {
        if (bands == null || bands.length > dspFreqs.length) {
            return;
        }
        for (int i = 0; i < bands.length; i++) {
            bands[i].setDspType(dspFreqs[i]);
        }
    }

    public void initBands(int freqs[]) {
        bands = new FreqData[freqs.length];
        for (int i = 0; i < freqs.length; i++)
            bands[i] = new FreqData(i, freqs[i]);
    }

    public void parseGains(byte[] gainList) {
        // Gains start at offset 6 with one byte per band: a 10-byte reply fills bands 0 to 3, and
        // the loop stops when either the bands or the bytes run out. Each value becomes both the
        // live and the saved gain.
        int len = gainList.length - 6;
        LogUtils.debug("gain len:" + len);
        for (int i = 0; i < bands.length && i < len; i++) {
            bands[i].setSavedGain(gainList[i + 6]);
        }
    }

    public void setGains(int gain[]) {
        if (bands == null || bands.length > gain.length) {
            return;
        }
        for (int i = 0; i < bands.length; i++) {
            bands[i].setSavedGain(gain[i]);
        }
    }

    public void setAllQValues(int q) {
        if (bands == null) {
            return;
        }
        for (int i = 0; i < bands.length; i++) {
            bands[i].setQValueTemp(q);
        }
    }

    public void setQValues(int qVaues[]) {
        if (bands == null || bands.length > qVaues.length) {
            return;
        }
        for (int i = 0; i < bands.length; i++) {
            bands[i].setQValueTemp(qVaues[i]);
        }
    }

    public void resetBands() {

        for (int i = 0; i < bands.length; i++)
            bands[i].restoreDefaults();
    }

    public void revertGains() {

        for (int i = 0; i < bands.length; i++)
            bands[i].revertGain();
    }

    public String toString() {

        return type+"EQData{"+
                "freqDatas=" + Arrays.toString(bands) +
                '}';
    }
}
