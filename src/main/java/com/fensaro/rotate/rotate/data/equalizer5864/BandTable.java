/*
 * An EqData subtype whose initBands replaces the bands array with one FreqBand per given
 * frequency, each taking its array position as its index.
 */
package com.fensaro.rotate.rotate.data.equalizer5864;

import com.fensaro.rotate.rotate.data.audio.EqData;

public class BandTable extends EqData {
    public BandTable(int resId) {
        super(resId);
    }

    @Override
    public void initBands(int[] freqs) {
        bands=new FreqBand[freqs.length];
        for(int i=0;i<freqs.length;i++){
            bands[i]=new FreqBand(i,freqs[i]);
        }
    }
}
