package com.fensaro.rotate.rotate.data;

import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class RotateDataV2 extends DspProcessor {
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
                getPositions()[0] = toUnsigned(data[9]);
                getPositions()[1] = toUnsigned(data[10]);
                getPositions()[2] = toUnsigned(data[11]);
                getPositions()[3] = toUnsigned(data[12]);
                setStatus(toUnsigned(data[13]));
            } else if (toUnsigned(data[4]) == 1) {
                updateStatus(toUnsigned(data[13]));
                getCursor().setCenteredX(toUnsigned(data[5]) - getCursor().getWidth()/ 2);
                getCursor().setCenteredY(toUnsigned(data[6]) - getCursor().getHeight() / 2);
                updatePosition(0, toUnsigned(data[9]));
                updatePosition(1, toUnsigned(data[10]));
                updatePosition(2, toUnsigned(data[11]));
                updatePosition(3, toUnsigned(data[12]));
            }
            setSpeed(toUnsigned(data[7]));
            updateSpeed(toUnsigned(data[7]));
        }
        return true;
    }
}
