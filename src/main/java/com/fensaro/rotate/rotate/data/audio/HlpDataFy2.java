/*
 * Holds a two-band filter setting whose limits depend on the speaker type. It steps each frequency
 * by 1 Hz within those limits, decodes the setting from a received packet and encodes it into a
 * 12-byte frame. setSpeakType stores the type, and resetHlp then loads the four limits and the
 * starting values for types 0 to 8. The step methods read those limits: minHz and maxHighCap bound
 * highFreq, minHigh and maxHz bound freq, and stepping up keeps highFreq at or below freq.
 */
package com.fensaro.rotate.rotate.data.audio;

import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class HlpDataFy2 extends HlpData {

    /**
     * buildFrame fills bytes 3 to 10 and byte 11 stays zero; the same array is rewritten and
     * returned on every call.
     */
    private byte[] header = {(byte) 0x5A, (byte) 0x46, (byte) 0x07, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public HlpDataFy2() {
        LogUtils.debug("init FY2");
    }


    @Override
    public int nextHighFreq() {
        // Clamped first to maxHighCap and then to freq, so highFreq never climbs above freq: with
        // both at 160, a step leaves highFreq at 160.
        highFreq++;
        if (highFreq > maxHighCap) {
            highFreq = maxHighCap;
        }
        if (highFreq > freq) {
            highFreq = freq;
        }
        return highFreq;
    }

    @Override
    public int nextFreq() {
        // Only maxHz caps the rise; for types 2 and 5 that stops freq at 160.
        freq++;
        if (freq > maxHz) {
            freq = maxHz;
        }
        return freq;
    }

    @Override
    public void parseHlpData(byte[] d) {
        // Needs at least 13 bytes. Bytes 9 and 12 hold the two filter types and must be 0 to 5; as
        // signed bytes, values of 0x80 and up are negative and are rejected too. A rejected packet
        // changes nothing. The frequencies sit two places later than in buildFrame's output: freq
        // at bytes 7 and 8, highFreq at bytes 10 and 11.
        if (d == null || d.length <= 12) {
            return;
        }
        if (d[12] >= 6 || d[12] < 0 || d[9] >= 6 || d[9] < 0) {
            LogUtils.debug("========wrong hlp data index:=======" + d[12]);
            return;
        }
        setFreq(UnsignedByteBase.toUnsigned16(d[7], d[8]));
        setHlpType(UnsignedByteBase.toUnsigned(d[9]));
        setHighFreq(UnsignedByteBase.toUnsigned16(d[10], d[11]));
        setHType(UnsignedByteBase.toUnsigned(d[12]));

    }

    @Override
    public int prevHighFreq() {
        // The floor is minHz; freq is not consulted on the way down.
        highFreq--;
        if (highFreq < minHz) {
            highFreq = minHz;
        }
        return highFreq;
    }

    @Override
    public int prevFreq() {
        freq--;
        // highFreq is applied first and minHigh last, so minHigh decides the result whenever
        // highFreq lies below it.
        if (freq < highFreq) {
            freq = highFreq;
        }
        if (freq < minHigh) {
            freq = minHigh;
        }
        return freq;
    }

    @Override
    public void resetHlp() {
        // Every case sets minHigh equal to minHz and maxHz equal to maxHighCap, so both
        // frequencies share one range. For example, type 7 allows 630 to 6300 and starts freq at
        // 6300 and highFreq at 630. A type outside 0 to 8 matches no case and leaves every field
        // as it was.
        switch (speakType) {
            case 0:
                minHigh = 20;
                maxHz = 20000;
                minHz = 20;
                maxHighCap = 20000;
                setFreq(20000);
                setHighFreq(20);
                setHlpType(0);
                setHType(0);
                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});
                break;
            case 1:
                minHigh = 20;
                maxHz = 20000;
                minHz = 20;
                maxHighCap = 20000;
                setFreq(20000);
                setHighFreq(20);
                setHlpType(0);
                setHType(0);
                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});
                break;
            case 2:
                minHigh = 20;
                maxHz = 160;
                minHz = 20;
                maxHighCap = 160;
                setFreq(160);
                setHighFreq(20);
                setHlpType(0);
                setHType(0);
                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});
                break;
            case 3:
                minHigh = 5000;
                maxHz = 20000;
                minHz = 5000;
                maxHighCap = 20000;
                setFreq(20000);
                setHighFreq(5000);
                setHlpType(2);
                setHType(2);
                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});
                break;
            case 4:
                minHigh = 63;
                maxHz = 5000;
                minHz = 63;
                maxHighCap = 5000;
                setFreq(5000);
                setHighFreq(63);
                setHlpType(2);
                setHType(2);
                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});
                break;
            case 5:
                minHigh = 20;
                maxHz = 160;
                minHz = 20;
                maxHighCap = 160;
                setFreq(160);
                setHighFreq(20);
                setHlpType(2);
                setHType(2);
                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});
                break;
            case 6:
                minHigh = 5000;
                maxHz = 20000;
                minHz = 5000;
                maxHighCap = 20000;
                setFreq(20000);
                setHighFreq(5000);
                setHlpType(2);
                setHType(2);
                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});
                break;
            case 7:
                minHigh = 630;
                maxHz = 6300;
                minHz = 630;
                maxHighCap = 6300;
                setFreq(6300);
                setHighFreq(630);
                setHlpType(2);
                setHType(2);
                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});
                break;
            case 8:
                minHigh = 63;
                maxHz = 630;
                minHz = 63;
                maxHighCap = 630;
                setFreq(630);
                setHighFreq(63);
                setHlpType(2);
                setHType(2);
                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});
                break;
        }
    }

    @Override
    public void setSpeakType(int t) {
        // The type must be stored before resetHlp switches on it.
        super.setSpeakType(t);
        resetHlp();
    }

    /**
     * @return frame data
     */
    @Override
    public byte[] buildFrame() {
        // The type is sent as its quotient and remainder by 3: type 7 gives 2 and 1, type 8 gives
        // 2 and 2.
        header[3] = (byte) (speakType / 3);
        header[4] = (byte) ((byte) speakType % 3);
        LogUtils.debug("hlp:" + speakType + " " + header[3] + "_" + header[4]);
        // Frequencies are big-endian pairs, so 6300 (0x189C) is written as 0x18 and then 0x9C.
        header[5] = (byte) (freq >> 8);
        header[6] = (byte) (freq & 0xff);
        header[7] = (byte) hlpType;
        header[8] = (byte) (highFreq >> 8);
        header[9] = (byte) (highFreq & 0xff);
        header[10] = (byte) hType;
        return header;
    }

    @Override
    protected String formatHz(int hz) {
        // No scaling is applied: 6300 is shown as "6300Hz".
        return hz + "Hz";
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
        // True whenever minHz is positive, which every case of resetHlp guarantees by setting it
        // to at least 20.
        return minHz > 0;
    }

    @Override
    public boolean isActive() {
        // Likewise true whenever minHigh is positive, and each case of resetHlp sets it to at
        // least 20.
        return minHigh > 0;
    }
}
