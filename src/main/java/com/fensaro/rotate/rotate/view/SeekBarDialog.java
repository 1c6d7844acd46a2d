/*
 * number and value are fixed at construction. Each show inflates a new view and dialog, so the
 * slider starts again at value every time. The slider runs from 0 to 2000 hundredths, that is 0 to
 * 20.0. The label follows the slider, and OK reports the raw progress before closing.
 */
package com.fensaro.rotate.rotate.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fensaro.rotate.rotate5301.R;

/**
 * Dialog with a slider for the Q of one band, kept in hundredths: 150 is shown as 1.5. OK hands
 * the value to the listener.
 */
public class SeekBarDialog implements View.OnClickListener {
    private final Context context;
    /**
     * Used only in the title, for example "Q 3".
     */
    private final int number;
    private final int value;
    private AlertDialog dialog;
    private SeekBar seekBar;
    private TextView valueText;
    private ProgressListener listener;

    public interface ProgressListener {
        void onProgress(int progress);
    }

    public SeekBarDialog(Context context, int number, int value) {
        this.context = context;
        this.number = number;
        this.value = value;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void show() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_seekbar, null);
        ((TextView) view.findViewById(R.id.dialog_seekbar_title)).setText("Q " + number);
        valueText = view.findViewById(R.id.dialog_seekbar_value);
        seekBar = view.findViewById(R.id.dialog_seekbar);
        // A value above 2000 is clamped by SeekBar to the maximum.
        seekBar.setMax(2000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // 150 shows as "1.5" and 1234 as "12.34".
                valueText.setText(String.valueOf(progress / 100f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        seekBar.setProgress(value);
        // Set directly as well, because setProgress fires no change when value equals the current
        // progress, for example 0.
        valueText.setText(String.valueOf(value / 100f));
        view.findViewById(R.id.dialog_seekbar_ok).setOnClickListener(this);
        // Builder.show creates and shows in one step. The field is kept for onClick to dismiss.
        dialog = new AlertDialog.Builder(context).setView(view).show();
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // Reports hundredths, not the shown decimal: "1.5" is reported as 150.
            listener.onProgress(seekBar.getProgress());
        }
        dialog.dismiss();
    }
}
