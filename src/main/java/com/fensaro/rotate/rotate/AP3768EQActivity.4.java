package com.fensaro.rotate.rotate;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.audio.HlpData;
import com.fensaro.rotate.rotate.view.ChannelModeDialog;
import com.fensaro.rotate.rotate.view.HLPView;
import com.fensaro.rotate.rotate.view.SpeakLinkDialog;
import com.fensaro.rotate.rotate.view.UserModeDialog;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class AP3768EQActivity extends AppCompatActivity implements View.OnClickListener, VerticalSeekBar.SeekBarChangeListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener, ViewTreeObserver.OnGlobalLayoutListener, ModeActivity.StatusListener, ConnectionManager.DataListener {
    private static final int[] positionIds = {R.id.position_all, R.id.position_driver, R.id.position_backl, R.id.position_driver2, R.id.position_backr};
    public ImageView centerImage;
    private SpeakLinkDialog hlpSettings;
    private TextView hlpFrontText;
    private TextView hlpMiddleText;
    private TextView hlpTailText;
    private UserModeDialog effectView;
    private ChannelModeDialog balanceView;
    private Spinner modeSpinner;
    private Matrix inverseMatrix;
    public ImageView[] indicatorImages;
    private Button saveButton;
    public ImageView arrowImage;
    private Button resetButton;
    public TextView dspTextThree2;
    public ImageView coordImage;
    private HLPView hlpView;
    public VerticalSeekBar bandSliderEight;
    public TextView dspTextThree;
    private int[] hlpHzValues;
    public TextView firstValue;
    public HorizontalScrollView bottomHorizontalScroll;
    public TextView bottomLeft1Text;
    private HorizontalScrollView channelScrollView;
    public TextView bottomLeft2Text;
    public TextView dspTextSeven;
    public TextView dspTextEight;
    public TextView bottomRight1Text;
    public TextView bottomRight2Text;
    RectF bounds;
    private TextView hlpDataText;
    public ImageView thumbImage;
    private TextView channelLabel;
    public ImageView thumbOutlineImage;
    private TextView hlpValueText2;
    public ConstraintLayout rootLayout;
    private TextView hlpValueText3;
    public LinearLayout hlpLayout;
    public LinearLayout hlpPanel;
    public LinearLayout bottomBandLayout;
    public LinearLayout rightBandLayout;
    private ConstraintLayout balancePositionLayout;
    public LinearLayout bandPanel;
    private DspDataManager dataHolder;
    private FrameLayout bdFrame;
    private GridAdapter adapter;
    private FrameLayout extraFrame;
    public LinearLayout effectLayout;
    private Button[] bandButtonsB2 = {null, null, null, null, null, null, null, null, null};
    private Button[] bandButtonsB = {null, null, null, null, null, null, null, null, null};
    public float balance = 0.0f;
    public float lastY = 0.0f;
    public boolean isLandscape = false;
    private Button[] effectButtons = {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null};
    private boolean flagEnabled = true;
    private byte[] byteSettings = {90, 70, 3, 0, 0};
    private int hlpSendDelay = 500;
    private int currentMode = -1;
    int currentBand = 0;

    class BandViewHolder {
        LinearLayout row;
        TextView label;
        VerticalSeekBar seekBar;
        TextView minText;
        TextView maxText;
        TextView valueText;
    }

    private boolean handleHlpButtons(int buttonId, int type) {
        boolean needSet = false;
        // Repeats the step `type` times, so one call can move a filter setting by several steps;
        // with type 0 or less nothing changes and false is returned.
        for (int i = 0; i < type; i++) {
            switch (buttonId) {
                case R.id.bt_hlp_hp_left:
                    DspDataManager.getProcessor().stepHighPass(false);
                    needSet = true;
                    break;
                case R.id.bt_hlp_hp_right:
                    DspDataManager.getProcessor().stepHighPass(true);
                    needSet = true;
                    break;
                case R.id.bt_hlp_hp_s_left:
                    DspDataManager.getProcessor().stepHighPassSlope(false);
                    needSet = true;
                    break;
                case R.id.bt_hlp_hp_s_right:
                    DspDataManager.getProcessor().stepHighPassSlope(true);
                    needSet = true;
                    break;
                case R.id.bt_hlp_lp_left:
                    DspDataManager.getProcessor().stepLowPass(false);
                    needSet = true;
                    break;
                case R.id.bt_hlp_lp_right:
                    DspDataManager.getProcessor().stepLowPass(true);
                    needSet = true;
                    break;
                case R.id.bt_hlp_lp_s_left:
                    DspDataManager.getProcessor().stepLowPassSlope(false);
                    needSet = true;
                    break;
                case R.id.bt_hlp_lp_s_right:
                    DspDataManager.getProcessor().stepLowPassSlope(true);
                    needSet = true;
                    break;
            }
        }
        // The view, text and device command are refreshed once after all steps, not once per step.
        if (needSet) {
            hlpView.refresh();
            showHlpData();
            // Only a delay of exactly 500 sends immediately; any other value leaves the HLP data
            // updated locally but unsent here.
            if (hlpSendDelay == 500) {
                sendHlpCommand();
            }
        }
        return needSet;
    }

    private boolean handlePositionClick(int buttonId) {
        int pIndex = -1;
        boolean fullPositionMode = DspDataManager.getProcessor().getPositionData().isFullPositionMode();
        // The left, all and right buttons only apply when not in full position mode; in full mode
        // they fall through to the positionIds search and return false.
        if (!fullPositionMode) {
            if (buttonId == R.id.position_left) {
                setPositionAndSend(1);
                return true;
            }
            if (buttonId == R.id.position_all_3way) {
                setPositionAndSend(0);
                return true;
            }
            if (buttonId == R.id.position_right) {
                setPositionAndSend(2);
                return true;
            }
        }
        // Linear search for the clicked id; the index found is the position number sent to the
        // device, so the order of positionIds is part of the protocol.
        int i = 0;
        while (true) {
            if (i < positionIds.length) {
                if (buttonId != positionIds[i]) {
                    i++;
                } else {
                    pIndex = i;
                    break;
                }
            } else {
                break;
            }
        }
        if (pIndex != -1) {
            // The model is updated before the UI selection and the send, so the command reflects
            // the new position.
            DspDataManager.getProcessor().getPositionData().setPosition(pIndex, true);
            selectPosition(pIndex);
            if (DspDataManager.isChip7604()) {
                // On the 7604 chip the position data builds its own command instead of the shared
                // byteSettings array.
                MusicPlayback.enqueueWrite(DspDataManager.getProcessor().getPositionData().getPositionCommand());
            } else {
                // byte 3 of the command carries the position index
                this.byteSettings[3] = (byte) pIndex;
                MusicPlayback.enqueueWrite(this.byteSettings);
            }
            return true;
        }
        return false;
    }

    private boolean handleHlpClick(int buttonId) {
        int hIndex = -1;
        int i = 0;
        while (true) {
            if (i < hlpHzIds.length) {
                if (buttonId != hlpHzIds[i]) {
                    i++;
                } else {
                    hIndex = i;
                    break;
                }
            } else {
                break;
            }
        }
        // hlpHzValues must be at least as long as hlpHzIds, since the index found in one is used
        // to read the other.
        if (hIndex != -1) {
            hlpView.setHlpHz(hlpHzValues[hIndex]);
            sendHlpCommand();
            updateHlpSelection(hIndex);
            return true;
        }
        // The same head, middle and tail buttons map to different speak types depending on the
        // layout: middle is 5 and tail 3 in extended mode, but 2 and 1 otherwise.
        if (DspDataManager.hasExtendedHlp() && !DspDataManager.isChip7604()) {
            if (buttonId == R.id.bt_link) {
                hlpSettings.showDialog();
                return true;
            }
            switch (buttonId) {
                case R.id.bt_hlp_fl:
                    setSpeakType(0);
                    return true;
                case R.id.bt_hlp_fr:
                    setSpeakType(1);
                    return true;
                case R.id.bt_hlp_head:
                    setSpeakType(2);
                    return true;
                case R.id.bt_hlp_lsub:
                    setSpeakType(4);
                    return true;
                case R.id.bt_hlp_middle:
                    setSpeakType(5);
                    return true;
                case R.id.bt_hlp_tail:
                    setSpeakType(3);
                    return true;
            }
        } else {
            switch (buttonId) {
                case R.id.bt_hlp_head:
                    setSpeakType(0);
                    return true;
                case R.id.bt_hlp_middle:
                    setSpeakType(2);
                    return true;
                case R.id.bt_hlp_tail:
                    setSpeakType(1);
                    return true;
            }
        }
        // In the EQ 88 layout only chip88ModeIds is searched; a miss returns false without trying
        // defaultModeIds.
        if (DspDataManager.isEq88Layout()) {
            int i2 = 0;
            while (true) {
                if (i2 >= chip88ModeIds.length) {
                    return false;
                }
                if (buttonId != chip88ModeIds[i2]) {
                    i2++;
                } else if (DspDataManager.isChip7604() && buttonId == R.id.ap3768_dsp_eq_88) {
                    effectView.showDialog();
                    return true;
                } else {
                    selectEqMode(i2);
                    return true;
                }
            }
        }
        int i3 = 0;
        while (true) {
            if (i3 >= defaultModeIds.length) {
                break;
            }
            if (buttonId != defaultModeIds[i3]) {
                i3++;
            } else if (DspDataManager.isChip7604() && buttonId == R.id.ap3768_dsp_eq_8) {
                effectView.showDialog();
                return true;
            } else {
                selectEqMode(i3);
                return true;
            }
        }
        return false;
    }

    private void updateHlpSelection(int index) {
        // effectButtons must have at least as many entries as hlpHzIds; an index of -1 or beyond
        // the range clears every selection.
        for (int i = 0; i < hlpHzIds.length; i++) {
            if (i == index) {
                effectButtons[i].setSelected(true);
            } else {
                effectButtons[i].setSelected(false);
            }
        }
    }

    private void sendHlpCommand() {
        LogUtils.debug("sen hlp cmd");
        DspDataManager.getProcessor().updateHlpData();
        DspDataManager.getProcessor().sendHlpData();
    }

    private void updateEqSelection(int index) {
        this.currentMode = index;
        if (DspDataManager.isEq88Layout()) {
            // Orientation 2 is landscape and 1 is portrait; both branches update the same array,
            // and any other orientation value updates nothing.
            if (getResources().getConfiguration().orientation == 2) {
                for (int i = 0; i < chip88ModeIds.length; i++) {
                    if (index == i) {
                        this.bandButtonsB[i].setSelected(true);
                    } else {
                        this.bandButtonsB[i].setSelected(false);
                    }
                }
            } else if (getResources().getConfiguration().orientation == 1) {
                for (int i2 = 0; i2 < chip88ModeIds.length; i2++) {
                    if (index == i2) {
                        this.bandButtonsB[i2].setSelected(true);
                    } else {
                        this.bandButtonsB[i2].setSelected(false);
                    }
                }
            }
        } else if (getResources().getConfiguration().orientation == 2) {
            for (int i3 = 0; i3 < defaultModeIds.length; i3++) {
                if (index == i3) {
                    this.bandButtonsB2[i3].setSelected(true);
                } else {
                    this.bandButtonsB2[i3].setSelected(false);
                }
            }
        } else if (getResources().getConfiguration().orientation == 1) {
            for (int i4 = 0; i4 < defaultModeIds.length; i4++) {
                if (index == i4) {
                    this.bandButtonsB2[i4].setSelected(true);
                } else {
                    this.bandButtonsB2[i4].setSelected(false);
                }
            }
        }
        if (DspDataManager.isChip7604()) {
            LogUtils.info("===set7604EqSel= currentMode==:" + index);
            // On the 7604 chip, modes 8 to 10 share button 8, labelled U1 to U3; for example mode
            // 9 shows "U2".
            if (index >= 8 && index < 11) {
                this.bandButtonsB2[8].setSelected(true);
                this.bandButtonsB2[8].setText("U" + (index - 7));
                LogUtils.info("currentMode:" + this.bandButtonsB2[8].getText());
            }
        }
    }

    private void scrollToPreset(int presetId) {
        for (int i = 0; i < hlpHzIds.length; i++) {
            // Every button is compared against the preset value, so at most the buttons whose
            // value matches stay selected; the view scrolls to the last match.
            effectButtons[i].setSelected(presetId == hlpHzValues[i]);
            if (presetId == hlpHzValues[i]) {
                channelScrollView.scrollTo(effectButtons[i].getLeft(), effectButtons[i].getTop());
            }
        }
    }

    private void syncSelection() {
        if (DspDataManager.isEffectMode()) {
            selectIndicator(DspDataManager.getProcessor().getEffectData().getIndicator());
        } else if (DspDataManager.getProcessor().userPresetIndex != -1) {
            highlightIndicator(this.dataHolder.getUserPresets()[DspDataManager.getProcessor().userPresetIndex].getIndicator());
        }
    }

    private void saveEqPreset(int i) {
        if (DspDataManager.isEffectMode()) {
            DspDataManager.getProcessor().getEffectData().setIndicator(i);
            sendBandCommand();
        } else {
            // Assumes a user preset is active; userPresetIndex of -1 here is not guarded.
            this.dataHolder.getUserPreset(DspDataManager.getProcessor().userPresetIndex).setIndicator(i);
            sendSelectedBandCommand(false);
        }
        highlightIndicator(i);
    }

    private void selectEqMode(int index) {
        LogUtils.debug("set Eqmode:" + index);
        // Choosing a built-in EQ mode clears the user preset index first, so later saves do not
        // write into a user preset.
        DspDataManager.getProcessor().userPresetIndex = -1;
        DspDataManager.getProcessor().setEqMode(index);
        applySpeakType(index, true);
    }

    private void setEqSelect(int param) {
        // Builds an exception only to print the current call stack to the log; it is never thrown.
        new Exception("position:" + param).printStackTrace();
        LogUtils.info("setEQSelect:" + param);
        updateEqSelection(param);
        if (!DspDataManager.isEffectMode()) {
            this.adapter.setSelectedPosition(param);
            this.adapter.notifyDataSetChanged();
        }
    }

    private void setSendEnabled(boolean b) {
        this.flagEnabled = b;
    }

    private void showHlpData() {
        HlpData hlpData = DspDataManager.getProcessor().getHlpData();
        LogUtils.debug("==hlpData:" + hlpData);
        // Returns before the field texts are set when the HLP views have not been bound.
        if (this.hlpDataText == null) {
            return;
        }
        this.hlpDataText.setText(hlpData.getHighPassFreqText());
        this.hlpValueText2.setText(hlpData.getLowPassFreqText());
        this.channelLabel.setText(getSlopeText(hlpData.getHighPassSlope()));
        this.hlpValueText3.setText(getSlopeText(hlpData.getLowPassSlope()));
    }

    @Override
    public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser) {
        // currentBand holds the last progress seen from any slider, so a value equal to it is
        // ignored even when it comes from a different slider.
        if (fromUser && this.currentBand != progress) {
            this.currentBand = progress;
            showBandValue(verticalSeekBar.getId(), progress, true);
        }
    }

    public void showBandValue(int id, int progress, boolean fromUser) {
        TextView valueText;
        StringBuilder stringBuilder;
        LogUtils.debug("setProgressChanged:" + progress);
        switch (id) {
            case R.id.eq_bottom_left_progressbar1:
                DspDataManager.getProcessor().getPositionData().getChannels()[0].setGain(progress);
                sendBandData(0, fromUser);
                // In effect mode gain is shown with an offset of 12, otherwise with an offset of
                // 50; for example progress 20 reads "8dB" in effect mode and "-30dB" otherwise.
                if (DspDataManager.isEffectMode()) {
                    TextView textView = this.bottomLeft1Text;
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("");
                    stringBuilder2.append(progress - 12);
                    stringBuilder2.append("dB");
                    textView.setText(stringBuilder2.toString());
                    return;
                }
                valueText = this.bottomLeft1Text;
                stringBuilder = new StringBuilder();
                stringBuilder.append("");
                stringBuilder.append(progress - 50);
                stringBuilder.append("dB");
                break;
            case R.id.eq_bottom_left_progressbar2:
                // Delay is shown as the raw progress in ms, with the same text in both modes.
                DspDataManager.getProcessor().getPositionData().getChannels()[0].setDelay(progress);
                sendBandData(0, fromUser);
                if (DspDataManager.isEffectMode()) {
                    TextView textView3 = this.bottomLeft2Text;
                    StringBuilder stringBuilder3 = new StringBuilder();
                    stringBuilder3.append("");
                    stringBuilder3.append(progress);
                    stringBuilder3.append("ms");
                    textView3.setText(stringBuilder3.toString());
                    return;
                }
                valueText = this.bottomLeft2Text;
                stringBuilder = new StringBuilder();
                stringBuilder.append("");
                stringBuilder.append(progress);
                stringBuilder.append("ms");
                break;
            case R.id.eq_bottom_right_progressbar1:
                DspDataManager.getProcessor().getPositionData().getChannels()[1].setGain(progress);
                sendBandData(1, fromUser);
                if (DspDataManager.isEffectMode()) {
                    TextView textView5 = this.bottomRight1Text;
                    StringBuilder stringBuilder4 = new StringBuilder();
                    stringBuilder4.append("");
                    stringBuilder4.append(progress - 12);
                    stringBuilder4.append("dB");
                    textView5.setText(stringBuilder4.toString());
                    return;
                }
                valueText = this.bottomRight1Text;
                stringBuilder = new StringBuilder();
                stringBuilder.append("");
                stringBuilder.append(progress - 50);
                stringBuilder.append("dB");
                break;
            case R.id.eq_bottom_right_progressbar2:
                DspDataManager.getProcessor().getPositionData().getChannels()[1].setDelay(progress);
                sendBandData(1, fromUser);
                if (DspDataManager.isEffectMode()) {
                    TextView textView7 = this.bottomRight2Text;
                    StringBuilder stringBuilder5 = new StringBuilder();
                    stringBuilder5.append("");
                    stringBuilder5.append(progress);
                    stringBuilder5.append("ms");
                    textView7.setText(stringBuilder5.toString());
                    return;
                }
                valueText = this.bottomRight2Text;
                stringBuilder = new StringBuilder();
                stringBuilder.append("");
                stringBuilder.append(progress);
                stringBuilder.append("ms");
                break;
            // Effect sliders update the effect data and send it, but show no value text here.
            case R.id.eq_dynamic_comp:
                DspDataManager.getProcessor().getEffectData().setDynamicComp(progress);
                setSecondEffect(fromUser);
                return;
            case R.id.eq_sb1:
                DspDataManager.getProcessor().getEffectData().setFirstLevel(progress);
                setFirstEffect(fromUser);
                return;
            case R.id.eq_sb2:
                DspDataManager.getProcessor().getEffectData().setSecondLevel(progress);
                setFirstEffect(fromUser);
                return;
            case R.id.eq_top_left_progressbar1:
                DspDataManager.getProcessor().getPositionData().getChannels()[2].setGain(progress);
                sendBandData(2, fromUser);
                if (DspDataManager.isEffectMode()) {
                    TextView textView9 = this.dspTextThree;
                    StringBuilder stringBuilder6 = new StringBuilder();
                    stringBuilder6.append("");
                    stringBuilder6.append(progress - 12);
                    stringBuilder6.append("dB");
                    textView9.setText(stringBuilder6.toString());
                    return;
                }
                valueText = this.dspTextThree;
                stringBuilder = new StringBuilder();
                stringBuilder.append("");
                stringBuilder.append(progress - 50);
                stringBuilder.append("dB");
                break;
            case R.id.eq_top_left_progressbar2:
                DspDataManager.getProcessor().getPositionData().getChannels()[2].setDelay(progress);
                sendBandData(2, fromUser);
                if (DspDataManager.isEffectMode()) {
                    TextView textView11 = this.firstValue;
                    StringBuilder stringBuilder7 = new StringBuilder();
                    stringBuilder7.append("");
                    stringBuilder7.append(progress);
                    stringBuilder7.append("ms");
                    textView11.setText(stringBuilder7.toString());
                    return;
                }
                valueText = this.firstValue;
                stringBuilder = new StringBuilder();
                stringBuilder.append("");
                stringBuilder.append(progress);
                stringBuilder.append("ms");
                break;
            case R.id.eq_top_right_progressbar1:
                DspDataManager.getProcessor().getPositionData().getChannels()[3].setGain(progress);
                sendBandData(3, fromUser);
                if (DspDataManager.isEffectMode()) {
                    TextView textView13 = this.dspTextSeven;
                    StringBuilder stringBuilder8 = new StringBuilder();
                    stringBuilder8.append("");
                    stringBuilder8.append(progress - 12);
                    stringBuilder8.append("dB");
                    textView13.setText(stringBuilder8.toString());
                    return;
                }
                valueText = this.dspTextSeven;
                stringBuilder = new StringBuilder();
                stringBuilder.append("");
                stringBuilder.append(progress - 50);
                stringBuilder.append("dB");
                break;
            case R.id.eq_top_right_progressbar2:
                DspDataManager.getProcessor().getPositionData().getChannels()[3].setDelay(progress);
                sendBandData(3, fromUser);
                if (DspDataManager.isEffectMode()) {
                    TextView textView15 = this.dspTextEight;
                    StringBuilder stringBuilder9 = new StringBuilder();
                    stringBuilder9.append("");
                    stringBuilder9.append(progress);
                    stringBuilder9.append("ms");
                    textView15.setText(stringBuilder9.toString());
                    return;
                }
                valueText = this.dspTextEight;
                stringBuilder = new StringBuilder();
                stringBuilder.append("");
                stringBuilder.append(progress);
                stringBuilder.append("ms");
                break;
            // Unknown slider ids change nothing.
            default:
                return;
        }
        valueText.setText(stringBuilder.toString());
    }

    // maps a coordinate pair into the area the thumb can move in
    PointF mapToPoint(float x, float y) {
        // The target rect runs from half the thumb size to balance minus half the thumb size, so
        // the thumb centre stays inside a square of side balance; integer division drops the half
        // pixel for odd sizes.
        return mapPointInRectClamped(this.bounds, new RectF(this.thumbImage.getWidth() / 2, this.thumbImage.getHeight() / 2, this.balance - this.thumbImage.getWidth() / 2, this.balance - this.thumbImage.getHeight() / 2), x, y);
    }

    void moveThumbToCoord(float xPos, float yPos) {
        LogUtils.debug("transmitThumbToCoord:" + xPos + "_" + yPos);
        PointF mappedA = mapToPoint(xPos, yPos);
        // The mapped point is the thumb centre; half the thumb size is subtracted to get its
        // top-left corner.
        if (mappedA != null) {
            moveDot(mappedA.x - ((float) (this.thumbImage.getWidth() / 2)), mappedA.y - ((float) (this.thumbImage.getHeight() / 2)));
        }
    }

    public void nudgeThumb(int direction) {
        // Maps two coordinates one unit apart, so offset is the on-screen size of one coordinate
        // step; a nudge moves the thumb by exactly one step.
        PointF previousPoint = mapToPoint(1.0f, 1.0f);
        PointF currentPoint = mapToPoint(2.0f, 2.0f);
        if (previousPoint != null && currentPoint != null) {
            PointF offset = new PointF(currentPoint.x - previousPoint.x, currentPoint.y - previousPoint.y);
            switch (direction) {
                // The bottom arrow lowers the top coordinate and the top arrow raises it, so the
                // meaning follows the mapped axis rather than the screen direction.
                case R.id.ap3768_bottom_imageview:
                    moveDot(this.thumbImage.getLeft(), this.thumbImage.getTop() - offset.y);
                    break;
                case R.id.ap3768_left_imageview:
                    moveDot(this.thumbImage.getLeft() - offset.x, this.thumbImage.getTop());
                    break;
                case R.id.ap3768_right_imageview:
                    moveDot(this.thumbImage.getLeft() + offset.x, this.thumbImage.getTop());
                    break;
                case R.id.ap3768_top_imageview:
                    moveDot(this.thumbImage.getLeft(), this.thumbImage.getTop() + offset.y);
                    break;
            }
            // The thumb's new centre is reported so the model follows the nudge; this uses the
            // thumb's layout position after moveDot.
            onTouchPoint(this.thumbImage.getLeft() + (this.thumbImage.getWidth() / 2), this.thumbImage.getTop() + (this.thumbImage.getHeight() / 2));
        }
    }
}
