/*
 * Tracks which of three icons a mode button shows and builds the five-byte packets that select a
 * mode and switch it on or off. step feeds index through applyStep, and index picks the icon.
 */
package com.fensaro.rotate.rotate.data.audio;

import com.fensaro.rotate.rotate5301.R;

public class HlpModeSelector extends UnsignedByteBase {
    /**
     * index must stay between 0 and 2, because getIcon reads this three-entry array directly.
     */
    private static final int[] icons =
            {R.drawable.btn2, R.drawable.btn3, R.drawable.btn4};
    private int count;
    private int index;
    private byte[] modePacket = {(byte) 0x5A, (byte) 0x4B, (byte) 0x00, (byte) 0x00, (byte) 0x00};
    /**
     * buildOnPacket and buildOffPacket both rewrite byte 3 of this one array and return it, so a
     * packet kept from one call is changed by the other.
     */
    private byte[] onPacket = {(byte) 0x5A, (byte) 0x4B, (byte) 0x01, (byte) 0x00, (byte) 0x00};
    private int mode;
    private int step;

    public HlpModeSelector(int mode, int count) {
        this.mode = mode;
        this.count = count;
        step = 0;
    }

    public void reset() {
        step = 0;
        applyStep();
    }

    public int getIcon() {
        return icons[index];
    }

    public byte[] buildModePacket() {
        modePacket[3] = (byte) mode;
        return modePacket;
    }

    public int getMode() {
        return mode;
    }

    public int getCount() {
        return count;
    }

    public byte[] buildOffPacket() {
        onPacket[3] = 0;
        return onPacket;
    }

    public byte[] buildOnPacket() {
        onPacket[3] = 1;
        return onPacket;
    }

    public void applyStep() {
        index = step;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setStep(int step) {
        this.step = step;
        applyStep();
    }
}
