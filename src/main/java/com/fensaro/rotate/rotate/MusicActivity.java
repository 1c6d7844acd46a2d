/*
 * Shows the Bluetooth playback screen. It copies the title, album, artist, play status, duration
 * and position from the shared BluetoothPlaybackData into the views, and turns button taps into
 * source-select commands. The screen is refreshed from onResume and from connection callbacks
 * whose value is 10, and a lost connection closes it. onCreate must create the floating panel and
 * fetch the playback data before initViews runs, because initViews and updateUi read both. On a
 * configuration change the layout is inflated again and all view fields are bound to the new
 * views.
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
import com.fensaro.rotate.rotate.data.audio.BluetoothPlaybackData;
import com.fensaro.rotate.rotate.view.CircleImageView;
import com.fensaro.rotate.rotate.view.FloatingVolumePanel;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class MusicActivity extends AppCompatActivity implements DataListener,
        View.OnClickListener,SeekBar.OnSeekBarChangeListener , ConnectionManager.DataListener{

    public TextView currentTimeText, totalTimeText, singerText, albumText, songNameText, nameText, progressShield;
    public SeekBar seekBar;
    private BluetoothPlaybackData musicData;
    private FloatingVolumePanel musicController;

    public ImageView cycleModeButton, previousButton, playButton, nextButton, listButton;

    public RelativeLayout backgroundLayout;

    public LinearLayout id3Layout, id3Layout1;

    /**
     * Binds every view field to the current layout, so it must run after each setContentView. It
     * ends with updateUi so the new views show the data at once.
     */
    public void initViews() {
        musicController.initFloatButton();
        progressShield = findViewById(R.id.Progress_shield);
        progressShield.setOnClickListener(this);
        backgroundLayout = this.findViewById(R.id.background_by);

        MusicPlayback.applyBackground(backgroundLayout, this.getResources().getConfiguration().orientation);

        CircleImageView albumImage = findViewById(R.id.music_album_image);
        seekBar = findViewById(R.id.music_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        currentTimeText = findViewById(R.id.music_current_time);
        totalTimeText = findViewById(R.id.music_total_time);
        TextView trackDisplay = findViewById(R.id.music_track_display);
        singerText = findViewById(R.id.music_singer);
        albumText = findViewById(R.id.music_album);
        songNameText = findViewById(R.id.music_song_name);
        nameText = findViewById(R.id.music_name);

        cycleModeButton = findViewById(R.id.music_buttom_cycle_mode);
        previousButton = findViewById(R.id.music_buttom_per);
        playButton = findViewById(R.id.music_buttom_play);
        nextButton = findViewById(R.id.music_buttom_next);
        listButton = findViewById(R.id.music_buttom_list);
        cycleModeButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        id3Layout = findViewById(R.id.ID3_layou);
        id3Layout1 = findViewById(R.id.ID3_layou1);

        //芯片方案为7或9时，隐藏ID3布局.
        if (DspDataManager.isChip7or9Family()) {
            id3Layout.setVisibility(View.GONE);
            // The first layout is removed from the layout pass, while the second stays invisible
            // but still takes up its space.
            id3Layout1.setVisibility(View.INVISIBLE);
        } else {
            id3Layout.setVisibility(View.VISIBLE);
            id3Layout1.setVisibility(View.VISIBLE);
        }
        updateUi();
    }


    //时间转换函数(得到的结果有‘小时:分钟:秒钟’   和 ‘分钟:秒钟’两种)
    public String formatTime(int timeNum, boolean hasHour) {

        // Negative times show as "00:00" rather than negative digits.
        if (timeNum < 0)
            return "00:00";

        // Splits seconds into parts, for example 3725 gives seconds 5, totalMinute 62, hours 1 and
        // minutes 2, so the result is "01:02:05".
        int seconds = timeNum % 60;
        int totalMinute = timeNum / 60;
        int hours = totalMinute / 60;
        int minutes = totalMinute % 60;

        if (hasHour) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            // In this format the hours are dropped, not folded into the minutes.
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    /**
     * Rereads all fields from musicData on each call, so it can be called again at any time to
     * bring the views up to date.
     */
    public void updateUi() {
        // getTextSize returns pixels, so dividing by density gives density-independent units, and
        // setTextSize then takes them as sp, enlarged by 4/3; at 42 px and density 3 this gives 14
        // * 4 / 3, about 18.7.
        nameText.setTextSize(songNameText.getTextSize() / getResources().getDisplayMetrics().density * 4 / 3);
        nameText.setText(musicData.getTitle());
        songNameText.setText(musicData.getTitle());
        albumText.setText(musicData.getAlbum());
        singerText.setText(musicData.getArtist());
        // A status of 1 shows the pause icon, and any other status shows the play icon.
        playButton.setImageResource(musicData.getPlaybackStatus() == 1 ?
                R.drawable.music_pause : R.drawable.music_play);

        // The hour field is shown only for tracks longer than 3600 seconds, and the seek bar range
        // matches the duration.
        totalTimeText.setText(formatTime(musicData.getDuration(), musicData.getDuration() > 3600));
        seekBar.setMax(musicData.getDuration());

        currentTimeText.setText(formatTime(musicData.getPosition(), musicData.getPosition() > 3600));
        seekBar.setProgress(musicData.getPosition());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStatus(int status) {

    }

    @Override
    public void onConnectChanged(boolean connected) {

        // A lost connection closes the screen, and a restored one does nothing here.
        if(!connected){

            this.finish();
        }

    }

    @Override
    public void onDataReceived(byte[] data, int len) {

        // Only a length of 10 triggers a refresh, and other lengths are ignored.
        if(len==10){
            updateUi();
        }
    }

    @Override
    public void onValueChanged(int value, int len) {

        // Only a value of 10 triggers a refresh, and other values are ignored.
        if(value==10){
            updateUi();
        }
    }


    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        int cmdValue;

        // Only the previous, play and next buttons reach sendSourceSelect. The list button opens
        // the track list with request code 1, and all other views, including the cycle-mode button
        // and the progress shield, return without sending anything.
        switch (viewId) {

            case R.id.music_buttom_per:
                cmdValue = 8;
                break;
            case R.id.music_buttom_play:
                cmdValue = 9;
                break;
            case R.id.music_buttom_next:
                cmdValue = 10;
                break;
            case R.id.music_buttom_list:
                Intent intent = new Intent(this, MusicListActivity.class);
                startActivityForResult(intent, 1);
                return;
            default:
                return;
        }
        MusicPlayback.sendSourceSelect(cmdValue);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.debug("onConfigurationChanged:" + newConfig);
        // The layout is inflated again for the new configuration, which replaces every view, so
        // initViews must rebind them.
        setContentView(R.layout.activity_music);
        initViews();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        MusicPlayback.finishActivities(this, false);
        musicController = new FloatingVolumePanel(this);

        // The playback data must be fetched before initViews, because updateUi reads it.
        musicData = DspDataManager.getProcessor().getBluetoothPlaybackData();
        initViews();

        // The listener is registered here and removed again in onDestroy.
        ConnectionManager.getInstance().addListener(this);


    }

    @Override
    protected void onResume(){

        super.onResume();
        MusicPlayback.applyBackground(backgroundLayout,this.getResources().getConfiguration().orientation);

        updateUi();

        // Registers this screen with ModeActivity each time it returns to the front.
        ModeActivity.setDataCallback(this);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        MusicPlayback.channelEnabled[4] = true;
        musicController.unregisterListener();
        // This pairs with the registration in onCreate, so a closed screen gets no more connection
        // callbacks.
        ConnectionManager.getInstance().removeListener(this);
    }



    @Override
    protected void onStop(){
        super.onStop();

        // stopChat is called only when the whole app has left the foreground, not when another of
        // its screens covers this one.
        if(!ModeActivity.isAppInForeground(this)){

            MusicPlayback.stopChat();
        }


    }
}
