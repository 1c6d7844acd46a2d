/*
 * Configures a 32-band equalizer whose presets are EqDataFy2 objects with per-band Q values, and
 * decodes its device packets. init() must run before the other methods. It sets shared static
 * defaults, rebuilds the scaled gain table, and creates twelve presets, nine helpers and the
 * compactBalance that parseData() and getHelper() read. parseData() defers to EqSettings first,
 * then decodes only size-6 packets by the command byte at packet[4], forwarding gains to
 * onEqBandData() and helper data to onHelperData(). Helpers are addressed as slot plus channel
 * times three, both when packets arrive and in getHelper().
 */
package com.fensaro.rotate.rotate.data;

import com.fensaro.rotate.rotate.data.audio.BalanceData;
import com.fensaro.rotate.rotate.data.audio.CompactBalanceData;
import com.fensaro.rotate.rotate.data.audio.EqData;
import com.fensaro.rotate.rotate.data.audio.EqDataFy2;
import com.fensaro.rotate.rotate.data.audio.HlpData;
import com.fensaro.rotate.rotate.data.audio.HlpDataFy2;
import com.fensaro.rotate.rotate.data.audio.HlpDataFy2Table;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class ExtendedEqualizer extends EqSettings {

    /**
     * Thirty-two centre frequencies in Hz; every EqDataFy2 in init() gets this same list.
     */
    private static final int[] bandFrequencies = new int[]{
            20, 25, 31, 40, 50, 63, 80, 100, 125, 160, 200, 250, 315, 400, 500, 630, 800,
            1000, 1250, 1600, 2000, 2500, 3150, 4000, 5000, 6300, 8000, 10000, 12500,
            16000, 18000, 20000
    };

    /**
     * Eight rows of 40 gains each; init() reads all 40 per row, so a shorter row would throw
     * ArrayIndexOutOfBoundsException there.
     */
    private static final int[][] defaultGains = new int[][]{
            new int[]{10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
                    10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
                    10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
                    10, 10, 10, 10, 10, 10, 10, 10, 10, 10},

            new int[]{11, 11, 12, 12,
                    16,
                    12, 12, 16,
                    17, 18,
                    16,
                    11, 15, 11,
                    15,
                    16, 11, 15,
                    15,
                    11, 12, 13,
                    12,
                    13,
                    12, 15,
                    14,
                    14, 12, 12,
                    11, 9,
                    12, 14,
                    11, 13, 14,
                    11, 13, 8
            },
            new int[]{10, 11, 11,
                    11,
                    13, 11, 11,
                    13,
                    14, 15,
                    17, 12, 16, 12,
                    16,
                    17, 12, 16,
                    18, 18,
                    17, 17, 12, 17, 12,
                    13, 13,
                    14, 14, 15,
                    15, 15, 16,
                    18, 17, 16, 18,
                    17, 16, 13
            },
            new int[]{10, 12, 11,
                    11, 12, 11, 11, 12,
                    12,
                    13, 12, 12, 14,
                    12, 14,
                    12, 12, 14, 12, 12,
                    11, 13, 13, 13, 13,
                    11, 11, 12, 12,
                    13, 13, 9,
                    12, 12, 11, 9,
                    12, 11, 9, 9
            },
            new int[]{9, 8, 8,
                    8, 5, 8, 8, 5,
                    5, 4, 4, 7, 11, 7, 11,
                    4, 7, 11, 12,
                    9, 8, 8, 6, 8, 6,
                    6, 5, 5, 13,
                    12, 11, 12, 14, 11,
                    13, 16, 11, 13, 16,
                    18
            },
            new int[]{11, 11, 13, 13, 17,
                    13, 13, 17, 19, 20, 19, 12, 18, 12, 18,
                    19, 12, 18, 18, 14, 14,
                    16, 17, 15, 17, 16, 19, 16, 17, 14, 12,
                    9, 12,
                    16, 9,
                    2,
                    16, 9,
                    5,
                    4
            },
            new int[]{12, 15, 17, 17, 18,
                    17, 17, 18, 16,
                    19, 16, 13, 17, 13, 17,
                    16, 13, 17, 18,
                    12, 12, 13, 14,
                    13, 14, 14, 13,
                    12, 12, 11, 11, 9,
                    12, 17,
                    13, 11, 17, 13,
                    11, 8
            },
            new int[]{10, 10, 11, 12, 12,
                    11, 11, 11, 14, 14,
                    13, 13, 12, 12, 12, 14, 12,
                    12, 13, 13, 11, 10,
                    12, 14, 12, 14, 13, 13, 15, 15, 11, 10, 12,
                    16, 13, 11, 16, 13, 11, 12
            },
    };
    // Working gains; rescaled from defaultGains in init()
    private static int[][] gainTable = {
            new int[]{10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
                    10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
                    10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
                    10, 10, 10, 10, 10, 10, 10, 10, 10, 10},
            new int[]{11, 11, 12, 12, 16, 12, 12, 16, 17, 18, 16, 11, 15, 11, 15, 16, 11, 15, 15, 11,
                    12, 13, 12, 13, 12, 15, 14, 14, 12, 12, 11, 9, 12, 14, 11, 13, 14, 11, 13, 8
            },
            new int[]{10, 11, 11, 11, 13, 11, 11, 13, 14, 15, 17, 12, 16, 12, 16, 17, 12, 16, 18, 18,
                    17, 17, 12, 17, 12, 13, 13, 14, 14, 15, 15, 15, 16, 18, 17, 16, 18, 17, 16, 13
            },
            new int[]{10, 12, 11, 11, 12, 11, 11, 12, 12, 13, 12, 12, 14, 12, 14, 12, 12, 14, 12, 12,
                    11, 13, 13, 13, 13, 11, 11, 12, 12, 13, 13, 9, 12, 12, 11, 9, 12, 11, 9, 9
            },
            new int[]{9, 8, 8, 8, 5, 8, 8, 5, 5, 4, 4, 7, 11, 7, 11, 4, 7, 11, 12, 9,
                    8, 8, 6, 8, 6, 6, 5, 5, 13, 12, 11, 12, 14, 11, 13, 16, 11, 13, 16, 18
            },
            new int[]{11, 11, 13, 13, 17, 13, 13, 17, 19, 20, 19, 12, 18, 12, 18, 19, 12, 18, 18, 14,
                    14, 16, 17, 15, 17, 16, 19, 16, 17, 14, 12, 9, 12, 16, 9, 2, 16, 9, 5, 4
            },
            new int[]{12, 15, 17, 17, 18, 17, 17, 18, 16, 19, 16, 13, 17, 13, 17, 16, 13, 17, 18, 12,
                    12, 13, 14, 13, 14, 14, 13, 12, 12, 11, 11, 9, 12, 17, 13, 11, 17, 13, 11, 8
            },
            new int[]{10, 10, 11, 12, 12, 11, 11, 11, 14, 14, 13, 13, 12, 12, 12, 14, 12, 12, 13, 13,
                    11, 10, 12, 14, 12, 14, 13, 13, 15, 15, 11, 10, 12, 16, 13, 11, 16, 13, 11, 12
            },
    };

    @Override
    public void init() {
        LogUtils.debug("init.." + this);
        // These static EqData fields are shared by every EqData, so calling init() here
        // changes them for all other equalizer classes too.
        EqData.gainRange = 1;
        EqData.gainCenter = 100;

        int rounding = 20;
        EqData.defaultGain = 12;

        // Rebuilds gainTable from defaultGains each time, so calling init() twice gives the
        // same result and does not scale down twice. Example: 16 * 0.6 = 9.6, which truncates to
        // 9.
        for (int i = 0; i < 8; i++)
            for (int j = 0; j < 40; j++)
                gainTable[i][j] = (int) (defaultGains[i][j] * 0.6);

        // rounding is used only here, as the Q value: each of the 32 entries of qf becomes 20.
        int[] qf = new int[bandFrequencies.length];
        for (int i = 0; i < qf.length; i++)
            qf[i] = rounding;

        // Twelve slots. Slots 0 to 7 come from the gainTable rows. Slots 8 to 11 all start from
        // row 0, whose forty tens scale to 10 * 0.6 = 6.
        presets = new EqData[12];
        for (int i = 0; i < 8; i++) {
            presets[i] = new EqDataFy2(i);
            presets[i].initBands(bandFrequencies);
            // Each gainTable row holds 40 gains while the bands come from 32 frequencies; the row
            // is passed whole.
            presets[i].setGains(gainTable[i]);
            // The same qf array object is handed to all twelve presets.
            presets[i].setQValues(qf);
        }
        // Slots 8 to 11 are built one by one with identical settings, differing only in the number
        // passed to EqDataFy2.
        presets[8] = new EqDataFy2(8);
        presets[8].initBands(bandFrequencies);
        presets[8].setGains(gainTable[0]);
        presets[8].setQValues(qf);

        presets[9] = new EqDataFy2(9);
        presets[9].initBands(bandFrequencies);
        presets[9].setGains(gainTable[0]);
        presets[9].setQValues(qf);

        presets[10] = new EqDataFy2(10);
        presets[10].initBands(bandFrequencies);
        presets[10].setGains(gainTable[0]);
        presets[10].setQValues(qf);

        presets[11] = new EqDataFy2(11);
        presets[11].initBands(bandFrequencies);
        presets[11].setGains(gainTable[0]);
        presets[11].setQValues(qf);

        // Nine helpers give three slots for each of three channels, matching the slot + channel *
        // 3 indexing in onHelperData() and getHelper(). The chip check chooses the helper class,
        // and setSpeakType gets the flat index 0 to 8.
        for (int i = 0; i < 9; i++) {
            if (DspDataManager.isChip57())
                helpers[i] = new HlpDataFy2Table();
            else
                helpers[i] = new HlpDataFy2();
            helpers[i].setSpeakType(i);
        }
        // Like the EqData fields above, this static default applies to every BalanceSubData, not
        // only to this equalizer's.
        BalanceData.BalanceSubData.defaultVolume = 12;
        // parseData() case 5 and getHelper() both dereference compactBalance, so both rely on
        // init() having run.
        compactBalance = new CompactBalanceData();
    }

    @Override
    public void onEqBandData(byte[] data) {
        // Packets of 20 bytes or fewer are dropped. Byte 5 is signed and names the preset. Only
        // presets 0 to 7 can be updated this way, so slots 8 to 11 keep their init() gains.
        if (data.length > 20) {
            byte num = data[5];
            if (num >= 0 && num < 8) {
                presets[num].parseGains(data);
                LogUtils.info("after init:" + presets[num]);
            }
        }
    }

    @Override
    public void onHelperData(byte[] data) {
        // Needs more than 8 bytes. Byte 6 is the slot within a channel and must be 0 to 2; byte 5,
        // read unsigned, is the channel.
        if (data.length > 8) {
            byte num = data[6];
            if (num >= 0 && num < 3) {
                int channel = data[5] & 0xFF;
                // Example: channel 2, slot 1 gives 1 + 2 * 3 = 7. The bound check below rejects
                // any channel whose index runs past the helper array.
                int index = num + channel * 3;
                if (index < helpers.length) {
                    // setHelperIndex gets the slot number only, not the combined index.
                    setHelperIndex(num);
                    helpers[index].parseHlpData(data);
                    LogUtils.info("updatehlp data hz: " + helpers[index]);
                }
            }
        }
    }

    @Override
    public boolean parseData(int size, byte[] packet) {
        // When EqSettings has already decoded the packet, this class does nothing more with it.
        if (super.parseData(size, packet)) {
            LogUtils.debug("==super parsed.. ignore this");
            return true;
        }
        // Only size-6 packets are decoded here; any other size goes straight to the final return
        // true.
        switch (size) {
            case 6: {
                switch (toUnsigned(packet[4])) {
                    case 0:
                        int ch = toUnsigned(packet[5]);
                        setCurrentMode(ch);
                        break;
                    case 3:
                        getBalanceData().setPosition(toUnsigned(packet[5]));
                        break;
                    case 8: {
                        LogUtils.debug("init eq:");
                        onEqBandData(packet);
                        break;
                    }
                    case 9:
                        onChannelData(packet);
                        break;
                    case 7:
                        // Byte 5 is stored as the balance channel mode before onHelperData() reads
                        // the same byte as the channel for the helper index.
                        int helper = packet[5] & 0xFF;
                        getBalanceData().setChannelMode(helper);
                        onHelperData(packet);
                        break;
                    case 1: {
                        clearSelection(0);
                        // Here byte 5 names the preset and byte 6 the band. Both are read
                        // unsigned, so the band index is never negative and only the upper bound
                        // matters.
                        helper = packet[5] & 0xFF;
                        leftSeekBar = packet[6] & 0xFF;
                        EqData data = getPreset(helper);
                        if (leftSeekBar >= 0 && leftSeekBar < data.getBands().length) {
                            EqData.FreqData freq = data.getBands()[leftSeekBar];
                            // The frequency from bytes 7 and 8, the Q value from byte 9 and the
                            // gain from byte 10 are written only when all of them are present. A
                            // shorter packet still sets leftSeekBar.
                            if (packet.length > 10) {
                                int hz = toUnsigned16(packet[7], packet[8]);
                                freq.setFreq(hz);
                                freq.setQValue(toUnsigned(packet[9]));
                                freq.setGain(toUnsigned(packet[10]));
                                LogUtils.debug("freqs:" + freq);
                            }
                        }
                        // The whole preset is logged once its last band arrives, for example band
                        // 31 when the preset has 32 bands.
                        if (leftSeekBar == data.getBands().length - 1)
                            LogUtils.info("after init:" + data);
                        break;
                    }
                    case 4: {
                        getBassBoostData().parseData(packet);
                        break;
                    }
                    case 5: {
                        if (packet.length > 6) {
                            // Raw bytes are centred on 7: a byte of 7 gives 0, 12 gives 5 and 0
                            // gives -7. The same offset applies to fade.
                            compactBalance.setBalance(toUnsigned(packet[5]) - 7);
                            compactBalance.setFade(toUnsigned(packet[6]) - 7);
                        }
                        break;
                    }
                    case 2:
                        // Command 2 is only logged in this class.
                        LogUtils.debug("getAK7604BalanceData update channel:" + packet[5] + " " + packet[6]);
                        break;
                    default:
                        break;
                }
                break;
            }
        }
        return true;
    }

    @Override
    public void onReset() {
        if (presets != null) {
            LogUtils.debug("reset eqs len:" + presets.length);
            // Only presets 0 to 7 and 11 are reset; slots 8 to 10 are left as they are. Index 11
            // relies on the twelve-slot array that init() builds.
            for (int i = 0; i < 8; i++)
                presets[i].resetBands();
            presets[11].resetBands();
        }
        // The mode returns to 0 even when presets is null.
        setCurrentMode(0);
    }

    @Override
    public HlpData getHelper(int index) {
        LogUtils.debug("hlp:" + index);
        // The channel comes from compactBalance, not from the balance data that parseData() case 7
        // updates. Example: index 2 with channel mode 1 returns helpers[2 + 1 * 3], which is
        // helpers[5]. index is expected to be a slot from 0 to 2.
        return helpers[index + compactBalance.getChannelMode() * 3];
    }
}
