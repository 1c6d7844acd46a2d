/*
 * One equalizer band that keeps gain, frequency and Q as raw integers, mirrors them into its
 * filter in dB and Q units, and packs them two bytes each, high byte first, into a reused 17-byte
 * frame. parseReply accepts a long reply of more than 14 bytes or a shorter one that also carries
 * the band index at byte 4.
 */
package com.fensaro.rotate.rotate.data.equalizer5864;

import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.EqSettings;
import com.fensaro.rotate.rotate.data.audio.EqData;
import com.fensaro.rotate.rotate.data.audio.UnsignedByteBase;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class FreqBand extends EqData.FreqData {
    public FreqBand(int index, int freq) {
        super(index, freq);
        this.qValue =200;
        this.payload=new byte[17];
        this.payload[3] =0x0A;
        this.payload[4] =0x15;
        this.payload[5] = (byte) index;;
        this.payload[6] =0x01;
    }
    @Override
    public void setGain(int gain) {
        this.gain=gain;
        // Raw gain is defaultGain plus hundredths of a dB, and integer division truncates. For
        // example, defaultGain+350 sets the filter to 3 dB.
        this.filter.setGainDb((gain-EqData.defaultGain)/100);
    }

    @Override
    public void setQValue(int qValue) {
        super.setQValue(qValue);
        this.qValue=qValue;
        // Also integer division: the default Q of 200 becomes a filter Q of 4, and any Q below 50
        // becomes 0.
        this.filter.setQFactor(qValue/50);
    }
    @Override
    public byte[] buildFrame() {
        payload[5] = (byte) this.index;
        payload[7] = (byte) (gain >> 8);
        payload[8] = (byte) (gain & 0xFF);

        payload[9] = (byte) (freq >> 8);
        payload[10] = (byte) (freq & 0xFF);

        payload[11] = (byte) (qValue >> 8);
        payload[12] = (byte) (qValue & 0xFF);

        DspDataManager.getInstance();
        // Byte 13 carries the code of whichever channel the processor has selected when the frame
        // is built, not one stored in the band.
        payload[13] = (byte) EqSettings.codeOf(DspDataManager.getProcessor().getSelectedChannel());
        payload[14] = 0x00;
        payload[15] = (byte)this.getDspType();

        LogUtils.debug("parseDatagetCmd:"+this.toString());
        return payload;
    }

    @Override
    public String getGainLabel() {
        // Subtracts the fixed 25600 and truncates. For example, a gain of 25850 shows as 2.
        return ""+(gain-25600)/100;
    }

    @Override
    public void setSavedGain(int position) {
        // The position counts whole dB from defaultGain. Position 3 stores defaultGain+300 as both
        // the saved and the current gain.
        int gain=position*100+EqData.defaultGain;
        this.savedGain=gain;
        setGain(gain);
    }

    @Override
    public String toString() {
        return "Freq_5864{" +
                "index=" + index +
                ", freq=" + freq +
                ", qvalue=" + qValue +
                ", gain=" + gain+"->"+getGainLabel() +
                "}\n";
    }
    private byte[] payload;
    @Override
    public void parseReply(byte[] payload) {
        // A long reply has gain, frequency and Q at bytes 6-11 and the DSP type at byte 14. A
        // short reply shifts those fields one byte earlier and also overwrites the band index from
        // byte 4.
        if(payload.length>14){
           int gain= UnsignedByteBase.toUnsigned16(payload[7],payload[6]);
            setGain(gain);
            setFreq(UnsignedByteBase.toUnsigned16(payload[9],payload[8]));
            setQValue(UnsignedByteBase.toUnsigned16(payload[11],payload[10]));
            setDspTypeClamped(payload[14]);
        }else{
            this.index=(payload[4]);
            setGain(UnsignedByteBase.toUnsigned16(payload[6],payload[5]));
            setFreq(UnsignedByteBase.toUnsigned16(payload[8],payload[7]));
            setQValue(UnsignedByteBase.toUnsigned16(payload[10],payload[9]));
        }
        LogUtils.debug("parseData:"+this.toString());
    }

}
