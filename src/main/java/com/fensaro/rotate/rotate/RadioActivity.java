/*
 * Shows the radio state held in the shared RadioData model and turns user actions into numeric
 * button codes or byte frames that MusicPlayback sends to the device. onCreate takes the model
 * from the DSP processor, builds every view in initViews and registers for connection events, and
 * onResume makes this screen ModeActivity's data callback. Incoming events tell the screen which
 * part to redraw, and it always redraws from the model: band and presets, the current frequency,
 * the RDS toggles, step mode or the volume icon. A rotation inflates the layout again and reruns
 * initViews, so all view fields are reassigned each time.
 */
package com.fensaro.rotate.rotate;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.audio.RadioData;
import com.fensaro.rotate.rotate.view.FloatingVolumePanel;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Radio screen that mirrors the shared RadioData model and turns taps, long presses and seek bar
 * drags into commands sent through MusicPlayback; it closes itself when the connection drops.
 */
public class RadioActivity extends AppCompatActivity implements DataListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        View.OnLongClickListener, ConnectionManager.DataListener {

    /**
     * View fields are assigned in initViews and reassigned after every configuration change, so
     * older references point at views that are no longer shown.
     */
    public ImageView centerPreButton, centerNextButton, stereoscopicButton,
            searchButton, buttomPreButton, buttomNextButton, stButton,
            frequencyButton;
    public TextView frequencyItem1, frequencyItem2, frequencyItem3;

    public TextView rdsAfText, rdsTaText, rdsPtyText;
    public LinearLayout frequencyBottom1, frequencyBottom2, frequencyBottom3,
            frequencyBottom4, frequencyBottom5, frequencyBottom6;
    /**
     * Position i in this list must match preset slot i in a channel's statuses and deposits
     * arrays, which updateFrequencyShows indexes with the same loop counter.
     */
    public List<LinearLayout> frequencyBottomLayouts = new ArrayList<>();
    public TextView currentUnitText, frequencyUnit1, frequencyUnit2,
            frequencyUnit3, frequencyUnit4, frequencyUnit5, frequencyUnit6;
    public TextView currentFrequencyText, frequencyShow1, frequencyShow2,
            frequencyShow3, frequencyShow4, frequencyShow5, frequencyShow6;
    /**
     * Kept in the same preset order as frequencyBottomLayouts, and its size bounds the loop in
     * updateFrequencyShows.
     */
    public List<TextView> frequencyShowTexts = new ArrayList<>();
    public TextView currentBandText;
    public LinearLayout rdsLayout;
    public SeekBar seekBar;

    public RelativeLayout radioLayout;

    /**
     * Created once in onCreate and kept through rotations; initViews only reinitialises and
     * disables its float button.
     */
    private FloatingVolumePanel controller;
    /**
     * Assigned once in onCreate before initViews runs, which reads it; every redraw and every
     * command frame reads this same instance.
     */
    private RadioData model;

    /**
     * A volume flag of 0 selects the muted icon; any other value selects the normal one.
     */
    private void updateStereoscopicIcon() {
        DspDataManager.getInstance();
        stereoscopicButton.setImageResource(
                DspDataManager.getProcessor().getVolumeFlag() == 0
                        ? R.drawable.radio_bottom_stereoscopic_mute
                        : R.drawable.radio_bottom_stereoscopic);
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the bottom row does not shift when
     * switching between FM and AM.
     */
    private void updateStButtonVisibility() {
        stButton.setVisibility(model.isFm() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * With an empty channel list the band label and RDS row are left as they are, but the seek bar
     * and preset rows are still refreshed. Otherwise the label joins the current channel's name
     * and number with a dash, so name "FM" and number 2 give "FM-2".
     */
    public void refreshBandInfo() {

        if (model.getChannels().size() != 0) {
            int currentIndex = model.getCurrentIndex();
            currentBandText.setText(model.getChannels().get(currentIndex).getName()
                    + "-" + model.getChannels().get(currentIndex).getNumber());
            // Only show mode 1 lets the band decide the RDS row: a channel named exactly "AM"
            // hides it and any other name shows it.
            if (DspDataManager.getInstance().getShowMode() == 1) {
                if ("AM".equals("" + model.getChannels().get(currentIndex).getName())) {
                    rdsLayout.setVisibility(View.INVISIBLE);
                } else {
                    rdsLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        updateSeekBar();
        updateFrequencyShows();
    }

    public void initViews() {

        // The float button is set up and then disabled straight away on this screen.
        controller.initFloatButton();
        controller.disableFloatButton();

        radioLayout = findViewById(R.id.radio_layout);
        // MusicPlayback has to be initialised with this activity before the layout config and
        // frequency formatting calls below.
        MusicPlayback.initPrefs(this);
        MusicPlayback.applyBackground(radioLayout, getResources().getConfiguration().orientation);

        // initViews runs again on every rotation; without clearing, each rebuild would append six
        // more views and the preset loop would index past the six preset slots.
        frequencyBottomLayouts.clear();
        frequencyShowTexts.clear();
        rdsLayout = findViewById(R.id.radio_rds);
        // Show mode 0 always hides the RDS row; any other mode shows it here, and in mode 1
        // refreshBandInfo may hide it again for AM.
        if (DspDataManager.getInstance().getShowMode() == 0) {
            rdsLayout.setVisibility(View.INVISIBLE);
        } else {
            rdsLayout.setVisibility(View.VISIBLE);
        }
        centerPreButton = findViewById(R.id.radio_center_pre);
        centerNextButton = findViewById(R.id.radio_center_next);
        stereoscopicButton = findViewById(R.id.radio_buttom_stereoscopic);
        searchButton = findViewById(R.id.radio_buttom_search);
        buttomPreButton = findViewById(R.id.radio_buttom_pre);
        buttomNextButton = findViewById(R.id.radio_buttom_next);
        stButton = findViewById(R.id.radio_buttom_st);
        frequencyButton = findViewById(R.id.radio_buttom_frequency);
        // searchButton, the pre/next buttons and the stereoscopic button also get long-click
        // handlers, while stButton and frequencyButton respond only to taps.
        centerPreButton.setOnClickListener(this);
        centerNextButton.setOnClickListener(this);
        stereoscopicButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchButton.setOnLongClickListener(this);
        buttomNextButton.setOnClickListener(this);
        stButton.setOnClickListener(this);
        frequencyButton.setOnClickListener(this);
        buttomPreButton.setOnClickListener(this);
        buttomNextButton.setOnLongClickListener(this);
        buttomPreButton.setOnLongClickListener(this);
        centerPreButton.setOnLongClickListener(this);
        centerNextButton.setOnLongClickListener(this);
        stereoscopicButton.setOnLongClickListener(this);
        rdsAfText = findViewById(R.id.radio_rds_af);
        rdsTaText = findViewById(R.id.radio_rds_ta);
        rdsPtyText = findViewById(R.id.radio_rds_pty);
        rdsAfText.setOnClickListener(this);
        rdsTaText.setOnClickListener(this);
        rdsPtyText.setOnClickListener(this);

        frequencyBottom1 = findViewById(R.id.radio_frequency_bottom_1);
        frequencyBottom2 = findViewById(R.id.radio_frequency_bottom_2);
        frequencyBottom3 = findViewById(R.id.radio_frequency_bottom_3);
        frequencyBottom4 = findViewById(R.id.radio_frequency_bottom_4);
        frequencyBottom5 = findViewById(R.id.radio_frequency_bottom_5);
        frequencyBottom6 = findViewById(R.id.radio_frequency_bottom_6);
        frequencyBottom1.setOnClickListener(this);
        frequencyBottom2.setOnClickListener(this);
        frequencyBottom3.setOnClickListener(this);
        frequencyBottom4.setOnClickListener(this);
        frequencyBottom5.setOnClickListener(this);
        frequencyBottom6.setOnClickListener(this);
        frequencyBottom1.setOnLongClickListener(this);
        frequencyBottom2.setOnLongClickListener(this);
        frequencyBottom3.setOnLongClickListener(this);
        frequencyBottom4.setOnLongClickListener(this);
        frequencyBottom5.setOnLongClickListener(this);
        frequencyBottom6.setOnLongClickListener(this);
        // Added in preset order so list index 0 is preset 1.
        frequencyBottomLayouts.add(frequencyBottom1);
        frequencyBottomLayouts.add(frequencyBottom2);
        frequencyBottomLayouts.add(frequencyBottom3);
        frequencyBottomLayouts.add(frequencyBottom4);
        frequencyBottomLayouts.add(frequencyBottom5);
        frequencyBottomLayouts.add(frequencyBottom6);
        currentUnitText = findViewById(R.id.radio_current_unit);
        frequencyUnit1 = findViewById(R.id.radio_frequency_unit_1);
        frequencyUnit2 = findViewById(R.id.radio_frequency_unit_2);
        frequencyUnit3 = findViewById(R.id.radio_frequency_unit_3);
        frequencyUnit4 = findViewById(R.id.radio_frequency_unit_4);
        frequencyUnit5 = findViewById(R.id.radio_frequency_unit_5);
        frequencyUnit6 = findViewById(R.id.radio_frequency_unit_6);
        currentFrequencyText = findViewById(R.id.radio_current_frequency);
        frequencyShow1 = findViewById(R.id.radio_frequency_show_1);
        frequencyShow2 = findViewById(R.id.radio_frequency_show_2);
        frequencyShow3 = findViewById(R.id.radio_frequency_show_3);
        frequencyShow4 = findViewById(R.id.radio_frequency_show_4);
        frequencyShow5 = findViewById(R.id.radio_frequency_show_5);
        frequencyShow6 = findViewById(R.id.radio_frequency_show_6);
        frequencyShowTexts.add(frequencyShow1);
        frequencyShowTexts.add(frequencyShow2);
        frequencyShowTexts.add(frequencyShow3);
        frequencyShowTexts.add(frequencyShow4);
        frequencyShowTexts.add(frequencyShow5);
        frequencyShowTexts.add(frequencyShow6);
        currentBandText = findViewById(R.id.radio_current_band);
        frequencyItem1 = findViewById(R.id.tv_frequency_item1);
        frequencyItem2 = findViewById(R.id.tv_frequency_item2);
        frequencyItem3 = findViewById(R.id.tv_frequency_item3);
        seekBar = findViewById(R.id.radio_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // The seek bar range is set inside refreshBandInfo before updateFrequency sets its
        // progress; SeekBar clamps progress to its max, so the reverse order could pin the thumb
        // at a stale limit.
        refreshBandInfo();
        updateFrequency(model.getCurrentFreq());

    }

    /**
     * Formats the frequency for the main display, picks "MHz" for FM and "KHz" otherwise, and
     * moves the thumb to the model's progress for that frequency.
     */
    public void updateFrequency(int freq) {
        boolean fm = model.isFm();
        currentFrequencyText.setText("" + MusicPlayback.formatVolume(freq, fm));
        setFrequencyUnit(fm ? "MHz" : "KHz");
        seekBar.setProgress(model.progressOf(freq));
    }

    /**
     * Losing the connection closes the screen; reconnecting does nothing here.
     */
    @Override
    public void onConnectChanged(boolean connected) {
        if (!connected) {
            finish();
        }
    }

    /**
     * The max and the three scale labels (low, midpoint, high) are rewritten only when the model's
     * range differs from the current max. The midpoint uses integer division, so a low of 522 and
     * a high of 1620 label the centre as 1071. Progress and ST visibility are updated either way.
     */
    public void updateSeekBar() {
        if (model.getProgressRange() != seekBar.getMax()) {
            seekBar.setMax(model.getProgressRange());
            LogUtils.debug("set seek bar data:" + seekBar.getMax());
            frequencyItem1.setText(""
                    + MusicPlayback.formatVolume(model.getLowFreq(), model.isFm()));
            frequencyItem2.setText(""
                    + MusicPlayback.formatVolume(
                    (model.getLowFreq() + model.getHighFreq()) / 2, model.isFm()));
            frequencyItem3.setText(""
                    + MusicPlayback.formatVolume(model.getHighFreq(), model.isFm()));

        } else {
            LogUtils.debug("ignore set..");
        }
        seekBar.setProgress(model.getFreqProgress());
        updateStButtonVisibility();
    }

    /**
     * One unit string is written to the current-frequency label and to all six preset labels.
     */
    public void setFrequencyUnit(String unit) {
        currentUnitText.setText(unit);
        frequencyUnit1.setText(unit);
        frequencyUnit2.setText(unit);
        frequencyUnit3.setText(unit);
        frequencyUnit4.setText(unit);
        frequencyUnit5.setText(unit);
        frequencyUnit6.setText(unit);
    }

    /**
     * With no channels each preset shows the model's preset frequency and keeps its background.
     * Otherwise a status of 1 highlights the slot, and the text comes from the current channel's
     * deposits. Each channel's arrays need at least as many entries as there are preset views.
     */
    public void updateFrequencyShows() {
        for (int i = 0; i < frequencyShowTexts.size(); i++) {
            if (model.getChannels().size() == 0) {
                frequencyShowTexts.get(i).setText(
                        "" + MusicPlayback.formatVolume(model.getPresetFreq(i), model.isFm()));
                continue;
            }
            if (model.getChannels().get(model.getCurrentIndex()).getStatuses()[i] == 1) {
                frequencyBottomLayouts.get(i).setBackgroundResource(R.mipmap.radio_select_pre);
            } else {
                frequencyBottomLayouts.get(i).setBackgroundResource(R.drawable.radio_frequency_bottom);
            }
            frequencyShowTexts.get(i).setText(
                    ""
                            + MusicPlayback.formatVolume(
                            model.getChannels().get(model.getCurrentIndex())
                                    .getDeposits()[i],
                            model.isFm()));
        }
    }

    /**
     * 处理收到的二进制数据回调，长度为4时 bytes[3] 为事件类型
     */
    @Override
    public void onDataReceived(byte[] bytes, int length) {
        // Payloads of other lengths are ignored. Apart from the event byte nothing is read from
        // the payload; the screen redraws from whatever the model holds when the callback runs,
        // and the byte is read as unsigned, 0 to 255.
        if (length == 4) {
            int event = MusicPlayback.toUnsigned(bytes[3]);
            if (event == 1) {
                refreshBandInfo();
            } else if (MusicPlayback.toUnsigned(bytes[3]) == 2) {
                updateFrequency(model.getCurrentFreq());
            } else if (MusicPlayback.toUnsigned(bytes[3]) == 3) {
                // AF follows model mode 1 and TA follows model band 1, matching the toggles in
                // onClick.
                setRdsButtonState(R.id.radio_rds_af, model.getMode() == 1);
                setRdsButtonState(R.id.radio_rds_ta, model.getBand() == 1);

            } else {
                // Every other event value, 0 included, lands here: the ST button is selected when
                // step mode is 0.
                stButton.setSelected(model.getStepMode() == 0);
            }
        } else if (length == 5) {

            updateStereoscopicIcon();
        }
    }

    /**
     * 处理数据变化的回调
     */
    @Override
    public void onValueChanged(int type, int value) {
        // Type 4 uses the same value-to-redraw mapping as the 4-byte payload in onDataReceived,
        // and type 5 matches the 5-byte payload; other types are ignored.
        if (type == 4) {
            if (value == 1) {
                refreshBandInfo();
            } else if (value == 2) {
                updateFrequency(model.getCurrentFreq());
            } else if (value == 3) {
                setRdsButtonState(R.id.radio_rds_af, model.getMode() == 1);
                setRdsButtonState(R.id.radio_rds_ta, model.getBand() == 1);

            } else {
                stButton.setSelected(model.getStepMode() == 0);
            }
        } else if (type == 5) {

            updateStereoscopicIcon();
        }
    }

    @Override
    public void onStatus(int status) {
    }

    /**
     * index is a view id, not a position; an id outside the three RDS views changes nothing.
     * Enabled uses the pressed background and disabled the default one.
     */
    public void setRdsButtonState(int index, boolean enabled) {
        switch (index) {
            case R.id.radio_rds_ta:
                if (enabled) {
                    rdsTaText.setBackgroundResource(R.mipmap.radio_rds_ic_bj_pre);
                } else {
                    rdsTaText.setBackgroundResource(R.drawable.radio_rds_bottom);
                }
                break;
            case R.id.radio_rds_af:
                if (enabled) {
                    rdsAfText.setBackgroundResource(R.mipmap.radio_rds_ic_bj_pre);
                } else {
                    rdsAfText.setBackgroundResource(R.drawable.radio_rds_bottom);
                }
                break;
            case R.id.radio_rds_pty:
                if (enabled) {
                    rdsPtyText.setBackgroundResource(R.mipmap.radio_rds_ic_bj_pre);
                } else {
                    rdsPtyText.setBackgroundResource(R.drawable.radio_rds_bottom);
                }
                break;
        }

    }

    /**
     * Plain buttons only pick a code and fall through to the single send at the end, while the
     * stereoscopic, RDS and default cases return early. For example, tapping the third preset
     * sends 17; presets 1 to 6 map to 15 to 20.
     */
    @Override
    public void onClick(View v) {
        int button;
        switch (v.getId()) {
            case R.id.radio_center_pre:
                button = 8;
                break;
            case R.id.radio_center_next:
                button = 10;
                break;
            case R.id.radio_buttom_next:
                button = 27;
                break;
            case R.id.radio_buttom_search:
                button = 12;
                break;
            case R.id.radio_buttom_st:
                button = 13;
                break;
            case R.id.radio_buttom_pre:
                button = 28;
                break;
            case R.id.radio_buttom_frequency:
                button = 11;
                break;
            case R.id.radio_frequency_bottom_1:
                button = 15;
                break;
            case R.id.radio_frequency_bottom_2:
                button = 16;
                break;
            case R.id.radio_frequency_bottom_3:
                button = 17;
                break;
            case R.id.radio_frequency_bottom_4:
                button = 18;
                break;
            case R.id.radio_frequency_bottom_5:
                button = 19;
                break;
            case R.id.radio_frequency_bottom_6:
                button = 20;
                break;

            // While ModeActivity.powerSent is false, a tap sends code 2 only when the volume flag
            // is 0, then sets the shared static flag and shows the volume panel. While the flag is
            // already true, the tap only hides the panel.
            case R.id.radio_buttom_stereoscopic:
                if (!ModeActivity.powerSent) {
                    if (DspDataManager.getProcessor().getVolumeFlag() == 0) {
                        MusicPlayback.sendSourceSelect(2);
                    }
                    ModeActivity.powerSent = true;
                    controller.setVolumeVisible(true);
                    return;
                }
                controller.setVolumeVisible(false);
                return;
            case R.id.radio_rds_ta:
                // TA flips the model band between 0 and 1, then writes band, mode and volume into
                // bytes 3 to 5 of the shared countFrame. Each value is cast to byte, so only its
                // low 8 bits are sent.
                model.setBand(model.getBand() == 1 ? 0 : 1);
                MusicPlayback.countFrame[3] = (byte) model.getBand();
                MusicPlayback.countFrame[4] = (byte) model.getMode();
                MusicPlayback.countFrame[5] = (byte) model.getVolume();
                setRdsButtonState(R.id.radio_rds_ta, model.getBand() == 1);
                MusicPlayback.enqueueWrite(MusicPlayback.countFrame);
                return;
            case R.id.radio_rds_af:
                // AF flips the model mode and sends the same three-byte frame layout as the TA
                // case.
                model.setMode(model.getMode() == 1 ? 0 : 1);
                MusicPlayback.countFrame[3] = (byte) model.getBand();
                MusicPlayback.countFrame[4] = (byte) model.getMode();
                MusicPlayback.countFrame[5] = (byte) model.getVolume();
                setRdsButtonState(R.id.radio_rds_af, model.getMode() == 1);
                MusicPlayback.enqueueWrite(MusicPlayback.countFrame);
                return;
            case R.id.radio_rds_pty:
                Intent intent = new Intent();
                intent.setClass(RadioActivity.this, PtyListActivity.class);

                // Request code 0x4321 identifies this launch when a result comes back.
                startActivityForResult(intent, 0x4321);
                return;
            // Views with no case send nothing.
            default:
                return;
        }

        // Single send point for every code chosen by the plain cases above.
        MusicPlayback.sendSourceSelect(button);
    }

    /**
     * Inflating the layout again replaces every view, so initViews must run to rebind the fields,
     * listeners and list contents; the model and controller are kept.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_radio);
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and the model before initViews
        // reads it.
        setContentView(R.layout.activity_radio);
        MusicPlayback.finishActivities(this, false);
        controller = new FloatingVolumePanel(this);
        model = DspDataManager.getProcessor().getRadioData();
        initViews();

        ConnectionManager.getInstance().addListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets slot 1 of the shared channelEnabled array and releases both listeners registered by
        // this screen.
        MusicPlayback.channelEnabled[1] = true;
        controller.unregisterListener();
        ConnectionManager.getInstance().removeListener(this);
    }

    /**
     * Always returns true, which consumes the long press so onClick does not also fire. Views with
     * no case, such as the pre/next buttons, swallow the long press without sending. Preset 1 to 6
     * long presses send 30 to 35.
     */
    @Override
    public boolean onLongClick(View v) {
        int button;
        switch (v.getId()) {
            case R.id.radio_buttom_search:
                button = 37;
                break;
            case R.id.radio_buttom_stereoscopic:
                button = 2;
                break;
            case R.id.radio_frequency_bottom_1:
                button = 30;
                break;
            case R.id.radio_frequency_bottom_2:
                button = 31;
                break;
            case R.id.radio_frequency_bottom_3:
                button = 32;
                break;
            case R.id.radio_frequency_bottom_4:
                button = 33;
                break;
            case R.id.radio_frequency_bottom_5:
                button = 34;
                break;
            case R.id.radio_frequency_bottom_6:
                button = 35;
                break;
            default:
                return true;
        }
        MusicPlayback.sendSourceSelect(button);
        return true;
    }

    /**
     * Last seek bar progress that was sent, used to skip repeats during a drag.
     */
    public int lastProgress = 0;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Only user drags send; the setProgress calls in updateFrequency and updateSeekBar do not
        // send.
        if (fromUser) {
            if (lastProgress != progress) {
                lastProgress = progress;
                currentFrequencyText.setText(""
                        + MusicPlayback.formatVolume(model.setFreqForIndex(progress), model.isFm()));
                // The frequency is split into a high byte and a low byte, so 10110 gives 39 in
                // byte 3 and 126 in byte 4 (39 × 256 + 126 = 10110).
                MusicPlayback.unitFrame[3] = (byte) (model.setFreqForIndex(progress) / 256);
                MusicPlayback.unitFrame[4] = (byte) (model.setFreqForIndex(progress) % 256);
                LogUtils.log("send:" + model.setFreqForIndex(progress) + " " + LogUtils.bytesToString(MusicPlayback.unitFrame));
                // During a drag frames go through enqueueOnce; the final position on release goes
                // through enqueueWrite.
                MusicPlayback.enqueueOnce(MusicPlayback.unitFrame);
            } else {
                // An unchanged progress is sent again only at 0 or max, so pushing against either
                // end still sends the limit frequency.
                if (progress == 0 || progress == seekBar.getMax()) {
                    lastProgress = progress;
                    currentFrequencyText.setText(""
                            + MusicPlayback.formatVolume(model.setFreqForIndex(progress), model.isFm()));
                    MusicPlayback.unitFrame[3] = (byte) (model.setFreqForIndex(progress) / 256);
                    MusicPlayback.unitFrame[4] = (byte) (model.setFreqForIndex(progress) % 256);
                    LogUtils.log("send:" + model.setFreqForIndex(progress) + " " + LogUtils.bytesToString(MusicPlayback.unitFrame));
                    MusicPlayback.enqueueOnce(MusicPlayback.unitFrame);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The release always sends the final position, even when it equals the last value sent during
     * the drag.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        lastProgress = seekBar.getProgress();
        currentFrequencyText.setText(""
                + MusicPlayback.formatVolume(model.setFreqForIndex(lastProgress), model.isFm()));
        MusicPlayback.unitFrame[3] = (byte) (model.setFreqForIndex(lastProgress) / 256);
        MusicPlayback.unitFrame[4] = (byte) (model.setFreqForIndex(lastProgress) % 256);
        LogUtils.log("stop send:" + model.setFreqForIndex(lastProgress) + " " + LogUtils.bytesToString(MusicPlayback.unitFrame));
        MusicPlayback.enqueueWrite(MusicPlayback.unitFrame);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MusicPlayback.applyBackground(radioLayout, getResources().getConfiguration().orientation);
        // From here on this screen receives ModeActivity's data callbacks; the ST, visibility and
        // icon updates that follow resync state that may have changed while the screen was in the
        // background.
        ModeActivity.setDataCallback(this);
        stButton.setSelected(model.getStepMode() == 0);
        updateStButtonVisibility();
        updateStereoscopicIcon();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The chat is stopped only when the whole app has left the foreground, not when switching
        // to another screen of the app.
        if (!ModeActivity.isAppInForeground(this)) {
            MusicPlayback.stopChat();
        }
    }

}
