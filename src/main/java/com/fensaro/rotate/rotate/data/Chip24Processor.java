package com.fensaro.rotate.rotate.data;

import com.fensaro.rotate.rotate.data.audio.EqData;
import com.fensaro.rotate.rotate.data.audio.EqDataFy1;
import com.fensaro.rotate.rotate.data.audio.HlpDataFy;

import java.util.Arrays;

/**
 * Chips 8 and 24: bands in the short EqDataFy1 frame (index, frequency, Q, gain) and the speaker
 * helpers in the older HlpDataFy layout. Packets are decoded as for the other supported chips.
 */
public class Chip24Processor extends EqualizerWithFreqTable {
    @Override
    public void init() {
        // gainCenter is a static on EqData, so this value holds for every preset until another
        // processor's init sets it.
        EqData.gainCenter = 24;
        int[] flat = new int[EqData.FreqData.standardFreqs.length];
        Arrays.fill(flat, 12);
        presets = new EqData[9];
        for (int i = 0; i < presets.length; i++) {
            presets[i] = new EqDataFy1(i);
            presets[i].initBands(EqData.FreqData.standardFreqs);
            presets[i].setGains(flat);
        }
        // Replaces the plain HlpData that the EqSettings constructor put in each of the nine
        // slots.
        for (int i = 0; i < helpers.length; i++) {
            helpers[i] = new HlpDataFy();
            helpers[i].setSpeakType(i);
        }
    }
}
