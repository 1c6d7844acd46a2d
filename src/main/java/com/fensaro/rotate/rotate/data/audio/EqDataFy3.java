/*
 * Equalizer data whose initBands builds FreqDataFy3 bands, whose frames carry dsp type and
 * bandwidth in place of Q.
 */
package com.fensaro.rotate.rotate.data.audio;

public class EqDataFy3 extends EqData {

    public EqDataFy3(int channelType) {
        super(channelType);
    }
    @Override
    public void initBands(int freqs[]) {
        bands = new FreqDataFy3[freqs.length];
        for (int i = 0; i < freqs.length; i++)
            bands[i] = new FreqDataFy3(i, freqs[i]);
    }
}
