/*
 * Turns VerticalSeekBar's three-callback listener into one position callback. Only changes that
 * count as from the user get through, and the start and stop of a drag are ignored.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A vertical slider of the 5864 pages that reports each position the user drags it to.
 */
public class Seekbar5864View extends VerticalSeekBar {

    public interface OnSeekbarChangeListener {
        void onPositionChanged(Seekbar5864View seekBar, int currentValue);
    }

    public Seekbar5864View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any listener set before. The given listener is called without a null check.
     */
    public void setOnChangeSeekBarListener(final OnSeekbarChangeListener listener) {
        setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
                // fromUser also covers VerticalSeekBar's drag, so a setProgress from code outside
                // a drag is not reported.
                if (fromUser) {
                    listener.onPositionChanged(Seekbar5864View.this, progress);
                }
            }

            @Override
            public void onStartDrag(VerticalSeekBar seekBar) {
            }

            @Override
            public void onStopDrag(VerticalSeekBar seekBar) {
            }
        });
    }
}
