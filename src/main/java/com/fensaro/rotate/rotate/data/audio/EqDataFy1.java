/*
 * Equalizer data whose initBands builds FreqDataFy1 bands, so each band emits the eight-byte frame
 * without a device code.
 */
package com.fensaro.rotate.rotate.data.audio;

public class EqDataFy1 extends EqData {

    public EqDataFy1(int channelType) {
        super(channelType);
    }
    @Override
    public void initBands(int freqs[]) {
        bands = new FreqDataFy1[freqs.length];
        for (int i = 0; i < freqs.length; i++)
            bands[i] = new FreqDataFy1(i, freqs[i]);
    }
}
