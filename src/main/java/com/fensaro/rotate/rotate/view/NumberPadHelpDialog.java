package com.fensaro.rotate.rotate.view;

import android.content.Context;

/**
 * Number pad for the high and low pass frequencies: a value outside the range set before showing
 * is dropped.
 */
public class NumberPadHelpDialog extends NumberPadDialog {
    private int min;
    /**
     * Before setRange, every value from 0 up is accepted and negatives are dropped.
     */
    private int max = Integer.MAX_VALUE;

    public NumberPadHelpDialog(Context context) {
        super(context);
    }

    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    protected boolean accepts(int value) {
        // Both bounds are inclusive.
        return value >= min && value <= max;
    }
}
