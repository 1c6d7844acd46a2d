/*
 * Shows the main mode screen as a grid of the device's enabled source modes plus EQ, optional SWC
 * and settings tiles, and alternates it with a volume panel. The grid is rebuilt from the
 * processor's output flags in refreshGridList, both at setup and when onValueChanged reports value
 * 0 or 2. A single Handler is the shared timer: message 18 hides the volume panel after 5 s of no
 * use, and messages 8 and 11 open the current source's activity if MusicPlayback holds no
 * activities. Volume changes go into the processor state first, then out as byte frames through
 * MusicPlayback's queues.
 */
package com.fensaro.rotate.rotate;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.model.ModeItem;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;
import com.sz.fensaro.ewaylink.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * 模式桌面
 */

public class ModeActivity_Grid extends ModeActivityBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, VerticalSeekBar.SeekBarChangeListener {

    private GridView gridView;
    /**
     * Rebuilt in place by refreshGridList; the adapter holds this same list object, so clearing
     * and refilling it plus notifyDataSetChanged is enough to refresh the grid.
     */
    private List<ModeItem> gridItems = new ArrayList<>();
    private GridAdapter adapter;
    private LinearLayout volumeLayout;
    private Button backVolButton, bindServiceButton, memoryButton;
    private Button connectButton;
    private TextView mcu0VersionView, mcu1VersionView, appVersionView;

    public ConstraintLayout backgroundLayout;

    // 8、11：跳转到当前音源页面；18：隐藏音量面板
    private final Handler handler = new Handler() {

        // Each message is sent empty and delayed, and every sender removes pending messages of the
        // same what first, so at most one of each kind is queued.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8:
                case 11:
                    LogUtils.info("TemporarilySaveData.getInstance().getCurrentSourceMode():" + DspDataManager.getProcessor().getSourceMode() +
                            "Utils.Mode_Activty.size():" + MusicPlayback.activities.size());
                    // The jump happens only when MusicPlayback.activities is empty, so a source
                    // page that is already open is not launched a second time.
                    if (MusicPlayback.activities.size() == 0) {
                        launchSourceActivity(DspDataManager.getProcessor().getSourceMode(), false);
                    }
                    break;
                case 18:
                    setVolumePanelVisible(false);
                    break;

            }
        }
    };

    /**
     * Restarts the 5 second hide timer; every user touch on the volume bar calls this so the panel
     * stays open while it is being dragged.
     */
    private void scheduleVolumeHide() {
        handler.removeMessages(18);
        handler.sendEmptyMessageDelayed(18, 5000L);
    }

    /**
     * In the shown code volumeTarget is only ever set to 0, so the main-volume branch is the one
     * taken: byte 2 of volumeFrame gets the main volume and byte 3 the volume flag. The cast to
     * byte keeps only the low 8 bits, so a volume of 300 would go out as 44.
     */
    private void sendVolumeData(boolean immediate) {
        if (volumeTarget == 0) {
            byte[] frame = MusicPlayback.volumeFrame;
            DspDataManager.getInstance();
            frame[2] = (byte) DspDataManager.getProcessor().getMainVolume();
            DspDataManager.getInstance();
            frame[3] = (byte) DspDataManager.getProcessor().getVolumeFlag();
            // immediate is true while dragging (onProgressChanged) and false when the drag stops
            // (onStopDrag), choosing enqueueOnce or enqueueWrite.
            if (immediate) {
                MusicPlayback.enqueueOnce(frame);
            } else {
                MusicPlayback.enqueueWrite(frame);
            }
        } else {
            // Other targets reuse modeFrame: byte 2 names the target, and byte 3 carries the low
            // volume for target 2 or the high volume for any other value.
            byte[] frame = MusicPlayback.modeFrame;
            frame[2] = (byte) volumeTarget;
            DspDataManager.getInstance();
            if (volumeTarget == 2) {
                frame[3] = (byte) DspDataManager.getProcessor().getLowVolume();
            } else {
                frame[3] = (byte) DspDataManager.getProcessor().getHighVolume();
            }
            if (immediate) {
                MusicPlayback.enqueueOnce(frame);
            } else {
                MusicPlayback.enqueueWrite(frame);
            }
        }
    }

    /**
     * The panel and the grid are never shown together: showing the panel hides the grid and hiding
     * it shows the grid again. Message 18 is cleared first in both cases so an old hide cannot
     * fire after the state changes.
     */
    private void setVolumePanelVisible(boolean visible) {
        handler.removeMessages(18);
        if (visible) {
            // Cancels the pending source-page jump so it cannot take the user away while the panel
            // is open.
            handler.removeMessages(8);
            volumeLayout.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            scheduleVolumeHide();
            updateVolumeBar();
        } else {
            // Closing the panel re-arms the 10 second jump to the current source page.
            handler.removeMessages(8);
            handler.sendEmptyMessageDelayed(8, 10000);
            volumeLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reached from the settings tile in onItemClick; despite the log text, it only opens the
     * volume panel.
     */
    private void showUsbPanel() {
        LogUtils.info("is usb mode..");
        setVolumePanelVisible(true);
    }

    /**
     * Runs only from onResume, so the label shows the connection state as of the last resume, not
     * live changes.
     */
    private void updateConnectButton() {
        if (ConnectionManager.getConnection().isConnected()) {
            connectButton.setText(R.string.bt_disp_connected);
        } else {
            connectButton.setText(R.string.device_not_connected);
        }
    }

    // 音量进度条
    private VerticalSeekBar volumeSeekBar = null;
    // 音量数值
    private TextView volumeText = null;
    /**
     * Only index 0 is used here; it keeps the last main volume sent while dragging, so repeated
     * callbacks with the same progress send nothing.
     */
    private int[] volumeValues = {0, 0, 0};
    /**
     * Chooses the frame layout in sendVolumeData; 0 means main volume.
     */
    private int volumeTarget = 0;

    /**
     * Max is set before progress so the bar can take a value above its previous maximum.
     */
    private void updateVolumeBar() {
        DspDataManager.getInstance();
        volumeSeekBar.setMax(DspDataManager.getProcessor().getMainVolumeMax());
        DspDataManager.getInstance();
        volumeSeekBar.setProgress(DspDataManager.getProcessor().getMainVolume());
        DspDataManager.getInstance();
        volumeText.setText("" + DspDataManager.getProcessor().getMainVolume());

    }

    private void updateVersionText() {
        mcu0VersionView.setText(DspDataManager.getProcessor().getMcuVersion());
        mcu1VersionView.setText(DspDataManager.getProcessor().getMcuVersion());

    }

    /**
     * Parallel to modeLabels and to the processor's outputFlags: index i of all three describes
     * the same source, so all must keep the same order and length of 17.
     */
    int[] modeIcons = new int[]{
            R.drawable.mode_radio,
            R.drawable.mode_disc,
            R.drawable.mode_aux,
            R.drawable.mode_bluetooth,
            R.drawable.mode_usb,
            R.drawable.mode_sd,
            R.drawable.mode_tv,
            R.drawable.mode_ipad,
            R.drawable.mode_dab,
            R.drawable.mode_mobileconnection,
            R.drawable.mode_localmedia,
            R.drawable.mode_cloudmedia,
            R.drawable.mode_colorful,
            R.drawable.mode_aux2,
            R.drawable.mode_mic,
            R.drawable.mode_tz,
            R.drawable.mode_gx
    };
    int[] modeLabels = new int[]{
            R.string.mode_radio,
            R.string.mode_disc,
            R.string.mode_aux,
            R.string.mode_bluetooth,
            R.string.mode_usb,
            R.string.mode_sd,
            R.string.mode_tv,
            R.string.mode_ipod,
            R.string.mode_dab,
            R.string.mode_mobile_internet,
            R.string.mode_local,
            R.string.mode_cloud,
            R.string.mode_Colorful_lights,
            R.string.mode_aux2,
            R.string.mode_mic,
            R.string.mode_tz,
            R.string.mode_gx
    };

    /**
     * Width in pixels from the default display, used only to size grid columns.
     */
    private int screenWidth = 0;

    /**
     * Adds one tile for each index i where outputFlags[i] == 1, then always EQ (label chosen by
     * chip version), SWC only when the processor has the SWC flag, and settings last. For example,
     * flags with 1 only at indexes 0 and 3 give radio, bluetooth, EQ, settings, or five tiles with
     * SWC.
     */
    public void refreshGridList() {
        LogUtils.info("==getGrideList==");
        gridItems.clear();
        // outputFlags must have at least modeIcons.length entries, or this loop throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < modeIcons.length; i++) {
            if (DspDataManager.getProcessor().outputFlags[i] == 1) {
                gridItems.add(new ModeItem(modeLabels[i], modeIcons[i], 0));
            }
        }

        if (DspDataManager.isChipAtLeast7()) {
            gridItems.add(new ModeItem(R.string.mode_eq, R.drawable.mode_eq, 0));
        } else {
            gridItems.add(new ModeItem(R.string.mode_eq_eq, R.drawable.mode_eq, 0));
        }
        if (DspDataManager.getProcessor().hasSwcFlag()) {
            gridItems.add(new ModeItem(R.string.mode_swc, R.drawable.swc_n, 0));
        }
        // Settings is always present and always last, so the volume panel and the long-press
        // background screen stay reachable even when no source flag is set.
        gridItems.add(new ModeItem(R.string.buton_setting_text, R.drawable.mode_settring, 0));

        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_mode_grid;
    }

    /**
     * The grid adapter is created before refreshGridList, which calls notifyDataSetChanged on it,
     * and the volume views are found before updateVolumeBar uses them.
     */
    @Override
    protected void setupContentView() {
        super.setupContentView();
        LogUtils.info("start init view");
        connectButton = findViewById(R.id.btn_to_connect);
        connectButton.setOnClickListener(this);

        gridView = findViewById(R.id.mode_grisview);
        adapter = new GridAdapter(ModeActivity_Grid.this, gridItems, null);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);

        // 屏幕宽度（像素）
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        // Landscape uses five columns and portrait three, each column 5 px narrower than its
        // share. A 1920 px landscape width gives 1920/5 - 5 = 379 px; a 1080 px portrait width
        // gives 1080/3 - 5 = 355 px. useFullHeight is an inherited field set here only for these
        // two orientations.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridView.setColumnWidth((screenWidth / 5) - 5);
            useFullHeight = false;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridView.setColumnWidth((screenWidth / 3) - 5);
            useFullHeight = true;
        }

        backgroundLayout = findViewById(R.id.mode_bcakground);
        MusicPlayback.applyBackground(backgroundLayout, getResources().getConfiguration().orientation);

        refreshGridList();

        volumeLayout = findViewById(R.id.lay_vol);
        volumeSeekBar = findViewById(R.id.volume_progressbar);
        volumeText = findViewById(R.id.volume_show);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        backVolButton = findViewById(R.id.back_vol);
        backVolButton.setOnClickListener(this);
        bindServiceButton = findViewById(R.id.bt_bind_ser);
        bindServiceButton.setOnClickListener(this);
        memoryButton = findViewById(R.id.bt_mode_memory);
        memoryButton.setOnClickListener(this);
        // Shows the processor's current main volume once at startup, before any volume update
        // arrives.
        updateVolumeBar();

        appVersionView = findViewById(R.id.tv_app_ver);
        appVersionView.setText(getAppVersionName());
        mcu0VersionView = findViewById(R.id.tv_mcu0_ver);
        mcu1VersionView = findViewById(R.id.tv_mcu1_ver);
    }

    /**
     * Starts the hide timer once after setup. The floating-window button first follows the saved
     * setting, then is forced to the closed image when serviceBound is false.
     */
    @Override
    protected void onAfterInit() {
        scheduleVolumeHide();
        if (AppSettings.getInstance().isShowFloat()) {
            bindServiceButton.setBackgroundResource(R.drawable.open_floating_button2);
        } else {
            bindServiceButton.setBackgroundResource(R.drawable.close_floating_button2);
        }
        // Without the bound service the floating button always shows the closed image, whatever
        // the saved setting is.
        if (!serviceBound) {
            bindServiceButton.setBackgroundResource(R.drawable.close_floating_button2);
        }
    }

    @Override
    public void onStartDrag(VerticalSeekBar seekBar) {

    }

    /**
     * Only user drags on the main volume bar act; programmatic setProgress calls from
     * updateVolumeBar arrive with fromUser false and send nothing back.
     */
    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, final int progress, boolean fromUser) {

        if (fromUser) {
            scheduleVolumeHide();
            switch (seekBar.getId()) {
                case R.id.volume_progressbar:
                    volumeTarget = 0;
                    // Skips duplicates, so the processor is updated and a frame queued only when
                    // the value really changes.
                    if (volumeValues[0] != progress) {
                        volumeValues[0] = progress;
                        volumeText.setText("" + progress);
                        DspDataManager.getInstance();
                        DspDataManager.getProcessor().setMainVolume(progress);
                        sendVolumeData(true);
                    }
                    break;
                case R.id.volume_progressbar_l:
                    break;
            }
        }
    }

    /**
     * After the main bar is released, the processor's current main volume is taken as final, and
     * one last frame is sent with immediate false. That frame is sent for any seek bar reaching
     * this method, not only the main one.
     */
    @Override
    public void onStopDrag(VerticalSeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.volume_progressbar:
                volumeTarget = 0;
                // The current main volume is recorded and written back when the drag stops,
                // then sent once through the queued path.
                volumeValues[0] = DspDataManager.getProcessor().getMainVolume();
                volumeText.setText("" + volumeValues[0]);
                DspDataManager.getInstance();
                DspDataManager.getProcessor().setMainVolume(volumeValues[0]);
                break;
        }
        sendVolumeData(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_vol:
                setVolumePanelVisible(false);
                break;
            case R.id.bt_bind_ser:
                // toggleFloat flips the saved setting first, so initFloatAndServices sees the new
                // value.
                AppSettings.getInstance().toggleFloat();
                initFloatAndServices();
                break;
            case R.id.bt_mode_memory:
                // Toggles line-out: byte 3 of replyFrame and the button image are set for the new
                // state (0 and closed when turning off, 1 and open when turning on), then the flag
                // is stored and the frame queued.
                boolean isLineOut = DspDataManager.getInstance().isLineOut();
                if (isLineOut) {
                    MusicPlayback.replyFrame[3] = (byte) 0;
                    memoryButton.setBackgroundResource(R.drawable.close_floating_button2);
                } else {
                    MusicPlayback.replyFrame[3] = (byte) 1;
                    memoryButton.setBackgroundResource(R.drawable.open_floating_button2);
                }
                DspDataManager.getInstance().setLineOut(!isLineOut);
                MusicPlayback.enqueueWrite(MusicPlayback.replyFrame);
                break;
            case R.id.btn_to_connect:
                // With the USB serial link one button cycles connected to disconnect, connecting
                // to reconnect, idle to connect; otherwise a separate Bluetooth client screen
                // handles connecting.
                if (MApplication.usbSerial) {
                    if (ConnectionManager.getConnection().isConnected()) {
                        ConnectionManager.getConnection().disconnect();
                    } else if (ConnectionManager.getConnection().isConnecting()) {
                        ConnectionManager.getConnection().reconnect();
                    } else {
                        ConnectionManager.getConnection().connect();
                    }
                } else {
                    startActivity(new Intent(this, BTClientActivity.class));
                }
                break;

        }
    }

    /**
     * Maps the tapped tile's label to a source mode number (radio 1 through gx 16) and calls
     * launchSourceActivity; the second argument is true only when the device's current source mode
     * differs from the tapped one and launched is false.
     */
    @Override
    public void onItemClick(AdapterView<?> parent,
                            View view, int position, long id) {
        LogUtils.debug("onItem click:" + id + " :" + DspDataManager.getProcessor().getSourceMode()
                + " :" + getString(gridItems.get(position).getTextRes()));
        // When the source mode is 0 on a 56-family chip, taps on every tile except settings are
        // ignored until launched is true.
        if (DspDataManager.getProcessor().getSourceMode() == 0) {
            if ((gridItems.get(position).getTextRes() != R.string.buton_setting_text) && DspDataManager.isChip56Family()) {
                if (!launched) return;
            }
        }
        LogUtils.info("onItemClick:");
        switch (gridItems.get(position).getTextRes()) {
            case R.string.mode_radio:
                if (DspDataManager.getProcessor().getSourceMode() == 1 || launched) {
                    launchSourceActivity(1, false);
                } else {
                    launchSourceActivity(1, true);
                }
                break;
            case R.string.mode_disc:
                if (DspDataManager.getProcessor().getSourceMode() == 2 || launched) {
                    launchSourceActivity(2, false);
                } else {
                    launchSourceActivity(2, true);
                }
                break;
            case R.string.mode_eq:
            case R.string.mode_eq_eq:
                openEqActivity();
                break;
            case R.string.mode_bluetooth:
                // Bluetooth opens only when the selected index is 1; otherwise a toast asks the
                // user to connect and nothing else happens.
                int index = DspDataManager.getInstance().getSelectedIndex();
                if (index != 1) {
                    Toast.makeText(this, getResources().getString(R.string.connect_blt),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (DspDataManager.getProcessor().getSourceMode() == 4 || launched) {
                    launchSourceActivity(4, false);
                } else {
                    launchSourceActivity(4, true);
                }
                break;

            case R.string.mode_usb:
                if (DspDataManager.getProcessor().getSourceMode() == 5 || launched) {
                    launchSourceActivity(5, false);
                } else {
                    launchSourceActivity(5, true);
                }
                break;
            case R.string.mode_sd:
                if (DspDataManager.getProcessor().getSourceMode() == 6 || launched) {
                    launchSourceActivity(6, false);
                } else {
                    launchSourceActivity(6, true);
                }
                break;
            case R.string.mode_tv:
                if (DspDataManager.getProcessor().getSourceMode() == 7 || launched) {
                    launchSourceActivity(7, false);
                } else {
                    launchSourceActivity(7, true);
                }
                break;
            case R.string.mode_ipod:
                if (DspDataManager.getProcessor().getSourceMode() == 8 || launched) {
                    launchSourceActivity(8, false);
                } else {
                    launchSourceActivity(8, true);
                }
                break;
            case R.string.mode_aux:
                if (DspDataManager.getProcessor().getSourceMode() == 3 || launched) {
                    launchSourceActivity(3, false);
                } else {
                    launchSourceActivity(3, true);
                }
                break;
            case R.string.buton_setting_text:
                showUsbPanel();

                break;
            case R.string.mode_dab:
                if (DspDataManager.getProcessor().getSourceMode() == 9 || launched) {
                    launchSourceActivity(9, false);
                } else {
                    launchSourceActivity(9, true);
                }
                break;
            case R.string.mode_mobile_internet:
                if (DspDataManager.getProcessor().getSourceMode() == 10 || launched) {
                    launchSourceActivity(10, false);
                } else {
                    launchSourceActivity(10, true);
                }
                break;
            case R.string.mode_Colorful_lights:
                // Colorful lights is a separate screen, not a source mode, and opens only when
                // some source mode is set or launched is true.
                if (DspDataManager.getProcessor().getSourceMode() != 0 || launched) {
                    startActivity(new Intent(this, ColorfulLightsActivity.class));
                }
                break;
            case R.string.mode_local:
                if (DspDataManager.getProcessor().getSourceMode() == 11 || launched) {
                    launchSourceActivity(11, false);
                } else {
                    launchSourceActivity(11, true);
                }
                break;
            case R.string.mode_swc:
                openKeyLearn();
                break;
            case R.string.mode_cloud:
                if (DspDataManager.getProcessor().getSourceMode() == 12 || launched) {
                    launchSourceActivity(12, false);
                } else {
                    launchSourceActivity(12, true);
                }
                break;
            case R.string.mode_aux2:
                if (DspDataManager.getProcessor().getSourceMode() == 13 || launched) {
                    launchSourceActivity(13, false);
                } else {
                    launchSourceActivity(13, true);

                }
                break;
            case R.string.mode_mic:
                // The mic source opens only with a mic plugged in; otherwise only a toast is
                // shown.
                if (DspDataManager.getInstance().isMicPlugged()) {
                    if (DspDataManager.getProcessor().getSourceMode() == 14 || launched) {
                        launchSourceActivity(14, false);
                    } else {
                        launchSourceActivity(14, true);
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.connect_mic),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.string.mode_tz:
                if (DspDataManager.getProcessor().getSourceMode() == 15 || launched) {
                    launchSourceActivity(15, false);
                } else {
                    launchSourceActivity(15, true);
                }
                break;
            case R.string.mode_gx:
                if (DspDataManager.getProcessor().getSourceMode() == 16 || launched) {
                    launchSourceActivity(16, false);
                } else {
                    launchSourceActivity(16, true);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Long-pressing the settings tile opens the background screen; false is returned for every
     * tile.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (gridItems.get(position).getTextRes() == R.string.buton_setting_text) {
            startActivity(new Intent(this, BackgroundActivity.class));
        }
        return false;
    }

    /**
     * The background is reapplied on each resume so a change made on the background screen shows
     * here, and the 10 second jump to the current source page is re-armed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MusicPlayback.applyBackground(backgroundLayout, getResources().getConfiguration().orientation);
        MusicPlayback.finishActivities(null, true);
        handler.removeMessages(8);
        handler.sendEmptyMessageDelayed(8, 10000);
        updateConnectButton();
    }


    /**
     * Delay before message 11 after a data update: 1500 ms for the first one sent in the
     * foreground, then 50 ms for all later ones.
     */
    private int mcuDelay = 1500;

    /**
     * Ignores all values while an EQ launch is pending. Values 0 and 2 rebuild the grid and
     * schedule the source-page jump; value 5 only refreshes the volume bar.
     */
    @Override
    public void onValueChanged(int value, int subType) {
        super.onValueChanged(value, subType);
        LogUtils.info("onDataReady:" + value + " subType:" + subType);
        if (isEqLaunchPending()) return;
        switch (value) {
            case 0:
            case 2:
                refreshGridList();
                onSourceReady();
                // Keeps the processor's DAB data in the inherited presetStore field.
                presetStore = DspDataManager.getProcessor().getDabData();
                // channelEnabled is indexed by the current source mode, so it needs an entry for
                // every mode number the processor can report.
                if (MusicPlayback.channelEnabled[DspDataManager
                        .getProcessor().getSourceMode()]) {
                    MusicPlayback.finishActivities(null, true);
                }
                // The jump is scheduled only while the app is in the foreground, so an update in
                // the background does not queue a launch.
                if (ModeActivityBase.isAppInForeground(this)) {
                    handler.removeMessages(11);
                    handler.sendEmptyMessageDelayed(11, mcuDelay);
                    if (mcuDelay == 1500) {
                        mcuDelay = 50;
                    }
                }
                break;
            case 5:
                LogUtils.info("ze for vol");
                updateVolumeBar();
                break;

        }
    }

    /**
     * Removes any pending handler message whose what equals the mode number; with mode 8, 11 or 18
     * this cancels that scheduled jump or panel hide.
     */
    @Override
    protected void onModeChanged(int mode) {
        handler.removeMessages(mode);
    }

    /**
     * Lets other code schedule any of this screen's handler messages; an earlier pending message
     * of the same kind is dropped, so only the latest delay counts.
     */
    @Override
    public void scheduleAction(int messageWhat, int delayMillis) {
        handler.removeMessages(messageWhat);
        handler.sendEmptyMessageDelayed(messageWhat, delayMillis);
    }

}
