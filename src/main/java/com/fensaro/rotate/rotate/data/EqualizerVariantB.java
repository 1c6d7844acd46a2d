/*
 * Builds a 40-band equalizer for another device variant. It inherits packet decoding from
 * EqualizerWithFreqTable and overrides init() to fill nine presets from its own frequency and gain
 * tables. In rows 1 to 7 the first 31 gains match the rows of EqualizerVariantA, followed by nine
 * twelves, the value that fills all of row 0. Slot 8 starts from row 0 as well.
 */
package com.fensaro.rotate.rotate.data;

import com.fensaro.rotate.rotate.data.audio.EqData;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class EqualizerVariantB extends EqualizerWithFreqTable {
    /**
     * Eight rows of 40 gains each, matching the 40 entries of frequencyTableB position by
     * position. init() reads only rows 0 to 7.
     */
    private static final int[][] gainPresetsB = new int[][]{
            new int[]{12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
                    12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12},
            new int[]{14, 15, 16, 17, 18, 18, 18, 16, 15, 13, 11, 9, 9, 10, 12, 11, 12, 12, 12, 13, 13, 13, 14, 14, 15, 15, 16,
                    15, 15, 14, 14, 12, 12, 12, 12, 12, 12, 12, 12, 12},
            new int[]{11, 10, 9, 9, 10, 10, 11, 12, 12, 13, 14, 14, 14, 15, 15, 15, 15, 16, 16, 15, 15, 14, 14, 13, 12, 12, 11,
                    11, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12},
            new int[]{13, 14, 15, 15, 16, 15, 14, 14, 13, 13, 12, 12, 11, 11, 12, 12, 12, 13, 13, 14, 13, 13, 14, 14, 14, 15, 15,
                    14, 14, 13, 13, 12, 12, 12, 12, 12, 12, 12, 12, 12},
            new int[]{11, 11, 11, 11, 12, 12, 12, 12, 11, 11, 10, 11, 11, 12, 12, 12, 12, 11, 11, 10, 11, 11, 13, 13, 14, 14, 13,
                    13, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12},
            new int[]{11, 11, 11, 11, 12, 12, 12, 12, 12, 11, 11, 10, 11, 11, 12, 12, 12, 12, 11, 11, 10, 10, 11, 11, 13, 14, 14,
                    14, 13, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12},
            new int[]{14, 15, 15, 16, 17, 16, 16, 15, 14, 14, 12, 12, 10, 11, 11, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15, 16, 16,
                    16, 15, 15, 14, 12, 12, 12, 12, 12, 12, 12, 12, 12},
            new int[]{12, 13, 13, 14, 15, 15, 15, 16, 15, 15, 14, 14, 13, 12, 12, 11, 10, 11, 11, 12, 12, 13, 13, 14, 15, 15, 16,
                    16, 14, 14, 13, 12, 12, 12, 12, 12, 12, 12, 12, 12},
    };
    /**
     * Forty ascending centre frequencies in Hz, from 31 to 18000. Every preset built in init()
     * gets this same list.
     */
    private static final int[] frequencyTableB = new int[]{
            31, 40, 50, 55, 62, 80, 100, 110, 125, 150, 180, 200, 250, 280, 300, 400, 500, 650, 800, 900,
            1000, 1200, 1500, 1800, 2000, 2500, 3000, 3500, 4000, 5000, 6000, 7000, 8000, 10000, 12000,
            13000, 14000, 15000, 16000, 18000
    };

    @Override
    public void init() {
        LogUtils.debug("init.." + this);

        int rounding = 24;
        // Overwrites the shared static gain centre, which every EqData's label reads.
        EqData.gainCenter = rounding;

        // After the loop, slot 8 is filled from row 0, so the array has one more entry than
        // gainPresetsB has rows.
        presets = new EqData[9];
        for (int i = 0; i < 8; i++) {
            presets[i] = new EqData(i);
            presets[i].initBands(frequencyTableB);
            presets[i].setGains(gainPresetsB[i]);
        }
        presets[8] = new EqData(8);
        presets[8].initBands(frequencyTableB);
        // Row 0 is all twelves, so preset 8 starts with the same gains as preset 0.
        presets[8].setGains(gainPresetsB[0]);
    }
}
