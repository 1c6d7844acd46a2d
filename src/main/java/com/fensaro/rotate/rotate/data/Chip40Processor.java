package com.fensaro.rotate.rotate.data;

import com.fensaro.rotate.rotate.data.audio.EqData;
import com.fensaro.rotate.rotate.data.audio.EqDataFy2;

import java.util.Arrays;

/**
 * Chip 40: bands with a Q each (EqDataFy2 frames, which carry the channel code), output channels
 * whose volume, delay and level arrive as balance data, and delays in the scaled unit of
 * SpeakDelayManager.
 */
public class Chip40Processor extends EqualizerWithFreqTable {
    @Override
    public void init() {
        // Same flat start as chips 8 and 24, at 12 per band, but the helpers stay plain HlpData.
        EqData.gainCenter = 24;
        int[] flat = new int[EqData.FreqData.standardFreqs.length];
        Arrays.fill(flat, 12);
        presets = new EqData[9];
        for (int i = 0; i < presets.length; i++) {
            presets[i] = new EqDataFy2(i);
            presets[i].initBands(EqData.FreqData.standardFreqs);
            presets[i].setGains(flat);
        }
    }
}
