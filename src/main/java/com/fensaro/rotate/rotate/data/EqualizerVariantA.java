/*
 * Builds a 31-band equalizer for one device variant. It keeps the packet decoding inherited from
 * EqualizerWithFreqTable and replaces only init(), which fills nine presets from the two tables
 * below: slots 0 to 7 take one gain row each, and slot 8 starts from row 0, the row of twelves.
 */
package com.fensaro.rotate.rotate.data;

import com.fensaro.rotate.rotate.data.audio.EqData;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class EqualizerVariantA extends EqualizerWithFreqTable {
    /**
     * Eight rows of 31 gains, one gain per entry of frequencyTableA in the same order. init()
     * indexes rows 0 to 7 directly, so adding a preset here also means changing that loop bound.
     */
    private static final int[][] gainPresetsA = new int[][]{
            new int[]{12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
                    12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12},
            new int[]{14, 15, 16, 17, 18, 18, 18, 16, 15, 13, 11, 9, 9, 10, 12, 11, 12, 12, 12, 13, 13, 13, 14, 14, 15, 15, 16,
                    15, 15, 14, 14},
            new int[]{11, 10, 9, 9, 10, 10, 11, 12, 12, 13, 14, 14, 14, 15, 15, 15, 15, 16, 16, 15, 15, 14, 14, 13, 12, 12, 11,
                    11, 12, 12, 12},
            new int[]{13, 14, 15, 15, 16, 15, 14, 14, 13, 13, 12, 12, 11, 11, 12, 12, 12, 13, 13, 14, 13, 13, 14, 14, 14, 15, 15,
                    14, 14, 13, 13},
            new int[]{11, 11, 11, 11, 12, 12, 12, 12, 11, 11, 10, 11, 11, 12, 12, 12, 12, 11, 11, 10, 11, 11, 13, 13, 14, 14, 13,
                    13, 12, 12, 12},
            new int[]{11, 11, 11, 11, 12, 12, 12, 12, 12, 11, 11, 10, 11, 11, 12, 12, 12, 12, 11, 11, 10, 10, 11, 11, 13, 14, 14,
                    14, 13, 12, 12},
            new int[]{14, 15, 15, 16, 17, 16, 16, 15, 14, 14, 12, 12, 10, 11, 11, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15, 16, 16,
                    16, 15, 15, 14},
            new int[]{12, 13, 13, 14, 15, 15, 15, 16, 15, 15, 14, 14, 13, 12, 12, 11, 10, 11, 11, 12, 12, 13, 13, 14, 15, 15, 16,
                    16, 14, 14, 13},
    };
    /**
     * Thirty-one ascending centre frequencies in Hz, from 20 to 20000. Every preset built in
     * init() gets this same list, and its length is the number of gains each row supplies.
     */
    private static final int[] frequencyTableA = new int[]{
            20, 31, 50, 62, 80, 100, 125, 160, 180, 250, 300, 400, 500, 600, 700, 800, 900, 1000, 1500, 2000,
            3000, 4000, 5000, 6000, 7000, 8000, 10000, 12000, 14000, 16000, 20000
    };

    @Override
    public void init() {
        LogUtils.debug("init.." + this);

        int rounding = 24;
        // Overwrites the shared static gain centre, the same way the parent class does.
        EqData.gainCenter = rounding;

        // Nine slots: the eight table presets plus slot 8, which holds one more preset than the
        // table has rows.
        presets = new EqData[9];
        for (int i = 0; i < 8; i++) {
            presets[i] = new EqData(i);
            presets[i].initBands(frequencyTableA);
            presets[i].setGains(gainPresetsA[i]);
        }
        // Slot 8 is built outside the loop because gainPresetsA has only eight rows, so it reuses
        // row 0 while being constructed with 8.
        presets[8] = new EqData(8);
        presets[8].initBands(frequencyTableA);
        presets[8].setGains(gainPresetsA[0]);
    }
}
