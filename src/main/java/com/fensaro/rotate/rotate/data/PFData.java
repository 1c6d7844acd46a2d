/*
 * Holds one pass filter setting, high or low, and mirrors it onto an EqFilter: gain is written as
 * the filter's center frequency, the slope code as its gain step and the filter family as its
 * subtype. Construction runs init, which builds the EqFilter and then calls configure. So a
 * high-pass starts at 20 and a low-pass at 20000, both with slope 0 and the Bessel family.
 * configure ends in applyAll, which sets value, gain, slope and family in that order and then
 * calls pushToDsp.
 */
package com.fensaro.rotate.rotate.data;

import com.fensaro.rotate.rotate.data.audio.UnsignedByteBase;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

/**
 * High PassFilter and low passFilter
 */
public class PFData extends UnsignedByteBase{
    public enum PFTYPE_FILTER {
        /** Bessel */
        PFTYPE_BESSEL,
        /** Butterworth */
        PFTYPE_BUTTERWORTH,
        PFTYPE_LINK
    }

    public enum PFTYPE {
        PFTYPE_L, /**< low PF  */
        PFTYPE_H, /**< high PF  */
    }
    private PFTYPE pfType;

    protected EqFilter dsp;
    protected PFTYPE_FILTER filterType;
    private int gain;

    private int slope;

    public PFData(int deviceType, PFTYPE type) {
        pfType = type;
        init();
    }

    public byte[] getPayload() {
        return new byte[0];
    }
    public int getGain() {
        return gain;
    }
    public int getSlope() {
        return slope;
    }

    public EqFilter getDsp() {
        return dsp;
    }

    public PFTYPE_FILTER getFilterType() {
        return filterType;
    }

    private static final String[] ATTENUATION_LABELS = new String[]{"-6dB","-12dB","-18dB","-24dB","-30dB","-36dB","-42dB","-48dB"};

    public void init(){
        LogUtils.debug("PFTYPE:"+pfType);

       if(pfType == PFTYPE.PFTYPE_H){
           // The EqFilter is built while gain and slope are still 0; configure then overwrites
           // both.
           dsp = new EqFilter(8,gain,0.5,slope);
           configure(PFTYPE_FILTER.PFTYPE_BESSEL, 0, 20);
       }else{
           dsp = new EqFilter(7,gain,0.5,slope);
           configure(PFTYPE_FILTER.PFTYPE_BESSEL, 0, 20000);
       }
        dsp.setCenterFreq(gain);
    }

    /**
     * Writes the slope stage plus one, so slope 5 (stage 2) gives 3, and marks the filter reversed
     * while the value is 0.
     */
    private void refreshDsp() {
        if (dsp != null) {
            int level = getSlopeStage();
            dsp.setGainDb(level + 1);
            dsp.setReversed(getValue() == 0);
        }
    }

    public void parse(byte[] payload) {
    }

    @Override
    public void setValue(int value) {
        super.setValue(value);
        refreshDsp();
    }

    // maps the slope code to an index into ATTENUATION_LABELS
    private int getSlopeStage() {
        // Codes 2k and 2k+1 from 2 to 15 map to stage k, and codes 18 to 31 map to (code-16)/2.
        // Codes 32 to 39 give only the odd stages 1, 3, 5 and 7. Anything else, including 0, 1, 16
        // and 17, is stage 0, so the result always indexes the eight labels. Example: 21 gives 2,
        // which is -18dB.
        switch (slope) {
            case 2:
            case 3:
            case 18:
            case 19:
            case 32:
            case 33:
                return 1;
            case 4:
            case 5:
            case 20:
            case 21:
                return 2;
            case 6:
            case 7:
            case 22:
            case 23:
            case 34:
            case 35:
                return 3;
            case 8:
            case 9:
            case 24:
            case 25:
                return 4;
            case 10:
            case 11:
            case 26:
            case 27:
            case 36:
            case 37:
                return 5;
            case 12:
            case 13:
            case 28:
            case 29:
                return 6;
            case 14:
            case 15:
            case 30:
            case 31:
            case 38:
            case 39:
                return 7;
            default:
                return 0;
        }
    }

    public String getAttenuationLabel() {
        int level = getSlopeStage();
        return ATTENUATION_LABELS[level];
    }
    public void applyAll(){
        PFData.this.setValue(0);
        PFData.this.setGain(highLimit);
        PFData.this.setSlope(lowLimit);
        PFData.this.setFilterType(pendingFilterType);
        // Runs last, so after configure the filter's gain step holds the raw slope code instead of
        // the stage plus one that setSlope wrote.
        pushToDsp();
    }

    private int lowLimit;
    private int highLimit;
    private PFData.PFTYPE_FILTER pendingFilterType;
    /**
     * Initialize filter parameter with default value
     */
    public void configure(PFTYPE_FILTER ft, int pbFreq, int sbFreq){
        this.highLimit = sbFreq;
        this.lowLimit = pbFreq;
        this.pendingFilterType = ft;

        applyAll();
    }

    public void setFilterType(PFTYPE_FILTER filterType) {
        int n = slope;
        // the slope index is halved in link mode and expanded again when leaving it
        if(filterType == PFTYPE_FILTER.PFTYPE_LINK && this.filterType != PFTYPE_FILTER.PFTYPE_LINK){
            // Example: slope 5 becomes 2 on entering link mode, and 2 becomes (2+1)*2-1 = 5 on
            // leaving it. An even slope such as 4 also comes back as 5.
            n /= 2;
        } else if(filterType != PFTYPE_FILTER.PFTYPE_LINK && this.filterType == PFTYPE_FILTER.PFTYPE_LINK){
            n++;
            n *= 2;
            n -= 1;
        }

        this.filterType = filterType;
        // The ordinal is the subtype: 0 Bessel, 1 Butterworth, 2 link.
        if(dsp != null) {
            dsp.setFilterSubtype(filterType.ordinal());
        }
        if (slope != n) {
            setSlope(n);
        }
    }

    public void setGain(int gain) {
        this.gain = gain;
        if(dsp != null) {
            dsp.setCenterFreq(gain);
        }
    }

    public void setSlope(int slope) {
        this.slope = slope;
        refreshDsp();
    }

    public void pushToDsp(){
        if(dsp != null) {
            dsp.setGainDb(slope);
            dsp.setFilterSubtype(filterType.ordinal());
            dsp.setCenterFreq(gain);
        }
    }

}
