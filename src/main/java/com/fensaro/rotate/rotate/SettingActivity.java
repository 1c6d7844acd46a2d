/*
 * Shows one vertical volume slider, keeps it in step with the DSP processor's main volume, and
 * sends volume frames through MusicPlayback. onResume loads the range and value from the
 * processor. Each user drag to a new value writes it back to the processor and sends a frame, and
 * releasing the bar sends once more. The activity is registered with ConnectionManager from create
 * to destroy and closes itself when the connection drops.
 */
package com.fensaro.rotate.rotate;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.fensaro.rotate.rotate5301.R;

public class SettingActivity extends AppCompatActivity implements VerticalSeekBar.SeekBarChangeListener, ConnectionManager.DataListener {

    private VerticalSeekBar volumeSeekBar = null;
    private TextView volumeText = null;
    /**
     * Only index 0 is used; it holds the last value shown or sent so repeated progress events with the same
     * value send nothing.
     */
    private int lastVolumes[] = {0, 0, 0};
    /**
     * Selects which frame sendVolume builds; 0 means the main volume frame, and both user paths in
     * this class set it back to 0 before sending.
     */
    private int mode = 0;

    private void initViews() {
        setContentView(R.layout.activity_setting);
        volumeSeekBar = findViewById(R.id.volume_progressbar);
        volumeText = findViewById(R.id.volume_show);
        volumeSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Writes into the shared frame arrays of MusicPlayback in place, so the bytes at index 2
     * and 3 stay changed for every later sender of that frame. The now flag picks the delayed send
     * while dragging and the direct send on release.
     */
    private void sendVolume(boolean now) {
        byte[] cmd;
        if (mode == 0) {
            cmd = MusicPlayback.volumeFrame;
            // Byte 2 carries the processor's main volume and byte 3 its volume flag; the casts
            // keep only the low 8 bits, so values of 128 to 255 read as negative bytes.
            cmd[2] = (byte)DspDataManager.getInstance().getProcessor().getMainVolume();
            cmd[3] = (byte)DspDataManager.getInstance().getProcessor().getVolumeFlag();
            if (now)
                MusicPlayback.enqueueOnce(cmd);
            else
                MusicPlayback.enqueueWrite(cmd);
        } else {
            cmd = MusicPlayback.modeFrame;
            cmd[2] = (byte) mode;
            if (mode == 2) {
                cmd[3] = (byte) DspDataManager.getInstance().getProcessor().getLowVolume();
            }
            else {
                cmd[3] = (byte) DspDataManager.getInstance().getProcessor().getHighVolume();
            }
            if (now)
                MusicPlayback.enqueueOnce(cmd);
            else
                MusicPlayback.enqueueWrite(cmd);
        }
    }

    /**
     * Runs on every onResume, so the bar is reloaded from the processor each time the screen
     * returns to the front; syncing lastVolumes makes a first drag event at the same value send
     * nothing.
     */
    private void refreshVolumeUi() {
        // update UI with values now
        volumeSeekBar.setMax(DspDataManager.getInstance().getProcessor().getMainVolumeMax());
        volumeSeekBar.setProgress(DspDataManager.getInstance().getProcessor().getMainVolume());
        lastVolumes[0] = DspDataManager.getInstance().getProcessor().getMainVolume();
        volumeText.setText("" + DspDataManager.getInstance().getProcessor().getMainVolume());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflates the layout and rebinds the listener; the new bar gets its processor values
        // from refreshVolumeUi, which runs only from onResume.
        initViews();
    }
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Paired with removeListener in onDestroy so the manager does not keep calling a destroyed
        // activity.
        ConnectionManager.getInstance().addListener(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnectionManager.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshVolumeUi();
    }

    @Override
    public void onStatus(int status) {

    }

    @Override
    public void onConnectChanged(boolean isConnected) {
        // Losing the connection closes the screen.
        if (!isConnected)
            finish();
    }

    @Override
    public void onValueChanged(int parmId, int val) {
    }


    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (seekBar.getId() == R.id.volume_progressbar_l) {
                // the left volume bar has no action
            } else if (seekBar.getId() == R.id.volume_progressbar) {
                mode = 0;
                // Repeated values are skipped: dragging through 10, 10, 11 sends for 10 (if it
                // differs from the stored value) and for 11, but not a second time for 10.
                if (lastVolumes[0]!= progress) {
                    lastVolumes[0] = progress;
                    volumeText.setText("" + progress);
                    DspDataManager.getInstance().getProcessor().setMainVolume(progress);
                    // Each distinct value during a drag goes out through enqueueOnce.
                    sendVolume(true);
                }
            }
        }
    }

    @Override
    public void onStartDrag(VerticalSeekBar seekBar) {
    }


    @Override
    public void onStopDrag(VerticalSeekBar seekBar) {
        if (seekBar.getId() == R.id.volume_progressbar_l) {
            // the left volume bar has no action
        } else if (seekBar.getId() == R.id.volume_progressbar) {
            mode = 0;
            // Release re-applies the last value stored by onProgressChanged, not the bar's current
            // progress.
            volumeText.setText("" + lastVolumes[0]);
            DspDataManager.getInstance().getProcessor().setMainVolume(lastVolumes[0]);
        }
        // Runs for any seek bar, the left one included, using whatever mode and processor values
        // are current, and goes out through enqueueWrite.
        sendVolume(false);
    }
}
