/*
 * Shows the equalizer page for one DSP channel at a time: a row of channel buttons, four action
 * buttons (joint adjustment, copy, save, reset), a chart and a list of per-band rows built by the
 * inner BandController. Every value is read from and written to the processor returned by
 * DspDataManager.getProcessor(), and each band edit is sent to the device as a frame through
 * MusicPlayback. Edits can be mirrored into the channels held in jointList, whose entries are
 * 1-based channel numbers. The host drives refreshes through onVisibilityChanged state codes, and
 * initViews must run before any state change, click or dialog callback, since they all use the
 * views and controller it creates.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensaro.rotate.rotate.MusicPlayback;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.audio.EqData;
import com.fensaro.rotate.rotate.data.MainDataController.LoadingDialogHelper;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 均衡器页面
 */
public class EqPage extends BaseItemView {

    /**
     * Curve view redrawn with refresh() after any band change; it reads its data itself, so this
     * class only asks it to redraw.
     */
    private EQAndHLPView chart;
    /**
     * Owns the band rows; created once in initViews and fed the selected channel's band data on
     * each channel switch.
     */
    private BandController bandController;
    /**
     * Index of the button now marked selected; selectBand clears this index before marking the new
     * one, so it must always name a valid channel button.
     */
    private int selectedIndex = 0; // 当前选中的输入通道索引
    /**
     * Context kept for building dialogs and reading string resources.
     */
    private Context context2;
    private LinearLayout freqLayout;

    /**
     * Loading prompt shown while a reset-all runs and hidden by the handler five seconds later.
     */
    private LoadingDialogHelper dataLoader;

    /**
     * The four dialogs are built once here and reused for every click, so listeners set on them
     * later replace the earlier ones.
     */
    public EqPage(Context context) {
        super(context);
        this.context2 = context;
        jointDialog = new ChannelDialog(context2);
        copyDialog = new ChannelDialog(context2);
        toggleDialog = new ResetDialog(context2);
        valueDialog = new SaveDialog(context2);
    }
    private ChannelDialog jointDialog;       //联调
    private ChannelDialog copyDialog;        //拷贝
    private ResetDialog toggleDialog;         //重置
    private SaveDialog valueDialog;           //保存
    /**
     * 选择通道
     */
    private View[] inputButtons;

    /**
     * 切换通道
     *
     * @param index 通道索引
     */
    private void selectBand(int index) {
        // currentIndex starts at -1, so the first call always goes through; after that, choosing
        // the current channel again returns at once without refreshing.
        if (currentIndex == index) {
            return;
        }
        currentIndex = index;
        if (DspDataManager.getProcessor().getCurrentMode() == 2) {
            DspDataManager.getProcessor().setCurrentMode(2);
        }
        // The processor's selected channel is set before the rows are rebound, because the band
        // data below is looked up through getSelectedChannel().
        DspDataManager.getProcessor().setSelectedChannel(index);
        // inputButtons holds only view references here, so indices 0 to 7 must be channel buttons;
        // bindInputButtons puts them first.
        inputButtons[selectedIndex].setSelected(false);
        inputButtons[index].setSelected(true);

        selectedIndex = index;
        // 更新控制视图 并更新UI
        bandController.setData(DspDataManager.getProcessor().getChannel(DspDataManager.getProcessor().getSelectedChannel()).getBandInfo());
        chart.refresh();
    }

    /**
     * 复制
     */
    private void showCopyDialog() {
        // Opens the copy dialog for the selected channel with an empty preset list, so nothing
        // starts checked.
        copyDialog.show(context2.getResources().getString(R.string.copy_5864),
                selectedIndex, true, new ArrayList<Integer>());
    }

    /**
     * 绑定通道按钮和功能按钮，隐藏多余的通道按钮
     */
    private void bindInputButtons() {
        // The array holds eight channel buttons at indices 0 to 7, then the joint, copy, save and
        // reset buttons at 8 to 11; onClick tells them apart by view id, not by position.
        inputButtons = new View[12];

        int[] inputIds = {R.id.btn_input1, R.id.btn_input2, R.id.btn_input3, R.id.btn_input4, R.id.btn_input5, R.id.btn_input6, R.id.btn_input7, R.id.btn_input8, R.id.bt_liantiao_5864,
                R.id.bt_copy_5864, R.id.bt_save_5864, R.id.bt_reset_5864};
        for (int i = 0; i < 12; i++) {
            inputButtons[i] = itemView.findViewById(inputIds[i]);
            inputButtons[i].setOnClickListener(this);
        }
        // Only the eight channel buttons are hidden; with a channel count of 4, buttons 4 to 7
        // become GONE and the four action buttons stay visible.
        int channelCount = DspDataManager.getProcessor().getChannelCount();
        for(int i=0;i<8;i++){
            if(i>=channelCount){
                inputButtons[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * 弹框显示 联调
     */
    private void showJointDialog() {
        // The dialog is opened with the current jointList so earlier choices show as checked;
        // jointList may be null before any selection.
        jointDialog.show(context2.getResources().getString(R.string.joint_modulation),
                selectedIndex, true, jointList);
        // The listener is set after show(); each confirmation replaces jointList with a fresh copy
        // of the list the dialog returns.
        jointDialog.setSelectionListener((list) -> {
            if (jointList != null) {
                jointList.clear();
                jointList = new ArrayList<>();
            }
            jointList = new ArrayList<>(list);
        });
    }

    private void resetAll() {
        // The listener is reset on every click, so only the latest callback runs when the dialog
        // is confirmed.
        toggleDialog.show(true, null);
        toggleDialog.setListener((resetAllData)->{
            // Because selectBand skips an index equal to currentIndex, this call only has an
            // effect when the two have drifted apart.
            selectBand(selectedIndex);
            DspDataManager.getProcessor().switchToMode6();
            // The reset frame takes the save frame's layout with command 7, which the device
            // answers: byte 4 is 1 for every channel and 0 for the selected one.
            if(resetAllData){
                // A full reset also shows the loading prompt, which the handler hides after five
                // seconds.
                resetWithDelay();
                MusicPlayback.enqueueWrite(new byte[]{(byte) 0xA5, 0x07, (byte) 0xF1, 0x07, 1, (byte) DspDataManager.getProcessor().getSelectedChannel(), 0x00});
            }else {
                MusicPlayback.enqueueWrite(new byte[]{(byte) 0xA5, 0x07, (byte) 0xF1, 0x07, 0, (byte) DspDataManager.getProcessor().getSelectedChannel(), 0x00});
            }
            chart.refresh();
            bandController.refresh();

        });
    }

    /**
     * 保存总数据
     */
    private void saveAll() {
        // The chosen preset goes into the frame as is but is passed to applyPreset offset by 3;
        // for preset 1 the processor gets 4 while the frame carries 1.
        valueDialog.show(true);
        valueDialog.setListener((preset)->{
            DspDataManager.getProcessor().applyPreset(preset+3);
            MusicPlayback.enqueueWrite(new byte[]{(byte) 0xA5, 0x07, (byte) 0xF1, 0x06, (byte) preset, (byte) DspDataManager.getProcessor().getSelectedChannel(), (byte) 0x00});
        });
    }

    @Override
    public int getLayoutId() {
        // Layout that must contain the chart, the band container and all twelve button ids used in
        // bindInputButtons.
        return R.layout.view_5864_dsp_page_scroll;
    }

    @Override
    public void initViews() {
        // Buttons are bound first so the channel count is read and extra buttons hidden before the
        // band rows are built.
        bindInputButtons();
        dataLoader = new LoadingDialogHelper(context);
        chart = itemView.findViewById(R.id.chart);
        List<Integer> recommendedFreqs = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            recommendedFreqs.add(i);
        }
        List<Integer> bandXValues = new ArrayList<>();
        freqLayout = itemView.findViewById(R.id.lay_freqs);
        // The controller keeps the container and inflates one row per band into it on its first
        // setData call.
        bandController = new BandController(freqLayout);
        bandController.setData(DspDataManager.getProcessor().getChannel(DspDataManager.getProcessor().getSelectedChannel()).getBandInfo());
        itemView.invalidate();
    }
    @Override
    public void setVisibility2(int visibility) {//同时设置图表的可见性
        super.setVisibility2(visibility);
        chart.setVisibility(visibility);
    }

    /**
     * Channel last applied by selectBand; -1 means none yet, so the first selection always
     * refreshes.
     */
    private int currentIndex = -1;

    //处理数据状态变化消息
    @Override
    public void onVisibilityChanged(int state) {
        LogUtils.log("" + state);
        // States -1 and 7 fall through into the shared reselect and refresh of 10, 27 and 28, then
        // break to the jointList update after the switch; state 5 also reaches that update, while
        // 3, 4 and any other state return before it.
        switch (state) {
            case -1:
                // On state -1, jointList is only taken from the processor's copy channels when
                // that list is non-empty; an empty list leaves the current jointList in place.
                if (DspDataManager.getProcessor().getCopyChannels() != null) {
                    if (DspDataManager.getProcessor().getCopyChannels().size() > 0) {
                        jointList = new ArrayList<>(DspDataManager.getProcessor().getCopyChannels());
                    }
                }
                LogUtils.log("" + DspDataManager.getProcessor().getCurrentMode());
                // fall through
            case 7:
                LogUtils.log("" + DspDataManager.getProcessor().getCurrentMode());
                // In mode 0 every channel's bands are reset before the refresh below, so the rows
                // and chart show the reset values.
                if (DspDataManager.getProcessor().getCurrentMode() == 0) {
                    //工作模式0时重置所有通道的均衡
                    for (int i = 0; i < DspDataManager.getProcessor().getChannelCount(); i++) {
                        DspDataManager.getProcessor().getChannel(i).getBandInfo().resetBands();
                    }
                } else if (DspDataManager.getProcessor().getCurrentMode() == 2) {
                    DspDataManager.getProcessor().setCurrentMode(2);
                } else if (DspDataManager.getProcessor().getCurrentMode() == 1) {
                    DspDataManager.getProcessor().setCurrentMode(1);
                }
                // fall through
            case 10:
            case 27:
            case 28:
                // Refreshes both views even when selectBand returned early because the channel did
                // not change.
                selectBand(DspDataManager.getProcessor().getSelectedChannel());
                chart.refresh();
                bandController.refresh();
                break;
            // Does no refresh, but still reaches the jointList update after the switch.
            case 5:
                break;
            // Repeats the reselect and refresh, then returns so jointList keeps its current value.
            case 3:
                //各种模式切换
                selectBand(DspDataManager.getProcessor().getSelectedChannel());
                chart.refresh();
                bandController.refresh();
                // When the processor reports a full reset, the loading prompt is shown for five
                // seconds.
                if (DspDataManager.getProcessor().isResetAll())
                    resetWithDelay(); // 延迟关闭「已重置」提示
                return;
            // Copies the selected channel's bands onto the processor's channel list and returns
            // without touching the views.
            case 4:
                DspDataManager.getProcessor().getChannel(DspDataManager.getProcessor().getSelectedChannel()).getBandInfo().syncToChannels(DspDataManager.getProcessor().getChannelList());
                return;
            default:
                return;
        }
        // After the handled states, jointList follows the processor's copy channels; when those
        // are null, an existing jointList is replaced by an empty one and a null one stays null.
        if (DspDataManager.getProcessor().getCopyChannels() != null) {
            jointList = new ArrayList<>(DspDataManager.getProcessor().getCopyChannels());
        } else {
            if (jointList == null) {
                return;
            }
            jointList.clear();
            jointList = new ArrayList<>();
        }
    }

    @Override
    public void onClick(View view) {
        // Channel buttons map straight to indices 0 to 7; the action ids open their dialogs, and
        // an unknown id does nothing.
        switch (view.getId()) {
            case R.id.bt_liantiao_5864:
                showJointDialog();
                break;
            case R.id.bt_reset_5864:
                resetAll();
                break;
            case R.id.bt_save_5864:
                saveAll();
                break;
            case R.id.bt_copy_5864:
                showCopyDialog();
                break;
            case R.id.btn_input1:
                selectBand(0);
                break;
            case R.id.btn_input2:
                selectBand(1);
                break;
            case R.id.btn_input3:
                selectBand(2);
                break;
            case R.id.btn_input4:
                selectBand(3);
                break;
            case R.id.btn_input5:
                selectBand(4);
                break;
            case R.id.btn_input6:
                selectBand(5);
                break;
            case R.id.btn_input7:
                selectBand(6);
                break;
            case R.id.btn_input8:
                selectBand(7);

                break;
        }
    }

    /**
     * Joint channels as 1-based channel numbers; callers subtract 1 before calling getChannel, so
     * a list [1, 3] means channels 0 and 2.
     */
    private List<Integer> jointList;
    /**
     * 重置全部数据后，延迟5s关闭加载提示
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 0 hides the loading prompt; resetWithDelay posts it, and each call
            // posts its own message.
            switch (msg.what) {
                case 0:
                    LogUtils.log("");
                    // UI 操作
                    dataLoader.hide();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows the reset prompt and schedules its hiding; if it is called twice, the first message to
     * arrive hides the prompt.
     */
    public void resetWithDelay() {
        dataLoader.show(context.getResources().getString(R.string.data_reset_all));
        // The 5000 ms delay sets how long the prompt stays on screen whatever the device replies.
        handler.sendEmptyMessageDelayed(0, 5000);
    }

    //当前通道是否在联调列表中
    public boolean isJointSelected() {
        // With no joint list the current channel counts as not joined, so edits stay on this
        // channel.
        if (jointList == null) {
            return false;
        }
        int selectedIndex = DspDataManager.getProcessor().getSelectedChannel();
        for (int i = 0; i < jointList.size(); i++) {
            // Entries are 1-based, so with selected channel 2 and jointList [1, 3] the entry 3
            // matches and the result is true.
            if (selectedIndex == jointList.get(i) - 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds one channel's EqData to a list of inflated rows, turns slider, button and dialog input
     * into band changes, and sends each change as the band's EQ frame.
     */
    public class BandController implements VerticalSeekBar.SeekBarChangeListener {

        // 数据模型
        private EqData bandSet;
        /**
         * Created on the first setData; its size then stays fixed, so later band sets must have no
         * more bands than these rows.
         */
        private ArrayList<BandCellHolder> rows;
        private LinearLayout container;

        /**
         * Only the container is stored; rows are built when data first arrives through setData.
         */
        public BandController(LinearLayout container) {
            this.container = container;
        }

        /**
         * Copies this band's frequency from the current channel to the same band in each joint
         * channel, then redraws this row.
         */
        private void onGainChanged(int bandIndex) {
            if (jointList != null) {//同步频率到联调通道
                for (int i = 0; i < jointList.size(); i++) {
                }
                for (int i = 0; i < jointList.size(); i++) {
                    // Each joint entry is turned into a 0-based channel index; the joint channels
                    // are updated in the processor only, and no frame is sent for them here.
                    DspDataManager.getProcessor().getChannel(jointList.get(i) - 1).getBandInfo().getBand(bandIndex).setFreq(bandSet.getBands()[bandIndex].getFreq());
                }
            }
            // 更新本地 UI
            updateRow(bandIndex);
        }

        //创建每个频段的控件行
        private void buildRows() {
            // Clears old rows and views so each band gets exactly one row in order.
            container.removeAllViews();
            rows.clear();
            for (int i = 0; i < bandSet.getBandCount(); i++) {
                View bandRow = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.recycler_cell, container, false);
                BandCellHolder holder = new BandCellHolder(bandRow);
                rows.add(holder);
                // The slider's view id is set to the band index; the slider callbacks read it back
                // with getId() to find which band moved.
                holder.gainBar.setId(i);
                holder.gainBar.setOnSeekBarChangeListener(this);
                // Each clickable view of the row gets its own listener carrying the band index,
                // and the listener picks the action from the view id.
                holder.freqText.setOnClickListener(new CellClickListener(i));
                holder.qText.setOnClickListener(new CellClickListener(i));
                holder.boostButton.setOnClickListener(new CellClickListener(i));
                holder.cutButton.setOnClickListener(new CellClickListener(i));
                container.addView(bandRow);
                updateRow(i);
            }

        }

        /**
         * Copies this band's Q value from the current channel to the same band in each joint
         * channel, then redraws the row.
         */
        private void onQChanged(int i) {
            //同步Q值到联调通道
            if (jointList != null) {
                for (int j = 0; j < jointList.size(); j++) {
                    DspDataManager.getProcessor().getChannel(jointList.get(j) - 1).getBandInfo().getBand(i).setQValue(bandSet.getBands()[i].getQValue());
                }
            }
            updateRow(i);
        }

        // ===== SeekBar 回调 =====
        @Override
        public void onStartDrag(VerticalSeekBar seekBar) {
        }

        /**
         * On release the band is sent with enqueueWrite, and joint channels take the new gain only
         * if the current channel is itself in jointList.
         */
        @Override
        public void onStopDrag(VerticalSeekBar seekBar) {
            LogUtils.log("" + seekBar.getProgress());
            int bandId = seekBar.getId();
            sendBandParam(false, bandId);
            if (jointList != null && isJointSelected()) {
                for (int i = 0; i < jointList.size(); i++) {
                    DspDataManager.getProcessor().getChannel(jointList.get(i) - 1).getBandInfo().getBand(seekBar.getId()).setGain(bandSet.getBands()[seekBar.getId()].getGain());
                }
            }
        }

        @Override
        public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags change the data; setProgress calls made by updateRow arrive with
            // fromUser false and are ignored.
            int bandId = seekBar.getId();
            if (fromUser) {
                DspDataManager.getProcessor().switchToMode6();
                LogUtils.log("" + (EqData.defaultQ + progress));
                // Stored gain is the slider progress plus EqData.defaultQ, and updateRow subtracts
                // the same offset to place the slider back.
                bandSet.getBands()[bandId].setGain(EqData.defaultQ + progress);

                // Displayed dB is progress / 100 - 12, so progress 1200 shows 0.0 and progress
                // 1350 shows 1.5.
                rows.get(bandId).gainText.setText("" + String.format("%.1f", progress / 100.0 - 12));
                // During a drag each step is sent with enqueueOnce, while the final value on
                // release goes through enqueueWrite.
                sendBandParam(true, bandId);
                chart.refresh();
            }
        }

        /**
         * Always stores the new band set; the first call builds the rows and later calls only
         * rewrite the existing rows.
         */
        public void setData(EqData bandSet) {
            this.bandSet = bandSet;
            if (rows == null) {
                rows = new ArrayList<>();
                buildRows(); // 这里不需要 refresh，因为 buildRows 已做 updateRow
            } else {
                refresh(); // 只有后续刷新才用
            }
        }

        /**
         * Rewrites every row from the current band set without rebuilding views.
         */
        public void refresh() {
            for (int i = 0; i < bandSet.getBandCount(); i++) {
                updateRow(i);
            }
        }

        /**
         * Writes label, frequency, Q and gain text for one row and places its slider; progress =
         * gain - defaultQ, so the text uses the same formula as onProgressChanged.
         */
        public void updateRow(int i) {
            rows.get(i).indexText.setText(i + 1 + "");
            rows.get(i).freqText.setText(bandSet.getBand(i).getFreqLabel());
            rows.get(i).qText.setText(bandSet.getBand(i).getQLabel());
            rows.get(i).gainText.setText("" + String.format("%.1f", (bandSet.getBand(i).getGain() - EqData.defaultQ) / 100.0 - 12));
            rows.get(i).gainBar.setProgress(bandSet.getBand(i).getGain() - EqData.defaultQ);
        }

        /**
         * Builds the band's EQ frame from its current values and queues it; the sliding flag picks
         * enqueueOnce for in-progress changes and enqueueWrite for final ones.
         */
        private void sendBandParam(boolean sliding, int i) {
            LogUtils.log("" + LogUtils.bytesToHex(bandSet.getBands()[i].buildEqFrame()));
            LogUtils.log("" + bandSet.getBands()[i].getGain());
            if (sliding) {
                MusicPlayback.enqueueOnce(bandSet.getBands()[i].buildEqFrame());
            } else {
                MusicPlayback.enqueueWrite(bandSet.getBands()[i].buildEqFrame());
            }

        }

        // ===== ViewHolder =====
        public class BandCellHolder {
            public TextView indexText;
            public TextView freqText;
            public TextView qText;
            public TextView gainText;
            public VerticalSeekBar gainBar;
            public ImageView boostButton;
            public ImageView cutButton;

            /**
             * Looks up the row's widgets by fixed ids, so every inflated row layout must contain
             * all seven of them.
             */
            public BandCellHolder(View itemView) {
                indexText = itemView.findViewById(R.id.dsp_bianhao);
                freqText = itemView.findViewById(R.id.dsp_pinlv);
                qText = itemView.findViewById(R.id.dsp_q_zhi);
                gainText = itemView.findViewById(R.id.dsp_zengyi);
                gainBar = itemView.findViewById(R.id.seekbar_eq_gain);
                boostButton = itemView.findViewById(R.id.dsp_eq_gain_jia);
                cutButton = itemView.findViewById(R.id.dsp_eq_gain_jian);
                // The slider range runs from 0 to gainCenter - defaultQ, matching the offset that
                // maps progress to stored gain.
                gainBar.setMax(EqData.gainCenter - EqData.defaultQ);
            }
        }

        /**
         * Holds the band index of its row, so one class can serve the frequency, Q and plus and
         * minus views.
         */
        private class CellClickListener implements View.OnClickListener {
            private int bandIndex;

            CellClickListener(int bandIndex) {
                this.bandIndex = bandIndex;
            }

            @Override
            public void onClick(View v) {
                // Dispatch uses the clicked view's id, which is why the same listener type can be
                // attached to four different widgets.
                int id = v.getId();
                switch (id) {
                    //点击频率调整
                    case R.id.dsp_pinlv: {
                        LogUtils.log("" + bandIndex);
                        FrequencyDialog frequencyDialog = new FrequencyDialog(context2, bandIndex + 1);
                        frequencyDialog.setListener((key) -> {
                            // An empty entry leaves the band unchanged; otherwise the text is
                            // parsed as a decimal integer and applied as the new frequency.
                            if (key.length() > 0) {
                                // The row is refreshed first, then the frequency is copied to
                                // joint channels if this channel is joined, and the band is sent
                                // with enqueueWrite.
                                bandSet.getBand(bandIndex).setFreq(Integer.parseInt(key));
                                refresh();
                                if (isJointSelected()) {
                                    onGainChanged(bandIndex);
                                }
                                sendBandParam(false, bandIndex);
                            }
                        });
                        frequencyDialog.show();
                        break;
                    }
                    //点击Q值调整
                    case R.id.dsp_q_zhi: {
                        // The dialog opens at the band's current Q; its result is stored, copied
                        // to joint channels when joined, and sent with enqueueOnce.
                        SeekBarDialog seekBarDialog = new SeekBarDialog(context2, bandIndex + 1, bandSet.getBand(bandIndex).getQValue());
                        seekBarDialog.setListener((progress) -> {
                            bandSet.getBand(bandIndex).setQValue(progress);
                            refresh();
                            if (isJointSelected()) {
                                onQChanged(bandIndex);
                            }
                            sendBandParam(true, bandIndex);
                        });
                        seekBarDialog.show();
                        break;
                    }
                    //点击加减号，增益数值触发 UI更新
                    case R.id.dsp_eq_gain_jia: {
                        // Each press moves the stored gain by 10 units, which is 0.1 on the
                        // display, since the display divides by 100.
                        bandSet.getBands()[bandIndex].setGain(bandSet.getBands()[bandIndex].getGain() + 10);
                        if (jointList != null && isJointSelected()) {
                            for (int i = 0; i < jointList.size(); i++) {
                                DspDataManager.getProcessor().getChannel(jointList.get(i) - 1).getBandInfo().getBand(bandIndex).setGain(bandSet.getBands()[bandIndex].getGain());
                            }
                        }
                        // A value whose magnitude is under 0.1, which is a shown 0.0, leaves the
                        // text blank; progress 1250 shows 0.5.
                        if (Math.abs((bandSet.getBand(bandIndex).getGain() - EqData.defaultQ) / 100.0 - 12) >= 0.1) {
                            rows.get(bandIndex).gainText.setText("" + String.format("%.1f", (bandSet.getBand(bandIndex).getGain() - EqData.defaultQ) / 100.0 - 12));
                        } else {
                            rows.get(bandIndex).gainText.setText("");
                        }
                        rows.get(bandIndex).gainBar.setProgress(bandSet.getBands()[bandIndex].getGain() - EqData.defaultQ);
                        sendBandParam(false, bandIndex);
                        break;
                    }
                    case R.id.dsp_eq_gain_jian: {
                        // Mirrors the plus button with a step of -10 units, applying the same
                        // joint copy, text rule, slider update and enqueueWrite.
                        bandSet.getBands()[bandIndex].setGain(bandSet.getBands()[bandIndex].getGain() - 10);
                        if (jointList != null && isJointSelected()) {
                            for (int i = 0; i < jointList.size(); i++) {
                                DspDataManager.getProcessor().getChannel(jointList.get(i) - 1).getBandInfo().getBand(bandIndex).setGain(bandSet.getBands()[bandIndex].getGain());
                            }
                        }
                        // Uses the same blank-near-zero text rule as the plus button, so both
                        // buttons show a gain the same way.
                        if (Math.abs((bandSet.getBand(bandIndex).getGain() - EqData.defaultQ) / 100.0 - 12) >= 0.1) {
                            rows.get(bandIndex).gainText.setText("" + String.format("%.1f", (bandSet.getBand(bandIndex).getGain() - EqData.defaultQ) / 100.0 - 12));
                        } else {
                            rows.get(bandIndex).gainText.setText("");
                        }
                        rows.get(bandIndex).gainBar.setProgress(bandSet.getBands()[bandIndex].getGain() - EqData.defaultQ);
                        sendBandParam(false, bandIndex);
                        break;
                    }
                }
            }
        }
    }
}
