package com.fensaro.rotate.rotate;

import android.content.res.Configuration;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.audio.BalanceData;
import com.fensaro.rotate.rotate.data.audio.HlpData;
import com.fensaro.rotate.rotate.view.ChannelModeDialog;
import com.fensaro.rotate.rotate.view.FreqDialog;
import com.fensaro.rotate.rotate.view.HLPView;
import com.fensaro.rotate.rotate.view.NumberPadDialog;
import com.fensaro.rotate.rotate.view.NumberPadHelpDialog;
import com.fensaro.rotate.rotate.view.SpeakLinkDialog;
import com.fensaro.rotate.rotate.view.UserModeDialog;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class AP3768EQActivity extends AppCompatActivity implements View.OnClickListener, VerticalSeekBar.SeekBarChangeListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener, ViewTreeObserver.OnGlobalLayoutListener, ModeActivity.StatusListener, ConnectionManager.DataListener {
    private static final int[] NORMAL_BAND_FREQS = {
            20, 50, 100, 160, 200, 250, 300, 400, 500, 600,
            800, 1000, 1500, 2000, 3000, 4000, 6000, 8000,
            10000, 16000, 20000
    };
    private static final int[] TWO_WAY_BAND_FREQS = {
            20, 32, 45, 63, 100, 125, 160, 250, 1000, 1600,
            2000, 2500, 3000, 4000, 5000, 6300, 8000, 10000,
            12000, 16000, 20000
    };
    private static final int[] HLP_LAYOUT_IDS = {
            R.id.lay_hp_fc,
            R.id.lay_hp_slop,
            R.id.lay_lp_fc,
            R.id.lay_lp_slop,
    };
    private static final String[][] BAND_NAMES_LANDSCAPE = {
            {"FL/FR", "SUB-L/R", "RL/RR"},
            {"FL/FR\n(Tweeter)", "SUB-L/R", "FL/FR\n(Low)"},
            {"FL/FR\n(Tweeter)", "FL/FR\n(Low)", "FL/FR\n(Mid)"},
    };
    private static final String[][] BAND_NAMES_PORTRAIT = {
            {"FL/FR", "SUB-L/R", "RL/RR"},
            {"FL/FR(Tweeter)", "SUB-L/R", "FL/FR(Low)"},
            {"FL/FR(Tweeter)", "FL/FR(Low)", "FL/FR(Mid)"},
    };
    public ImageView leftArrow;
    public LinearLayout leftContainer;
    private SpeakLinkDialog hlpSettings;
    public LinearLayout balanceLayout;
    public ImageView bottomArrow;
    public LinearLayout controlPanel;
    public ImageView bottomArrowView;
    public LinearLayout rightBandLayout;
    public LinearLayout bottomContainer;
    private UserModeDialog effectView;
    private ChannelModeDialog balanceView;
    public TextView resetButton;
    private FreqDialog channelView;
    public TextView reset2Button;
    private Button confirmButton;
    private Button loadButton;
    private Button positionButton;
    private Button positionButtonFour;
    private Button saveButton;
    private Button resetButton2;
    public TextView bassBoosterText;
    private Button presetButtonD;
    private Button applyButton;
    private Button exportButton;
    private Button importButton;
    public VerticalSeekBar seekBarMidRight;
    private Button linkButton;
    public VerticalSeekBar bandSliderFour;
    public ImageView thumbImage;
    private HLPView hlpView;
    public ScrollView portraitScrollView;
    private LinearLayout balanceContainer;
    public ScrollView scrollView;
    private LinearLayout loudSwitchLayout;
    public HorizontalScrollView horizontalScrollView;
    private int[] hlpHzValues;
    public HorizontalScrollView eqScrollView;
    public TextView dspTextFive;
    private HorizontalScrollView channelScrollView;
    public TextView bottomLeft2Text;
    public TextView dspTextSix;
    private LinearLayout channelContainer;
    public TextView bottomRight1Text;
    public TextView extraText;
    private LinearLayout hlpBottomLayout;
    public LinearLayout hlpLayout;
    public TextView bottomRight2Text;
    public LinearLayout delayPanel;
    RectF bounds;
    private TextView hpValueText;
    public ImageView iconRight;
    private TextView hpSubText;
    public CheckBox checkBoxB;
    private TextView lpValueText;
    public ConstraintLayout rootLayout;
    private TextView lpSubText;
    private LinearLayout twoWayTitleLayout;
    public LinearLayout surroundLayout;
    private Button twoWaySwitchButton;
    public LinearLayout positionContentLayout;
    private NumberPadDialog dialogHelper;
    private ConstraintLayout balancePositionLayout;
    private NumberPadHelpDialog hlpBandPanel;
    private DspDataManager dataHolder;
    private NumberPadDialog.NumberSelectListener hlpBandListener;
    private FrameLayout bottomFrame;
    private FrameLayout extraFrame;
    public LinearLayout controlLayout;
    /**
     * Nine mode buttons; slot 8 holds the user-mode label "U1".."U3".
     */
    private Button[] eqModeButtons = {null, null, null, null, null, null, null, null, null};
    private String[] slopeLabels = new String[3];
    private String[] channelLabels = {null, null, null};
    public float lastY = 0.0F;
    public boolean isLandscape = false;
    private Button[] bandTitleButtons = new Button[6];
    /**
     * Twenty-one slots, one per entry in each band frequency table.
     */
    private Button[] eqButtons = {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null};
    private ImageButton[] imageButtons = {null, null, null, null, null, null, null, null};
    private LinearLayout[] bandLayouts = {null, null, null, null};
    private boolean flagEnabled = true;

    /**
     * Picks one balance path in priority order: nothing while the balance is locked, then speaker
     * positions, then the plain balance, which runs only when there is no HLP filter.
     */
    private void updateBalanceMode(boolean sendImmediately) {
        if (DspDataManager.isBalanceLocked()) {
        } else if (DspDataManager.hasSpeakerPositions()) {
            updateSpeakerPositions(sendImmediately);
        } else if (DspDataManager.hasBalance() && !DspDataManager.hasHlpFilter()) {
            applyBalance(sendImmediately);
        }
    }

    private void initModeViews() {
        channelLabels[0] = getString(R.string.eq_42way);
        channelLabels[1] = getString(R.string.eq_2way);
        channelLabels[2] = getString(R.string.eq_3way);
        twoWayTitleLayout = (LinearLayout) findViewById(R.id.lay_2way_title);
        TextView openTitle = (TextView) findViewById(R.id.tv_2way_title);
        twoWaySwitchButton = (Button) findViewById(R.id.img_2way_sw);
        bassBoosterText = (TextView) findViewById(R.id.eq_buttom_bass_booster);

        dialogHelper = new NumberPadDialog(this);
        hlpBandPanel = new NumberPadHelpDialog(this);
        findViewById(R.id.lay_electr).setVisibility(View.VISIBLE);
        findViewById(R.id.lay_metal).setVisibility(View.VISIBLE);
        hlpBandListener = new NumberPadDialog.NumberSelectListener() {
            @Override
            public void onConfirm(int targetId, int channelId, int mode) {
                LogUtils.debug(targetId + "_" + channelId + "_" + mode);
                // targetId picks what the number pad edits: 0 is a band gain, 1 a band frequency,
                // 2 the high-pass frequency, 3 the low-pass frequency. Any other id is ignored.
                if (targetId == 0 || targetId == 1) {
                    // An active preset is reselected without sending before the band is edited, so
                    // the edit lands on the current parameter set.
                    if (DspDataManager.getProcessor().isPresetActive()) {
                        selectBandAndSend(DspDataManager.getProcessor().getPresetIndex(), false);
                    }
                    // updateBandSelection runs only when the band really changes, which avoids
                    // redrawing the selection on repeat edits to the same band.
                    if (DspDataManager.getProcessor().currentBand != channelId) {
                        DspDataManager.getProcessor().currentBand = channelId;
                        updateBandSelection();
                    }
                    if (targetId == 1) {
                        dataHolder.getCurrentParams().getBands()[channelId].setFreq(mode);
                    } else {
                        dataHolder.getCurrentParams().getBands()[channelId].setGain(mode);
                    }
                    refreshSeekBars();
                    sendSelectedBandCommand(false);
                } else if (targetId == 2) {
                    HlpData data = DspDataManager.getProcessor().getHlpData();
                    data.setHighFreq(mode);
                    LogUtils.debug("==hlpData:" + data);
                    hlpView.refreshCurve();
                    sendHlpCommand();
                    // The curve is redrawn and the command sent before this check, so a missing
                    // label skips only the text update.
                    if (hpValueText == null) return;
                    hpValueText.setText(data.getHighLabel());
                } else if (targetId == 3) {
                    HlpData data = DspDataManager.getProcessor().getHlpData();
                    data.setFreq(mode);
                    LogUtils.debug("==hlpData:" + data);
                    hlpView.refreshCurve();
                    sendHlpCommand();
                    if (lpValueText == null) return;
                    lpValueText.setText(data.getFreqLabel());
                }

            }
        };

        dialogHelper.setCallback(hlpBandListener);
        hlpBandPanel.setCallback(hlpBandListener);
        if (DspDataManager.hasFreqDialog()) {
            channelView = new FreqDialog(this, this);
            channelView.setListener(hlpBandListener);
        }
        if (DspDataManager.hasChannelModes()) {
            // The connection is told to notify this activity only when the device has channel
            // modes.
            ConnectionManager.getInstance().addListener(this);
            if (DspDataManager.hasFreqDialog()) {
                twoWayTitleLayout.setVisibility(View.GONE);
            } else {
                twoWayTitleLayout.setVisibility(View.VISIBLE);
            }
            twoWaySwitchButton.setOnClickListener(this);
            // imageButtons is filled in initHlpViews only when an HLP filter exists, so this
            // requires initHlpViews to have run first and hasChannelModes to imply hasHlpFilter;
            // otherwise these entries are null.
            imageButtons[0].setOnTouchListener(repeatTouchListener);
            imageButtons[1].setOnTouchListener(repeatTouchListener);
            imageButtons[4].setOnTouchListener(repeatTouchListener);
            imageButtons[5].setOnTouchListener(repeatTouchListener);
            bassBoosterText.setOnClickListener(this);
            findViewById(R.id.ap2768_name_q_title).setVisibility(View.VISIBLE);
            // saveButton, resetButton2 and presetButtonD are assigned in initHlpViews, so that
            // method must run before this one.
            saveButton.setTextColor(getColor(R.color.coloryellow));
            resetButton2.setTextColor(getColor(R.color.colorgreen));
            presetButtonD.setTextColor(getColor(R.color.colorpurple));
            bassBoosterText.setVisibility(View.VISIBLE);
            // Only user modes 0..2 have a label; any other value falls back to "U1", and the label
            // is 1-based, e.g. mode 2 shows "U3".
            if (DspDataManager.getProcessor().getUserMode() < 3) {
                eqModeButtons[8].setText("U" + (DspDataManager.getProcessor().getUserMode() + 1));
            } else {
                eqModeButtons[8].setText("U1");
            }
            LogUtils.info("init currentMode:" + eqModeButtons[8].getText() + " " + DspDataManager.getProcessor().getUserMode());
        } else {
            if (DspDataManager.hasHlpFilter()) {
                findViewById(R.id.ap2768_name_q_title).setVisibility(View.VISIBLE);
            }
            twoWayTitleLayout.setVisibility(View.GONE);
            bassBoosterText.setVisibility(View.GONE);
        }
        updateChannelView();
    }

    private void refreshHlpAndSend(boolean sendImmediately) {
        hlpView.reloadData();
        refreshControls();
        refreshChannelAndSend(sendImmediately);
    }

    /**
     * Updates the selected preset in the UI and hides the band rows; the frame goes out only when
     * sendImmediately is true. Range labels are refreshed in either case.
     */
    private void selectBandAndSend(int index, boolean sendImmediately) {
        setEqSelect(index);
        hideBandRows();
        if (sendImmediately) {
            // byte 3 of the frame carries the selected preset index
            MusicPlayback.lightFrame[3] = (byte) index;
            // On devices that remap it, preset 8 is sent to the device as 6, while the UI keeps
            // index 8 selected.
            if (DspDataManager.remapsModeEight() && index == 8) {
                MusicPlayback.lightFrame[3] = 6;
            }
            MusicPlayback.sendBytes(MusicPlayback.lightFrame);
        }
        updateRangeLabels();
    }

    private void updateBandTitles() {
        if (DspDataManager.hasChannelModes() && !DspDataManager.hasFreqDialog()) {
            LogUtils.info("===update title");
            // The channel mode indexes the first dimension of both name tables, so it must stay
            // within 0..2.
            int mode = DspDataManager.getProcessor().getBalanceData().getChannelMode();
            // The landscape branch reads the portrait table and the portrait branch reads the
            // landscape table; the landscape names carry line breaks. Columns 1 and 2 are also
            // swapped, so button 1 shows the third name and button 2 the second.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                bandTitleButtons[0].setText(BAND_NAMES_PORTRAIT[mode][0]);
                bandTitleButtons[1].setText(BAND_NAMES_PORTRAIT[mode][2]);
                bandTitleButtons[2].setText(BAND_NAMES_PORTRAIT[mode][1]);
            } else {
                bandTitleButtons[0].setText(BAND_NAMES_LANDSCAPE[mode][0]);
                bandTitleButtons[1].setText(BAND_NAMES_LANDSCAPE[mode][2]);
                bandTitleButtons[2].setText(BAND_NAMES_LANDSCAPE[mode][1]);
            }
        }
    }

    /**
     * Shows or hides the four HLP rows: the high-pass pair is shown when bypassed and the low-pass
     * pair when active. Without channel modes, speak types 4 and 5 hide the high-pass pair and
     * turn sending off. Nothing changes when there is no HLP data.
     */
    private void updateBandRowVisibility() {
        if (DspDataManager.getProcessor().getHlpData() == null) {
            return;
        }
        int type = DspDataManager.getProcessor().getHlpData().getSpeakType();
        if (DspDataManager.hasHlpFilter()) {

            if (DspDataManager.hasChannelModes()) {
                if (DspDataManager.getProcessor().getHlpData().isBypassed()) {
                    bandLayouts[0].setVisibility(View.VISIBLE);
                    bandLayouts[1].setVisibility(View.VISIBLE);
                } else {
                    bandLayouts[0].setVisibility(View.GONE);
                    bandLayouts[1].setVisibility(View.GONE);
                }
                if (DspDataManager.getProcessor().getHlpData().isActive()) {
                    bandLayouts[2].setVisibility(View.VISIBLE);
                    bandLayouts[3].setVisibility(View.VISIBLE);
                } else {
                    bandLayouts[2].setVisibility(View.GONE);
                    bandLayouts[3].setVisibility(View.GONE);
                }
            } else {
                // Sending is switched off before updateHlpSwitch so its refresh does not send to
                // the device.
                if (type == 4 || type == 5) {
                    setSendEnabled(false);
                    updateHlpSwitch();
                    bandLayouts[0].setVisibility(View.GONE);
                    bandLayouts[1].setVisibility(View.GONE);
                    bottomArrowView.setEnabled(false);
                } else {
                    bottomArrowView.setEnabled(true);
                    updateHlpSwitch();
                    bandLayouts[0].setVisibility(View.VISIBLE);
                    bandLayouts[1].setVisibility(View.VISIBLE);
                }
            }
        }


    }

    /**
     * Copies the four sub-channel volumes into bytes 3..6 of the padded frame, each cut to one
     * byte. The frame is a shared static buffer, so a later caller overwrites these bytes.
     */
    private void sendBalanceLevels(boolean sendImmediately) {
        BalanceData.BalanceSubData[] subData = DspDataManager.getProcessor().getBalanceData().getSubData();
        MusicPlayback.paddedFrame[3] = (byte) subData[0].getVolume();
        MusicPlayback.paddedFrame[4] = (byte) subData[1].getVolume();
        MusicPlayback.paddedFrame[5] = (byte) subData[2].getVolume();
        MusicPlayback.paddedFrame[6] = (byte) subData[3].getVolume();

        LogUtils.debug("FL FR:" + MusicPlayback.paddedFrame[3] + "_" + MusicPlayback.paddedFrame[4]);
        // sendImmediately selects the delayed send and false the direct one; the flag name does
        // not match what happens.
        if (sendImmediately) {
            MusicPlayback.enqueueOnce(MusicPlayback.paddedFrame);
        } else {
            MusicPlayback.sendBytes(MusicPlayback.paddedFrame);
        }
    }

    /**
     * The HLP data is read again inside the helpers, so stop here when there is none.
     */
    private void refreshControls() {

        if (DspDataManager.getProcessor().getHlpData() == null) {
            return;
        }
        updateSpeakTypeButtons();
        updatePositionButtons();
        scrollToPreset(DspDataManager.getProcessor().getHlpData().getFreq());
    }

    private void updateHlpSwitch() {
        bottomArrowView.setImageResource(flagEnabled ? R.mipmap.switch_on : R.mipmap.switch_off);
        extraText.setText(flagEnabled ? R.string.eq_sound_effect_eq_qualcomm_text : R.string.eq_sound_effect_eq_lowpass_text);
        showHlpData();
        updatePositionButtons();
    }

    /**
     * Must run before initModeViews, which uses the buttons and imageButtons set here.
     */
    private void initHlpViews() {
        hlpView = (HLPView) findViewById(R.id.hlpview);
        confirmButton = (Button) findViewById(R.id.ap3768_dsp_pass);
        loadButton = (Button) findViewById(R.id.ap3768_dsp_pass_hpf6);
        positionButton = (Button) findViewById(R.id.ap3768_dsp_pass_hpf12);
        positionButtonFour = (Button) findViewById(R.id.ap3768_dsp_pass_hpf24);

        confirmButton.setOnClickListener(this);
        loadButton.setOnClickListener(this);
        positionButton.setOnClickListener(this);
        positionButtonFour.setOnClickListener(this);

        saveButton = (Button) findViewById(R.id.bt_hlp_head);
        resetButton2 = (Button) findViewById(R.id.bt_hlp_middle);
        presetButtonD = (Button) findViewById(R.id.bt_hlp_tail);
        balanceContainer = (LinearLayout) findViewById(R.id.lay_hlpf_sp);
        loudSwitchLayout = (LinearLayout) findViewById(R.id.lay_hlpf_title);
        extraFrame = (FrameLayout) findViewById(R.id.lay_24db);

        // Devices with an HLP filter use the two-way frequency table; all others use the normal
        // one.
        if (DspDataManager.hasHlpFilter()) {

            hlpHzValues = TWO_WAY_BAND_FREQS;

        } else {

            hlpHzValues = NORMAL_BAND_FREQS;
        }

        // hlpHzValues is indexed by the same i as BAND_BUTTON_IDS, so both frequency tables must
        // hold at least as many entries as there are band buttons, or this loop throws.
        for (int i = 0; i < BAND_BUTTON_IDS.length; i++) {
            eqButtons[i] = (Button) findViewById(BAND_BUTTON_IDS[i]);
            if (hlpHzValues[i] >= 1000) {
                // Integer division would drop the fraction, so the value is divided by 1000f; the
                // trailing ".0" is then stripped so whole kilohertz read cleanly, e.g. 16000 gives
                // "16.0K" then "16K", while 1500 gives "1.5K" unchanged.
                String value = (hlpHzValues[i] / 1000f +"K" ).replace(".0", "");
                eqButtons[i].setText(value);
                LogUtils.debug(hlpHzValues[i]+"==set defaulthKHZ:" + value);
            } else {
                eqButtons[i].setText(hlpHzValues[i] + "Hz");
            }
            eqButtons[i].setOnClickListener(this);
        }

        applyButton = (Button) findViewById(R.id.bt_hlp_fl);
        exportButton = (Button) findViewById(R.id.bt_hlp_fr);
        importButton = (Button) findViewById(R.id.bt_hlp_lsub);

        channelScrollView = (HorizontalScrollView) findViewById(R.id.hscrollview);
        channelContainer = (LinearLayout) findViewById(R.id.lay_right_hlp);
        hlpBottomLayout = (LinearLayout) findViewById(R.id.lay_hlp_bottom);
        extraText = (TextView) findViewById(R.id.tv_hlpf_title);
        bottomArrowView = (ImageView) findViewById(R.id.img_hlpf_sw);

        // The HLP branch fills bandLayouts, imageButtons and the hp/lp texts. In the other branch
        // they stay null, so updateBandRowVisibility depends on hasHlpFilter being checked first.
        if (DspDataManager.hasHlpFilter()) {

            linkButton = (Button) findViewById(R.id.bt_link);
            linkButton.setOnClickListener(this);
            hlpSettings = new SpeakLinkDialog(this, this);

            effectView = new UserModeDialog(this, this);
            balanceView = new ChannelModeDialog(this, this);
            channelScrollView.setVisibility(View.GONE);
            channelContainer.setVisibility(View.GONE);
            hlpBottomLayout.setVisibility(View.VISIBLE);
            slopeLabels[0] = getString(R.string.hpf_through);
            slopeLabels[1] = "-12dB";
            slopeLabels[2] = "-24dB";

            for (int i = 0; i < ADJUST_BUTTON_IDS.length; i++) {
                imageButtons[i] = (ImageButton) findViewById(ADJUST_BUTTON_IDS[i]);
                imageButtons[i].setOnClickListener(this);
            }

            for (int i = 0; i < HLP_LAYOUT_IDS.length; i++) {
                bandLayouts[i] = (LinearLayout) findViewById(HLP_LAYOUT_IDS[i]);
            }
            hpValueText = (TextView) findViewById(R.id.tv_hlp_hp);
            hpSubText = (TextView) findViewById(R.id.tv_hlp_s_hp);

            lpValueText = (TextView) findViewById(R.id.tv_hlp_lp);
            lpSubText = (TextView) findViewById(R.id.tv_hlp_s_lp);

            if (DspDataManager.hasChannelModes()) {
                balanceContainer.setVisibility(View.GONE);
                linkButton.setVisibility(View.GONE);

                lpValueText.setOnClickListener(this);
                hpValueText.setOnClickListener(this);
            } else {

                linkButton.setVisibility(View.GONE);

                balanceContainer.setVisibility(View.VISIBLE);
                saveButton.setText(R.string.position_bl);
                resetButton2.setText(R.string.speak_hlp_subr);
                presetButtonD.setText(R.string.position_br);

            }
            applyButton.setOnClickListener(this);
            exportButton.setOnClickListener(this);
            importButton.setOnClickListener(this);

            loudSwitchLayout.setVisibility(View.GONE);
            extraFrame.setVisibility(View.GONE);

            loadButton.setText("-12dB");
            positionButton.setText("-24dB");
            updateHlpSwitch();
            // The title buttons are mapped in a different order for each layout, and
            // updateBandTitles writes slots 0..2, so the order decides which button gets which
            // channel name.
            if (DspDataManager.hasChannelModes()) {
                bandTitleButtons[0] = saveButton;
                bandTitleButtons[1] = presetButtonD;
                bandTitleButtons[2] = resetButton2;
                bandTitleButtons[3] = applyButton;
                bandTitleButtons[4] = exportButton;
                bandTitleButtons[5] = importButton;
                updateBandTitles();
            } else {
                bandTitleButtons[2] = saveButton;
                bandTitleButtons[5] = resetButton2;
                bandTitleButtons[3] = presetButtonD;
                bandTitleButtons[0] = applyButton;
                bandTitleButtons[1] = exportButton;
                bandTitleButtons[4] = importButton;
            }
        } else {

            bottomArrowView.setOnClickListener(this);
            channelScrollView.setVisibility(View.VISIBLE);
            channelContainer.setVisibility(View.VISIBLE);
            hlpBottomLayout.setVisibility(View.GONE);
            balanceContainer.setVisibility(View.GONE);
            loudSwitchLayout.setVisibility(View.GONE);
            extraFrame.setVisibility(View.VISIBLE);

            bandTitleButtons[0] = saveButton;
            bandTitleButtons[2] = resetButton2;
            bandTitleButtons[1] = presetButtonD;
            bandTitleButtons[3] = applyButton;
            bandTitleButtons[4] = importButton;
            bandTitleButtons[5] = exportButton;
        }

        saveButton.setOnClickListener(this);
        resetButton2.setOnClickListener(this);
        presetButtonD.setOnClickListener(this);

        // Order matters: controls first, then the panel, then row visibility, which may call
        // setSendEnabled(false).
        refreshControls();
        refreshHlpPanel();
        updateBandRowVisibility();


    }

    /**
     * HLP mode is reported only when the device has the frequency dialog.
     */
    private boolean isHlpMode() {
        if (DspDataManager.hasFreqDialog()) {
            return true;
        }
        return false;

    }
}
