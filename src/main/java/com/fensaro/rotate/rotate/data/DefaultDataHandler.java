/*
 * Handler that only logs itself on init and passes every frame straight to the base DspProcessor
 * parser.
 */
package com.fensaro.rotate.rotate.data;

import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class DefaultDataHandler extends DspProcessor {
    @Override
    public void init() {
        LogUtils.debug("init.." + this);
    }

    @Override
    public boolean parseData(int dataType, byte[] data) {
        return super.parseData(dataType, data);
    }
}
