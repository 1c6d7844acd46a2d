package com.fensaro.rotate.rotate;

import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.EqSettings;
import com.fensaro.rotate.rotate.data.audio.BalanceData;
import com.fensaro.rotate.rotate.data.audio.EqData;
import com.fensaro.rotate.rotate.model.ModeItem;
import com.fensaro.rotate.rotate.view.ChannelModeDialog;
import com.fensaro.rotate.rotate.view.ChannelSettingsView;
import com.fensaro.rotate.rotate.view.HLPView;
import com.fensaro.rotate.rotate.view.NumberPadDialog;
import com.fensaro.rotate.rotate.view.UserModeDialog;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;
import java.util.ArrayList;
import java.util.List;

public class AP3768EQActivity extends AppCompatActivity
        implements
        View.OnClickListener,
        VerticalSeekBar.SeekBarChangeListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener, ViewTreeObserver.OnGlobalLayoutListener, ModeActivity.StatusListener, ConnectionManager.DataListener {

    public static int currentPanelId = R.id.eq_buttom_dsp;

    private ChannelSettingsView eqPanel;
    public LinearLayout delayPanel;
    public LinearLayout balanceLayout;
    private TextView channelLabel;
    private ConstraintLayout bassBoosterPanel;
    private UserModeDialog effectView;
    private ChannelModeDialog balanceView;
    private long lastTouchTime;
    private Button deleteButton;
    private Button exportButton;
    private Button applyButton;
    public TextView titleText;
    public TextView modeText;
    private Button confirmButton;
    public TextView dspLabelOne;
    private Button presetButtonD;
    public VerticalSeekBar bandSlider1;
    public ImageView iconLeft;
    private Button levelButton;
    public VerticalSeekBar bandSlider2;
    public VerticalSeekBar bandSlider3;
    public ImageView iconRight;
    private HLPView hlpView;
    private LinearLayout bandControlPanel;
    public VerticalSeekBar bandSlider4;
    private LinearLayout hlpLayout;
    public TextView bottomLeft1Text;
    private int[] bandValues;
    public TextView bottomLeft2Text;
    public HorizontalScrollView bandScroll;
    public TextView bottomRight1Text;
    private HorizontalScrollView modeScroll;
    public TextView bottomRight2Text;
    public TextView positionText;
    public TextView extraText;
    public TextView delayText;
    public TextView firstValue;
    public TextView labelTextC;
    public TextView labelTextD;
    RectF bounds;
    public CheckBox bypassCheckBox;
    public ImageView thumbImage;
    private TextView extraLabel;
    public CheckBox loudnessCheckBox;
    public ImageView crossImage;
    public LinearLayout bottomBandLayout;
    public LinearLayout bottomPanel;
    public LinearLayout controlPanel;
    private NumberPadDialog numberPadDialog;
    private ConstraintLayout balancePositionLayout;
    public LinearLayout bandListLayout;
    private DspDataManager dataHolder;
    public LinearLayout bandListLayoutRight;
    public LinearLayout bottomSection;
    public GridView presetGrid;
    private FrameLayout extraFrame;
    private GridAdapter adapter;
    private VerticalSeekBar compSeekBar;
    private FrameLayout bottomFrame;
    private VerticalSeekBar sb1SeekBar;
    private VerticalSeekBar sb2SeekBar;
    public LinearLayout loudSwitchLayout;
    private List<BandViewHolder> bandRows = new ArrayList<>();
    private List<ModeItem> adapterItems = new ArrayList<>();
    private Button[] eqModeButtons = {null, null, null, null, null, null, null, null, null};
    private Button[] bandButtons = {null, null, null, null, null, null, null, null, null};
    public float balance = 0.0F;
    public float lastY = 0.0F;
    public boolean isLandscape = false;
    private Button[] extraButtons = new Button[6];
    private int currentMode = -1;


    class BandViewHolder {
        LinearLayout row;
        TextView label;
        VerticalSeekBar seekBar;
        TextView valueText;
        TextView minText;
        TextView maxText;
    }

    public void loadBandList() {

        // The list is built only once. Later calls keep the first set of items even if the chip or
        // user mode has changed since.
        if (adapterItems.size() == 0) {
            int band = 0;
            if (DspDataManager.isChip7or9Family()) {
                if (dataHolder.isUserMode()) {
                    // In user mode the full extended list is used; otherwise only the first 8
                    // entries. extModeTitles and extModeIds must be at least as long as the number
                    // of entries taken.
                    band = extModeIcons.length;
                } else {
                    band = 8;
                }
                LogUtils.info(" list len:" + band + " platformType:" + EqSettings.platformType);
                for (int i = 0; i < band; i++) {
                    adapterItems.add(new ModeItem(extModeIcons[i], extModeTitles[i], extModeIds[i]));
                }
            } else {
                for (int i = 0; i < baseModeIcons.length; i++) {
                    adapterItems.add(new ModeItem(baseModeIcons[i], baseModeTitles[i], baseModeIds[i]));
                }
            }
        }
    }


    public void sendBandCommand() {
        MusicPlayback.enqueueWrite(DspDataManager.getProcessor().getToneSettings().buildCommand());
    }

    @Override
    public void onStatus(int state) {

    }


    public void sendStateCommand(boolean sendNow) {
        if (sendNow) {
            MusicPlayback.enqueueOnce(DspDataManager.getProcessor().getBalanceData().buildBalanceCommand());
        } else {
            MusicPlayback.enqueueWrite(DspDataManager.getProcessor().getBalanceData().buildBalanceCommand());
        }
    }

    @Override
    public void onConnectChanged(boolean connected) {
        // Losing the connection closes this screen.
        if (!connected) finish();
    }

    public void sendBalanceCommand(boolean sendNow) {
        BalanceData balanceData = DspDataManager.getProcessor().getBalanceData();
        // This writes into the shared shortChannelFrame array itself, so bytes 3 and 4 stay
        // changed for any later sender of that frame.
        byte[] command = MusicPlayback.shortChannelFrame;
        // The device expects balance and fade shifted by 7
        command[3] = (byte) ((byte) (int) balanceData.getBalance() + 7);
        command[4] = (byte) ((byte) (int) balanceData.getFade() + 7);
        LogUtils.debug("Blance Fad:" + command[3] + "_" + command[4]);
        if (sendNow) {
            MusicPlayback.enqueueOnce(command);
        } else {
            MusicPlayback.enqueueWrite(command);
        }
    }


    public void sendModeAwareBalance(boolean sendNow) {

        // Chip 40 sends balance and fade in a single short frame; the other chips instead apply
        // the balance locally and send per-speaker levels.
        if (!DspDataManager.isChip40Family()) {
            applyBalance(false);
            sendSpeakerLevelCommand(sendNow);
        } else {
            sendBalanceCommand(sendNow);
        }
    }


    // Maps a touch point into the square pad, keeping the thumb fully inside it
    PointF computeTouchPoint(float x, float y) {

        // The inner rectangle is inset by half the thumb size on every side, so the thumb's centre
        // stays a half-thumb away from each edge. For example, with balance 300 and a 40px thumb,
        // the centre is limited to 20..280 on both axes. balance is used as both width and height,
        // so the pad is treated as a square.
        return mapPointInRect(new RectF(thumbImage.getWidth() / 2, thumbImage.getHeight() / 2,
                        balance - thumbImage.getWidth() / 2, balance - thumbImage.getHeight() / 2),
                bounds, x, y);
    }


    public void sendEqualizerCommand(boolean sendNow) {

        BalanceData.BalanceSubData[] dataArray = DspDataManager.getProcessor().getBalanceData().getSubData();
        // Like the balance frame, this fills the shared channelFrame in place, copying the volumes
        // of sub-entries 2 to 5 into bytes 3 to 6. getSubData() must return at least six entries,
        // and each volume is cut to its low 8 bits.
        byte[] command = MusicPlayback.channelFrame;
        command[3] = (byte) dataArray[2].getVolume();
        command[4] = (byte) dataArray[3].getVolume();
        command[5] = (byte) dataArray[4].getVolume();
        command[6] = (byte) dataArray[5].getVolume();
        if (sendNow) {
            MusicPlayback.enqueueOnce(command);
        } else {
            MusicPlayback.enqueueWrite(command);
        }
    }


    public void initSeekBars() {
        int count = dataHolder.getParamItems().length;
        LogUtils.info("==============init  initSeekBar len:" + count + " data len:" + bandRows.size());
        // The list is cleared, but rows already added to the layout are not removed here; each
        // call adds count more rows to the layout.
        bandRows.clear();
        int i;
        for (i = 0; i < count; i++) {
            View layout;
            if (DspDataManager.isChip88Or104()) {
                layout = LayoutInflater.from(this).inflate(R.layout.dsp5301_seekbar2, null);
            } else {
                layout = LayoutInflater.from(this).inflate(R.layout.ap3768_seekbar, null);
            }

            final View row = layout;
            // The sizing is posted so it runs after the row has been attached and the right-hand
            // list has been measured. Before that, getHeight() and getWidth() would be 0 and
            // getLayoutParams() could still be null.
            row.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) row.getLayoutParams();
                    if (isLandscape) {
                        if (DspDataManager.isChip88Family()) {
                            // The density is cut to an int before it is compared, so 1.5 becomes 1
                            // and 2.75 becomes 2. Any density that truncates to a value other than
                            // 1, 2 or 3 leaves the row size as inflated.
                            float density = (int) getResources().getDisplayMetrics().density;
                            if (density == 1 || density == 2) {
                                int totalHeight = bandListLayoutRight.getHeight();
                                // Each row gets a share of 75% of the right-hand list; for
                                // example, a 1000px height with 5 bands gives 1000*75/(5*100) =
                                // 150px per row. The multiplication happens before the division so
                                // integer rounding only loses the final fraction.
                                int seekbarHeight = totalHeight * 75;
                                params.height = seekbarHeight / (count * 100);
                            } else if (density == 3) {
                                int totalHeight = bandListLayoutRight.getHeight();
                                int seekbarHeight = totalHeight * 95;
                                params.height = seekbarHeight / (count * 100);

                            }


                        } else {
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;


                    } else {
                        if (DspDataManager.isChip88Family()) {
                            float density = (int) getResources().getDisplayMetrics().density;
                            if (density == 1 || density == 2) {
                                int totalWidth = bandListLayoutRight.getWidth();
                                int seekbarWidth = totalWidth * 95;
                                params.width = seekbarWidth / (count * 100);

                            } else if (density == 3) {
                                int totalWidth = bandListLayoutRight.getWidth();
                                int seekbarWidth = totalWidth * 75;
                                params.width = seekbarWidth / (count * 100);
                            }
                            params.height = ViewGroup.LayoutParams.MATCH_PARENT;

                        } else {
                            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;

                        }
                    }
                    row.setLayoutParams(params);
                }
            });

            final BandViewHolder holder = new BandViewHolder();
            holder.seekBar = (VerticalSeekBar) row.findViewById(R.id.ap3768_seekbar);
            holder.valueText = (TextView) row.findViewById(R.id.ap2768_name);
            holder.label = (TextView) row.findViewById(R.id.ap2768_show);
            holder.maxText = (TextView) row.findViewById(R.id.ap3768_shield);
            holder.row = (LinearLayout) row.findViewById(R.id.ap3768_layout1);
            holder.minText = (TextView) row.findViewById(R.id.ap2768_name_q);

            bandRows.add(holder);
            // The row is filled from the data before its listener is attached, so the initial
            // setProgress cannot trigger a send.
            bindBandRow(i, holder);
            final int bandIndex = i;
            // This single-element array lets the anonymous listener hold the last progress value
            // between calls. onStopDrag resends that stored value, not whatever the bar shows at
            // that moment.
            final int[] progress = {0};
            holder.seekBar.setOnSeekBarChangeListener(new VerticalSeekBar.SeekBarChangeListener() {
                @Override
                public void onProgressChanged(VerticalSeekBar VerticalSeekBar, int ii, boolean b) {
                    // Only changes made by the user's touch count here. Setting progress from code
                    // does not update lastTouchTime and sends nothing.
                    if (b) {
                        lastTouchTime = System.currentTimeMillis();
                    }
                    // A repeated progress value is ignored so that identical frames are not sent
                    // over and over during a drag.
                    if (b && progress[0] != ii) {
                        progress[0] = ii;
                        LogUtils.debug(" progress max:" + VerticalSeekBar.getMax() + " :" + ii);
                        // Moving a band while a preset is active re-applies the current mode
                        // first, then the band gain is overwritten on top of it.
                        if (DspDataManager.getProcessor().isPresetActive())
                            applyEqMode(DspDataManager.getProcessor().getCurrentMode(), false);

                        if (DspDataManager.isHlpChipFamily()) {
                            dataHolder.getCurrentParams().getBands()[bandIndex].setGain(ii);
                            holder.label.setText("" + (ii - EqData.gainCenter / 2));
                        } else if (DspDataManager.isChip7or9Family()) {
                            // For these chips progress 12 is the 0 dB centre: 20 shows as "+8" and
                            // 5 shows as "-7". Zero is shown without a sign.
                            if ((ii - 12) > 0) {
                                holder.label.setText("+" + (ii - 12));
                            } else {
                                holder.label.setText(("" + (ii - 12)));
                            }
                            dataHolder.getCurrentParams().getBands()[bandIndex].setGain(ii);

                        } else {
                            // In band mode 0 the slider sets bandwidth and is displayed counting
                            // from 1. In other modes it sets gain centred on 24, so progress 30
                            // shows as "6".
                            if (DspDataManager.getProcessor().bandMode == 0) {
                                holder.label.setText("" + (ii + 1));
                                dataHolder.getCurrentParams().getBands()[bandIndex].setBandwidthOnly(ii);
                            } else {
                                holder.label.setText("" + (ii - 24));
                                dataHolder.getCurrentParams().getBands()[bandIndex].setGain(ii);
                            }

                        }
                        // During a drag the frame is sent through the delayed path. The final
                        // value on release is sent straight away by onStopDrag.
                        sendSelectedBandCommand(true);
                    }
                }

                @Override
                public void onStartDrag(VerticalSeekBar VerticalSeekBar) {
                    if (DspDataManager.getProcessor().selectedBand != bandIndex) {
                        DspDataManager.getProcessor().selectedBand = bandIndex;
                        updateBandSelection();
                    }
                }

                @Override
                public void onStopDrag(VerticalSeekBar VerticalSeekBar) {
                    if (DspDataManager.isHlpChipFamily()) {
                        holder.label.setText("" + (progress[0] - EqData.gainCenter / 2));
                        dataHolder.getCurrentParams().getBands()[bandIndex].setGain(progress[0]);

                    } else if (DspDataManager.isChip7or9Family()) {
                        if ((progress[0] - 12) > 0) {
                            holder.label.setText("+" + (progress[0] - 12));
                        } else {
                            holder.label.setText(("" + (progress[0] - 12)));
                        }
                        dataHolder.getCurrentParams().getBands()[bandIndex].setGain(progress[0]);
                    } else {
                        if (DspDataManager.getProcessor().bandMode == 0) {
                            holder.label.setText("" + (progress[0] + 1));
                            dataHolder.getCurrentParams().getBands()[bandIndex].setBandwidthOnly(progress[0]);
                        } else {
                            holder.label.setText(("" + (progress[0] - 24)));
                            dataHolder.getCurrentParams().getBands()[bandIndex].setGain(progress[0]);
                        }

                    }
                    sendSelectedBandCommand(false);
                }
            });

            holder.valueText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On chip 56 tapping the frequency opens a number pad in mode 1 to type the
                    // value; on other chips the tap just selects the band.
                    if (DspDataManager.isChip56Family()) {
                        numberPadDialog.show(1, dataHolder.getCurrentParams().getBands()[bandIndex]
                                .getFreq(), bandIndex);
                    } else {
                        if (DspDataManager.getProcessor().selectedBand != bandIndex) {
                            DspDataManager.getProcessor().selectedBand = bandIndex;
                            updateBandSelection();
                        }
                    }
                }
            });

            if (DspDataManager.isChip40Family()) {
                int index = i;
                holder.minText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        numberPadDialog.show(0, dataHolder.getCurrentParams().getBands()[index]
                                .getQValue(), index);
                    }
                });
            }

            holder.maxText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            if (DspDataManager.isChip88Family()) {
                bandListLayoutRight.addView(row);
            } else {
                bandListLayout.addView(row);
            }
        }
    }

    public void refreshEqCommand(boolean init) {
        // The speaker positions are updated without sending, and then one frame carries the
        // volumes for all four channels.
        updateSpeakerPositions(false);
        sendEqualizerCommand(init);
    }


    public void sendSelectedBandCommand(boolean sendNow) {
        EqData.FreqData data = dataHolder.getParamItem(DspDataManager.getProcessor()
                .selectedBand);
        LogUtils.debug("cmd eq:" + data);
        if (sendNow)
            MusicPlayback.enqueueOnce(data.buildFrame());
        else MusicPlayback.enqueueWrite(data.buildFrame());

    }


    public void initializeScreen() {
        LogUtils.info("Initialization:" + DspDataManager.getAudioChip());

        // Setup order matters here: the preset is chosen and the init commands are sent before the
        // sliders, pad thumb and mode views are refreshed from the data.
        setEqSelect(0);

        // These chips skip choosing preset 0 and sending the init commands here.
        if (!DspDataManager.isChip56Family()) {
            if (currentPanelId == R.id.eq_buttom_dsp) {
                setEqButtonSelect(R.id.eq_buttom_dsp);
            }
            DspDataManager.getProcessor().selectPreset(0);
            DspDataManager.getProcessor().sendInitCommands();
        }

        if (DspDataManager.isChip7or9Family()) {
            crossImage.setImageResource(DspDataManager.getProcessor().getSwitchState() == 1 ? R.mipmap.switch_on : R.mipmap.switch_off);

        }

        if (DspDataManager.isHlpChipFamily()) {
            compSeekBar.setProgress(DspDataManager.getProcessor().hlpSettings.getCompLevel());
            sb1SeekBar.setProgress(DspDataManager.getProcessor().hlpSettings.getSb1Level());
            sb2SeekBar.setProgress(DspDataManager.getProcessor().hlpSettings.getSb2Level());

            if (DspDataManager.isHlpChipFamily()) {

                hlpView.refresh();
                refreshFilterViews();
                if (DspDataManager.isChip40Family()) {
                    eqPanel.initData();

                }
            }
        }
        hideBandRows();
        refreshSeekBars();
        // The pad thumb starts at the centre coordinate (0, 0) and is repositioned later by
        // refreshPosition.
        moveThumbToCoord(0.0F, 0.0F);
        updateEqMode(true);

        refreshPosition();
        updateChannelView();


    }

    public void handleActionFinish(int action, boolean all) {
        if (all) {
            // When all is true, the chosen action is reported to the device in byte 2 of the
            // status frame before the local checks.
            MusicPlayback.statusFrame[2] = (byte) action;
            MusicPlayback.enqueueWrite(MusicPlayback.statusFrame);
        }
        LogUtils.debug(all + " Action_finish " + action + " " + MusicPlayback.channelEnabled[action]);

        // Only actions whose channel is enabled go further. channelEnabled must have at least 17
        // entries for actions 15 and 16.
        if (!MusicPlayback.channelEnabled[action]) return;
        // Action 4 is the music source, so playback is left running for it and paused for every
        // other source.
        if (action != 4 && MusicPlayback.player.isPlaying()) {
            MusicPlayback.pausePlayback();
        }
        if (!all) {

            // The channel is marked disabled before the target screen opens. The branches that
            // only switch source in place set it back to true.
            MusicPlayback.channelEnabled[action] = false;
            Intent intent;
            LogUtils.info(" action====");
            if (action == 3) {
                // These chips switch the source on the device itself and stay on this screen
                // instead of opening a new activity.
                if (DspDataManager.isChip88Family()) {
                    MusicPlayback.channelEnabled[action] = true;
                    DspDataManager.getProcessor().setSourceMode(3);
                    updateModeHighlight();
                    return;
                }
                intent = new Intent(this, AUXActivity.class);
                intent.putExtra("MODE", getString(R.string.mode_aux));
            } else if (action == 4) {
                if (DspDataManager.isChip88Family()) {
                    MusicPlayback.channelEnabled[action] = true;
                    DspDataManager.getProcessor().setSourceMode(4);
                    updateModeHighlight();
                    return;
                }
                intent = new Intent(this, MusicActivity.class);
            } else if (action == 5) {
                intent = new Intent();
                intent.putExtra("MODE", getString(R.string.mode_usb));
                intent.setClass(this, USBandSDActivity.class);
            } else if (action == 13) {
                if (DspDataManager.isChip88Family()) {
                    MusicPlayback.channelEnabled[action] = true;
                    DspDataManager.getProcessor().setSourceMode(13);
                    updateModeHighlight();
                    return;
                }
                intent = new Intent(this, AUXActivity.class);
                intent.putExtra("MODE", getString(R.string.mode_aux2));
            } else {

                // Actions 15 and 16 only change the source in place; any other unknown action
                // returns with its channel left disabled.
                if (!(action == 15 || action == 16)) {
                    return;
                }
                MusicPlayback.channelEnabled[action] = true;
                DspDataManager.getProcessor().setSourceMode(action);
                updateModeHighlight();


                return;
            }
            // Request code 1 identifies the source screen when its result comes back.
            startActivityForResult(intent, 1);


        }


    }

    public void refreshSeekBars() {

        // Rows are rebuilt only when the band count differs from the data; otherwise the existing
        // rows are just rebound.
        if (dataHolder.getParamItems().length != bandRows.size()) {
            initSeekBars();
        }
        for (int i = 0; i < bandRows.size(); i++) {
            bindBandRow(i, bandRows.get(i));
            if (DspDataManager.isChip7or9Family()) bandRows.get(i).row.setVisibility(View.VISIBLE);

            // This runs once for every row, inside the loop.
            syncSelection();
        }


    }

    @Override
    public void onValueChanged(int cmd, int stateData) {
        LogUtils.debug("==on data:" + cmd + " type:" + stateData);
        if (cmd == 6) {
            switch (stateData) {
                case 0:
                    // The adapter is null until the mode grid has been set up, and an update that
                    // arrives before that is dropped.
                    if (adapter == null) break;
                    setEqSelect(DspDataManager.getProcessor().getCurrentMode());
                    hideBandRows();
                    updateRangeLabels();
                    break;
                case 1:
                    LogUtils.info("disdance:" + (System.currentTimeMillis() - lastTouchTime));
                    if (currentMode != DspDataManager.getProcessor().getCurrentMode()) {
                        setEqSelect(DspDataManager.getProcessor().getCurrentMode());
                        hideBandRows();
                        updateRangeLabels();
                    } else {
                        // Skip refreshing while the user has just moved a slider
                        if (System.currentTimeMillis() - lastTouchTime > 2000L) {
                            refreshSeekBars();
                        }
                    }

                    break;

                case 2:
                    if (DspDataManager.isChip40Family()) {
                        eqPanel.refreshData();
                    } else {
                        this.refreshFirstBandRow();
                        this.refreshSecondBandRow();
                        this.refreshThirdBandRow();
                        this.refreshFourthBandRow();
                    }
                    refreshSliderPosition();

                    break;


                // Case 4 re-runs the whole screen setup, which also sends the init commands to the
                // device again.
                case 4:
                    refreshSliderPosition();
                    initializeScreen();
                    break;

                case 3:
                    if (DspDataManager.isHlpChipFamily()) {
                        selectPosition(DspDataManager.getProcessor().getBalanceData().getCurrentPosition());
                    } else {
                        crossImage.setImageResource(DspDataManager.getProcessor().getSwitchState() == 1 ? R.mipmap.switch_on : R.mipmap.switch_off);
                    }

                    break;
                case 5:
                    refreshSliderPosition();

                    break;
                case 7:
                    if (DspDataManager.isHlpChipFamily()) {
                        if (DspDataManager.isChip40Family()) {
                            refreshBandPanel(false);
                        } else {
                            syncSelection();
                        }
                    }
                    break;
            }


        }

    }


    @Override
    public void onStartDrag(VerticalSeekBar seekBar) {

    }


    public void updateBandSelection() {
        // On chip 40 the Q label is highlighted along with the frequency label of the selected
        // band.
        if (DspDataManager.isChip40Family()) {
            LogUtils.info("FrequencyBand:" + DspDataManager.getProcessor().selectedBand);
            for (int i = 0; i < bandRows.size(); i++) {
                bandRows.get(i).valueText.setSelected(i == DspDataManager.getProcessor().selectedBand);
                bandRows.get(i).minText.setSelected(i == DspDataManager.getProcessor().selectedBand);

            }
        } else {
            for (int i = 0; i < bandRows.size(); i++) {
                bandRows.get(i).valueText.setSelected(i == DspDataManager.getProcessor().selectedBand);

            }
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        int index;
        switch (compoundButton.getId()) {
            // The checkboxes map to band indices out of order: boxes 1 and 2 set 4 and 5, boxes 3
            // and 4 set 2 and 3. A checked box writes 1 and an unchecked one writes 0.
            case R.id.eq_checbox_1:
                index = 4;
                break;
            case R.id.eq_checbox_2:
                index = 5;
                break;
            case R.id.eq_checbox_3:
                index = 2;
                break;
            case R.id.eq_checbox_4:
                index = 3;
                break;
            default:
                return;

        }
        setBandValue(index, b ? 1 : 0);

    }

}
