/*
 * Lists the tracks held in DeviceStore's allItems and lets the user pick one to play. A tap
 * abandons audio focus, marks the row, and resets the playing and paused states only when the
 * index changes. It then plays that path and closes. onResume registers this screen as the
 * playback callback, so track changes move the highlight while it is shown.
 */
package com.fensaro.rotate.rotate;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fensaro.rotate.rotate.model.MusicListAdapter;
import com.fensaro.rotate.rotate5301.R;

public class MusicListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener, MusicPlayback.PlaybackCallback {

    private ListView musicListView;
    private MusicListAdapter musicListAdapter;
    public ConstraintLayout backgroundLayout;
    private TextView refreshButton;


    /**
     * Called through the PlaybackCallback registered in onResume, and it moves the highlight to
     * the current index.
     */
    @Override
    public void onTrackChanged() {

        musicListAdapter.setSelectedPosition(MusicPlayback.currentIndex);
        musicListAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a new adapter over allItems each time it runs, including after a configuration
     * change.
     */
    public void initViews() {
        backgroundLayout = this.findViewById(R.id.background_by);
        MusicPlayback.applyBackground(backgroundLayout, this.getResources().getConfiguration().orientation);

        musicListView = findViewById(R.id.music_list);
        refreshButton = findViewById(R.id.refresh);

        musicListAdapter = new MusicListAdapter(this, DeviceStore.getInstance().allItems);
        musicListView.setAdapter(musicListAdapter);
        musicListView.setOnItemClickListener(this);
        refreshButton.setOnClickListener(this);
        findViewById(R.id.blue_return_btn).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        switch (viewId){

            case R.id.blue_return_btn:
                this.finish();
                break;
            case R.id.refresh:
                // Songs are loaded again and the list is then redrawn from allItems.
                MusicPlayback.loadSongs(this);
                musicListAdapter.notifyDataSetChanged();
                break;
            default:
                ;
                break;

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_music_list);
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_music_list);
        MusicPlayback.finishActivities(this, false);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MusicPlayback.abandonAudioFocus();

        musicListAdapter.setSelectedPosition(position);
        musicListAdapter.notifyDataSetChanged();

        // Choosing the same track keeps its paused and playing states, while a different track
        // starts with both at 0.
        if (MusicPlayback.currentIndex != position) {
            MusicPlayback.currentIndex = position;
            MusicPlayback.pausedState = 0;
            MusicPlayback.playingState = 0;
        }

        // The path is read after currentIndex has been updated, so it is always the tapped row.
        MusicPlayback.playTrack(DeviceStore.getInstance().allItems.get(MusicPlayback.currentIndex).getPath());
        this.finish();
    }


    @Override
    protected void onResume() {
        super.onResume();

        MusicPlayback.applyBackground(backgroundLayout, this.getResources().getConfiguration().orientation);
        MusicPlayback.setPlaybackCallback(this);

        // Selection is skipped when currentIndex is past the end of the list.
        if (MusicPlayback.currentIndex < DeviceStore.getInstance().allItems.size()) {
            musicListView.setSelection(MusicPlayback.currentIndex);
            musicListAdapter.setSelectedPosition(MusicPlayback.currentIndex);
        }
    }


}
