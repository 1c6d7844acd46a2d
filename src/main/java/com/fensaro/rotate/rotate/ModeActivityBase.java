/*
 * Base activity behind the source and EQ screens. It turns the band list from DspDataManager into
 * vertical seek bar columns, sets each column's range, label and style by chip family, and sends
 * user drags back to the device as band frames through MusicPlayback's write queues. Device frames
 * come in through the static onFrame and go to whichever screens registered in the static listener
 * slots. A source change either patches and queues one of MusicPlayback's shared status or light
 * frames, opens the matching source screen, or, on the 88 family, switches in place. The lifecycle
 * methods also start and bind the floating button service, re-open the channelEnabled launch gate
 * on resume, and show a loading dialog while ConnectionManager reports a flood of values.
 */
package com.fensaro.rotate.rotate;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.MainDataController;
import com.fensaro.rotate.rotate.data.audio.DabData;
import com.fensaro.rotate.rotate.data.audio.EqData;
import com.fensaro.rotate.rotate.service.FloatBtnService;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;
import com.sz.fensaro.ewaylink.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity for the source screens: EQ seek bars, source switching and the
 * floating button service.
 */
public class ModeActivityBase extends AppCompatActivity
        implements ConnectionManager.DataListener, View.OnClickListener {

    public static boolean launched = false;
    /** True while the floating volume panel is up. */
    public static boolean powerSent;
    /** Told when the floating button is tapped while the volume panel is up. */
    public static MediaListener mediaListener;
    /** The screen that receives every frame from the device; the last one to register wins. */
    private static DataListener dataCallback;
    /** The screen showing the 88 family's source buttons. */
    private static StatusListener statusListener;
    /**
     * Gets every raw frame from onFrame, without its type. Like the other slots it holds one
     * listener, so a new registration replaces the old one.
     */
    private static PlaybackListener playbackListener;

    public interface MediaListener {
        void onRelease();
    }

    /**
     * onFrame calls this only for type 2 frames, and only while the chip belongs to the 88 family.
     */
    public interface StatusListener {
        void onStatusChanged();
    }

    /**
     * Of these methods, onFrame drives onDataReceived, passing the raw frame on each call.
     */
    public interface PlaybackListener {
        void onPlayingChanged(boolean playing);

        void refreshPlayback();

        void onDataReceived(byte[] data);
    }

    /** The views of one EQ band column. */
    public static class EqViewHolder {
        /**
         * Its range depends on the chip. It is 0..119 for bandwidth or 0..48 for gain on chip 5,
         * and 0..EqData.gainCenter on the other families.
         */
        public VerticalSeekBar seekBar;
        public TextView nameText;
        public TextView valueText;
        /**
         * Made visible and filled with the Q label only for the 40 family. On that family,
         * selection marking also covers it.
         */
        public TextView subText;
        /**
         * refreshSeekBarViews sets it visible on every refresh for the 7-or-9 family.
         */
        public LinearLayout container;
    }

    /**
     * Passing null stops frame delivery to screens. onFrame checks each slot for null, so every
     * listener is optional.
     */
    public static void setDataCallback(DataListener listener) {
        dataCallback = listener;
    }

    public static void setStatusListener(StatusListener listener) {
        statusListener = listener;
    }

    public static void setPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
    }

    /** Hands a frame from the device, with its CommandCodes type, to the registered screens. */
    public static void onFrame(byte[] frame, int type) {
        if (dataCallback != null) {
            dataCallback.onDataReceived(frame, type);
        }
        if (playbackListener != null) {
            playbackListener.onDataReceived(frame);
        }
        // A status frame (ZB) changes the source; the 88 family shows it on the screen in place.
        if (statusListener != null && type == 2 && DspDataManager.isChip88Family()) {
            statusListener.onStatusChanged();
        }
    }
    /** Message ID used with the handler to hide the loading dialog after data stops arriving. */
    private static int delayedMessageId;
    /** Time of the last seek bar progress change. */
    private long lastTouchTime;
    /** Connection to the floating button service. */
    private ServiceConnection floatConnection;
    /** Whether the floating button service has been started and bound. */
    protected boolean serviceBound;
    /** Bound floating button service, or null. */
    private FloatBtnService floatService;

    /**
     * Holds one holder per band, in band order, so entry i shows band i of sourceData.
     * refreshSeekBarViews compares the two lengths and rebuilds the list when they differ.
     */
    protected List<ModeActivity.EqViewHolder> seekBarHolders = new ArrayList<>();
    /**
     * Assigned in onCreate from DspDataManager.getInstance(). Every column binds from it and
     * writes back into it.
     */
    protected DspDataManager sourceData;
    protected DabData presetStore;

    /** Loading dialog shown while data is being retrieved. */
    private MainDataController.LoadingDialogHelper loadingDialog;
    /**
     * getLayoutHeightParam returns MATCH_PARENT when this is true and WRAP_CONTENT otherwise.
     */
    public boolean useFullHeight = false;
    /**
     * Shared by every chip9 column of one build. It is reset to null by setupContentView and
     * initSeekBars, so the size is worked out again after the layout or orientation changes.
     */
    LinearLayout.LayoutParams itemLayoutParams;
    /**
     * Hides the loading dialog once no more data has arrived for a while.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // delayedMessageId is never assigned in this class, so it keeps its default of 0.
            // onValueChanged posts that same id.
            if (msg.what == delayedMessageId) {
                // Uses the same processor check as onValueChanged, which shows the dialog only
                // under this condition.
                if (DspDataManager.getProcessor() instanceof MainDataController) {
                    loadingDialog.hide();
                    // Clearing the field makes onValueChanged create a fresh helper the next time
                    // a flood starts.
                    loadingDialog = null;
                }
            }
        }
    };
    private boolean isVisibleToUser = true;
    /** True after an EQ activity was started from here; reset on resume. */
    private boolean eqLaunchPending = false;

    /**
     * Selects a new source, resets the selected band and sends the source to the device.
     *
     * @param currentSource Target source mode index.
     */
    protected void switchSourceMode(int currentSource) {
        // -1 matches no column index, so bindSeekBarItem and updateSelectedBand mark no band name
        // as selected after the switch.
        DspDataManager.getProcessor().selectedIndex = -1;
        DspDataManager.getProcessor().setCurrentMode(currentSource);
        // Passing true makes applySourceMode also queue the light frame carrying the new source,
        // not just refresh the columns.
        applySourceMode(currentSource, true);
    }

    public void refreshSeekBars() {
        refreshSeekBarViews();
    }

    protected void notifySourceChanged(int sourceMode) {
        onSourceChanged(sourceMode);
    }

    /**
     * Hook for subclasses to update their UI when the source is switched.
     * @param currentSource Index of the switched source
     */
    protected void onSourceChanged(int currentSource) {

    }

    /**
     * Hook called when the source is switched in place without opening a source screen.
     */
    public void onSourceReady() {

    }

    /**
     * Applies the band data at the given index to the cached seek bar views.
     *
     * @param index Seek bar index.
     * @param cache Cached seek bar views.
     */
    public void bindSeekBarItem(int index, ModeActivity.EqViewHolder cache) {
        // The 40 family marks both the name and the Q text of the selected band. The other
        // families mark only the name.
        if (DspDataManager.isChip40Family()) {
            cache.nameText.setSelected(index == DspDataManager.getProcessor().selectedIndex);
            cache.subText.setSelected(index == DspDataManager.getProcessor().selectedIndex);
        } else {
            cache.nameText.setSelected(index == DspDataManager.getProcessor().selectedIndex);
        }

        // index must be below the band count. refreshSeekBarViews ensures this by rebuilding the
        // holders whenever the counts differ.
        EqData.FreqData params = sourceData.getParamItems()[index];
        if (DspDataManager.isChip5()) {

            cache.nameText.setText(params.getFreqLabel());

            if (DspDataManager.isChip88Family()) {
                cache.seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.eq_seekbar_style_5301));
            } else {
                cache.seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.eq_seekbar_style));
            }

            // With bandMode 0 the column edits bandwidth instead of gain. Raw 0..119 is shown as
            // 1..120; for example, raw 0 shows "1" and raw 119 shows "120".
            if (DspDataManager.getProcessor().bandMode == 0) {
                cache.seekBar.setMax(119);
                cache.valueText.setText((params.getBandwidth() + 1) + "");
                cache.seekBar.setProgress(params.getBandwidth());
            } else {
                // The gain range is 0..48. The drag listener labels it progress minus 24, so 0
                // shows -24, 24 shows 0 and 48 shows 24.
                cache.seekBar.setMax(48);
                cache.valueText.setText(params.getGainLabel() + "");
                cache.seekBar.setProgress(params.getGain());
            }

        } else if (DspDataManager.isChip40Family()) {
            // For the 40 family the gain range is 0..gainCenter. The frequency label goes on the
            // name and the Q label on the extra text below it.
            cache.nameText.setText(params.getFreqLabel());
            cache.subText.setVisibility(View.VISIBLE);
            cache.seekBar.setMax(EqData.gainCenter);
            cache.valueText.setText(params.getGainLabel());
            cache.subText.setText(params.getQLabel());
            cache.seekBar.setProgress(params.getGain());
            LogUtils.info(index + "  fy set gain max:" + EqData.gainCenter + "_GAIN:" + params.getGain());
        } else if (DspDataManager.isChip7or9Family() || DspDataManager.isChipSupported()) {
            cache.nameText.setText(params.getFreqLabel());
            // Mode 8 picks the style by the 88 family alone. In any other mode, a supported chip
            // always gets the default style and only an unsupported 88 family chip gets the 5301
            // style.
            if (DspDataManager.getProcessor().getCurrentMode() == 8) {
                if (DspDataManager.isChip88Family()) {
                    cache.seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.eq_seekbar_style_5301));
                } else {
                    cache.seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.eq_seekbar_style));
                }
            } else if (!DspDataManager.isChipSupported() && DspDataManager.isChip88Family()) {
                cache.seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.eq_seekbar_style_5301));
            } else {
                cache.seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.eq_seekbar_style));
            }

            cache.seekBar.setMax(EqData.gainCenter);
            cache.valueText.setText(params.getGainLabel());
            cache.seekBar.setProgress(params.getGain());

        }
    }

    /**
     * Hook for subclasses to place a newly created seek bar column in their layout.
     * @param v New seek bar column view.
     */
    public void addFreqView(View v) {

    }

    /**
     * Hook for subclasses to run an action after a delay.
     * @param what  Action ID.
     * @param milis Delay in milliseconds.
     */
    public void scheduleAction(int what, int milis) {
    }

    /**
     * Sets the layout returned by getLayoutResId and resets the cached seek bar layout params.
     */
    protected void setupContentView() {
        // Replaces the whole view tree. Clearing the cached column size makes the next
        // initSeekBars size its columns again for the new layout.
        setContentView(getLayoutResId());
        itemLayoutParams = null;
    }

    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Initializes the seek bars on this page by calling
     * bindSeekBarItem and addFreqView.
     */
    public void initSeekBars() {
        // The column count comes from the band data each time, so a source with a different number
        // of bands gets a matching set of columns.
        int bandCount = sourceData.getParamItems().length;
        LogUtils.info("==============init  initSeekBar len:" + seekBarHolders.size() + "  " + bandCount);
        // Only the holder list is cleared here. In this class, onPrepareSeekBars and addFreqView
        // are empty hooks, so dropping old column views from the layout is up to a subclass.
        seekBarHolders.clear();
        itemLayoutParams = null;
        onPrepareSeekBars();
        for (int index = 0; index < bandCount; index++) {
            View seekbarView;
            // Only chip9 columns get an explicit size. Other chips inflate ap3768_seekbar without
            // a parent and set no layout params here.
            if (DspDataManager.isCurrentChip9()) {
                seekbarView = LayoutInflater.from(this).inflate(R.layout.dsp5301_seekbar2, null);
                // The size is worked out once, on the first column, and reused for the rest. A
                // value of 0 from getLayoutHeightParam stops the build before any column is added.
                // The default implementation returns MATCH_PARENT or WRAP_CONTENT, both negative,
                // so only an override returning 0 reaches this exit.
                if (itemLayoutParams == null) {
                    if (getLayoutHeightParam() == 0) {
                        return;
                    }
                    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // The available size is always split into tenths, whatever the band count.
                        // In landscape, a getSeekBarWidth of 1000 gives each column a width of 100
                        // and full height. In portrait, a height of 800 gives each row 80.
                        itemLayoutParams = new LinearLayout.LayoutParams(getSeekBarWidth() / 10, LinearLayout.LayoutParams.MATCH_PARENT);
                        LogUtils.info("set width:" + itemLayoutParams.width + " length:" + bandCount);
                    } else {
                        itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getSeekBarHeight() / 10);
                        LogUtils.info("set height:" + itemLayoutParams.height + " length:" + bandCount);
                    }
                }
                // The same LayoutParams object is set on every chip9 column of this build.
                seekbarView.setLayoutParams(itemLayoutParams);
            } else {
                seekbarView = LayoutInflater.from(this).inflate(R.layout.ap3768_seekbar, null);
            }

            final ModeActivity.EqViewHolder holder = new ModeActivity.EqViewHolder();
            holder.seekBar = seekbarView.findViewById(R.id.ap3768_seekbar);
            holder.nameText = seekbarView.findViewById(R.id.ap2768_name);
            holder.valueText = seekbarView.findViewById(R.id.ap2768_show);
            TextView mask = seekbarView.findViewById(R.id.ap3768_shield);
            holder.container = seekbarView.findViewById(R.id.ap3768_layout1);
            holder.subText = seekbarView.findViewById(R.id.ap2768_name_q);

            // Persist the holder
            seekBarHolders.add(holder);
            // The holder is added before binding, so list position and band index stay equal.
            bindSeekBarItem(index, holder);

            // A one-element array lets the anonymous listener update the value it captured. It
            // holds this column's last reported progress, starting at 0 until onStartDrag loads
            // the real position.
            final int[] lastGet = {0};
            final int finalIndex = index;
            holder.seekBar.setOnSeekBarChangeListener(new VerticalSeekBar.SeekBarChangeListener() {
                @Override
                public void onProgressChanged(VerticalSeekBar seekBar,int progress, boolean fromUser) {
                    // The time is recorded before the fromUser check, so it is stamped on every
                    // progress callback, not only on user moves.
                    lastTouchTime = System.currentTimeMillis();
                    if (fromUser) {
                        // Repeated reports of the same progress are dropped, so a jittering thumb
                        // sends one frame per distinct value.
                        if (lastGet[0] != progress) {
                            lastGet[0] = progress;
                            LogUtils.debug(" progress max:" + seekBar.getMax() + " :" + progress);
                            // While a preset is active, the current mode is re-applied without the
                            // entrance flag. This calls the onSourceChanged hook and rebinds all
                            // columns, but does not queue the light frame.
                            if (DspDataManager.getProcessor().isPresetActive()) {
                                applySourceMode(DspDataManager.getProcessor().getCurrentMode(), false);
                            }
                            // Supported chips label the value as progress minus half of
                            // gainCenter. A thumb at half of gainCenter shows 0, and values above
                            // it show no plus sign.
                            if (DspDataManager.isChipSupported()) {
                                sourceData.getCurrentParams().getBands()[finalIndex].setGain(progress);
                                holder.valueText.setText((progress - EqData.gainCenter / 2) + "");
                            } else if (DspDataManager.isChip7or9Family()) {
                                // The 7-or-9 family uses a fixed offset of 12 and adds a plus sign
                                // only above zero. Progress 15 shows "+3", 12 shows "0" and 5
                                // shows "-7".
                                if ((progress - 12) > 0) {
                                    holder.valueText.setText("+" + (progress - 12));
                                } else {
                                    holder.valueText.setText("" + (progress - 12));
                                }
                                EqData.FreqData params = sourceData.getCurrentParams().getBands()[finalIndex];
                                params.setGain(progress);
                            } else {
                                // The remaining path follows the chip 5 binding. bandMode 0 stores
                                // bandwidth only, labelled progress plus 1. Otherwise it stores
                                // gain, labelled progress minus 24, so 30 shows "6" with no plus
                                // sign.
                                if (DspDataManager.getProcessor().bandMode == 0) {
                                    holder.valueText.setText((progress + 1) + "");
                                    EqData.FreqData params = sourceData.getCurrentParams().getBands()[finalIndex];
                                    params.setBandwidthOnly(progress);
                                } else {

                                    holder.valueText.setText((progress - 24) + "");
                                    EqData.FreqData params = sourceData.getCurrentParams().getBands()[finalIndex];
                                    params.setGain(progress);
                                }
                            }
                            // sendEqCommand sends the band at selectedIndex. onStartDrag has
                            // already made that this column, so the frame carries the band being
                            // dragged.
                            sendEqCommand(true);
                        }
                    }
                }

                @Override
                public void onStartDrag(VerticalSeekBar seekBar) {
                    // Loading the current position here means that a touch without movement writes
                    // back the unchanged value on release, not a value left over from an earlier
                    // drag.
                    lastGet[0] = seekBar.getProgress();
                    // Starting to drag another column moves the selection to it and re-marks every
                    // name view.
                    if (DspDataManager.getProcessor().selectedIndex != finalIndex) {

                        DspDataManager.getProcessor().selectedIndex = finalIndex;
                        updateSelectedBand();
                    }
                }

                @Override
                public void onStopDrag(VerticalSeekBar seekBar) {
                    // On release, the last value is written again with the same labelling rules as
                    // during the drag. It is then sent through enqueueWrite instead of the
                    // enqueueOnce used while moving.
                    if (DspDataManager.isChipSupported()) {
                        holder.valueText.setText((lastGet[0] - EqData.gainCenter / 2) + "");
                        sourceData.getCurrentParams().getBands()[finalIndex].setGain(lastGet[0]);
                    } else if (DspDataManager.isChip7or9Family()) {

                        if ((lastGet[0] - 12) > 0) {
                            holder.valueText.setText("+" + (lastGet[0] - 12));
                        } else {
                            holder.valueText.setText("" + (lastGet[0] - 12));
                        }
                        EqData.FreqData params = sourceData.getCurrentParams().getBands()[finalIndex];
                        params.setGain(lastGet[0]);
                    } else {
                        if (DspDataManager.getProcessor().bandMode == 0) {
                            holder.valueText.setText((lastGet[0] + 1) + "");
                            EqData.FreqData params = sourceData.getCurrentParams().getBands()[finalIndex];
                            params.setBandwidthOnly(lastGet[0]);
                        } else {
                            holder.valueText.setText((lastGet[0] - 24) + "");
                            EqData.FreqData params = sourceData.getCurrentParams().getBands()[finalIndex];
                            params.setGain(lastGet[0]);
                        }
                    }
                    sendEqCommand(false);
                }
            });

            // Tapping a band name only changes the selection. It neither changes a value nor sends
            // a frame.
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DspDataManager.getProcessor().selectedIndex != finalIndex) {
                        DspDataManager.getProcessor().selectedIndex = finalIndex;
                        updateSelectedBand();
                    }
                }
            });
            // Placing the column is left to the addFreqView hook, which is empty in this class, so
            // without an override the built columns are never shown.
            addFreqView(seekbarView);
        }
    }

    /**
     * Builds the frame from the band at selectedIndex. isAccum true, used for intermediate drag
     * steps, goes through enqueueOnce; false, used when a drag ends, goes through enqueueWrite.
     */
    public void sendEqCommand(boolean isAccum) {
        EqData.FreqData params = sourceData.getParamItem(DspDataManager.getProcessor().selectedIndex);
        LogUtils.debug("cmd eq:" + params);
        if (isAccum) {
            MusicPlayback.enqueueOnce(params.buildFrame());
        } else {
            MusicPlayback.enqueueWrite(params.buildFrame());
        }
    }

    protected void openSource(int desSource, boolean setSource) {
        boolean[] enabled = MusicPlayback.channelEnabled;
        if (!enabled[desSource]) {
            enabled[desSource] = false;
        }
        // launchSourceActivity returns early when the channelEnabled entry for desSource is false.
        launchSourceActivity(desSource, setSource);
    }

    /**
     * Sends the source command when setSource is true; otherwise opens the
     * screen that belongs to desSource.
     */
    public void launchSourceActivity(int desSource, boolean setSource) {
        LogUtils.info("JumpCurrentSource:" + desSource);
        if (setSource) {
            // The shared static statusFrame is patched in place at byte 2 with the source index,
            // then queued whole.
            MusicPlayback.statusFrame[2] = (byte) desSource;
            MusicPlayback.enqueueWrite(MusicPlayback.statusFrame);
        }

        LogUtils.debug(setSource + " Action_finish " + desSource + " " + MusicPlayback.channelEnabled[desSource]);
        // channelEnabled works as a launch gate. The opening path below sets the entry to false,
        // and onResume sets all entries back to true, so repeated requests before the next resume
        // open nothing more.
        if (!MusicPlayback.channelEnabled[desSource]) {
            return;
        }
        // For any source other than 4, a playing local player is paused, including when only the
        // command is being sent.
        if (desSource != 4 && MusicPlayback.player.isPlaying()) {
            MusicPlayback.pausePlayback();
        }
        // With setSource true the method stops after the command and the pause. A screen is opened
        // only when setSource is false.
        if (!setSource) {
            MusicPlayback.channelEnabled[desSource] = false;
            LogUtils.info(" action====");
            onModeChanged(11);
            Intent intent = null;
            switch (desSource) {
                case 1:
                    intent = new Intent(this,
                            RadioActivity.class);
                    break;
                case 2:
                    intent = new Intent();
                    intent.putExtra("MODE",
                            getString(R.string.mode_disc));
                    intent.setClass(this, USBandSDActivity.class);
                    break;
                case 4:
                    // The 88 family switches to this source in place. No new activity resumes to
                    // reopen the gate, so the entry is set back to true here before setting the
                    // source mode and calling onSourceReady.
                    if (DspDataManager.isChip88Family()) {
                        MusicPlayback.channelEnabled[desSource] = true;
                        DspDataManager.getProcessor().setSourceMode(desSource);
                        onSourceReady();
                        return;
                    } else {
                        intent = new Intent(this, MusicActivity.class);
                    }
                    break;
                case 5:
                    // USB
                    if (DspDataManager.isChip88Family()) {
                        MusicPlayback.channelEnabled[desSource] = true;
                        DspDataManager.getProcessor().setSourceMode(desSource);
                        onSourceReady();
                        return;
                    } else {
                        intent = new Intent();
                        intent.putExtra("MODE",
                                getString(R.string.mode_usb));
                        intent.setClass(this, USBandSDActivity.class);
                    }
                    break;
                case 6:
                    intent = new Intent();
                    intent.putExtra("MODE", getString(R.string.mode_sd));
                    intent.setClass(this, USBandSDActivity.class);
                    break;
                case 3:
                    if (DspDataManager.isChip88Family()) {
                        MusicPlayback.channelEnabled[desSource] = true;
                        DspDataManager.getProcessor().setSourceMode(desSource);
                        onSourceReady();
                        return;
                    } else {
                        intent = new Intent(this, AUXActivity.class);
                        intent.putExtra("MODE", getString(R.string.mode_aux));
                        intent.putExtra("imgId",
                                R.mipmap.avin_ic);
                    }
                    break;
                case 15:
                case 16:
                    if (DspDataManager.isChip88Family()) {
                        MusicPlayback.channelEnabled[desSource] = true;
                        DspDataManager.getProcessor().setSourceMode(desSource);
                        onSourceReady();
                        return;
                    } else {
                        intent = new Intent(this, AUXActivity.class);
                        // Sources 15 and 16 share AUXActivity and differ only in label and image.
                        // This case starts the screen itself and returns instead of falling
                        // through to the common start.
                        if (desSource == 16) {
                            intent.putExtra("MODE", getString(R.string.mode_gx));
                            intent.putExtra("imgId", R.mipmap.input_gx);
                        } else {
                            intent.putExtra("MODE", getString(R.string.mode_tz));
                            intent.putExtra("imgId", R.mipmap.input_tz);
                        }
                        startActivityForResult(intent, 1);
                        return;
                    }
                case 13:
                    if (DspDataManager.isChip88Family()) {
                        MusicPlayback.channelEnabled[desSource] = true;
                        DspDataManager.getProcessor().setSourceMode(desSource);
                        onSourceReady();
                        return;
                    } else {
                        intent = new Intent(this, AUXActivity.class);
                        intent.putExtra("MODE",
                                getString(R.string.mode_aux2));
                        intent.putExtra("imgId",
                                R.mipmap.input_car);
                    }
                    break;
                case 14:
                    intent = new Intent(this, AUXActivity.class);
                    intent.putExtra("MODE", getString(R.string.mode_mic));
                    intent.putExtra("imgId", R.mipmap.input_mic);
                    break;
                case 9:// dab
                    intent = new Intent(this, DabActivity.class);
                    break;
                case 11:
                    intent = new Intent();
                    intent.putExtra("MODE",
                            getString(R.string.mode_local));
                    intent.setClass(this, USBandSDActivity.class);
                    break;
                case 12:
                    intent = new Intent();
                    intent.putExtra("MODE", getString(R.string.mode_cloud));
                    intent.setClass(this, USBandSDActivity.class);
                    break;
                // Any index without a case, such as 0, 7, 8 or 10, opens nothing. Its
                // channelEnabled entry stays false until the next onResume.
                default:
                    return;
            }
            // Every source screen is started with request code 1.
            startActivityForResult(intent, 1);
        }
    }
    /**
     * When MusicPlayback.activities is empty, the screen for the processor's source mode is opened
     * without sending a source command. On the 88 family, onSourceReady is also called.
     */
    public void restoreSourceMode() {
        LogUtils.info("TemporarilySaveData.getInstance().getCurrentSourceMode():"+DspDataManager.getProcessor().getSourceMode()+"Utils.Mode_Activty.size():"+MusicPlayback.activities.size());
        if (MusicPlayback.activities.size() == 0) {
            launchSourceActivity(DspDataManager.getProcessor().getSourceMode(),false);
        }
        if (DspDataManager.isChip88Family()) {
            onSourceReady();
        }
        DspDataManager.getProcessor().getSourceMode();
    }
    private void applySourceMode(int currentSource, boolean entrance) {
        // The subclass hook runs first, before any frame is queued or the columns are rebound.
        notifySourceChanged(currentSource);
        if (entrance) {
            // Notify the device of the new source
            MusicPlayback.lightFrame[3] = (byte) currentSource;
            if (DspDataManager.isChip88Family()) {
                if (currentSource == 8) {
                    MusicPlayback.lightFrame[3] = 6;
                }
            }
            MusicPlayback.enqueueWrite(MusicPlayback.lightFrame);
        }
        refreshSeekBars();
    }

    /**
     * Returns true only if some running process has this package's name and foreground importance.
     * A null process list counts as not in the foreground.
     */
    public static boolean isAppInForeground(Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(context.getPackageName())
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    protected void openEqActivity() {
        // Nothing opens while the connection is down.
        if (!ConnectionManager.getConnection().isConnected()) {
            LogUtils.info("device not connect..");
            return;
        }
        Intent intent = null;
        LogUtils.debug("chipType:" + DspDataManager.getAudioChip());
        // The chip checks run in order and the first match picks the screen. A chip that matches
        // none opens nothing and leaves eqLaunchPending false.
        if (DspDataManager.isChip0() || DspDataManager.isChip1() ||
                DspDataManager.isChip2() || DspDataManager.isChip3()) {
            intent = new Intent(ModeActivityBase.this,
                    EQ3Activity.class);
        } else if (DspDataManager.isChip4()) {
            intent = new Intent(ModeActivityBase.this,
                    EQ2Activity.class);
        } else if (DspDataManager.isChip5() || DspDataManager.isChipSupported() || DspDataManager.isChip7or9Family()) {
            intent = new Intent(ModeActivityBase.this,
                    AP3768EQActivity.class);
        } else if (DspDataManager.isChip6()) {
            intent = new Intent(ModeActivityBase.this,
                    EQActivity.class);
        } else if (DspDataManager.isChip128()) {
            intent = new Intent(ModeActivityBase.this, Dsp5864Activity.class);
        }
        if (intent != null) {
            // Set only when a screen is actually started. onResume clears it again.
            eqLaunchPending = true;
            startActivity(intent);
        }
    }

    private void onItemsUpdated(){}
    public void refreshSeekBarViews() {
        // For example, if the data now has 5 bands but 10 holders exist, the columns are rebuilt
        // before binding. After a rebuild, every column is bound a second time by the loop below.
        if (sourceData.getParamItems().length != seekBarHolders.size()) {
            ModeActivityBase.this.initSeekBars();
        }
        for (int index = 0; index < seekBarHolders.size(); index++) {
            bindSeekBarItem(index, seekBarHolders.get(index));
            // On the 7-or-9 family, each column's container is forced visible on every refresh.
            if (DspDataManager.isChip7or9Family()) {
                seekBarHolders.get(index).container.setVisibility(View.VISIBLE);
            }
            onItemsUpdated();
        }
    }
    @Override
    public void onStatus(int status) {
    }


    /**
     * Marks the name views of the currently selected band as selected.
     */
    public void updateSelectedBand() {
        // Uses the same selection rule as bindSeekBarItem, applied to all columns at once. A
        // selectedIndex of -1 clears every mark.
        if (DspDataManager.isChip40Family()) {
            LogUtils.info("FrequencyBand:" + (DspDataManager.getProcessor().selectedIndex));
            for (int i = 0; i < seekBarHolders.size(); i++) {
                if (i == DspDataManager.getProcessor().selectedIndex) {
                    seekBarHolders.get(i).nameText.setSelected(true);
                    seekBarHolders.get(i).subText.setSelected(true);
                } else {
                    seekBarHolders.get(i).nameText.setSelected(false);
                    seekBarHolders.get(i).subText.setSelected(false);
                }
            }
        } else {
            for (int i = 0; i < seekBarHolders.size(); i++) {
                if (i == DspDataManager.getProcessor().selectedIndex) {
                    seekBarHolders.get(i).nameText.setSelected(true);
                } else {
                    seekBarHolders.get(i).nameText.setSelected(false);
                }
            }
        }
    }

    /**
     * Returns the height of each seek bar for this page.
     *
     * @return Height of the seek bar, as an integer.
     */
    public int getSeekBarHeight() {
        // The base value 0 gives portrait chip9 rows a height of 0. A screen that shows chip9
        // columns needs to override this.
        return 0;
    }

    /**
     * Returns the width of each seek bar for this page.
     *
     * @return Width of the seek bar, as an integer.
     */
    public int getSeekBarWidth() {
        // The base value 0 gives landscape chip9 columns a width of 0, because initSeekBars
        // divides this by 10.
        return 0;
    }

    /**
     * Returns the layout size parameter for the seek bar columns on this page.
     *
     * @return MATCH_PARENT or WRAP_CONTENT.
     */
    public int getLayoutHeightParam() {
        return useFullHeight ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Called before the seek bars are created.
     */
    public void onPrepareSeekBars() {

    }

    /**
     * Hook for subclasses; called with 11 before a source screen is opened
     * and with 8 when the activity pauses.
     */
    protected void onModeChanged(int dismiss) {

    }

    /**
     * Tells whether an EQ screen was started from here since the last onResume.
     */
    public boolean isEqLaunchPending() {
        return eqLaunchPending;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After the layout is replaced, the existing columns are gone from the screen until
        // initSeekBars builds them again.
        setupContentView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.info("onCreate");
        loadingDialog = new MainDataController.LoadingDialogHelper(this);
        // A caller that started this screen for a result gets RESULT_CANCELED unless the Back key
        // changes the result.
        setResult(RESULT_CANCELED);
        sourceData = DspDataManager.getInstance();
        setupContentView();
        MusicPlayback.initPrefs(this);
        MApplication app = (MApplication) getApplication();
        app.registerActivity(this);
        // The connection object must exist before initFloatAndServices, because startFloatService
        // passes it to bindService.
        floatConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName arg0, IBinder binder) {
                // The binder is cast to the service's LocalBinder to reach the service object.
                // updateFloatButton runs again now, because earlier calls returned while
                // floatService was null.
                floatService = ((FloatBtnService.LocalBinder) binder).getService();
                LogUtils.debug("bind connect service");
                updateFloatButton();
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                LogUtils.debug("service disconnect unbind");
                floatService = null;
                // Clearing the flag lets the next startFloatService start and bind the service
                // again.
                serviceBound = false;
            }
        };
        initFloatAndServices();
    }

    protected void initFloatAndServices() {
        // The permission check may start and bind the service, but the connection callback comes
        // later. The updateFloatButton call below therefore usually returns early, and the real
        // update happens in onServiceConnected.
        checkOverlayPermission();
        onAfterInit();
        updateFloatButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener that onResume registered. stopFloatService then unbinds only if a
        // bind was made.
        ConnectionManager.getInstance().removeListener(this);
        LogUtils.info("onDestroy");
        stopFloatService();
    }

    private void checkOverlayPermission() {
        // The floating button is used only with MApplication.usbSerial. From Android M on, without
        // overlay permission, the user sees a toast and the service is not started.
        if (!MApplication.usbSerial) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, R.string.dialog_info_float, Toast.LENGTH_SHORT).show();
            } else {
                startFloatService();
            }
        } else {
            startFloatService();
        }

    }

    protected void onAfterInit() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.info("onKeyDown:" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The result becomes KEYCODE_BACK, which is 4, instead of RESULT_CANCELED. The caller
            // sees that code in onActivityResult.
            setResult(keyCode);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisibleToUser = false;
        // With the flag now false, the floating button visibility is worked out again. Then the
        // subclass hook runs with 8.
        updateFloatButton();
        onModeChanged(8);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisibleToUser = true;
        eqLaunchPending = false;
        updateFloatButton();
        // Re-enables every source channel, reopening the launch gate that launchSourceActivity
        // closes when it opens a screen.
        for (int i = 0; i < MusicPlayback.channelEnabled.length; i++) {
            MusicPlayback.channelEnabled[i] = true;
        }
        LogUtils.debug("---------- init action ---------------");
        // Asks the subclass hook to run action 8 after 10 seconds. The base hook does nothing.
        scheduleAction(8, 10 * 1000);
        // Registering here and removing in onDestroy means this screen gets device callbacks from
        // its first resume until it is destroyed.
        ConnectionManager.getInstance().addListener(this);
    }

    @Override
    public void onValueChanged(int key, int value) {
        LogUtils.info("onDataReady:" + key + "->" + value);
        // The dialog is used only while ConnectionManager reports a flood. Each value then
        // restarts a one-second timer. For example, values every 200 ms keep the dialog up, and
        // the handler hides it once a full second passes with none.
        if(ConnectionManager.getInstance().isFlooding()){
            if (loadingDialog == null) {
                loadingDialog = new MainDataController.LoadingDialogHelper(this);
            }
            if (DspDataManager.getProcessor() instanceof MainDataController && !loadingDialog.isShowing()) {
                loadingDialog.show(getString(R.string.info_data_loading));
            }
            if (DspDataManager.getProcessor() instanceof MainDataController) {
                dataHandler.removeMessages(delayedMessageId);
                dataHandler.sendEmptyMessageDelayed(delayedMessageId, 1 * 1000);
            }
        }

    }

    @Override
    public void onConnectChanged(boolean connected) {
        LogUtils.info("onConnectStatusChange:" + connected);
        if (!connected) {
            // Losing the connection closes this screen.
            finish();
        }
    }

    void startFloatService() {
        LogUtils.debug("start service bind:" + serviceBound);
        // The flag is set before binding, so repeated calls start and bind the service only once,
        // even before onServiceConnected arrives.
        if (serviceBound) return;
        serviceBound = true;
        Intent serviceIntent = new Intent(this, FloatBtnService.class);
        startService(serviceIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogUtils.info("start frogroundService:");
            startForegroundService(serviceIntent);
        } else {
            LogUtils.info("start Service:");
            startService(new Intent(serviceIntent));
        }
        // The bind result arrives later in floatConnection.onServiceConnected, which stores the
        // service and refreshes the button.
        bindService(serviceIntent, floatConnection, Context.BIND_IMPORTANT);
    }

    void stopFloatService() {
        LogUtils.debug("start service unbind:" + serviceBound);
        // The flag is cleared before unbinding, so a second call does nothing.
        if (serviceBound) {
            serviceBound = false;
            unbindService(floatConnection);
        }
    }

    protected void updateFloatButton() {
        LogUtils.info("mFloatBtnSerive===:" + floatService +
                " showFloat====:" + AppSettings.getInstance().isShowFloat() +
                " mAct_isVisible=====:" + isVisibleToUser +
                " isSourceCar====:" + isSourceCar());
        // Nothing can change until the bound service is connected.
        if (floatService == null) return;
        // With rapidSwitch set, the connection and user-setting checks are skipped. Otherwise, a
        // dropped connection or a disabled setting hides the button.
        if (!AppSettings.rapidSwitch
                && (!ConnectionManager.getConnection().isConnected()
                || !AppSettings.getInstance().isShowFloat())) {
            floatService.hideFloatView();
            return;
        }
        // With the main data processor, the button is shown unless the source mode is 5. In mode 5
        // it is left in whatever state it already had.
        if (DspDataManager.getProcessor() instanceof MainDataController) {
            if (DspDataManager.getProcessor().getSourceMode() != 5) {
                LogUtils.info("22222222222222222222222222=="+DspDataManager.getProcessor().getSourceMode());
                floatService.showFloatView();
            }
        } else if (isSourceCar()) {
            return;
        } else {
            LogUtils.info("11111111111111111111111111111");
            floatService.showFloatView();
        }
    }

    /**
     * Returns "V" followed by the package's versionName. If the package lookup fails, it returns
     * an empty string.
     */
    protected String getAppVersionName() {
        String versionName = "";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = "V" + pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public void openKeyLearn() {
        Intent intent = new Intent(this, SwcKeyLearnActivity.class);
        startActivity(intent);
    }

    /**
     * Mode 13 is the source that launchSourceActivity opens as AUXActivity with mode_aux2 on chips
     * outside the 88 family.
     */
    private boolean isSourceCar() {
        return DspDataManager.getProcessor().getSourceMode() == 13;
    }
}
