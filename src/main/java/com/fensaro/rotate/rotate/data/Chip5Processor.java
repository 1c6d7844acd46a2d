package com.fensaro.rotate.rotate.data;

import com.fensaro.rotate.rotate.data.audio.EqData;
import com.fensaro.rotate.rotate.data.audio.EqDataFy3;

import java.util.Arrays;

/**
 * Chip 5: each band carries a bandwidth and a filter type beside its gain (EqDataFy3 frames). The
 * screens edit the bandwidth over 0..119 in bandMode 0 and the gain over 0..48 otherwise.
 */
public class Chip5Processor extends EqualizerWithFreqTable {
    @Override
    public void init() {
        // Double the scale of chips 24 and 40: centre 48, with presets flat at 24 per band.
        EqData.gainCenter = 48;
        int[] flat = new int[EqData.FreqData.standardFreqs.length];
        Arrays.fill(flat, 24);
        presets = new EqData[9];
        for (int i = 0; i < presets.length; i++) {
            presets[i] = new EqDataFy3(i);
            presets[i].initBands(EqData.FreqData.standardFreqs);
            presets[i].setGains(flat);
        }
    }
}
