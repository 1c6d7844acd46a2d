/*
 * Decodes a status packet of at least ten bytes. Bytes 4 to 8 go to setters, and byte 9 is split
 * into the four entries of values, which getValues returns as the live array.
 */
package com.fensaro.rotate.rotate.data.audio;

public class ModeStatus extends UnsignedByteBase {
    private int[] values;

    public ModeStatus() {
        int[] initialValues = new int[4];
        initialValues[0] = 0;
        initialValues[1] = 0;
        initialValues[2] = 0;
        initialValues[3] = 0;
        this.values = initialValues;

    }

    public int[] getValues() {
        return values;
    }

    public void parseStatus(byte[] data) {
        this.setSlot0(UnsignedByteBase.toUnsigned(data[4]));
        this.setSlot1(UnsignedByteBase.toUnsigned(data[5]));
        this.setSlot2(UnsignedByteBase.toUnsigned(data[6]));
        this.setSlot3(UnsignedByteBase.toUnsigned(data[7]));
        // Byte 3 decides where byte 8 goes: 0 sends it to setAlarmLevel, 1 sends it to setLevel,
        // and any other value leaves byte 8 unread.
        if (UnsignedByteBase.toUnsigned(data[3]) == 0) {
            this.setAlarmLevel(UnsignedByteBase.toUnsigned(data[8]));
        } else if (UnsignedByteBase.toUnsigned(data[3]) == 1) {
            this.setLevel(UnsignedByteBase.toUnsigned(data[8]));
        }

        // Bits 4, 5 and 6 each become 0 or 1, and the low four bits become a number from 0 to 15:
        // 0x53 gives 1, 0, 1, 3.
        getValues()[0] = (UnsignedByteBase.toUnsigned(data[9]) & 0x10) >> 4;
        getValues()[1] = (UnsignedByteBase.toUnsigned(data[9]) & 0x20) >> 5;
        getValues()[2] = (UnsignedByteBase.toUnsigned(data[9]) & 0x40) >> 6;
        getValues()[3] = UnsignedByteBase.toUnsigned(data[9]) & 0xF;
    }

    public void setSlot0(int slot0) {
    }

    public void setSlot1(int slot1) {
    }


    public void setSlot2(int slot2) {
    }


    public void setSlot3(int slot3) {
    }


    public void setAlarmLevel(int alarmLevel) {
    }

    public void setLevel(int level) {
    }
}
