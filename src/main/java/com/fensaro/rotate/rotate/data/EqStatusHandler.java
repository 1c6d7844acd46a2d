/*
 * Subclass of RotateDataV2 whose init only logs the instance and whose parseData hands every
 * packet to the parent parser unchanged.
 */
package com.fensaro.rotate.rotate.data;

import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class EqStatusHandler extends RotateDataV2 {
    @Override
    public void init() {
        LogUtils.debug("init.." + this);
    }

    @Override
    public boolean parseData(int cmd, byte[] data) {
        return super.parseData(cmd, data);
    }
}
