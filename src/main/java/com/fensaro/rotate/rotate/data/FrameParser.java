/*
 * Base for byte-stream frame parsers: subclasses consume raw bytes in feed and hand finished
 * frames to the ConnectionManager sink. The enabled flag starts false, and subclasses may turn it
 * on.
 */
package com.fensaro.rotate.rotate.data;

import com.fensaro.rotate.rotate.connection.ConnectionManager;

public abstract class FrameParser {
    protected ConnectionManager sink;
    private boolean enabled = false;

    public FrameParser(ConnectionManager sink) {
        this.sink = sink;
    }

    public abstract void feed(byte[] buffer, int length);

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
