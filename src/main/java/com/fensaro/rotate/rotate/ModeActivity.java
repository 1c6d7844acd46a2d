package com.fensaro.rotate.rotate;

import android.content.Intent;
import android.os.Bundle;

import com.fensaro.rotate.rotate.data.DspDataManager;

/**
 * The home screen. It is the generic form, ModeActivity_Grid; for the 88 family, whose sources
 * switch in place, it hands over to ModeActivity_5301, at start or once the device reports it.
 */
public class ModeActivity extends ModeActivity_Grid {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openChipForm();
    }

    @Override
    public void onValueChanged(int type, int value) {
        super.onValueChanged(type, value);
        // Type 0 is the ZS packet, which carries the chip id, so the chip family may first be
        // known here.
        if (type == 0) {
            openChipForm();
        }
    }

    private void openChipForm() {
        // isFinishing keeps a second report, arriving after finish(), from opening
        // ModeActivity_5301 twice.
        if (DspDataManager.isChip88Family() && !isFinishing()) {
            startActivity(new Intent(this, ModeActivity_5301.class));
            finish();
        }
    }
}
