/*
 * Shows the player screen for one file source, chosen by the MODE string extra and held in the
 * static currentMode. It displays the track number, elapsed and total time, play state, repeat or
 * shuffle icon and ID3 tags, read from the shared DabData and DeviceStore. Transport buttons send
 * command codes through MusicPlayback, and a number field can jump to a track. The screen
 * refreshes on resume, and again whenever a type-1 data frame or an id-1 value change names the
 * same source as currentMode while the processor's source mode also matches. It registers with
 * ConnectionManager from create to destroy and closes when the connection drops.
 */
package com.fensaro.rotate.rotate;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.EqSettings;
import com.fensaro.rotate.rotate.data.audio.DabData;
import com.fensaro.rotate.rotate.view.CircleImageView;
import com.fensaro.rotate.rotate.view.FloatingVolumePanel;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class USBandSDActivity
        extends Activity
        implements DataListener,
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, ConnectionManager.DataListener {

    /**
     * Static, so every instance shares it: onResume sets it from the MODE extra, and it is
     * compared against the localized mode strings to decide which updates apply.
     */
    public static String currentMode = "";
    public RelativeLayout backgroundLayout;
    public TextView progressShield;

    public TextView modeFileText;
    public ImageView cycleModeButton;
    public ImageView prevButton;
    public ImageView playButton;
    public ImageView nextButton;
    public ImageView listButton;
    public SeekBar progressBar;
    public TextView totalTimeText;
    public TextView currentTimeText;

    public TextView trackDisplay;
    public TextView albumText;
    public TextView singerText;
    public TextView songTitleText;
    public TextView songNameText;
    private EditText trackNumberInput;

    private FloatingVolumePanel modeSwitcher;

    private DabData playerInfo;
    private LinearLayout layoutId3;

    /**
     * A fixed three-byte prefix followed by a big-endian track number in bytes 3 and 4, which
     * gotoTrack overwrites in place; because the array is static, every instance shares it.
     */
    private static byte[] trackCommand = {'Z', 'A', 0x02, 0x00, 0x00};

    private void initViews() {
        // modeSwitcher must already be constructed when this runs, as onCreate ensures.
        modeSwitcher.initFloatButton();
        progressShield = findViewById(R.id.Progress_shield);
        progressShield.setOnClickListener(this);
        backgroundLayout = findViewById(R.id.background_by);

        MusicPlayback.applyBackground(backgroundLayout, getResources().getConfiguration().orientation);

        CircleImageView circleImageView = findViewById(R.id.music_album_image);
        progressBar = findViewById(R.id.music_seekbar);
        progressBar.setOnSeekBarChangeListener(this);

        currentTimeText = findViewById(R.id.music_current_time);
        totalTimeText = findViewById(R.id.music_total_time);
        trackDisplay = findViewById(R.id.music_track_display);
        singerText = findViewById(R.id.music_singer);
        albumText = findViewById(R.id.music_album);
        songNameText = findViewById(R.id.music_song_name);
        songTitleText = findViewById(R.id.music_song_title);

        cycleModeButton = findViewById(R.id.music_buttom_cycle_mode);
        prevButton = findViewById(R.id.music_buttom_per);
        playButton = findViewById(R.id.music_buttom_play);
        nextButton = findViewById(R.id.music_buttom_next);
        trackNumberInput = findViewById(R.id.editTextNumber);
        listButton = findViewById(R.id.music_buttom_list);
        ImageView nextTrackIosButton = findViewById(R.id.usb_buttom_next);
        ImageView prevTrackIosButton = findViewById(R.id.usb_buttom_pre);

        layoutId3 = findViewById(R.id.layout_id3);
        // The track number field is shown and wired only when isShortEnabled is true; otherwise it
        // keeps its layout visibility and has no listener.
        if (DspDataManager.getInstance().isShortEnabled()) {
            trackNumberInput.setVisibility(View.VISIBLE);
            trackNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                    LogUtils.debug(actionId + " done:" + view.getText());
                    // 6 is EditorInfo.IME_ACTION_DONE; returning false leaves the event
                    // unconsumed, so the TextView's default handling still runs.
                    if (actionId == 6) {
                        gotoTrack(view.getText().toString());
                    }
                    return false;
                }
            });
        }

        // The list button is invisible for show mode 1 and visible otherwise, and it is then
        // removed entirely unless EqSettings.trackListMode is 1, which overrides both.
        if (DspDataManager.getInstance().getShowMode() == 1) {
            listButton.setVisibility(View.INVISIBLE);
        } else {
            listButton.setVisibility(View.VISIBLE);
        }
        // The ID3 rows are shown only while isMediaConnected is true.
        if (isMediaConnected()) {
            layoutId3.setVisibility(View.VISIBLE);
        } else {
            layoutId3.setVisibility(View.INVISIBLE);
        }

        cycleModeButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        // Assigned last, but refreshPlayerUi and onResume both rely on it being set.
        modeFileText = findViewById(R.id.music_mode_file);
        if (EqSettings.trackListMode != 1) {
            listButton.setVisibility(View.GONE);
        }
    }

    private void gotoTrack(String string) {
        // Needs non-empty text and a positive getQuality(), which serves as the track count.
        if (string.length() > 0 && playerInfo.getQuality() > 0) {
            // Non-numeric or out-of-range input makes Integer.valueOf throw, and the exception is
            // dropped with nothing sent.
            try {
                // wrap the entered number into the track count
                int targetPosition = Integer.valueOf(string);
                // Wraps the number into 1..count by repeated subtraction: with 20 tracks, 45
                // becomes 25 and then 5, while 0 or a negative number is left as it is and sends
                // nothing.
                while (targetPosition > playerInfo.getQuality()) {
                    targetPosition -= playerInfo.getQuality();
                }
                if (targetPosition > 0) {
                    // Example: track 300 gives byte 3 = 0x01 and byte 4 = 0x2C.
                    trackCommand[3] = (byte) ((targetPosition >> 8) & 0xff);
                    trackCommand[4] = (byte) (targetPosition & 0xff);
                    Toast.makeText(this, getString(R.string.goto_track) + targetPosition, Toast.LENGTH_SHORT).show();
                    MusicPlayback.enqueueWrite(trackCommand);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * True for show mode 1 or when isShortEnabled is true; it controls both the ID3 layout
     * visibility and the copying of tag text.
     */
    private boolean isMediaConnected() {
        return DspDataManager.getInstance().getShowMode() == 1 ||
                DspDataManager.getInstance().isShortEnabled();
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

    /**
     * Reads every field from the shared DabData and DeviceStore, so playerInfo must be set, as
     * onCreate does, before this runs.
     */
    public void refreshPlayerUi() {

        int modeRes = 0;
        String mode = currentMode;

        // Source type codes 1 to 5 pick a localized label; any other type keeps currentMode as the
        // label.
        switch (playerInfo.getType()) {
            case 2:
                modeRes = R.string.mode_usb;
                break;
            case 1:
                modeRes = R.string.mode_sd;
                break;
            case 3:
                modeRes = R.string.mode_disc;
                break;
            case 4:
                modeRes = R.string.mode_local;
                break;
            case 5:
                modeRes = R.string.mode_cloud;
                break;
        }
        if (modeRes != 0) {
            mode = getString(modeRes);
        }

        // getChannel() is the current track and getQuality() the total, shown as for example 3/20.
        trackDisplay.setText(playerInfo.getChannel() + "/" + playerInfo.getQuality());
        modeFileText.setText("" + mode);
        // getErrorRate() is the total length in seconds and sets the bar's maximum, while
        // getSignal() is the elapsed seconds; both times include hours only when the total exceeds
        // 3600.
        progressBar.setMax(playerInfo.getErrorRate());
        currentTimeText.setText("" + formatTime(playerInfo.getSignal(),
                playerInfo.getErrorRate() > 3600));
        totalTimeText.setText("" + formatTime(playerInfo.getErrorRate(),
                playerInfo.getErrorRate() > 3600));
        progressBar.setProgress(playerInfo.getSignal());
        LogUtils.debug("setPlay status:" + playerInfo.getPlayStatus());

        if (playerInfo.getPlayStatus() == 1) {
            playButton.setImageResource(R.drawable.music_pause);
        } else {
            playButton.setImageResource(R.drawable.music_play);
        }
        updateCycleIcon(playerInfo.getPlayFlags());
        // Tag text is copied only after at least 2 seconds of play, and only once per load:
        // clearing the loaded flag leaves the text alone on later refreshes until onResume or a
        // configuration change marks the store loaded again while a title exists.
        if (isMediaConnected()
                && DeviceStore.getInstance().isLoaded()
                && playerInfo.getSignal() > 1) {
            songNameText.setText(DeviceStore.getInstance().getTitle());
            songTitleText.setText(DeviceStore.getInstance().getArtist());
            albumText.setText(DeviceStore.getInstance().getAlbum());
            singerText.setText(DeviceStore.getInstance().getArtist());
            DeviceStore.getInstance().setLoaded(false);
        }
    }

    /**
     * Maps currentMode to the processor's source mode numbers (SD 6, USB 5, cloud 12, local 11,
     * disc 2); any other string gives 0, which matches only a source mode of 0.
     */
    public boolean isModeMatching() {
        int mode = 0;
        if (currentMode.equals(getString(R.string.mode_sd))) {
            mode = 6;
        } else if (currentMode.equals(getString(R.string.mode_usb))) {
            mode = 5;
        } else if (currentMode.equals(getString(R.string.mode_cloud))) {
            mode = 12;
        } else if (currentMode.equals(getString(R.string.mode_local))) {
            mode = 11;
        } else if (currentMode.equals(getString(R.string.mode_disc))) {
            mode = 2;
        }

        return (mode == DspDataManager.getProcessor().getSourceMode());
    }


    @Override
    public void onDataReceived(byte[] data, int type) {
        // Type-1 frames carry the source type in data[3], using the same codes as refreshPlayerUi
        // (SD 1, USB 2, disc 3, local 4, cloud 5). The refresh runs only if that code names
        // currentMode and the processor's source mode also matches, and the frame must hold at
        // least 4 bytes.
        if (type == 1
                && (MusicPlayback.toUnsigned(data[3]) == 1 && currentMode.equals(getString(R.string.mode_sd))
                || MusicPlayback.toUnsigned(data[3]) == 2 && currentMode.equals(getString(R.string.mode_usb))
                || MusicPlayback.toUnsigned(data[3]) == 5 && currentMode.equals(getString(R.string.mode_cloud))
                || MusicPlayback.toUnsigned(data[3]) == 4 && currentMode.equals(getString(R.string.mode_local))
                || MusicPlayback.toUnsigned(data[3]) == 3 && currentMode.equals(getString(R.string.mode_disc))
        ) && isModeMatching()) {
            refreshPlayerUi();
        }
    }

    /**
     * Values 0 to 4 pick the repeat or shuffle icon; any other value leaves the current icon.
     */
    public void updateCycleIcon(int mode) {
        switch (mode) {
            case 0:
                cycleModeButton.setImageResource(R.drawable.music_cycle);
                break;
            case 1:
                cycleModeButton.setImageResource(R.drawable.music_cycle_single);
                break;
            case 2:
                cycleModeButton.setImageResource(R.drawable.music_cycle_folder);
                break;
            case 3:
                cycleModeButton.setImageResource(R.drawable.music_notrandom);
                break;
            case 4:
                cycleModeButton.setImageResource(R.drawable.music_random);
                break;
        }
    }

    /**
     * playPos is in seconds, allSeconds holds whole minutes and hourSeconds whole hours. Example:
     * 3725 gives 01:02:05 with hours, and 125 gives 02:05 without; without hours the minutes wrap
     * at 60.
     */
    public String formatTime(int playPos, boolean hasHours) {
        int allSeconds = playPos / 60;
        int hourSeconds = allSeconds / 60;
        int remainingSeconds = playPos % 60;
        int remainingMinutes = allSeconds % 60;
        if (hasHours) {
            return String.format("%02d:%02d:%02d", hourSeconds, remainingMinutes, remainingSeconds);
        } else {
            return String.format("%02d:%02d", remainingMinutes, remainingSeconds);
        }
    }


    @Override
    public void onValueChanged(int id, int val) {
        // The same source check as onDataReceived, taking the code from val when id is 1.
        if (id == 1 &&
                (val == 1 && currentMode.equals(getString(R.string.mode_sd))
                        || val == 2 && currentMode.equals(getString(R.string.mode_usb))
                        || val == 5 && currentMode.equals(getString(R.string.mode_cloud))
                        || val == 4 && currentMode.equals(getString(R.string.mode_local))
                        || val == 3 && currentMode.equals(getString(R.string.mode_disc))
                ) && isModeMatching()) {
            refreshPlayerUi();
        }
    }

    @Override
    public void onClick(View v) {
        int cmd = 0;
        Intent intent;
        LogUtils.debug("onClick:" + v);
        // Cycle, previous, play and next map to command codes 24, 8, 9 and 10 for
        // sendSourceSelect; other views, such as the progress shield, leave cmd at 0 and send
        // nothing.
        switch (v.getId()) {
            case R.id.music_buttom_cycle_mode:
                cmd = 24;
                break;
            case R.id.music_buttom_per:
                cmd = 8;
                break;
            case R.id.music_buttom_play:
                cmd = 9;
                break;
            case R.id.music_buttom_next:
                cmd = 10;
                break;
            // Opens the track list for the same source with request code 1 and returns before any
            // command is sent.
            case R.id.music_buttom_list:
                intent = new Intent();
                intent.putExtra("MODE", currentMode);
                intent.setClass(USBandSDActivity.this, USBandSDListActivity.class);
                startActivityForResult(intent, 1);
                return;
        }
        if (cmd != 0)
            MusicPlayback.sendSourceSelect(cmd);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflates the layout; marking DeviceStore loaded when a title exists lets the next
        // refreshPlayerUi write the tags into the new views.
        setContentView(R.layout.activity_usbandsd);
        if (DeviceStore.getInstance().getTitle().length() > 0) {
            DeviceStore.getInstance().setLoaded(true);
        }
        LogUtils.debug("==onConfigurationChanged:" + DeviceStore.getInstance().getTitle());
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usbandsd);
        MusicPlayback.finishActivities(this,false);
        LogUtils.debug("onCreate..");
        // modeSwitcher and playerInfo are created before initViews, which uses modeSwitcher
        // directly and playerInfo through gotoTrack.
        modeSwitcher = new FloatingVolumePanel(this);
        playerInfo = DspDataManager.getProcessor().getDabData();
        initViews();
        // Paired with removeListener in onDestroy.
        ConnectionManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Re-enables the channel flags at the same indexes isModeMatching uses as source mode
        // numbers.
        MusicPlayback.channelEnabled[5] = true;
        MusicPlayback.channelEnabled[6] = true;
        MusicPlayback.channelEnabled[12] = true;
        MusicPlayback.channelEnabled[2] = true;
        MusicPlayback.channelEnabled[11] = true;
        modeSwitcher.unregisterListener();
        ConnectionManager.getInstance().removeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.debug("onResume..:" + DeviceStore.getInstance().getTitle());
        MusicPlayback.applyBackground(backgroundLayout, getResources().getConfiguration().orientation);
        ModeActivity.setDataCallback(this);
        // Read again on every resume, overwriting whatever value another instance stored in the
        // static field.
        currentMode = getIntent().getStringExtra("MODE");
        modeFileText.setText(currentMode);
        // When the processor is on another source, the screen keeps its old contents and skips the
        // refresh.
        if (!isModeMatching())
            return;

        if (DeviceStore.getInstance().getTitle().length() > 0) {
            LogUtils.debug("onResume.. set title ready");
            DeviceStore.getInstance().setLoaded(true);
        }
        refreshPlayerUi();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // stopChat runs only when ModeActivity reports that the app has left the foreground, not
        // on every stop of this screen.
        boolean isForeGround = ModeActivity.isAppInForeground(this);
        if (!isForeGround) {
            MusicPlayback.stopChat();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
