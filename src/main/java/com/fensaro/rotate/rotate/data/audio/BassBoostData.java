/*
 * Keeps bass-boost settings, a frequency-table index and a gain for a front and a rear side, in
 * three-slot arrays chosen by currentIndex, which loadState reads from the processor's
 * balance-data channel mode. bindViews looks up the views, attaches one shared listener to all
 * four bars and calls refreshAll. Bar moves update the current slot and rewrite bytes 3-6 of a
 * single reused 8-byte command (side, frequency in Hz as two bytes high first, gain), which is
 * then queued on MusicPlayback. parseData writes device replies into the same slots and redraws.
 * Every view-touching method depends on bindViews having run first.
 */
package com.fensaro.rotate.rotate.data.audio;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fensaro.rotate.rotate.MusicPlayback;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class BassBoostData extends UnsignedByteBase {
    /**
     * Frequency bars move over indexes into this table, so bar progress 0..8 maps to 20..214 Hz.
     * Index 0 (20 Hz) is shown as the close text and disables the matching gain bar.
     */
    private int[] freqTable = {20, 40, 54, 68, 86, 108, 134, 172, 214};

    private TextView rearLabel, frontLabel;

    /**
     * Each of the four arrays has one slot per channel mode 0..2, so switching mode keeps the
     * other modes' settings.
     */
    private int[] frontFreqIndex = {0, 0, 0};
    private int[] rearFreqIndex = {0, 0, 0};
    private int[] frontGainValues = {0, 0, 0};
    private int[] rearGainValues = {0, 0, 0};
    /**
     * Bytes 0-2 stay fixed. onSeekChanged overwrites bytes 3-6 before each send, and getCommand
     * hands out this same array.
     */
    private byte[] command = {0x5A, 0x46, 0x04, 0x00, 0, 0, 0, 0x0};
    /**
     * Gain bars run from 0 to this value, so the stored gains are 0..7.
     */
    public static int maxProgress = 7;
    private TextView frontFreqText;
    private TextView frontGainText;
    private TextView rearFreqText;
    private TextView rearGainText;
    private VerticalSeekBar frontFreqBar;
    private VerticalSeekBar rearFreqBar;

    private VerticalSeekBar frontGainBar;
    private VerticalSeekBar rearGainBar;

    private VerticalSeekBar.SeekBarChangeListener seekListener;

    private String closeText;

    private LinearLayout frontLayout;
    private LinearLayout frontSbLayout;
    private LinearLayout rearSbLayout;
    private LinearLayout rearLayout;
    /**
     * Shared by both label click handlers, so at most one toast shows per 5 seconds across the two
     * labels.
     */
    private long lastToastTime;
    /**
     * dsp#
     */
    int currentIndex;

    public BassBoostData() {
        // currentIndex is still 0 here, and the loop in reset clears all three slots anyway.
        reset();
    }

    /**
     * The frequency text is always refreshed. The gain bar is toggled only when its enabled state
     * disagrees with whether the rear index is non-zero, so a move to or from index 0 disables or
     * restores it.
     */
    private void updateRearText() {
        if (rearFreqText == null) {
            return;  // views are only available after bindViews
        }
        rearFreqText.setText(getRearFreqText());
        boolean newState = (rearFreqIndex[currentIndex] != 0);
        boolean curState = rearGainBar.isEnabled();
        if (curState != newState) {
            updateRearGainText();
        }
    }

    /**
     * Takes a frequency in Hz from a device reply, not a bar index. For example, 54 becomes 2, and
     * any value not in the table becomes 0.
     */
    private void setRearFreqIndex(int index) {
        rearFreqIndex[currentIndex] = findFreqIndex(index);
    }

    /**
     * The disabled branch shows the label over the area, and a click on it gives a toast. It
     * zeroes both bars and clears their texts without touching the stored values, so a later
     * enable restores them from the current slot.
     */
    private void setRearEnabled(boolean isEnabled) {
        if (isEnabled) {
            rearLabel.setVisibility(View.GONE);
            rearFreqBar.setEnabled(true);
            rearGainBar.setEnabled(true);
            rearLayout.setBackgroundResource(R.drawable.back_booster_speak2);
            rearSbLayout.setBackgroundResource(R.drawable.back_booster_speak2);
            rearFreqBar.setProgress(rearFreqIndex[currentIndex]);
            rearGainBar.setProgress(rearGainValues[currentIndex]);
            updateRearText();
            updateRearGainText();
        } else {
            rearLabel.setVisibility(View.VISIBLE);
            rearFreqBar.setProgress(0);
            rearGainBar.setProgress(0);
            rearFreqText.setText("");
            rearGainText.setText("");
            rearLayout.setBackgroundResource(R.drawable.back_booster_speak_disable);
            rearSbLayout.setBackgroundResource(R.drawable.back_booster_speak_disable);

        }
    }

    private void setFrontEnabled(boolean isEnabled) {
        if (isEnabled) {
            frontLabel.setVisibility(View.GONE);
            frontFreqBar.setEnabled(true);
            frontGainBar.setEnabled(true);
            frontLayout.setBackgroundResource(R.drawable.back_booster_speak);
            frontSbLayout.setBackgroundResource(R.drawable.back_booster_speak);
            frontFreqBar.setProgress(frontFreqIndex[currentIndex]);
            frontGainBar.setProgress(frontGainValues[currentIndex]);
            updateFrontFreqText();
            updateFrontGainText();
        } else {
            frontLabel.setVisibility(View.VISIBLE);

            frontFreqBar.setProgress(0);
            frontGainBar.setProgress(0);
            frontFreqText.setText("");
            frontGainText.setText("");

            frontLayout.setBackgroundResource(R.drawable.back_booster_speak_disable);
            frontSbLayout.setBackgroundResource(R.drawable.back_booster_speak_disable);
        }
    }

    /**
     * loadState runs first so currentIndex and the enabled sides are current before progress is
     * pushed. A side is redrawn only while its label is hidden. Before bindViews, only
     * currentIndex is updated.
     */
    private void refreshAll() {
        loadState();
        LogUtils.debug("updateValue:" + this.frontFreqBar + "_" + this.toString());
        if (frontFreqBar != null) {
            if (frontLabel.getVisibility() != View.VISIBLE) {
                frontFreqBar.setProgress(frontFreqIndex[currentIndex]);
                frontGainBar.setProgress(frontGainValues[currentIndex]);
                updateFrontFreqText();
                updateFrontGainText();
            }
            if (rearLabel.getVisibility() != View.VISIBLE) {
                rearFreqBar.setProgress(rearFreqIndex[currentIndex]);
                rearGainBar.setProgress(rearGainValues[currentIndex]);
                updateRearText();
                updateRearGainText();
            }
        }
    }

    /**
     * A linear search over the table. A frequency with no exact match falls back to index 0, which
     * the UI treats as off.
     */
    private int findFreqIndex(int freq) {
        for (int i = 0; i < freqTable.length; i++) {
            if (freq == freqTable[i]) {
                return i;
            }
        }
        return 0;
    }

    private String formatFreq(int freq) {
        return freq == 20 ? closeText : (freq + "Hz");
    }

    /**
     * The loop clears every slot, which already covers the four single-slot assignments above it.
     */
    private void reset() {
        frontFreqIndex[currentIndex] = 0;
        rearFreqIndex[currentIndex] = 0;
        frontGainValues[currentIndex] = 0;
        rearGainValues[currentIndex] = 0;
        for (int i = 0; i < 3; i++) {
            frontFreqIndex[i] = 0;
            rearFreqIndex[i] = 0;
            frontGainValues[i] = 0;
            rearGainValues[i] = 0;
        }
    }


    /**
     * isLocal is true for changes during a touch drag, which use enqueueOnce. It is false for the
     * final value on drag stop, which uses enqueueWrite.
     */
    private void sendCommand(boolean isLocal) {
        if(isLocal){
            MusicPlayback.enqueueOnce(getCommand());
        }else {
            MusicPlayback.enqueueWrite(getCommand());
        }
    }


    /**
     * A touch change that leaves the stored value the same returns without sending. A drag stop
     * (isTouchSet false) always sends, even if the value is unchanged. For example, moving the
     * front frequency bar to 3 stores index 3, looks up 68 Hz, and sets command[4]=0x00,
     * command[5]=0x44 and command[6] to the current front gain.
     */
    private void onSeekChanged(int id, int progress, boolean isTouchSet) {
        switch (id) {
            case R.id.ap3768_seekba_booster_f:
                if (setFrontFreqValue(progress) || !isTouchSet) {
                    updateFrontFreqText();
                    // Byte 3 selects the side: 0 is front here and 1 is rear below. Both cases for
                    // a side send its current frequency and gain together.
                    command[3] = 0x0;
                    command[4] = (byte) ((freqTable[frontFreqIndex[currentIndex]] >> 8) & 0xFF);
                    command[5] = (byte) (freqTable[frontFreqIndex[currentIndex]] & 0xFF);
                    command[6] = (byte) frontGainValues[currentIndex];
                } else {
                    return;
                }
                break;
            case R.id.ap3768_seekba_booster_gain:
                if (setFrontGainValue(progress) || !isTouchSet) {
                    updateFrontGainText();
                    command[3] = 0x0;
                    command[4] = (byte) ((freqTable[frontFreqIndex[currentIndex]] >> 8) & 0xFF);
                    command[5] = (byte) (freqTable[frontFreqIndex[currentIndex]] & 0xFF);
                    command[6] = (byte) frontGainValues[currentIndex];
                } else {
                    return;
                }
                break;
            case R.id.ap3768_seekba_booster_r:
                if (setRearFreqValue(progress) || !isTouchSet) {
                    updateRearText();
                    command[3] = 0x1;
                    command[4] = (byte) ((freqTable[rearFreqIndex[currentIndex]] >> 8) & 0xFF);
                    command[5] = (byte) (freqTable[rearFreqIndex[currentIndex]] & 0xFF);
                    command[6] = (byte) rearGainValues[currentIndex];
                } else {
                    return;
                }
                break;
            case R.id.ap3768_seekba_booster_r_gain:
                if (setRearGainValue(progress) || !isTouchSet) {
                    updateRearGainText();
                    command[3] = 0x1;
                    command[4] = (byte) ((freqTable[rearFreqIndex[currentIndex]] >> 8) & 0xFF);
                    command[5] = (byte) (freqTable[rearFreqIndex[currentIndex]] & 0xFF);
                    command[6] = (byte) rearGainValues[currentIndex];
                } else {
                    return;
                }
                break;
        }
        sendCommand(isTouchSet);
    }

    /**
     * Frequency index 0 means the boost is off. The gain bar is then disabled and zeroed and the
     * text is blank. Otherwise the bar is re-enabled with the stored gain, and the text shows it
     * in dB.
     */
    private void updateFrontGainText() {
        TextView frontGainText;
        String frontGainLabel;
        if (frontFreqIndex[currentIndex] == 0) {
            if (frontGainBar.isEnabled()) {
                frontGainBar.setEnabled(false);
                frontGainBar.setProgress(0);
            }
            frontGainText = this.frontGainText;
            frontGainLabel = "";
        } else {
            boolean hasGainValuesBar = frontGainBar.isEnabled();
            if (!hasGainValuesBar) {
                frontGainBar.setEnabled(true);
                frontGainBar.setProgress(frontGainValues[currentIndex]);
            }
            frontGainText = this.frontGainText;
            frontGainLabel = getFrontGainText();
        }
        frontGainText.setText(frontGainLabel);
    }

    /**
     * Mirrors updateRearText for the front side: the gain bar is re-synced only when its enabled
     * state no longer matches a non-zero frequency index.
     */
    private void updateFrontFreqText() {
        if (frontFreqText == null) {
            return;  // views are only available after bindViews
        }
        frontFreqText.setText(getFrontFreqText());
        if (frontGainBar.isEnabled() != (frontFreqIndex[currentIndex] != 0)) {
            updateFrontGainText();
        }
    }

    private void setFrontFreqIndex(int hz) {
        frontFreqIndex[currentIndex] = findFreqIndex(hz);
    }

    private void updateRearGainText() {
        TextView rearGainText;
        String rearGainLabel;
        if (rearFreqIndex[currentIndex] == 0) {
            if (rearGainBar.isEnabled()) {
                rearGainBar.setEnabled(false);
                rearGainBar.setProgress(0);
            }
            rearGainText = this.rearGainText;
            rearGainLabel = "";
        } else {
            boolean hasGainValuesBar = rearGainBar.isEnabled();
            if (!hasGainValuesBar) {
                rearGainBar.setEnabled(true);
                rearGainBar.setProgress(rearGainValues[currentIndex]);
            }
            rearGainText = this.rearGainText;
            rearGainLabel = getRearGainText();
        }
        rearGainText.setText(rearGainLabel);
    }

    /**
     * Returns true only when the value changes, and onSeekChanged relies on this to skip duplicate
     * sends during a drag. No range check is made.
     */
    public boolean setRearGainValue(int rearGainValue) {
        int i = currentIndex;
        if (rearGainValues[i] == rearGainValue) {
            return false;
        }
        rearGainValues[i] = rearGainValue;
        return true;
    }

    public boolean setRearFreqValue(int rearFreqValue) {
        int i = currentIndex;
        if (rearFreqIndex[i] == rearFreqValue) {
            return false;
        }
        rearFreqIndex[i] = rearFreqValue;
        return true;
    }

    /**
     * The channel mode is used directly as an array index, so it must be 0, 1 or 2. Four-way mode
     * enables both sides. Otherwise the front side is disabled, and the rear side is also disabled
     * when the mode is 2. When called before bindViews, only currentIndex is set.
     */
    public void loadState() {
        currentIndex = DspDataManager.getProcessor().getBalanceData().getChannelMode();
        if (frontLabel == null) {
            return;
        }
        if (DspDataManager.getProcessor().getBalanceData().isFourWay()) {
            setFrontEnabled(true);
        } else {
            int firstEnableValue=currentIndex;
            setFrontEnabled(false);
            if(firstEnableValue==2){
                setRearEnabled(false);
                return;
            }
        }
        setRearEnabled(true);

    }

    /**
     * Must run before any view update. The frequency bars get a max of 8, one less than the table
     * length, so progress is always a valid table index.
     */
    public void bindViews(final AppCompatActivity activity) {
        frontFreqBar = activity.findViewById(R.id.ap3768_seekba_booster_f);
        frontGainBar = activity.findViewById(R.id.ap3768_seekba_booster_gain);
        rearFreqBar = activity.findViewById(R.id.ap3768_seekba_booster_r);
        rearGainBar = activity.findViewById(R.id.ap3768_seekba_booster_r_gain);

        closeText = activity.getString(R.string.close);
        frontFreqText = activity.findViewById(R.id.tv_booster_f);
        frontGainText = activity.findViewById(R.id.tv_booster_f_gain);
        rearFreqText = activity.findViewById(R.id.tv_booster_r_hz);
        rearGainText = activity.findViewById(R.id.tv_booster_r_gain);
        frontLayout = activity.findViewById(R.id.lay_front_speak);
        frontSbLayout = activity.findViewById(R.id.lay_front_speak_sb);
        rearLayout = activity.findViewById(R.id.lay_rear_speak);
        rearSbLayout = activity.findViewById(R.id.lay_rear_speak_sb);
        frontLabel = activity.findViewById(R.id.tv_front);
        rearLabel = activity.findViewById(R.id.tv_rear);

        frontLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 5000 ms throttle so repeated taps on a disabled side do not stack toasts.
                if (System.currentTimeMillis() - lastToastTime > 5000) {
                    lastToastTime = System.currentTimeMillis();
                    Toast.makeText(activity, R.string.eq_2way_toast, Toast.LENGTH_SHORT).show();
                }
            }
        });
        rearLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastToastTime > 5000) {
                    lastToastTime = System.currentTimeMillis();
                    Toast.makeText(activity, R.string.eq_3way_toast, Toast.LENGTH_SHORT).show();
                }
            }
        });

        frontFreqBar.setMax(freqTable.length - 1);
        rearFreqBar.setMax(freqTable.length - 1);
        frontGainBar.setMax(maxProgress);
        rearGainBar.setMax(maxProgress);

        // Progress changes only act when they come from touch. onStopDrag then resends the final
        // progress, so the last value is always written even when no change was detected.
        seekListener = new VerticalSeekBar.SeekBarChangeListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean isTouch) {
                if (isTouch) {
                    onSeekChanged(seekBar.getId(), progress, true);
                }
            }

            @Override
            public void onStartDrag(VerticalSeekBar seekBar) {

            }

            @Override
            public void onStopDrag(VerticalSeekBar seekBar) {
                onSeekChanged(seekBar.getId(), seekBar.getProgress(), false);
            }
        };
        frontFreqBar.setOnSeekBarChangeListener(seekListener);
        frontGainBar.setOnSeekBarChangeListener(seekListener);
        rearFreqBar.setOnSeekBarChangeListener(seekListener);
        rearGainBar.setOnSeekBarChangeListener(seekListener);
        // Brings the newly bound bars, texts and enabled states in line with the stored slots and
        // the current channel mode.
        refreshAll();
    }


    /**
     * Returns the internal buffer itself, so its contents change with the next bar move.
     */
    public byte[] getCommand() {
        return this.command;
    }


    public String getFrontGainText() {
        return frontGainValues[currentIndex]+ "dB";
    }

    public String getFrontFreqText() {
        return formatFreq(freqTable[frontFreqIndex[currentIndex]]);
    }


    public String getRearGainText() {
        return rearGainValues[currentIndex] + "dB";
    }

    public String getRearFreqText() {
        return formatFreq(freqTable[rearFreqIndex[currentIndex]]);
    }
    /**
     * The payload must be longer than 8 bytes because byte 8 is read. Byte 5 selects front (0) or
     * any other value for rear. Bytes 6-7 carry the frequency in Hz, which is converted to a table
     * index. Byte 8 is the unsigned gain. The values go into the slot of the current index before
     * refreshAll reloads the mode.
     */
    public void parseData(byte[] payload){
        if(payload!=null && payload.length>8) {
            int type = payload[5] & 0xFF;
            if (type == 0) {
                setFrontFreqIndex(UnsignedByteBase.toUnsigned16(payload[6], payload[7]));
                setFrontGainValue(UnsignedByteBase.toUnsigned(payload[8]));
            } else {
                setRearFreqIndex(UnsignedByteBase.toUnsigned16(payload[6], payload[7]));
                setRearGainValue(UnsignedByteBase.toUnsigned(payload[8]));
            }
            refreshAll();
            LogUtils.debug("updateValue bass boost:"+this.toString());
        }
    }

    /**
     * Clears all three slots, then redraws through refreshAll, which also re-reads the channel
     * mode.
     */
    public void resetState() {
        reset();
        refreshAll();
    }

    @Override
    public String toString() {
        return "BassBoostData{" +
                "front_hz_index=" + frontFreqIndex[currentIndex] +
                ", rear_hz_index=" + rearFreqIndex[currentIndex] +
                ", front_gain=" + frontGainValues[currentIndex] +
                ", rear_gain=" + rearGainValues[currentIndex] +
                '}';
    }

    /**
     * Same change-detection contract as setRearGainValue, applied to the front gain of the current
     * slot.
     */
    public boolean setFrontGainValue(int gainValues) {
        int i = currentIndex;
        if (frontGainValues[i] == gainValues) {
            return false;
        }
        frontGainValues[i] = gainValues;
        return true;
    }

    public boolean setFrontFreqValue(int freqValuesIndex) {
        int i = currentIndex;
        if (frontFreqIndex[i] == freqValuesIndex) {
            return false;
        }
        frontFreqIndex[i] = freqValuesIndex;
        return true;
    }

}
