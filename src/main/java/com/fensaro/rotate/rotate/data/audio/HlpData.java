/*
 * Holds a filter setting made of two frequencies, freq and highFreq, plus two slope indices,
 * hlpType and hType, that select from slops. The next and prev methods step each frequency through
 * a fixed 20-entry table and clamp at its ends. nextHighFreq is capped by getUpperLimit and
 * prevFreq is floored by getMinHigh, so stepping keeps highFreq from passing freq. parseHlpData
 * loads all four values from a reply, while buildFrame writes only speakType, freq and hlpType.
 */
package com.fensaro.rotate.rotate.data.audio;

import com.fensaro.rotate.rotate.MusicPlayback;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class HlpData extends UnsignedByteBase {
    protected int[] slops;//可选斜率
    protected int freq;
    protected int highFreq;

    /**
     * The initializer sets the maximum to 2, but the constructor's four-entry setSlops then raises
     * it to 3, which bounds both nextHlpType and nextHType.
     */
    private int maxHlpType, minHlpType;
    protected int[] highFreqs, freqs;
    /**
     * Table positions that the step methods start from; setFreq and setHighFreq update them only
     * when the value is a table entry, so an off-table value keeps the old position.
     */
    private int highIndex, freqIndex;
    private byte hlpFrame[] = {0x5a, 0x46, 0x07, 0, 0, 0, 0, 0};
    protected int speakType;

    {
        maxHlpType = 2;
        minHlpType = 0;
        highFreqs = new int[]{

                20, 50, 100, 160, 200, 300, 400,
                500, 600, 800, 1000, 1500, 2000, 3000,
                4000, 6000, 8000, 10000, 16000, 20000};
        freqs = new int[]{
                20, 50, 100, 160, 200, 300, 400,
                500, 600, 800, 1000, 1500, 2000, 3000,
                4000, 6000, 8000, 10000, 16000, 20000};
        highIndex = 0;
        freqIndex = 0;
    }

    /**
     * 20 is the first table entry, so freqIndex stays 0; highFreq remains 0 until it is set.
     */
    public HlpData() {
        setFreq(20);
        setSlops(new int[]{0, 6, 12, 24});
    }

    protected int minHigh = 20;
    protected int maxHz = 20000;
    protected int minHz = 20;
    protected int maxHighCap = 2000;
    protected int hlpType = 0, hType = 0;

    public int nextHighFreq() {

        // At the table end the index stays on the last entry. A step past getUpperLimit is cut to
        // that limit: with freq 3000 and highFreq 2000, the step reaches 3000, is cut to the 2000
        // cap, and setHighFreq puts highIndex back on 2000's entry.
        if (++highIndex == highFreqs.length)
            highIndex = highFreqs.length - 1;
        highFreq = highFreqs[highIndex];
        if (highFreq > getUpperLimit()) {
            highFreq = getUpperLimit();
            setHighFreq(highFreq);
        }
        return highFreq;
    }

    public int nextFreq() {
        if (++freqIndex == freqs.length) {
            freqIndex = freqs.length - 1;
        }
        freq = freqs[freqIndex];
        return freq;
    }


    public void parseHlpData(byte[] data) {
        if (data != null && data.length > 12) {
            // Needs at least 13 bytes, and both slope bytes, 9 and 12, must be in 0 to 5;
            // otherwise the reply is only logged. When they are, freq comes from bytes 7-8,
            // hlpType from 9, highFreq from 10-11 and hType from 12.
            if (data[12] >= 6 || data[12] < 0 || data[9] >= 6 || data[9] < 0) {
                LogUtils.debug("========wrong hlp data index:=======" + data[12]);
            } else {
                setFreq(toUnsigned16(data[7], data[8]));
                setHlpType(toUnsigned(data[9]));
                setHighFreq(toUnsigned16(data[10], data[11]));
                setHType(toUnsigned(data[12]));

            }
        }
        LogUtils.info("parse hlp data:" + this);
    }

    public int prevHlpType() {

        if (--hlpType < minHlpType)
            hlpType = minHlpType;
        return hlpType;
    }

    public int prevHType() {
        if (--hType < minHlpType)
            hType = minHlpType;
        return hType;
    }

    public int prevHighFreq() {

        if (--highIndex < 0)
            highIndex = 0;
        highFreq = highFreqs[highIndex];
        return highFreq;
    }

    public int prevFreq() {
        if (--freqIndex < 0)
            freqIndex = 0;
        freq = freqs[freqIndex];
        // The floor is getMinHigh, the larger of highFreq and 20. With highFreq 350 and freq 400,
        // the step gives 300 and is raised to 350, and freqIndex stays on 300's entry because 350
        // is not in the table.
        if (freq < getMinHigh()) {
            freq = getMinHigh();
            setFreq(freq);
        }
        LogUtils.debug("preHz_l:" + freq);
        return freq;
    }


    public void resetHlp() {

        setFreq(20000);
        setHighFreq(20);
        setHlpType(0);
        setHType(0);
    }

    public void setHlpType(int values) {

        hlpType = values;
    }

    public void setHType(int type) {
        this.hType = type;
        LogUtils.debug("===set hlp type:" + type);
    }

    public void setFreq(int freq) {

        this.freq = freq;
        for (int i = 0; i < freqs.length; i++) {
            if (freqs[i] == freq) {
                freqIndex = i;
                break;
            }
        }
    }

    public void setHighFreq(int freq) {
        LogUtils.debug("set hz high:" + freq);
        this.highFreq = freq;
        for (int i = 0; i < highFreqs.length; i++) {
            if (highFreqs[i] == freq) {
                highIndex = i;
                break;
            }
        }
    }

    public void setSlops(int s[]) {
        this.slops = s;
        maxHlpType = slops.length - 1;
    }
    public void setSpeakType(int speakType) {
        this.speakType = speakType;
        LogUtils.info("setSpeakType:"+toString());
    }
    /**
     * Writes fields directly, so freqIndex and highIndex still point at this object's earlier
     * entries and the next step starts from there; speakType and slops are not copied.
     */
    public void copyFrom(HlpData source) {
        freq = source.getFreq();
        highFreq = source.getHighFreq();
        hlpType = source.getHlpType();
        hType = source.getHType();
    }

    public byte[] buildFrame() {

        hlpFrame[3] = (byte) speakType;

        // Big-endian: 1500 Hz writes 0x05 at offset 4 and 0xDC at offset 5.
        hlpFrame[4] = (byte) (freq >> 8);
        hlpFrame[5] = (byte) (freq & 0xFF);

        hlpFrame[6] = (byte) hlpType;

        LogUtils.debug(hlpFrame.length+" hlpData:"+ MusicPlayback.toHexString(hlpFrame,hlpFrame.length));
        return hlpFrame;
    }

    public int[] getHighFreqs() {

        return highFreqs;
    }

    public int[] getFreqs() {

        return freqs;
    }

    public int getHlpType() {

        return hlpType;
    }

    public int getHType() {

        return hType;
    }

    public int getUpperLimit() {

        // Smaller of freq and 2000: freq 1000 gives 1000, and freq 5000 gives 2000.
        return maxHighCap > freq ? freq : maxHighCap;
    }

    public int getMinHz() {

        return minHz;
    }

    public int getFreq() {

        return freq;
    }

    public String getFreqLabel() {

        return formatHz(freq);
    }

    protected String formatHz(int freq) {

        // 2000 gives 2K and 1500 gives 1.5K because the .0 is removed; values below 1000 get Hz,
        // as in 300Hz.
        return freq >= 1000 ? ((float) freq / 1000 + "K").replace(".0", "")
                : freq + "Hz";
    }

    public String getHighLabel() {

        return formatHz(highFreq);
    }

    public int getHighFreq() {

        return highFreq;
    }

    public int getMaxHz() {

        return maxHz;
    }

    public int getMinHigh() {

        return highFreq > minHigh ? highFreq : minHigh;
    }

    public int[] getSlops() {
        int count = slops.length;
        LogUtils.debug("getSlops:"+count+" "+(slops[slops.length-1]));
        return slops;
    }

    public int getSpeakType() {
        return speakType;
    }


    public String toString() {

        return "HLPData{" +
                "speakType=" + speakType +
                ", hz=" + freq +
                ", hlptype=" + hlpType +
                '}';
    }

    public boolean isBypassed() {

        return false;
    }

    public boolean isActive() {

        return true;
    }

    public boolean isValidFreq(int value) {

        // The upper bound depends on freq itself through getUpperLimit, so it never exceeds the
        // current freq or 2000.
        return value >= minHz && value <= getUpperLimit();
    }

    public boolean isValidHigh(int value) {

        return value >= getMinHigh() && value <= maxHz;
    }

    public int nextHlpType() {

        if(++hlpType>=maxHlpType)
            hlpType=maxHlpType;
        LogUtils.debug("nexHlpType:"+hlpType);
        return hlpType;
    }

    public int nextHType() {

        if(++hType>=maxHlpType)
            hType=maxHlpType;
        LogUtils.debug("nexHlp_HType:"+hType+" HLP_TYPE_MAX:"+(maxHlpType));
        LogUtils.debug("slops:"+slops[hType]+toString());
        for (int i = 0; i < slops.length; i++) {
            LogUtils.debug(i+" slops:"+slops[i]);
        }
        return hType;
    }
}
