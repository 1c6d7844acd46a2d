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
                getCursor().setX(toUnsigned(data[5]));
                getCursor().setY(toUnsigned(data[6]));
                setSpeed(toUnsigned(data[7]));
                getPositions()[1] = toUnsigned(data[8]);
                getPositions()[2] = toUnsigned(data[9]);
                getPositions()[3] = toUnsigned(data[10]);
                setStatus(toUnsigned(data[11]));
            } else if (toUnsigned(data[4]) == 1) {
                updateStatus(toUnsigned(data[11]));
                getCursor().setCenteredX(toUnsigned(data[5]) - getCursor().getWidth()/ 2);
                getCursor().setCenteredY(toUnsigned(data[6]) - getCursor().getHeight() / 2);
                setSpeed(toUnsigned(data[7]));
                updatePosition(1, toUnsigned(data[8]));
                updatePosition(2, toUnsigned(data[9]));
                updatePosition(3, toUnsigned(data[10]));
            }
        }
        return true;
    }
}
