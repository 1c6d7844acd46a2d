/*
 * Equalizer data whose initBands builds FreqDataFy2 bands, whose frames carry the device code, Q
 * and gain.
 */
package com.fensaro.rotate.rotate.data.audio;

public class EqDataFy2 extends EqData {

    public EqDataFy2(int channelType) {
        super(channelType);
    }
    @Override
    public void initBands(int freqs[]) {
        bands = new FreqDataFy2[freqs.length];
        for (int i = 0; i < freqs.length; i++)
            bands[i] = new FreqDataFy2(i, freqs[i]);
    }
}
