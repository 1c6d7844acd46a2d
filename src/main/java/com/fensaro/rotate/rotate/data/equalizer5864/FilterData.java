/*
 * Turns one pass filter's value, slope and gain into an 11-byte frame whose header (byte 3 type
 * code, byte 5, byte 6 index) is fixed at construction, and reads replies back into the PFData
 * fields. getPayload refills the same buffer on each call.
 */
package com.fensaro.rotate.rotate.data.equalizer5864;

import com.fensaro.rotate.rotate.data.PFData;
import com.fensaro.rotate.rotate.data.audio.UnsignedByteBase;

public class FilterData extends PFData {

    private byte[] buffer = new byte[11];

    public FilterData(int index, PFTYPE type) {
        super(index,type);

        //0x1B- H;     0x1C- L;
        if(type==PFTYPE.PFTYPE_H) {
            buffer[3] = 0x1B;
        }
        else {
            buffer[3] = 0x1C;
        }

        buffer[5] = 0x0A;

        buffer[6] = (byte) index;
    }

    @Override
    public byte[] getPayload() {
        // The gain is written low byte at 8 and high byte at 9. Parsing reads value, slope and
        // gain from bytes 3, 6 and 7-8 of the reply instead.
        buffer[4] = (byte)getValue();
        buffer[7] = (byte)getSlope();
        buffer[8] = (byte)(getGain()&0xFF);
        buffer[9] = (byte) (getGain()>>8);
        return buffer;
    }

    @Override
    public void parse(byte[] payload) {
        setValue(payload[3]);

        setSlope(payload[6]);

        setGain(UnsignedByteBase.toUnsigned16(payload[8],payload[7]));

    }

    @Override
    public void setFilterType(PFTYPE_FILTER type) {
        this.filterType = type;
        // The subtype ordinal is forwarded to dsp only when dsp is set. The field is updated
        // either way.
        if(dsp!=null){
            dsp.setFilterSubtype(type.ordinal());
        }
    }
}
