/*
 * Only the positive button does work, and cancel just closes. On OK the selected HlpData is
 * compared against helpers 0 to 5. Each other helper copies from it and has its command queued
 * through enqueueWrite, so the selected one itself is not resent.
 */
package com.fensaro.rotate.rotate.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.fensaro.rotate.rotate.MusicPlayback;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.EqSettings;
import com.fensaro.rotate.rotate.data.audio.HlpData;
import com.fensaro.rotate.rotate5301.R;

/**
 * Links the speakers: on confirm the selected speaker's crossover is copied to the other five
 * speakers and each is sent.
 */
public class SpeakLinkDialog {
    private final Context context;

    public SpeakLinkDialog(Context context, View.OnClickListener owner) {
        this.context = context;
    }

    public void showDialog() {
        new AlertDialog.Builder(context).setMessage(R.string.speak_link).setPositiveButton(android.R.string.ok, (dialog, which) -> {
            EqSettings processor = DspDataManager.getProcessor();
            HlpData current = processor.getHlpData();
            for (int i = 0; i < 6; i++) {
                // A reference comparison: a distinct helper with equal values is still overwritten
                // and sent.
                if (processor.getHelper(i) != current) {
                    processor.getHelper(i).copyFrom(current);
                    // The command is built after the copy, so it carries the copied values.
                    MusicPlayback.enqueueWrite(processor.buildHlpCommand(i));
                }
            }
        }).setNegativeButton(android.R.string.cancel, null).show();
    }
}
