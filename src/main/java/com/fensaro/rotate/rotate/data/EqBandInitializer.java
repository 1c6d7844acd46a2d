/*
 * Builds nine EQ presets for an equalizer subclass, giving each the same ten band frequencies and
 * one row of a fixed gain table. Presets 0 to 7 take table rows 0 to 7 in order, and preset 8
 * reuses row 0. init sets the shared EqData gain center before any preset is built.
 */
package com.fensaro.rotate.rotate.data;

import com.fensaro.rotate.rotate.data.audio.EqData;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class EqBandInitializer extends EqualizerWithFreqTable {


    private static final int[] bandFrequencies = {31, 50, 100, 250, 500, 1000, 2000, 4000, 8000, 16000};

    /**
     * Eight rows, one per preset index 0 to 7. Row 0 holds 12 in every entry.
     */
    private static final int[][] bandParamTable = {
            {12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12},
            {14, 15, 16, 17, 18, 18, 18, 16, 15, 13, 11, 9, 9, 10, 12, 11, 12, 12, 12, 13, 13, 13, 14, 14, 15, 15, 16, 15, 15, 14, 14},
            {11, 10, 9, 9, 10, 10, 11, 12, 12, 13, 14, 14, 14, 15, 15, 15, 15, 16, 16, 15, 15, 14, 14, 13, 12, 12, 11, 11, 12, 12, 12},
            {13, 14, 15, 15, 16, 15, 14, 14, 13, 13, 12, 12, 11, 11, 12, 12, 12, 13, 13, 14, 13, 13, 14, 14, 14, 15, 15, 14, 14, 13, 13},
            {11, 11, 11, 11, 12, 12, 12, 12, 11, 11, 10, 11, 11, 12, 12, 12, 12, 11, 11, 10, 11, 11, 13, 13, 14, 14, 13, 13, 12, 12, 12},
            {11, 11, 11, 11, 12, 12, 12, 12, 12, 11, 11, 10, 11, 11, 12, 12, 12, 12, 11, 11, 10, 10, 11, 11, 13, 14, 14, 14, 13, 12, 12},
            {14, 15, 15, 16, 17, 16, 16, 15, 14, 14, 12, 12, 10, 11, 11, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15, 16, 16, 16, 15, 15, 14},
            {12, 13, 13, 14, 15, 15, 15, 16, 15, 15, 14, 14, 13, 12, 12, 11, 10, 11, 11, 12, 12, 13, 13, 14, 15, 15, 16, 16, 14, 14, 13}
    };


    @Override
    public void init() {
        LogUtils.debug("init.." + this);
        // gainCenter is a static field, so this value of 24 applies to every EqData instance, not
        // only the presets built here.
        EqData.gainCenter = 24;
        // Nine slots: the eight table-driven presets plus index 8, which the loop below never
        // fills.
        this.presets = new EqData[9];
        for (int i = 0; i < 8; ++i) {
            this.presets[i] = new EqData(i);
            this.presets[i].initBands(bandFrequencies);
            this.presets[i].setGains(bandParamTable[i]);
        }

        // Preset 8 starts from row 0, the same values as preset 0.
        this.presets[8] = new EqData(8);
        this.presets[8].initBands(bandFrequencies);
        this.presets[8].setGains(bandParamTable[0]);
    }
}
