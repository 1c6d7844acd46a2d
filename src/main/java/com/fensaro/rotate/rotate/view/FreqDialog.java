package com.fensaro.rotate.rotate.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.fensaro.rotate.rotate.data.audio.HlpData;

/**
 * Picks a high or low pass frequency from the helper's own table; the choice goes to the listener
 * as target 2 (high pass) or 3 (low pass).
 */
public class FreqDialog {
    private final Context context;
    private NumberPadDialog.NumberSelectListener listener;

    /**
     * The owner is not kept.
     */
    public FreqDialog(Context context, View.OnClickListener owner) {
        this.context = context;
    }

    public void setListener(NumberPadDialog.NumberSelectListener listener) {
        this.listener = listener;
    }

    public void show(HlpData data, final boolean highPass) {
        // High pass draws from getHighFreqs, low pass from getFreqs.
        final int[] freqs = highPass ? data.getHighFreqs() : data.getFreqs();
        String[] labels = new String[freqs.length];
        for (int i = 0; i < freqs.length; i++) {
            labels[i] = freqs[i] + "Hz";
        }
        // The listener is read at click time, so it may be set after show.
        new AlertDialog.Builder(context).setItems(labels, (dialog, which) -> {
            if (listener != null) {
                // The channel is always 0. The value is the chosen table entry in Hz.
                listener.onConfirm(highPass ? 2 : 3, 0, freqs[which]);
            }
        }).show();
    }
}
