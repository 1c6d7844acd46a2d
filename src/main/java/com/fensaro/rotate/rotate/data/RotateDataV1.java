/*
 * Decodes one balance and tone frame layout. After the base parser declines, a type 3 frame
 * carries balance, fade, loudness, three band levels at bytes 8 to 10 and a mode index at byte 11,
 * with byte 4 choosing how balance and fade are read.
 */
package com.fensaro.rotate.rotate.data;

import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class RotateDataV1 extends DspProcessor {
    @Override
    public void init() {
        LogUtils.debug("init.." + this);
    }

    @Override
    public boolean parseData(int dataType, byte[] data) {
        if (super.parseData(dataType, data)) {
            return true;
        }
        if (dataType == 3) {
            // byte 4 selects direct assignment (0) or the update setters (1)
            if (toUnsigned(data[4]) == 0) {
                // Sub-command 0 stores balance and fade as the raw unsigned bytes.
                getBalanceData().setBalance(toUnsigned(data[5]));
                getBalanceData().setFade(toUnsigned(data[6]));
                setLoud(toUnsigned(data[7]));
                setBandValue(1, toUnsigned(data[8]));
                setBandValue(2, toUnsigned(data[9]));
                setBandValue(3, toUnsigned(data[10]));
                setModeIndex(toUnsigned(data[11]));
            } else if (toUnsigned(data[4]) == 1) {
                setModeIndex(toUnsigned(data[11]));
                // Sub-command 1 centers balance and fade by subtracting half the maximum, so with
                // a maximum of 20 a raw 10 becomes 0. In this branch the mode index is set before
                // the other values.
                getBalanceData().setBalance(toUnsigned(data[5]) - getBalanceData().getMaxLevel()/ 2);
                getBalanceData().setFade(toUnsigned(data[6]) - getBalanceData().getMaxSubLevel() / 2);
                setLoud(toUnsigned(data[7]));
                setBandValue(1, toUnsigned(data[8]));
                setBandValue(2, toUnsigned(data[9]));
                setBandValue(3, toUnsigned(data[10]));
            }
        }
        // Every frame is reported handled.
        return true;
    }
}
