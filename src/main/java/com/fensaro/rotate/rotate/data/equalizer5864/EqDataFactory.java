/*
 * Supplies the equalizer5864 implementations to ChannelFilterSet's factory hooks: a FilterData for
 * each filter, an EqFilterData for per-channel settings, and a BandTable for each channel's bands.
 */
package com.fensaro.rotate.rotate.data.equalizer5864;

import com.fensaro.rotate.rotate.data.ChannelFilterSet;
import com.fensaro.rotate.rotate.data.MainDataController;
import com.fensaro.rotate.rotate.data.PFData;
import com.fensaro.rotate.rotate.data.audio.SpeakDelayManager;

public class EqDataFactory extends ChannelFilterSet {
    public EqDataFactory(int index) {
        super(index);
    }

    @Override
    protected PFData createPFData(int index, PFData.PFTYPE type) {
        return new FilterData(index,type);
    }

    @Override
    protected SpeakDelayManager.SpeakDelayData createSettings(int channelId) {
        return new EqFilterData(channelId);
    }

    /**
     * initBands must run first because setGains and setAllQValues act on the bands it creates. The
     * table starts from the shared centre frequencies, gain preset 3, and
     * MainDataController.defaultGain passed as every band's Q value.
     */
    @Override
    protected BandTable createBandInfo(int channelId) {
        BandTable table5864=new BandTable(channelId);
        table5864.initBands(MainDataController.centerFrequencies);
        table5864.setGains(MainDataController.filterPresets[3]);
        table5864.setAllQValues(MainDataController.defaultGain);
        return table5864;
    }
}
