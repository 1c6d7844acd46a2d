/*
 * Volume screen with three vertical bars (main, low, high) and five source labels, all reading and
 * writing the shared processor from DspDataManager. A user drag stores the level in the processor
 * and queues a frame through MusicPlayback: enqueueOnce while moving, enqueueWrite on release.
 * Incoming frames reach onDataReceived, where command 5 updates the main volume and command 6
 * reloads every bar. Label clicks go through activateSource and jumpToSource, which send a status
 * frame and update the source mode and highlight, while onPlayingChanged enables or greys out the
 * bars.
 */
package com.fensaro.rotate.rotate;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.parser.CommandCodes;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

import java.util.List;

/**
 * 音量调节界面
 * 包含主音量、低音、高音三个通道的调节以及模式切换
 */
public class AdjustVolActivity extends AppCompatActivity implements ModeActivity.PlaybackListener, View.OnClickListener {

    /**
     * =======================================================
     * --------------------------UI 控件----------------------
     * =======================================================
     */

    // 返回按钮
    private Button backButton;

    // 设置按钮
    private Button setButton;

    // 主音量 SeekBar（VerticalSeekBar 自定义）
    private VerticalSeekBar volumeSeekBar;

    // 高音 SeekBar
    private VerticalSeekBar highSeekBar;

    // 低音 SeekBar
    private VerticalSeekBar lowSeekBar;

    // 各模式按钮文字（蓝牙/AUX/TZ/GX）
    private TextView btModeText;
    /**
     * Label for source 13; the others map bt to 4, aux to 3, tz to 15 and gx to 16.
     */
    private TextView aux2ModeText;
    private TextView auxModeText;
    private TextView tzModeText;
    private TextView gxModeText;

    /**
     * =======================================================
     * --------------------------音量显示----------------------
     * =======================================================
     */
    private TextView volumeText;    // 主音量文字显示
    private TextView highVolumeText; // 高音音量文字显示
    private TextView lowVolumeText;  // 低音音量文字显示

    // 静态标志，保证 volumeCallback.onConnected() 只回调一次
    public static boolean alreadyNotified = false;

    // 当前活动通道（0=主音量, 2=低音, 3=高音）
    private int activeChannel = 0;

    // 三个通道的音量值缓存
    private int[] volumes = new int[]{0, 0, 0};

    // 模式切换监听器
    private View.OnClickListener modeClickListener;

    // 静态回调，用于转发音量数据
    public static DataListener2 volumeCallback;

    /**
     * One listener serves all three bars and tells them apart by view id; a bar that is neither
     * the low nor the main one is handled as the high bar.
     */
    private VerticalSeekBar.SeekBarChangeListener seekBarListener;

    /**
     * =======================================================
     * --------------------------生命周期----------------------
     * =======================================================
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_vol);

        // 初始化 TextView
        volumeText = findViewById(R.id.volume_show);
        highVolumeText = findViewById(R.id.volume_show_h);
        lowVolumeText = findViewById(R.id.volume_show_l);

        // 初始化按钮
        backButton = findViewById(R.id.back);
        setButton = findViewById(R.id.btn_5301_set);
        backButton.setOnClickListener(this);
        setButton.setOnClickListener(this);

        // 初始化 SeekBar（自定义 VerticalSeekBar）
        highSeekBar = findViewById(R.id.volume_progressbar_h);
        lowSeekBar = findViewById(R.id.volume_progressbar_l);
        volumeSeekBar = findViewById(R.id.volume_progressbar);

        // 初始化 SeekBar 拖动监听
        setupSeekBars();

        // 设置播放状态监听
        ModeActivity.setPlaybackListener(this);

        // 加载音量数据
        loadVolumes();

        // 根据播放状态启用 SeekBar
        boolean playing;
        // A true stopping flag is read as connected and playing here, since onPlayingChanged
        // stores isPlaying into it through setStopping.
        if (DspDataManager.getInstance().isStopping()) {
            setButton.setText(getResources().getString(R.string.bt_disp_connected));
            playing = true;
        } else {
            setButton.setText(getResources().getString(R.string.device_not_connected));
            playing = false;
        }
        // Bar styling and enabled state follow that same flag.
        this.setSeekBarsEnabled(playing);

        // 初始化模式按钮
        btModeText = findViewById(R.id.btn_mode_bt);
        aux2ModeText = findViewById(R.id.btn_mode_aux2);
        auxModeText = findViewById(R.id.btn_mode_aux);
        tzModeText = findViewById(R.id.btn_mode_tz);
        gxModeText = findViewById(R.id.btn_mode_gx);

        // 模式点击监听
        modeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Each branch compares the label's source number with the current source mode.
                // Clicking the active source passes processClick false, so no status frame is sent
                // and only local state is refreshed. Any other source passes true and sends one.
                if (id == R.id.btn_mode_bt) {
                    int processor = DspDataManager.getProcessor().getSourceMode();
                    int source = 4;
                    if (processor == source)
                        activateSource(source, false);
                    else
                        activateSource(source, true);
                } else if (id == R.id.btn_mode_aux) {
                    int processor = DspDataManager.getProcessor().getSourceMode();
                    int source = 3;
                    if (processor == source)
                        activateSource(source, false);
                    else
                        activateSource(source, true);
                } else if (id == R.id.btn_mode_aux2) {
                    int processor = DspDataManager.getProcessor().getSourceMode();
                    int source = 13;
                    if (processor == source)
                        activateSource(source, false);
                    else
                        activateSource(source, true);
                } else if (id == R.id.btn_mode_tz) {
                    int processor = DspDataManager.getProcessor().getSourceMode();
                    int source = 15;
                    if (processor == source)
                        activateSource(source, false);
                    else
                        activateSource(source, true);
                } else if (id == R.id.btn_mode_gx) {
                    int processor = DspDataManager.getProcessor().getSourceMode();
                    int source = 16;
                    if (processor == source)
                        activateSource(source, false);
                    else
                        activateSource(source, true);
                }
            }
        };

        // The five labels share one listener that dispatches on view id.
        btModeText.setOnClickListener(modeClickListener);
        aux2ModeText.setOnClickListener(modeClickListener);
        gxModeText.setOnClickListener(modeClickListener);
        tzModeText.setOnClickListener(modeClickListener);
        auxModeText.setOnClickListener(modeClickListener);

        // 如果已停止播放，更新当前模式
        if (DspDataManager.getInstance().isStopping())
            this.updateModeHighlight();
    }


    /**
     * 加载各音量
     */
    //加载音量
    private void loadVolumes() {
        DspDataManager.getInstance();
        // Each maximum is set before its progress so the level is checked against the processor's
        // range rather than the bar's earlier one. The volumes cache is not touched here, so it
        // keeps its last dragged values, 0 at start.
        volumeSeekBar.setMax(DspDataManager.getProcessor().getMainVolumeMax());
        DspDataManager.getInstance();
        volumeSeekBar.setProgress(DspDataManager.getProcessor().getMainVolume());

        DspDataManager.getInstance();
        highSeekBar.setMax(DspDataManager.getProcessor().getHighVolumeMax());
        DspDataManager.getInstance();
        highSeekBar.setProgress(DspDataManager.getProcessor().getHighVolume());

        DspDataManager.getInstance();
        lowSeekBar.setMax(DspDataManager.getProcessor().getLowVolumeMax());
        DspDataManager.getInstance();
        lowSeekBar.setProgress(DspDataManager.getProcessor().getLowVolume());

        DspDataManager.getInstance();
        // Texts are filled from the processor as well, so they match the bars after a reload from
        // command 6.
        lowVolumeText.setText("" + DspDataManager.getProcessor().getLowVolume());
        DspDataManager.getInstance();
        highVolumeText.setText("" + DspDataManager.getProcessor().getHighVolume());
        DspDataManager.getInstance();
        volumeText.setText("" + DspDataManager.getProcessor().getMainVolume());

    }

    /**
     * 设置 SeekBar 的拖动监听
     */
    private void setupSeekBars() {
        seekBarListener = new VerticalSeekBar.SeekBarChangeListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar view, int progress, boolean fromUser) {
                // Programmatic setProgress calls, such as those in loadVolumes and onDataReceived,
                // arrive with fromUser false and are ignored, so values from the device are not
                // sent back to it.
                if (fromUser) {
                    // The low bar maps to channel 2 and cache slot 1, the main bar to channel 0
                    // and slot 0, and the rest to channel 3 and slot 2. For example, dragging the
                    // low bar to 12 sets activeChannel 2 and volumes[1] to 12.
                    if (view.getId() == R.id.volume_progressbar_l) {
                        activeChannel = 2;
                        // A repeated value returns before anything is queued, so each distinct
                        // level produces one frame while dragging.
                        if (volumes[1] == progress)
                            return;
                        volumes[1] = progress;
                        lowVolumeText.setText(progress + "");
                        DspDataManager.getInstance();
                        DspDataManager.getProcessor().setLowVolume(progress);
                    } else if (view.getId() == R.id.volume_progressbar) {
                        activeChannel = 0;
                        if (volumes[0] == progress)
                            return;
                        volumes[0] = progress;
                        volumeText.setText(progress + "");
                        DspDataManager.getInstance();
                        DspDataManager.getProcessor().setMainVolume(progress);
                    } else {
                        activeChannel = 3;
                        if (volumes[2] == progress)
                            return;
                        volumes[2] = progress;
                        highVolumeText.setText(progress + "");
                        DspDataManager.getInstance();
                        DspDataManager.getProcessor().setHighVolume(progress);
                    }
                    // Moves during a drag go out through enqueueOnce.
                    AdjustVolActivity.this.sendVolumeCommand(true);
                }
            }

            @Override
            public void onStartDrag(VerticalSeekBar view) {
            }

            @Override
            public void onStopDrag(VerticalSeekBar view) {
                // On release the final position is applied without the repeat check and sent
                // through enqueueWrite. The last level is therefore queued even when it equals the
                // last drag update.
                if (view.getId() == R.id.volume_progressbar_l) {
                    activeChannel = 2;
                    volumes[1] = view.getProgress();
                    lowVolumeText.setText(volumes[1] + "");
                    DspDataManager.getInstance();
                    DspDataManager.getProcessor().setLowVolume(volumes[1]);
                } else if (view.getId() == R.id.volume_progressbar) {
                    activeChannel = 0;
                    volumes[0] = view.getProgress();
                    volumeText.setText(volumes[0] + "");
                    DspDataManager.getInstance();
                    DspDataManager.getProcessor().setMainVolume(volumes[0]);
                } else {
                    activeChannel = 3;
                    volumes[2] = view.getProgress();
                    highVolumeText.setText(volumes[2] + "");
                    DspDataManager.getInstance();
                    DspDataManager.getProcessor().setHighVolume(volumes[2]);
                }
                AdjustVolActivity.this.sendVolumeCommand(false);
            }
        };
        highSeekBar.setOnSeekBarChangeListener(seekBarListener);
        lowSeekBar.setOnSeekBarChangeListener(seekBarListener);
        volumeSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }
    /**
     * 检查应用是否在前台
     * @param context 上下文对象
     * @return 如果应用在前台运行，返回true；否则返回false
     */
    public static boolean isAppInForeground(Context context) {
        // Looks for a running process whose name equals the package name and returns true at the
        // first one with foreground importance; a null process list counts as background.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }

        // 判断当前应用进程是否在前台
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                // 进程在前台运行
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * 发送当前选中通道的音量命令
     */
    private void sendVolumeCommand(boolean isTemporary) {
        // Writes into the shared static frames from MusicPlayback in place. Channel 0 puts the
        // main volume in byte 2 and the volume flag in byte 3 of volumeFrame. Channels 2 and 3 put
        // the channel number in byte 2 and the low or high level in byte 3 of modeFrame. The byte
        // casts keep only the low 8 bits, so a level of 200 is stored as -56.
        byte[] cmd;
        if (activeChannel == 0) {
            cmd = MusicPlayback.volumeFrame;
            DspDataManager.getInstance();
            cmd[2] = (byte) DspDataManager.getProcessor().getMainVolume();
            DspDataManager.getInstance();
            cmd[3] = (byte) DspDataManager.getProcessor().getVolumeFlag();
            if (isTemporary) {
                MusicPlayback.enqueueOnce(cmd);
            } else {
                MusicPlayback.enqueueWrite(cmd);
            }
        } else {
            cmd = MusicPlayback.modeFrame;
            cmd[2] = (byte) activeChannel;
            DspDataManager.getInstance();
            if (activeChannel == 2) {
                cmd[3] = (byte) DspDataManager.getProcessor().getLowVolume();
            } else {
                cmd[3] = (byte) DspDataManager.getProcessor().getHighVolume();
            }
            if (isTemporary) {
                MusicPlayback.enqueueOnce(cmd);
            } else {
                MusicPlayback.enqueueWrite(cmd);
            }
        }
    }
    /**
     * 启用/禁用 SeekBar（UI 样式更新）
     */
    private void styleSeekBar(SeekBar seekBar, boolean enabled) {
        // Enabled bars get eq_seekbar_style2 and disabled ones eq_seekbar_style3; the focus,
        // click, enabled and selected states all follow the same flag.
        Drawable progressDrawable = getResources().getDrawable(enabled ? R.drawable.eq_seekbar_style2 : R.drawable.eq_seekbar_style3);
        seekBar.setProgressDrawable(progressDrawable);
        seekBar.setFocusable(enabled);
        seekBar.setClickable(enabled);
        seekBar.setEnabled(enabled);
        seekBar.setSelected(enabled);
        seekBar.setProgress(seekBar.getProgress());
    }

    public void setSeekBarsEnabled(boolean enabled) {
        styleSeekBar(highSeekBar, enabled);
        styleSeekBar(lowSeekBar, enabled);
        styleSeekBar(volumeSeekBar, enabled);
    }

    // PlaybackListener 接口实现
    @Override
    public void onPlayingChanged(boolean isPlaying) {
        // The button text, stored flag, label highlight and bar state are all switched together
        // from the new playing state.
        setButton.setText(getResources().getString(isPlaying ?
                R.string.bt_disp_connected : R.string.device_not_connected));
        // The stopping flag receives isPlaying, which is why onCreate treats a true value as
        // playing.
        DspDataManager.getInstance().setStopping(isPlaying);
        if (isPlaying)
            updateModeHighlight();
        else
            highlightModeText(null);
        setSeekBarsEnabled(isPlaying);
    }


    // PlaybackListener 接口：播放状态刷新
    @Override
    public void refreshPlayback() {
        // Re-reads the source mode and recolours the labels without touching the bars.
        updateModeHighlight();
    }


    // 点击事件处理
    @Override
    public void onClick(View v) {
        // The back button closes the screen and the set button triggers sendSetting.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_5301_set:
                sendSetting();
                break;
        }
    }


    // 数据回调，主要是处理音量数据
    @Override
    public void onDataReceived(byte[] data) {
        // Bytes 1 and 2 form the two-character command looked up by CommandCodes, so a frame needs
        // at least 3 bytes.
        String commandStr = new String(data, 1, 2);
        final int commandId = CommandCodes.codeOf(commandStr);

        // Command 5 carries the main volume in byte 3, applied only for frames longer than 5
        // bytes. The setProgress here does not reach the device, because the listener skips
        // non-user changes.
        if (commandId == 5) {
            if (data.length > 5) {
                DspDataManager.getInstance();
                DspDataManager.getProcessor().setMainVolume(data[3]);
                DspDataManager.getInstance();
                volumeSeekBar.setProgress(DspDataManager.getProcessor().getMainVolume());
                DspDataManager.getInstance();
                volumeText.setText(DspDataManager.getProcessor().getMainVolume() + "");
            }
            // alreadyNotified is static, so onConnected fires at most once across all instances.
            // It fires on the first command-5 frame seen while the app is in the foreground and
            // the volume flag is nonzero.
            if (!alreadyNotified && isAppInForeground(this)) {
                if (DspDataManager.getProcessor().getVolumeFlag() != 0) {
                    alreadyNotified = true;
                    if (volumeCallback != null)
                        volumeCallback.onConnected();
                }
            }
            // Every command-5 frame is forwarded with its command id, whether or not its volume
            // was applied.
            if (volumeCallback != null)
                volumeCallback.onDataReceived(data, commandId);

        } else if (commandId == 6) {
            // Command 6 reloads all three bars only on the chip-88 family, and only for frames
            // longer than 6 bytes whose byte 4 is 2, 3 or 10.
            if (DspDataManager.isChip88Family() && data.length > 6
                    && (data[4] == 2 || data[4] == 3 || data[4] == 10)) {
                this.loadVolumes();
            }
        }
    }

    /**
     * 激活指定通道，并更新 UI 高亮
     */
    public void jumpToSource(int channel, boolean processClick) {
        // With processClick true, the channel is written into byte 2 of statusFrame and queued
        // first. The enabled check follows, then MusicPlayback.finishActivities, then a pause of a
        // playing player for any channel but 4.
        LogUtils.info("JumpCurrentSource:" + channel);

        if (processClick) {
            byte[] cmd = MusicPlayback.statusFrame;
            cmd[2] = (byte) channel;
            MusicPlayback.enqueueWrite(cmd);
        }

        LogUtils.debug(processClick + " Action_finish " + channel + " " + MusicPlayback.channelEnabled[channel]);

        // A disabled channel ends the call after any frame is sent, with no pause and no highlight
        // change.
        if (!MusicPlayback.channelEnabled[channel]) return;

        MusicPlayback.finishActivities(null, true);

        // Channel 4 is the source of the bt label, so only that source keeps playback running.
        if (channel != 4 && MusicPlayback.player.isPlaying()) {
            MusicPlayback.pausePlayback();
        }

        // 更新 UI 高亮
        if (!processClick) {
            // The flag is cleared first and set back only in the accepted cases: 3, 4 and 13 need
            // the chip-88 family, 15 and 16 always pass, and any other channel returns with the
            // flag still false. On other chips, choosing 3 or 13 this way leaves the flag false
            // until something sets it back, as AUXActivity.onDestroy does.
            MusicPlayback.channelEnabled[channel] = false;
            switch (channel) {
                case 3:
                    if (!DspDataManager.isChip88Family()) {
                        return;
                    }
                    MusicPlayback.channelEnabled[channel] = true;
                    DspDataManager.getProcessor().setSourceMode(channel);
                    break;
                case 4:
                    if (!DspDataManager.isChip88Family()) {
                        return;
                    }
                    MusicPlayback.channelEnabled[channel] = true;
                    DspDataManager.getProcessor().setSourceMode(channel);
                    break;
                case 13:
                    if (!DspDataManager.isChip88Family()) {
                        return;
                    }
                    MusicPlayback.channelEnabled[channel] = true;
                    DspDataManager.getProcessor().setSourceMode(channel);
                    break;
                case 16:
                case 15:
                    MusicPlayback.channelEnabled[channel] = true;
                    DspDataManager.getProcessor().setSourceMode(channel);
                    break;
                default:
                    return;
            }
            // Only this local-update path recolours the labels here; with processClick true the
            // highlight is left to the callbacks that call updateModeHighlight.
            updateModeHighlight();
        }
    }


    /**
     * Callers pass processClick false when the label's source is already active and true
     * otherwise; jumpToSource does the work.
     */
    private void activateSource(int channel, boolean processClick) {
        if (!MusicPlayback.channelEnabled[channel])
            MusicPlayback.channelEnabled[channel] = false;

        jumpToSource(channel, processClick);
    }

    /**
     * 根据当前芯片模式更新文字颜色（高亮）
     */
    private void updateModeHighlight() {
        // Source numbers 13, 4, 3, 15 and 16 map to the aux2, bt, aux, tz and gx labels; any other
        // mode leaves target null and every label grey.
        int modeId = DspDataManager.getProcessor().getSourceMode();
        TextView target = null;
        switch (modeId) {
            case 13:
                target = aux2ModeText;
                break;
            case 4:
                target = btModeText;
                break;
            case 3:
                target = auxModeText;
                break;
            case 15:
                target = tzModeText;
                break;
            case 16:
                target = gxModeText;
                break;
        }
        highlightModeText(target);
    }

    /**
     * 将所有模式文字恢复灰色，只有选中模式蓝色高亮
     */
    private void highlightModeText(TextView activeText) {
        // All labels are reset to grey before the chosen one turns blue, so at most one stays
        // highlighted.
        btModeText.setTextColor(Color.parseColor("#aaaaaa"));
        aux2ModeText.setTextColor(Color.parseColor("#aaaaaa"));
        auxModeText.setTextColor(Color.parseColor("#aaaaaa"));
        tzModeText.setTextColor(Color.parseColor("#aaaaaa"));
        gxModeText.setTextColor(Color.parseColor("#aaaaaa"));
        if (activeText != null) {
            activeText.setTextColor(Color.parseColor("#66CCFF"));
        }
    }

    /**
     * 发送设置命令
     */
    private void sendSetting() {
        // Only USB mode forwards the set button; in any other mode the click does nothing.
        if (ConnectionManager.isUsbMode()) {
            ConnectionManager.getConnection().sendSetting();
        }
    }

}
