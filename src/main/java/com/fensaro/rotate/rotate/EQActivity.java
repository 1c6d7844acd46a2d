/*
 * Equalizer, DSP and channel-balance settings screen. It reads and writes a shared EqSettings
 * object and the static EqSettings.channelSettings table, then sends changes to the device by
 * filling byte frames held in MusicPlayback and queueing them. User input comes from sliders,
 * check boxes, image buttons and the EQView curve. Each handler follows the same order: update the
 * settings, update the labels and highlights, then send the matching frame. Incoming packets reach
 * onDataReceived after onResume registers this activity with ModeActivity, and they only trigger a
 * redraw from the settings. The layout is inflated again on every configuration change, and
 * bindViews rebuilds all view fields and restores their state from the settings and from the
 * static fields below.
 */
package com.fensaro.rotate.rotate;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fensaro.eqview.EQView;
import com.fensaro.eqview.EqBand;
import com.fensaro.eqview.EqBandListener;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.EqSettings;
import com.fensaro.rotate.rotate.view.ScrollViewCustom;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.fensaro.rotate.rotate5301.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 均衡调试界面
 *
 */
public class EQActivity extends AppCompatActivity implements View.OnClickListener, DataListener,
        CompoundButton.OnCheckedChangeListener,
        VerticalSeekBar.SeekBarChangeListener, ViewTreeObserver.OnGlobalLayoutListener, EqBandListener {

    /**
     * Static, so the chosen bottom tab outlives any single activity instance; bindViews reads it
     * to reopen the same tab after the layout is inflated again. It is never set to the reset tab,
     * because showBottomTab skips the assignment for that id.
     */
    public static int selectedTabId = R.id.eq_buttom_sound_effect;
    /**
     * Static index of the EQ band that the Q slider, the filter buttons and band frames act on.
     * Only onBandChanged changes it, and only when its touched flag is false.
     */
    public static int selectedEqBand = 0;

    /**
     * Indexed by filter type number. Position 0 is bottom scaffolding, 1 balance, 2 high
     * scaffolding, 3 lowpass, 4 bandpass and 5 qualcomm, the same numbers that onClick passes to
     * applyEqFilter. getEqBandViewId uses this array to turn a type back into the button that
     * should be highlighted.
     */
    private static final int[] eqBandViewIds = new int[]{
            R.id.eq_sound_effect_eq_bottom_scaffolding,
            R.id.eq_sound_effect_eq_balance,
            R.id.eq_sound_effect_eq_high_scaffolding,
            R.id.eq_sound_effect_eq_lowpass,
            R.id.eq_sound_effect_eq_bandpass,
            R.id.eq_sound_effect_eq_qualcomm
    };

    public ImageView softModeView;
    public ImageView userModeView;
    public ImageView rockModeView;
    public ImageView originalSoundModeView;
    public ImageView popularModeView;
    public ImageView onSiteModeView;
    public ImageView danceModeView;
    public ImageView classicalModeView;

    public ImageView qualcommEqView;
    public ImageView bandpassEqView;
    public ImageView lowpassEqView;
    public ImageView highScaffoldingEqView;
    public ImageView bottomScaffoldingEqView;
    public ImageView balanceEqView;

    public ImageView dspSwitch;
    public ImageView dsp3dSwitch;

    public CheckBox eqCheckBox1;
    public CheckBox eqCheckBox2;
    public CheckBox eqCheckBox3;
    public CheckBox eqCheckBox4;

    public TextView qValueText;
    public TextView dspLevelText;
    public TextView dspProportionText;
    public TextView dspStartTimeText;
    public TextView dspReleaseTimeText;

    public TextView topLeftText1;
    public TextView topLeftText2;

    public TextView bottomLeftText1;
    public TextView bottomLeftText2;

    public TextView topRightText1;
    public TextView topRightText2;

    public TextView bottomRightText1;
    public TextView bottomRightText2;

    public VerticalSeekBar dspLevelSeekBar;
    public VerticalSeekBar dspProportionSeekBar;
    public VerticalSeekBar dspStartTimeSeekBar;
    public VerticalSeekBar dspReleaseTimeSeekBar;

    public VerticalSeekBar topLeftSeekBar1;
    public VerticalSeekBar topLeftSeekBar2;

    public VerticalSeekBar bottomLeftSeekBar1;
    public VerticalSeekBar bottomLeftSeekBar2;

    public VerticalSeekBar topRightSeekBar1;
    public VerticalSeekBar topRightSeekBar2;

    public VerticalSeekBar bottomRightSeekBar1;
    public VerticalSeekBar bottomRightSeekBar2;

    public VerticalSeekBar qFactorSeekBar;

    public TextView soundEffectTab;
    public TextView dspTab;
    public TextView balanceTab;
    public TextView resetTab;

    /**
     * Pairs of view id and ImageView used to highlight one mode button or one filter button and
     * reset the rest. bindViews clears both lists before filling them, so views from an earlier
     * layout never stay in them.
     */
    public List<ImageItem> modeButtons = new ArrayList<>();
    public List<ImageItem> eqButtons = new ArrayList<>();

    public EQView eqView;

    public LinearLayout soundEffectLayout;
    public LinearLayout dspLayout;
    public LinearLayout balanceLayout;
    public ConstraintLayout rootLayout;

    public TextView dspShieldText;
    public TextView soundShieldingText1;
    public TextView soundShieldingText2;

    public ImageView nextButton;
    public ImageView preButton;
    public ScrollViewCustom scrollView;
    /**
     * One value shared by every slider; onProgressChanged uses it to skip repeated reports of the
     * same progress number.
     */
    public int lastProgress = 0;

    /**
     * Assigned in onCreate from DspDataManager before bindViews runs, because bindViews and every
     * handler read it.
     */
    private EqSettings settings;


    /**
     * Copies the stored gain of bands 0 to 13 into the curve view, then redraws the curve once
     * after all 14 values are set rather than once per band.
     */
    private void pushEqBands() {
        for (int i = 0; i < 14; i++) {
            eqView.setBandValue(i, settings.getBandGain(i));
        }
        eqView.refreshCurve();
    }


    /**
     * Stores the filter type for the selected band, highlights the button for that type and passes
     * the type to the curve view. It sends nothing by itself; the onClick callers send the band
     * frame right after.
     */
    private void applyEqFilter(int type) {
        settings.setBandType(selectedEqBand, type);
        updateEqBandHighlight(getEqBandViewId(type));
        eqView.setEqFilterTyp(type);
    }


    /**
     * Makes a mode current in both the settings object and the static EqSettings.currentMode. It
     * then reloads the selected band's filter type, its Q (slider and label) and all 14 gains into
     * the views. Nothing is sent to the device here. onGlobalLayout, onWindowFocusChanged,
     * bindViews and onDataReceived call it to redraw the screen.
     */
    private void applyEqMode(int mode) {
        settings.setCurrentMode(mode);
        EqSettings.currentMode = mode;
        applyEqFilter(settings.getBandType(selectedEqBand));
        qFactorSeekBar.setProgress(settings.getBandQ(selectedEqBand));
        qValueText.setText("" + settings.getBandQ(selectedEqBand));
        pushEqBands();
    }


    @Override
    public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser) {
        // Progress set from code, as the refresh methods do, is ignored here, so redrawing the
        // screen does not send frames.
        if (!fromUser) {
            return;
        }

        // Only a value that differs from the last one seen is applied. The delayed path is chosen
        // with bg true, and onStopDrag later sends the final value directly.
        if (lastProgress != progress) {
            lastProgress = progress;
            updateProgressValue(verticalSeekBar.getId(), lastProgress, true);
        }
    }


    /**
     * Packs the 4×3 channel table into extendedFrame starting at byte 3, three bytes per channel:
     * gain, delay and the check-box flag. For example, channel 2, column 1 lands at 3 + 2·3 + 1 =
     * 10. Each int is cast to byte, so only its low 8 bits are sent.
     */
    public void sendEqSettings(boolean bg) {
        for (int i = 0; i < EqSettings.channelSettings.length; i++) {
            for (int j = 0; j < EqSettings.channelSettings[i].length; j++) {
                MusicPlayback.extendedFrame[3 + i * 3 + j] = (byte) EqSettings.channelSettings[i][j];
            }
        }

        // bg true queues the frame through enqueueOnce; false queues it through enqueueWrite.
        if (bg) {
            MusicPlayback.enqueueOnce(MusicPlayback.extendedFrame);
        } else {
            MusicPlayback.enqueueWrite(MusicPlayback.extendedFrame);
        }
    }


    /**
     * Fills pageFrame bytes 3 to 6 with the four DSP parameters (level, proportion, start time,
     * release time) and byte 7 with the DSP on/off switch. It then queues the frame in the same
     * way as sendEqSettings.
     */
    public void sendDspSettings(boolean bg) {
        byte[] data = MusicPlayback.pageFrame;

        data[3] = (byte) settings.getDspParams()[0];
        data[4] = (byte) settings.getDspParams()[1];
        data[5] = (byte) settings.getDspParams()[2];
        data[6] = (byte) settings.getDspParams()[3];
        data[7] = (byte) settings.getDspSwitch();

        if (bg) {
            MusicPlayback.enqueueOnce(data);
        } else {
            MusicPlayback.enqueueWrite(data);
        }
    }


    /**
     * Builds dateFrame for one band: index, frequency as high and low byte, gain, filter type and
     * Q, in bytes 3 to 8.
     */
    public void sendBandSettings(boolean fromUser, int lastBandIndex, boolean bg) {
        if (!fromUser) {
            // When fromUser is false, the given index is replaced by the currently selected band,
            // so most callers pass false and their index argument has no effect.
            lastBandIndex = selectedEqBand;
        }
        byte[] data = MusicPlayback.dateFrame;
        data[3] = (byte) lastBandIndex;
        // The frequency is split into two bytes, high first. For example, 1000 gives 1000 / 256 =
        // 3 and 1000 % 256 = 232, and 3·256 + 232 = 1000.
        data[4] = (byte) (settings.getBandFrequency(lastBandIndex) / 256);
        data[5] = (byte) (settings.getBandFrequency(lastBandIndex) % 256);
        data[6] = (byte) settings.getBandGain(lastBandIndex);
        data[7] = (byte) settings.getBandType(lastBandIndex);
        data[8] = (byte) settings.getBandQ(lastBandIndex);

        if (bg) {
            MusicPlayback.enqueueOnce(data);
        } else {
            MusicPlayback.enqueueWrite(data);
        }
    }

    /**
     * Routes a slider value by view id: it stores the value, updates that slider's label, then
     * sends the frame that holds it (the DSP, channel or band frame). The bg flag is passed
     * through, so drags queue sends through enqueueOnce while onStopDrag sends through
     * enqueueWrite. Ids not listed here are ignored.
     */
    public void updateProgressValue(int viewId, int progess, boolean bg) {
        switch (viewId) {
            case R.id.eq_dsp_level_progressbar:
                settings.getDspParams()[0] = progess;
                // The level label shows progress minus 80, so progress 80 reads as 0dB and
                // progress 70 reads as -10dB.
                dspLevelText.setText((progess - 80) + "dB");
                sendDspSettings(bg);
                break;
            case R.id.eq_dsp_proportion_progressbar:
                settings.getDspParams()[1] = progess;
                // The proportion label is one-based: progress 0 shows "1".
                dspProportionText.setText(progess + 1 + "");
                sendDspSettings(bg);
                break;
            case R.id.eq_dsp_start_time_progressbar:
                settings.getDspParams()[2] = progess;
                dspStartTimeText.setText(progess + "ms");
                sendDspSettings(bg);
                break;
            case R.id.eq_dsp_release_time_progressbar:
                settings.getDspParams()[3] = progess;
                dspReleaseTimeText.setText(progess + "ms");
                sendDspSettings(bg);
                break;
            case R.id.eq_top_left_progressbar1:
                // Channel rows are 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right. Column
                // 0 holds the gain slider, column 1 the delay slider, column 2 the check box.
                EqSettings.channelSettings[0][0] = progess;
                // Channel gain labels show progress minus 10, so progress 10 is 0dB and progress 0
                // is -10dB.
                topLeftText1.setText((progess - 10) + "dB");
                sendEqSettings(bg);
                break;
            case R.id.eq_top_left_progressbar2:
                EqSettings.channelSettings[0][1] = progess;
                topLeftText2.setText(progess + "ms");
                sendEqSettings(bg);
                break;
            case R.id.eq_bottom_left_progressbar1:
                EqSettings.channelSettings[2][0] = progess;
                bottomLeftText1.setText((progess - 10) + "dB");
                sendEqSettings(bg);
                break;
            case R.id.eq_bottom_left_progressbar2:
                EqSettings.channelSettings[2][1] = progess;
                bottomLeftText2.setText(progess + "ms");
                sendEqSettings(bg);
                break;
            case R.id.eq_top_right_progressbar1:
                EqSettings.channelSettings[1][0] = progess;
                topRightText1.setText((progess - 10) + "dB");
                sendEqSettings(bg);
                break;
            case R.id.eq_top_right_progressbar2:
                EqSettings.channelSettings[1][1] = progess;
                topRightText2.setText(progess + "ms");
                sendEqSettings(bg);
                break;
            case R.id.eq_bottom_right_progressbar1:
                EqSettings.channelSettings[3][0] = progess;
                bottomRightText1.setText((progess - 10) + "dB");
                sendEqSettings(bg);

                break;
            case R.id.eq_bottom_right_progressbar2:
                EqSettings.channelSettings[3][1] = progess;
                bottomRightText2.setText(progess + "ms");
                sendEqSettings(bg);
                break;
            case R.id.eq_sound_effect_q_progressbar:
                // The Q value goes to the curve view, its label and the selected band's settings
                // before the band frame is built, because sendBandSettings reads Q back from
                // settings.
                eqView.setQFactor(progess);
                qValueText.setText(progess + "");
                settings.setBandQ(selectedEqBand, progess);
                sendBandSettings(false, selectedEqBand, bg);
                break;
            default:
                break;
        }
    }


    /**
     * Maps a stored mode number to its button id: 0 user, 2 classical, 3 dance, 4 on-site, 5
     * popular. Mode 1 and any number not listed map to soft, so an unknown mode still highlights a
     * button.
     */
    public int getSoundEffectModeId(int mode) {
        switch (mode) {
            case 0:
                return R.id.eq_sound_effect_mode_user;
            case 2:
                return R.id.eq_sound_effect_mode_classical;
            case 3:
                return R.id.eq_sound_effect_mode_dance_music;
            case 4:
                return R.id.eq_sound_effect_mode_on_site;
            case 5:
                return R.id.eq_sound_effect_mode_popular;
            case 1:
            default:
                return R.id.eq_sound_effect_mode_soft;
        }
    }


    /**
     * Besides returning the button id for a filter type, it writes that type into
     * EqSettings.lastBandIndex on every call, including out-of-range ones.
     */
    public int getEqBandViewId(int band) {
        EqSettings.lastBandIndex = band;
        if (band < 0 || band >= eqBandViewIds.length) {
            // Resource ids are never 0, so this result matches no entry in eqButtons and
            // updateEqBandHighlight then clears every filter highlight.
            return 0;
        }
        return eqBandViewIds[band];
    }

    /**
     * Finds and wires every view in the current layout, then restores the whole screen from saved
     * state. It must run after setContentView, both on create and on each configuration change,
     * because every field is replaced with a view from the new layout.
     */
    public void bindViews() {
        resetTab = findViewById(R.id.eq_buttom_reset);
        balanceTab = findViewById(R.id.eq_buttom_balance);
        dspTab = findViewById(R.id.eq_buttom_dsp);
        soundEffectTab = findViewById(R.id.eq_buttom_sound_effect);
        resetTab.setOnClickListener(this);
        balanceTab.setOnClickListener(this);
        dspTab.setOnClickListener(this);
        soundEffectTab.setOnClickListener(this);
        soundEffectLayout = findViewById(R.id.eq_sound_effect_layout);
        dspLayout = findViewById(R.id.eq_dsp_layout);
        balanceLayout = findViewById(R.id.eq_balance_layout);

        softModeView = findViewById(R.id.eq_sound_effect_mode_soft);
        userModeView = findViewById(R.id.eq_sound_effect_mode_user);
        rockModeView = findViewById(R.id.eq_sound_effect_mode_rock);
        originalSoundModeView = findViewById(R.id.eq_sound_effect_mode_original_sound);
        popularModeView = findViewById(R.id.eq_sound_effect_mode_popular);
        onSiteModeView = findViewById(R.id.eq_sound_effect_mode_on_site);
        danceModeView = findViewById(R.id.eq_sound_effect_mode_dance_music);
        classicalModeView = findViewById(R.id.eq_sound_effect_mode_classical);

        softModeView.setOnClickListener(this);
        userModeView.setOnClickListener(this);
        rockModeView.setOnClickListener(this);
        originalSoundModeView.setOnClickListener(this);
        popularModeView.setOnClickListener(this);
        onSiteModeView.setOnClickListener(this);
        danceModeView.setOnClickListener(this);
        classicalModeView.setOnClickListener(this);

        // Cleared first because bindViews runs again on each configuration change; without this
        // the lists would keep views from the old layout.
        modeButtons.clear();
        modeButtons.add(new ImageItem(R.id.eq_sound_effect_mode_soft, softModeView));
        modeButtons.add(new ImageItem(R.id.eq_sound_effect_mode_user, userModeView));
        modeButtons.add(new ImageItem(R.id.eq_sound_effect_mode_rock, rockModeView));
        modeButtons.add(new ImageItem(R.id.eq_sound_effect_mode_original_sound, originalSoundModeView));
        modeButtons.add(new ImageItem(R.id.eq_sound_effect_mode_popular, popularModeView));
        modeButtons.add(new ImageItem(R.id.eq_sound_effect_mode_on_site, onSiteModeView));
        modeButtons.add(new ImageItem(R.id.eq_sound_effect_mode_dance_music, danceModeView));
        modeButtons.add(new ImageItem(R.id.eq_sound_effect_mode_classical, classicalModeView));

        qualcommEqView = findViewById(R.id.eq_sound_effect_eq_qualcomm);
        bandpassEqView = findViewById(R.id.eq_sound_effect_eq_bandpass);
        lowpassEqView = findViewById(R.id.eq_sound_effect_eq_lowpass);
        highScaffoldingEqView = findViewById(R.id.eq_sound_effect_eq_high_scaffolding);
        bottomScaffoldingEqView = findViewById(R.id.eq_sound_effect_eq_bottom_scaffolding);
        dsp3dSwitch = findViewById(R.id.eq_dsp_press_switch_3d);
        dsp3dSwitch.setOnClickListener(this);
        balanceEqView = findViewById(R.id.eq_sound_effect_eq_balance);
        qualcommEqView.setOnClickListener(this);
        bandpassEqView.setOnClickListener(this);
        lowpassEqView.setOnClickListener(this);
        highScaffoldingEqView.setOnClickListener(this);
        bottomScaffoldingEqView.setOnClickListener(this);
        balanceEqView.setOnClickListener(this);
        eqButtons.clear();
        eqButtons.add(new ImageItem(R.id.eq_sound_effect_eq_qualcomm, qualcommEqView));
        eqButtons.add(new ImageItem(R.id.eq_sound_effect_eq_bandpass, bandpassEqView));
        eqButtons.add(new ImageItem(R.id.eq_sound_effect_eq_lowpass, lowpassEqView));
        eqButtons.add(new ImageItem(R.id.eq_sound_effect_eq_high_scaffolding, highScaffoldingEqView));
        eqButtons.add(new ImageItem(R.id.eq_sound_effect_eq_bottom_scaffolding, bottomScaffoldingEqView));
        eqButtons.add(new ImageItem(R.id.eq_sound_effect_eq_balance, balanceEqView));
        dspSwitch = findViewById(R.id.eq_dsp_press_switch);
        dspSwitch.setOnClickListener(this);
        eqCheckBox1 = findViewById(R.id.eq_checbox_1);
        eqCheckBox2 = findViewById(R.id.eq_checbox_2);
        eqCheckBox3 = findViewById(R.id.eq_checbox_3);
        eqCheckBox4 = findViewById(R.id.eq_checbox_4);

        eqCheckBox1.setOnCheckedChangeListener(this);
        eqCheckBox2.setOnCheckedChangeListener(this);
        eqCheckBox3.setOnCheckedChangeListener(this);
        eqCheckBox4.setOnCheckedChangeListener(this);

        qValueText = findViewById(R.id.eq_sound_effect_q_show);

        dspLevelText = findViewById(R.id.eq_dsp_level_show);
        dspProportionText = findViewById(R.id.eq_dsp_proportion_show);
        dspStartTimeText = findViewById(R.id.eq_dsp_start_time_show);
        dspReleaseTimeText = findViewById(R.id.eq_dsp_release_time_show);

        topLeftText1 = findViewById(R.id.eq_top_left_1);
        topLeftText2 = findViewById(R.id.eq_top_left_2);
        bottomLeftText1 = findViewById(R.id.eq_bottom_left_1);
        bottomLeftText2 = findViewById(R.id.eq_bottom_left_2);
        topRightText1 = findViewById(R.id.eq_top_right_1);
        topRightText2 = findViewById(R.id.eq_top_right_2);
        bottomRightText1 = findViewById(R.id.eq_bottom_right_1);
        bottomRightText2 = findViewById(R.id.eq_bottom_right_2);

        eqView = findViewById(R.id.eq_sound_effect_charview);
        eqView.setOnPointClickListener(this);

        rootLayout = findViewById(R.id.eq_layou);


        dspLevelSeekBar = findViewById(R.id.eq_dsp_level_progressbar);
        dspProportionSeekBar = findViewById(R.id.eq_dsp_proportion_progressbar);
        dspStartTimeSeekBar = findViewById(R.id.eq_dsp_start_time_progressbar);
        dspReleaseTimeSeekBar = findViewById(R.id.eq_dsp_release_time_progressbar);
        dspLevelSeekBar.setOnSeekBarChangeListener(this);
        dspProportionSeekBar.setOnSeekBarChangeListener(this);
        dspStartTimeSeekBar.setOnSeekBarChangeListener(this);
        dspReleaseTimeSeekBar.setOnSeekBarChangeListener(this);

        topLeftSeekBar1 = findViewById(R.id.eq_top_left_progressbar1);
        topLeftSeekBar2 = findViewById(R.id.eq_top_left_progressbar2);
        bottomLeftSeekBar1 = findViewById(R.id.eq_bottom_left_progressbar1);
        bottomLeftSeekBar2 = findViewById(R.id.eq_bottom_left_progressbar2);
        topRightSeekBar1 = findViewById(R.id.eq_top_right_progressbar1);
        topRightSeekBar2 = findViewById(R.id.eq_top_right_progressbar2);
        bottomRightSeekBar1 = findViewById(R.id.eq_bottom_right_progressbar1);
        bottomRightSeekBar2 = findViewById(R.id.eq_bottom_right_progressbar2);
        topLeftSeekBar1.setOnSeekBarChangeListener(this);
        topLeftSeekBar2.setOnSeekBarChangeListener(this);
        bottomLeftSeekBar1.setOnSeekBarChangeListener(this);
        bottomLeftSeekBar2.setOnSeekBarChangeListener(this);
        topRightSeekBar1.setOnSeekBarChangeListener(this);
        topRightSeekBar2.setOnSeekBarChangeListener(this);
        bottomRightSeekBar1.setOnSeekBarChangeListener(this);
        bottomRightSeekBar2.setOnSeekBarChangeListener(this);

        qFactorSeekBar = findViewById(R.id.eq_sound_effect_q_progressbar);
        qFactorSeekBar.setOnSeekBarChangeListener(this);

        dspShieldText = findViewById(R.id.dsp_shield);
        // Shield overlays get a translucent background (alpha 80 of 255) and a click listener.
        // Their ids fall to the default branch of onClick, so a tap on a visible shield is
        // consumed and does nothing.
        dspShieldText.getBackground().setAlpha(80);
        dspShieldText.setOnClickListener(this);

        soundShieldingText1 = findViewById(R.id.sound_shielding_1);
        soundShieldingText1.getBackground().setAlpha(80);
        soundShieldingText1.setOnClickListener(this);

        // The layouts differ by orientation: only landscape has the scroll view with next and
        // previous buttons, and only portrait has the second sound shield. Those fields stay unset
        // in the other orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            nextButton = findViewById(R.id.eq_sound_effect_next);
            preButton = findViewById(R.id.eq_sound_effect_pre);
            preButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            scrollView = findViewById(R.id.eq_sound_effect_scrollciew);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            soundShieldingText2 = findViewById(R.id.sound_shielding_2);
            soundShieldingText2.getBackground().setAlpha(80);
            soundShieldingText2.setOnClickListener(this);
        }

        // Applies the background that matches the current orientation to the root layout; onResume
        // does the same again.
        MusicPlayback.applyBackground(rootLayout, getResources().getConfiguration().orientation);

        // Restoring runs last because it touches the tab, mode, filter, DSP and channel views
        // found above. updateModeHighlight in particular needs soundShieldingText2 to be bound
        // when in portrait.
        showBottomTab(selectedTabId);

        updateModeHighlight(getSoundEffectModeId(EqSettings.currentMode));
        // Highlights the filter button for the selected band's stored type, using the
        // eqBandViewIds mapping.
        updateEqBandHighlight(getEqBandViewId(settings.getBandType(selectedEqBand)));
        applyEqMode(EqSettings.currentMode);
        refreshDspViews();
        refreshEqViews();
    }

    /**
     * Switches the visible bottom panel. Any tab except reset first sets all three tab icons and
     * colors to normal and hides all three panels, then highlights the chosen tab and shows its
     * panel. An unknown id therefore leaves every panel hidden.
     */
    public void showBottomTab(int tabId) {
        // The reset tab is not a panel: it does not change selectedTabId or what is shown, it only
        // sends a frame.
        if (tabId != R.id.eq_buttom_reset) {
            selectedTabId = tabId;
            balanceTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_balance, 0, 0);
            dspTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_dsp, 0, 0);
            soundEffectTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_sound_effect, 0, 0);
            balanceTab.setTextColor(getResources().getColor(R.color.eq_buttom_color));
            dspTab.setTextColor(getResources().getColor(R.color.eq_buttom_color));
            soundEffectTab.setTextColor(getResources().getColor(R.color.eq_buttom_color));
            soundEffectLayout.setVisibility(View.GONE);
            dspLayout.setVisibility(View.GONE);
            balanceLayout.setVisibility(View.GONE);
        }

        switch (tabId) {
            case R.id.eq_buttom_reset:
                // Reset just queues tinyFrame as it is; no local settings are changed here, and
                // the views are redrawn only when the device later reports back through
                // onDataReceived.
                MusicPlayback.enqueueWrite(MusicPlayback.tinyFrame);
                break;
            case R.id.eq_buttom_balance:
                balanceTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.eq_balance_pre, 0, 0);
                balanceTab.setTextColor(getResources().getColor(R.color.colorPrimary));
                balanceLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.eq_buttom_dsp:
                dspTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.eq_dsp_pre, 0, 0);
                dspTab.setTextColor(getResources().getColor(R.color.colorPrimary));
                dspLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.eq_buttom_sound_effect:
                soundEffectTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.eq_sound_pre, 0, 0);
                soundEffectTab.setTextColor(getResources().getColor(R.color.colorPrimary));
                soundEffectLayout.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Shows or hides the sound-effect shields first, so only user mode leaves the EQ controls
     * uncovered. It then marks the one mode button whose id matches and resets every other
     * button's image.
     */
    public void updateModeHighlight(int modeId) {
        updateShieldVisibility(modeId);
        for (int i = 0; i < modeButtons.size(); i++) {
            if (modeId == modeButtons.get(i).getPosition()) {
                modeButtons.get(i).getImageView().setImageResource(R.mipmap.sound_eq_bj_pre);
            } else {
                modeButtons.get(i).getImageView().setImageResource(R.drawable.eq_sound_effect_mode);
            }
        }
    }


    /**
     * Reacts only to 6-byte packets and uses only byte 4, read as unsigned, to choose which part
     * of the screen to redraw from the settings. No values are parsed from the buffer here.
     */
    @Override
    public void onDataReceived(byte[] buffer, int length) {
        if (length != 6) {
            return;
        }
        switch (MusicPlayback.toUnsigned(buffer[4])) {
            case 0:
                updateModeHighlight(getSoundEffectModeId(EqSettings.currentMode));
                // falls through
            case 1:
                applyEqMode(EqSettings.currentMode);
                break;
            case 2:
                refreshDspViews();
                break;
            case 3:
                refreshEqViews();
                break;
            // Code 5 redraws only the 3D switch icon. A stored value other than 0 or 1 leaves the
            // icon as it is, and codes 4 and above 5 do nothing.
            case 5:
                if (settings.get3dSwitch() == 0) {
                    dsp3dSwitch.setImageResource(R.mipmap.dsp_off);
                } else if (settings.get3dSwitch() == 1) {
                    dsp3dSwitch.setImageResource(R.mipmap.dsp_open);
                }
                break;
        }
    }

    /**
     * Same pattern as updateModeHighlight, but over the filter buttons: exactly one match gets the
     * selected image, and if no id matches, all are reset.
     */
    public void updateEqBandHighlight(int viewId) {
        for (int i = 0; i < eqButtons.size(); i++) {
            if (viewId == eqButtons.get(i).getPosition()) {
                eqButtons.get(i).getImageView().setImageResource(R.mipmap.sound_eq_bj_pre);
            } else {
                eqButtons.get(i).getImageView().setImageResource(R.drawable.eq_sound_effect_mode);
            }
        }
    }


    /**
     * Called by the curve view when a band point changes. It stores the new gain and frequency,
     * updates the highlight and Q controls from the band, then sends the band frame directly (bg
     * false).
     */
    @Override
    public void onBandChanged(boolean touched, int index, EqBand band) {
        // The view's gain is shifted by 12 before storing, so a view gain of -12 is stored as 0
        // and 0 as 12.
        settings.setBandGain(index, band.gain + 12.0F);
        settings.setBandFrequency(index, band.type);
        // Only when touched is false does this band become the selected one.
        if (!touched) {
            selectedEqBand = index;
        }
        // The highlight is looked up with band.index through getEqBandViewId, which treats its
        // argument as a filter type number.
        updateEqBandHighlight(getEqBandViewId(band.index));
        qFactorSeekBar.setProgress(band.freq);
        qValueText.setText("" + band.freq);
        // Either way the frame is for index: with touched true it is used as given, and with
        // touched false sendBandSettings swaps in selectedEqBand, which was just set to index.
        sendBandSettings(touched, index, false);

    }


    /**
     * Stores the band's gain (shifted by 12) and frequency into the currently selected band and
     * queues its frame with bg true. Unlike onBandChanged, it does not change the selection, the
     * highlight or the Q controls.
     */
    @Override
    public void onBandSelected(EqBand band) {
        settings.setBandGain(selectedEqBand, band.gain + 12.0F);
        settings.setBandFrequency(selectedEqBand, band.type);
        sendBandSettings(false, selectedEqBand, true);

    }

    /**
     * In landscape only the first shield exists, so only it is toggled; portrait toggles both.
     * Shields are hidden for user mode and shown for every other mode, and any other orientation
     * changes nothing.
     */
    public void updateShieldVisibility(int modeId) {
        boolean userMode = modeId == R.id.eq_sound_effect_mode_user;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (userMode) {
                soundShieldingText1.setVisibility(View.GONE);
            } else {
                soundShieldingText1.setVisibility(View.VISIBLE);
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            if (userMode) {
                soundShieldingText1.setVisibility(View.GONE);
                soundShieldingText2.setVisibility(View.GONE);
            } else {
                soundShieldingText1.setVisibility(View.VISIBLE);
                soundShieldingText2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Copies all four rows of channelSettings into the labels, sliders and check boxes, with the
     * same -10dB and ms formatting as updateProgressValue.
     */
    public void refreshEqViews() {
        topLeftText1.setText((EqSettings.channelSettings[0][0] - 10) + "dB");
        topLeftSeekBar1.setProgress(EqSettings.channelSettings[0][0]);
        topLeftText2.setText(EqSettings.channelSettings[0][1] + "ms");
        topLeftSeekBar2.setProgress(EqSettings.channelSettings[0][1]);
        // CompoundButton.setChecked notifies onCheckedChanged when the state actually changes,
        // which writes the same flag back and sends the EQ frame.
        eqCheckBox1.setChecked(EqSettings.channelSettings[0][2] == 1 ? true : false);

        topRightText1.setText((EqSettings.channelSettings[1][0] - 10) + "dB");
        topRightSeekBar1.setProgress(EqSettings.channelSettings[1][0]);
        topRightText2.setText(EqSettings.channelSettings[1][1] + "ms");
        topRightSeekBar2.setProgress(EqSettings.channelSettings[1][1]);
        eqCheckBox2.setChecked(EqSettings.channelSettings[1][2] == 1 ? true : false);

        bottomLeftText1.setText((EqSettings.channelSettings[2][0] - 10) + "dB");
        bottomLeftSeekBar1.setProgress(EqSettings.channelSettings[2][0]);
        bottomLeftText2.setText(EqSettings.channelSettings[2][1] + "ms");
        bottomLeftSeekBar2.setProgress(EqSettings.channelSettings[2][1]);
        eqCheckBox3.setChecked(EqSettings.channelSettings[2][2] == 1 ? true : false);

        bottomRightText1.setText((EqSettings.channelSettings[3][0] - 10) + "dB");
        bottomRightSeekBar1.setProgress(EqSettings.channelSettings[3][0]);
        bottomRightText2.setText(EqSettings.channelSettings[3][1] + "ms");
        bottomRightSeekBar2.setProgress(EqSettings.channelSettings[3][1]);
        eqCheckBox4.setChecked(EqSettings.channelSettings[3][2] == 1 ? true : false);
    }

    /**
     * Shows the DSP switch icon and the DSP shield for a switch value of 0 or 1; any other value
     * leaves both as they are. The four DSP sliders and labels are always refreshed.
     */
    public void refreshDspViews() {
        if (settings.getDspSwitch() == 0) {
            dspSwitch.setImageResource(R.mipmap.dsp_off);
            dspShieldText.setVisibility(View.VISIBLE);
        } else if (settings.getDspSwitch() == 1) {
            dspSwitch.setImageResource(R.mipmap.dsp_open);
            dspShieldText.setVisibility(View.GONE);
        }
        // Label offsets match updateProgressValue: level minus 80 in dB, proportion plus 1.
        dspLevelText.setText((settings.getDspParams()[0] - 80) + "dB");
        dspLevelSeekBar.setProgress(settings.getDspParams()[0]);
        dspProportionText.setText((settings.getDspParams()[1] + 1) + "");
        dspProportionSeekBar.setProgress(settings.getDspParams()[1]);
        dspStartTimeText.setText(settings.getDspParams()[2] + "ms");
        dspStartTimeSeekBar.setProgress(settings.getDspParams()[2]);
        dspReleaseTimeText.setText(settings.getDspParams()[3] + "ms");
        dspReleaseTimeSeekBar.setProgress(settings.getDspParams()[3]);

    }

    /**
     * Nothing is done at drag start; values are sent from onProgressChanged during the drag and
     * from onStopDrag at its end.
     */
    @Override
    public void onStartDrag(VerticalSeekBar verticalSeekBar) {

    }


    /**
     * Each of the four check boxes stores 1 or 0 in column 2 of its channel row and sends the
     * whole EQ frame right away, using the same row order as the sliders.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.eq_checbox_1:
                if (b) {
                    EqSettings.channelSettings[0][2] = 1;
                } else {
                    EqSettings.channelSettings[0][2] = 0;
                }
                sendEqSettings(false);
                break;
            case R.id.eq_checbox_2:
                if (b) {
                    EqSettings.channelSettings[1][2] = 1;
                } else {
                    EqSettings.channelSettings[1][2] = 0;
                }
                sendEqSettings(false);
                break;
            case R.id.eq_checbox_3:
                if (b) {
                    EqSettings.channelSettings[2][2] = 1;
                } else {
                    EqSettings.channelSettings[2][2] = 0;
                }
                sendEqSettings(false);
                break;
            case R.id.eq_checbox_4:
                if (b) {
                    EqSettings.channelSettings[3][2] = 1;
                } else {
                    EqSettings.channelSettings[3][2] = 0;
                }
                sendEqSettings(false);
                break;
        }
    }


    /**
     * Single click handler for tabs, mode buttons, filter buttons, both DSP switches and the
     * scroll arrows. The shield overlays also land here and fall through to the default branch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.eq_buttom_reset:
            case R.id.eq_buttom_balance:
            case R.id.eq_buttom_dsp:
            case R.id.eq_buttom_sound_effect:
                showBottomTab(v.getId());
                break;

            case R.id.eq_sound_effect_mode_classical:
                // Byte 3 of lightFrame carries the same mode number that applyEqMode receives; the
                // frame is queued before the screen is redrawn for the new mode.
                MusicPlayback.lightFrame[3] = 0x02;
                MusicPlayback.enqueueWrite(MusicPlayback.lightFrame);

                updateModeHighlight(v.getId());
                applyEqMode(2);
                break;
            case R.id.eq_sound_effect_mode_dance_music:
                MusicPlayback.lightFrame[3] = 0x03;
                MusicPlayback.enqueueWrite(MusicPlayback.lightFrame);

                updateModeHighlight(v.getId());
                applyEqMode(3);
                break;
            case R.id.eq_sound_effect_mode_on_site:
                MusicPlayback.lightFrame[3] = 0x04;
                MusicPlayback.enqueueWrite(MusicPlayback.lightFrame);

                updateModeHighlight(v.getId());
                applyEqMode(4);
                break;
            case R.id.eq_sound_effect_mode_popular:
                MusicPlayback.lightFrame[3] = 0x05;
                MusicPlayback.enqueueWrite(MusicPlayback.lightFrame);

                updateModeHighlight(v.getId());
                applyEqMode(5);
                break;
            case R.id.eq_sound_effect_mode_soft:
                MusicPlayback.lightFrame[3] = 0x01;
                MusicPlayback.enqueueWrite(MusicPlayback.lightFrame);


                updateModeHighlight(v.getId());
                applyEqMode(1);
                break;
            case R.id.eq_sound_effect_mode_user:
                MusicPlayback.lightFrame[3] = 0x00;
                MusicPlayback.enqueueWrite(MusicPlayback.lightFrame);

                updateModeHighlight(v.getId());
                applyEqMode(0);
                break;
            // Each filter button sets its type on the selected band (lowpass 3, bandpass 4, high
            // 2, bottom 0, qualcomm 5, balance 1), then sends that band's frame at once.
            case R.id.eq_sound_effect_eq_lowpass:
                applyEqFilter(3);
                sendBandSettings(false, selectedEqBand, false);
                break;
            case R.id.eq_sound_effect_eq_bandpass:
                applyEqFilter(4);
                sendBandSettings(false, selectedEqBand, false);
                break;
            case R.id.eq_sound_effect_eq_high_scaffolding:
                applyEqFilter(2);
                sendBandSettings(false, selectedEqBand, false);
                break;
            case R.id.eq_sound_effect_eq_bottom_scaffolding:
                applyEqFilter(0);
                sendBandSettings(false, selectedEqBand, false);
                break;
            case R.id.eq_sound_effect_eq_qualcomm:
                applyEqFilter(5);
                sendBandSettings(false, selectedEqBand, false);
                break;
            case R.id.eq_sound_effect_eq_balance:
                applyEqFilter(1);
                sendBandSettings(false, selectedEqBand, false);
                break;
            case R.id.eq_dsp_press_switch:
                // The icon and shield are set from the value before the flip: a switch at 1 shows
                // the off icon and covers the DSP panel.
                if (settings.getDspSwitch() == 1) {
                    dspSwitch.setImageResource(R.mipmap.dsp_off);
                    dspShieldText.setVisibility(View.VISIBLE);
                } else {
                    dspSwitch.setImageResource(R.mipmap.dsp_open);
                    dspShieldText.setVisibility(View.GONE);
                }
                // Any stored value other than 1 flips to 1, then the DSP frame carrying the new
                // switch byte is sent.
                settings.setDspSwitch(settings.getDspSwitch() == 1 ? 0 : 1);
                sendDspSettings(false);
                break;
            case R.id.eq_dsp_press_switch_3d:
                if (settings.get3dSwitch() == 1) {
                    dsp3dSwitch.setImageResource(R.mipmap.dsp_off);
                } else {
                    dsp3dSwitch.setImageResource(R.mipmap.dsp_open);
                }

                settings.set3dSwitch(settings.get3dSwitch() == 1 ? 0 : 1);
                // The 3D switch is sent in its own short frame: byte 2 holds 0x05 and byte 3 the
                // new switch value, read after the flip.
                MusicPlayback.shortFrame[2] = 0x05;
                MusicPlayback.shortFrame[3] = (byte) (settings.get3dSwitch());
                MusicPlayback.enqueueWrite(MusicPlayback.shortFrame);
                break;
            case R.id.eq_sound_effect_next:
                // The arrows jump the scroll view horizontally to x 1000 or 0 and keep the current
                // vertical offset. Only landscape sets listeners on them.
                scrollView.scrollTo(1000, scrollView.getScrollY());
                break;
            case R.id.eq_sound_effect_pre:
                scrollView.scrollTo(0, scrollView.getScrollY());
                break;
            default:
                break;
        }
    }


    /**
     * At the end of a drag, the slider's own value is resent right away (bg false), so the device
     * ends up on the final position even if delayed sends were still pending.
     */
    @Override
    public void onStopDrag(VerticalSeekBar verticalSeekBar) {
        // Calls updateProgressValue directly rather than through onProgressChanged, so the
        // lastProgress check does not apply here.
        updateProgressValue(verticalSeekBar.getId(), verticalSeekBar.getProgress(), false);
    }


    /**
     * The activity object is kept when this runs, so the orientation-specific layout is inflated
     * again and bindViews rebinds every field. The static selections and the shared settings carry
     * the state across.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_eq);
        bindViews();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eq);
        MusicPlayback.finishActivities(this, false);
        // The settings object must be in place before bindViews, which reads it while restoring
        // the screen.
        settings = DspDataManager.getProcessor();
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Reapplies the current mode to the views after a layout pass.
     */
    @Override
    public void onGlobalLayout() {
        applyEqMode(EqSettings.currentMode);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The layout listener is added here and again in onResume, and never removed, so
        // onGlobalLayout keeps running on later layout passes.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }


    /**
     * Runs each time the screen returns. It re-applies the background and registers this activity
     * for incoming packets. It then adds the layout listener and redraws the DSP, channel and 3D
     * switch views from the settings, which may have changed while the screen was away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MusicPlayback.applyBackground(rootLayout, getResources().getConfiguration().orientation);
        ModeActivity.setDataCallback(this);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        refreshDspViews();
        refreshEqViews();
        if (settings.get3dSwitch() == 0) {
            dsp3dSwitch.setImageResource(R.mipmap.dsp_off);
        } else if (settings.get3dSwitch() == 1) {
            dsp3dSwitch.setImageResource(R.mipmap.dsp_open);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // stopChat runs only when ModeActivity reports that the app is no longer in the
        // foreground, not every time this screen stops.
        if (!ModeActivity.isAppInForeground(this)) {
            MusicPlayback.stopChat();
        }
    }


    /**
     * Reapplies the current mode each time focus changes, whether the window gains or loses it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        applyEqMode(EqSettings.currentMode);
    }

}
