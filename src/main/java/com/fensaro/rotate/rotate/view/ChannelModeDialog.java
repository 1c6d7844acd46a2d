/*
 * Builds the dialog on the first show and reuses it afterwards. All buttons share one click
 * handler, which turns the button's index in MODE_BUTTON_IDS into the channel mode, stores it in
 * the processor's balance data, closes the dialog and forwards the same view so the screen knows
 * which button was hit.
 */
package com.fensaro.rotate.rotate.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate5301.R;

/**
 * Chooses the speaker layout (channel mode 0 = 4.2 way, 1 = 2 way, 2 = 3 way), then closes and
 * hands the click on to the screen, which applies and sends it.
 */
public class ChannelModeDialog implements View.OnClickListener {
    private static final int[] MODE_BUTTON_IDS = {R.id.bt_42way, R.id.bt_2way, R.id.bt_3way};
    private final Context context;
    private final View.OnClickListener listener;
    private AlertDialog dialog;

    public ChannelModeDialog(Context context, View.OnClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        if (dialog == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_channel_mode, null);
            for (int id : MODE_BUTTON_IDS) {
                view.findViewById(id).setOnClickListener(this);
            }
            dialog = new AlertDialog.Builder(context, R.style.CustomDialog).setView(view).create();
        }
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // The index is the mode, so bt_3way at index 2 sets mode 2. A view not in the list sets
        // nothing but still dismisses and forwards.
        for (int i = 0; i < MODE_BUTTON_IDS.length; i++) {
            if (view.getId() == MODE_BUTTON_IDS[i]) {
                DspDataManager.getProcessor().getBalanceData().setChannelMode(i);
            }
        }
        // Dismisses before forwarding, so the screen's handler runs with the dialog already
        // closed.
        dialog.dismiss();
        listener.onClick(view);
    }
}
