/*
 * Keeps a two-band filter setting for a speaker type and encodes it into an 11-byte command frame.
 * Setting the speaker type calls resetHlp, which chooses which frequency table feeds highFreq and
 * which feeds freq. Types 4 and 5 get the swapped pair and their own starting values; every other
 * type gets the constructor's pair and the parent's reset. buildFrame then writes the type, both
 * frequencies and both filter types into the fixed header.
 */
package com.fensaro.rotate.rotate.data.audio;

import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class HlpDataFy extends HlpData {

    /**
     * Bytes 0 to 2 are a fixed prefix, buildFrame overwrites bytes 3 to 9, and byte 10 stays zero.
     * The same array is returned from every build, so a caller that holds it sees later builds.
     */
    private byte[] header = {(byte) 0x5A, (byte) 0x46, (byte) 0x07, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Default tables: highFreq has 13 entries from 20 to 250 Hz and freq has 19 entries from 1000
     * to 20000 Hz. The starting values sit at the bottom of highFreqs and the top of freqs.
     */
    public HlpDataFy() {
        highFreqs = new int[]{20, 25, 32, 40, 50, 63, 80, 100, 125, 160, 180, 200, 250};
        freqs = new int[]{1000, 1500, 2000, 2500, 3000, 3500, 4000, 4500, 5000, 5500, 6000, 7000, 8000, 10000, 12000, 14000, 16000, 18000, 20000};
        hlpType = 0;
        hType = 0;
        setHighFreq(20);
        setFreq(20000);
        setSlops(new int[]{0, 6, 12, 24, 48});
        LogUtils.debug("init FY");
    }

    @Override
    public void resetHlp() {
        // Types 4 and 5 swap the two tables, so highFreq covers 1000..20000 and freq covers
        // 20..250; all other types restore the default tables and use the parent's reset.
        if (speakType == 4 || speakType == 5) {
            highFreqs = new int[]{1000, 1500, 2000, 2500, 3000, 3500, 4000, 4500, 5000, 5500, 6000, 7000, 8000, 10000, 12000, 14000, 16000, 18000, 20000};
            freqs = new int[]{20, 25, 32, 40, 50, 63, 80, 100, 125, 160, 180, 200, 250};
            // For types 4 and 5, freq starts at 250 and highFreq at 20000, each the top entry of
            // its swapped table.
            setFreq(250);
            setHighFreq(20000);
            setHlpType(0);
            setHType(0);
        } else {
            highFreqs = new int[]{20, 25, 32, 40, 50, 63, 80, 100, 125, 160, 180, 200, 250};
            freqs = new int[]{1000, 1500, 2000, 2500, 3000, 3500, 4000, 4500, 5000, 5500, 6000, 7000, 8000, 10000, 12000, 14000, 16000, 18000, 20000};
            super.resetHlp();
        }
    }

    @Override
    public void setSpeakType(int t) {
        // resetHlp switches on speakType, so the parent must store the new type before the reset
        // runs.
        super.setSpeakType(t);
        resetHlp();
    }

    @Override
    public byte[] buildFrame() {
        header[3] = (byte) speakType;
        // Frequencies go high byte first: 20000 is 0x4E20, written as 0x4E and then 0x20.
        header[4] = (byte) (freq >> 8);
        header[5] = (byte) (freq & 0xff);
        header[6] = (byte) hlpType;
        header[7] = (byte) (highFreq >> 8);
        header[8] = (byte) (highFreq & 0xff);
        header[9] = (byte) hType;

        return header;
    }

    @Override
    public String toString() {
        return "HLPData_FY{" +
                "speakType=" + speakType +
                ", hz=" + freq +
                ", hlptype=" + hlpType +
                ", hz_high=" + highFreq +
                ", hlptype_high=" + hType +
                ", haveHlp=" + isBypassed() +
                '}';
    }

    @Override
    public boolean isBypassed() {
        // Returns true for every speaker type except 4 and 5, the same two types that resetHlp
        // gives the swapped tables.
        return (speakType != 4 && speakType != 5);
    }
}
