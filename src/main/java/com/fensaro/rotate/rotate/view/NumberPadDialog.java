package com.fensaro.rotate.rotate.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fensaro.rotate.rotate5301.R;

/**
 * Number pad for one value of the EQ screen: it opens with the current value and hands the typed
 * one to the callback with the target and channel it was opened for. Empty input is dropped.
 */
public class NumberPadDialog implements View.OnClickListener {
    private final Context context;
    private AlertDialog dialog;
    private EditText inputEdit;
    private TextView titleView;
    private NumberSelectListener callback;
    private int targetId;
    private int channelId;

    public interface NumberSelectListener {
        void onConfirm(int targetId, int channelId, int value);
    }

    public NumberPadDialog(Context context) {
        this.context = context;
    }

    public void setCallback(NumberSelectListener callback) {
        this.callback = callback;
    }

    /** Target 0 edits a band's Q, 1 a band's frequency, 2 and 3 the high and low pass. */
    public void show(int targetId, int value, int channelId) {
        // Target and channel are stored on every show, so a confirm reports the ones from the last
        // opening.
        this.targetId = targetId;
        this.channelId = channelId;
        // The layout is inflated once. Later shows only update the title, the text and the stored
        // ids.
        if (dialog == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_pre5864, null);
            titleView = view.findViewById(R.id.dsp_pinlv_biaoti);
            view.findViewById(R.id.dsp_pinlv_bianhao).setVisibility(View.GONE);
            inputEdit = view.findViewById(R.id.edit_text_dsp_5864);
            Button confirm = view.findViewById(R.id.dsp_queding);
            confirm.setOnClickListener(this);
            dialog = new AlertDialog.Builder(context).setView(view).create();
        }
        titleView.setText(targetId == 0 ? "Q" : "Hz");
        inputEdit.setText(String.valueOf(value));
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Whether a typed value may be handed on. */
    protected boolean accepts(int value) {
        return true;
    }

    @Override
    public void onClick(View view) {
        String text = inputEdit.getText().toString();
        // At most nine characters, so any digit string fits in an int (999999999 is below
        // 2147483647). Empty input closes the dialog without a callback.
        if (!text.isEmpty() && text.length() < 10) {
            int value = Integer.parseInt(text);
            if (accepts(value) && callback != null) {
                callback.onConfirm(targetId, channelId, value);
            }
        }
        // The dialog closes whether or not the value was handed on.
        dismiss();
    }
}
