/*
 * Holds a two-band filter setting whose limits, frequency tables and starting values depend on the
 * speaker type, and chooses per type how the two frequencies are stepped. resetHlp loads all of
 * these for types 0 to 8 and also sets hzStepping. For types 0 to 2, every next and prev call is
 * handed to the parent; for types 3 to 8, the values move by 1 Hz inside the limits. Packet
 * decoding and the 12-byte frame follow the same layout as HlpDataFy2.
 */
package com.fensaro.rotate.rotate.data.audio;

import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class HlpDataFy2Table extends HlpData {

    /**
     * Read by all four step methods: true sends them down the 1 Hz path, false sends them to the
     * parent.
     */
    private boolean hzStepping = true;
    /**
     * buildFrame fills bytes 3 to 10 and byte 11 stays zero; this one array is rewritten and
     * returned on every build.
     */
    private byte[] header = {(byte) 0x5A, (byte) 0x46, (byte) 0x07, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public HlpDataFy2Table() {
        LogUtils.debug("init FY2");
    }

    @Override
    public int nextHighFreq() {
        // Without Hz stepping, stepping is delegated to the parent, which can use the highFreqs and
        // freqs tables set in resetHlp.
        if (!hzStepping) return super.nextHighFreq();

        // On the 1 Hz path the value is capped at maxHighCap and then at freq, so highFreq never
        // ends above freq.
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
        if (!hzStepping) return super.nextFreq();

        // Capped at maxHz, which is 630 for types 5 and 8 and 20000 for the other types.
        freq++;
        if (freq > maxHz) {
            freq = maxHz;
        }
        return freq;
    }

    @Override
    public void parseHlpData(byte[] d) {
        // Same checks and layout as HlpDataFy2: at least 13 bytes, filter types at bytes 9 and 12
        // within 0 to 5, freq at bytes 7 and 8, highFreq at bytes 10 and 11. A rejected packet
        // changes nothing.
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
        if (!hzStepping) return super.prevHighFreq();

        // The floor is minHz; freq is not consulted on the way down.
        highFreq--;
        if (highFreq < minHz) {
            highFreq = minHz;
        }
        return highFreq;
    }

    @Override
    public int prevFreq() {
        if (!hzStepping) return super.prevFreq();

        // highFreq is applied before minHigh, so if highFreq lies below minHigh, minHigh decides
        // the result.
        freq--;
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
        // Set before the switch; cases 0 to 2 clear it, so only those types step through the
        // parent.
        hzStepping = true;
        // A type outside 0 to 8 matches no case, so hzStepping ends true and the limits, tables
        // and values stay as they were.
        switch (speakType) {
            // Types 0 to 2 use the full 31-entry table from 20 to 20000 Hz for both frequencies
            // and differ only in starting values. highFreq/freq start at 4000/20000 for type 0,
            // 80/4000 for type 1 and 20/80 for type 2, with hlpType 0, 2 and 3 respectively.
            case 0:
                hzStepping = false;
                minHigh = 20;
                maxHz = 20000;
                minHz = 20;
                maxHighCap = 20000;

                // Every table entry lies within the minHz to maxHz range set just above, 20 to
                // 20000.
                highFreqs = new int[]{20, 25, 32, 40, 50, 63, 80, 100, 125, 160, 200, 250, 320, 400, 500, 630, 800, 1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6300, 8000, 10000, 12500, 16000, 20000};
                freqs = new int[]{20, 25, 32, 40, 50, 63, 80, 100, 125, 160, 200, 250, 320, 400, 500, 630, 800, 1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6300, 8000, 10000, 12500, 16000, 20000};
                setFreq(20000);
                setHighFreq(4000);
                setHlpType(0);
                setHType(2);
                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});
                break;
            case 1:
                hzStepping = false;
                minHigh = 20;
                maxHz = 20000;
                minHz = 20;
                maxHighCap = 20000;

                highFreqs = new int[]{20, 25, 32, 40, 50, 63, 80, 100, 125, 160, 200, 250, 320, 400, 500, 630, 800, 1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6300, 8000, 10000, 12500, 16000, 20000};
                freqs = new int[]{20, 25, 32, 40, 50, 63, 80, 100, 125, 160, 200, 250, 320, 400, 500, 630, 800, 1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6300, 8000, 10000, 12500, 16000, 20000};
                setFreq(4000);
                setHighFreq(80);
                setHlpType(2);
                setHType(2);
                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});
                break;
            case 2:
                hzStepping = false;
                minHigh = 20;
                maxHz = 20000;
                minHz = 20;
                maxHighCap = 20000;

                highFreqs = new int[]{20, 25, 32, 40, 50, 63, 80, 100, 125, 160, 200, 250, 320, 400, 500, 630, 800, 1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6300, 8000, 10000, 12500, 16000, 20000};
                freqs = new int[]{20, 25, 32, 40, 50, 63, 80, 100, 125, 160, 200, 250, 320, 400, 500, 630, 800, 1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6300, 8000, 10000, 12500, 16000, 20000};
                setFreq(80);
                setHighFreq(20);
                setHlpType(3);
                setHType(2);
                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});
                break;
            // From type 3 on, hzStepping stays true, so the step methods use the limits and the 1
            // Hz path. Types 3, 4, 6 and 7 keep the full 20 to 20000 Hz range.
            case 3:
                minHigh = 20;
                maxHz = 20000;
                minHz = 20;
                maxHighCap = 20000;

                highFreqs = new int[]{20, 25, 32, 40, 50, 63, 80, 100, 125, 160, 200, 250, 320, 400, 500, 630, 800, 1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6300, 8000, 10000, 12500, 16000, 20000};
                freqs = new int[]{20, 25, 32, 40, 50, 63, 80, 100, 125, 160, 200, 250, 320, 400, 500, 630, 800, 1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6300, 8000, 10000, 12500, 16000, 20000};
                setFreq(20000);
                setHighFreq(4000);
                setHlpType(2);
                setHType(2);
                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});
                break;
            case 4:
                minHigh = 20;
                maxHz = 20000;
                minHz = 20;
                maxHighCap = 20000;

                highFreqs = new int[]{20, 25, 32, 40, 50, 63, 80, 100, 125, 160, 200, 250, 320, 400, 500, 630, 800, 1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6300, 8000, 10000, 12500, 16000, 20000};
                freqs = new int[]{20, 25, 32, 40, 50, 63, 80, 100, 125, 160, 200, 250, 320, 400, 500, 630, 800, 1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6300, 8000, 10000, 12500, 16000, 20000};
                setFreq(4000);
                setHighFreq(63);
                setHlpType(2);
                setHType(2);
                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});
                break;
            // Types 5 and 8 narrow both limits and both tables to 20 to 630 Hz, 16 entries. Type 5
            // starts at highFreq 20 and freq 160, type 8 at 32 and 320.
            case 5:
                minHigh = 20;
                maxHz = 630;
                minHz = 20;
                maxHighCap = 630;

                highFreqs = new int[]{20, 25, 32, 40, 50, 63, 80, 100, 125, 160, 200, 250, 320, 400, 500, 630};
                freqs = new int[]{20, 25, 32, 40, 50, 63, 80, 100, 125, 160, 200, 250, 320, 400, 500, 630};
                setFreq(160);
                setHighFreq(20);
                setHlpType(2);
                setHType(2);
                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});
                break;
            case 6:
                minHigh = 20;
                maxHz = 20000;
                minHz = 20;
                maxHighCap = 20000;

                highFreqs = new int[]{20, 25, 32, 40, 50, 63, 80, 100, 125, 160, 200, 250, 320, 400, 500, 630, 800, 1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6300, 8000, 10000, 12500, 16000, 20000};
                freqs = new int[]{20, 25, 32, 40, 50, 63, 80, 100, 125, 160, 200, 250, 320, 400, 500, 630, 800, 1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6300, 8000, 10000, 12500, 16000, 20000};
                setFreq(20000);
                setHighFreq(4000);
                setHlpType(2);
                setHType(2);
                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});
                break;
            case 7:
                minHigh = 20;
                maxHz = 20000;
                minHz = 20;
                maxHighCap = 20000;

                highFreqs = new int[]{20, 25, 32, 40, 50, 63, 80, 100, 125, 160, 200, 250, 320, 400, 500, 630, 800, 1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6300, 8000, 10000, 12500, 16000, 20000};
                freqs = new int[]{20, 25, 32, 40, 50, 63, 80, 100, 125, 160, 200, 250, 320, 400, 500, 630, 800, 1000, 1250, 1600, 2000, 2500, 3200, 4000, 5000, 6300, 8000, 10000, 12500, 16000, 20000};
                setFreq(4000);
                setHighFreq(320);
                setHlpType(2);
                setHType(2);
                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});
                break;
            case 8:
                minHigh = 20;
                maxHz = 630;
                minHz = 20;
                maxHighCap = 630;

                highFreqs = new int[]{20, 25, 32, 40, 50, 63, 80, 100, 125, 160, 200, 250, 320, 400, 500, 630};
                freqs = new int[]{20, 25, 32, 40, 50, 63, 80, 100, 125, 160, 200, 250, 320, 400, 500, 630};
                setFreq(320);
                setHighFreq(32);
                setHlpType(2);
                setHType(2);
                setSlops(new int[]{0, 6, 12, 18, 24, 36, 48});
                break;
        }
    }

    @Override
    public void setSpeakType(int t) {
        super.setSpeakType(t);
        // resetHlp switches on speakType, so the type must be stored first.
        resetHlp();
    }

    @Override
    public byte[] buildFrame() {
        // The type goes out as its quotient and remainder by 3; for example, type 5 gives 1 and 2.
        header[3] = (byte) (speakType / 3);
        header[4] = (byte) ((byte) speakType % 3);
        LogUtils.debug("hlp:" + speakType + " " + header[3] + "_" + header[4]);
        // Frequencies are big-endian pairs: freq 4000 (0x0FA0) is written as 0x0F and then 0xA0.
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
        // No scaling is applied: 630 is shown as "630Hz".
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
        // True whenever minHz is positive, and every case 0 to 8 sets it to 20.
        return minHz > 0;
    }

    @Override
    public boolean isActive() {
        // Likewise true whenever minHigh is positive, which every case 0 to 8 sets to 20.
        return minHigh > 0;
    }
}
