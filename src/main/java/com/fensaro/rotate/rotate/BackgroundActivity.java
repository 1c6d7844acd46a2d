/*
 * Shows a grid of background images and applies the one the user picks. The chosen index is saved
 * in MusicPlayback.prefs under "background_select2" and read back each time the grid is built. The
 * image set depends on orientation, so a configuration change reloads the layout and rebuilds the
 * grid.
 */
package com.fensaro.rotate.rotate;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate5301.R;

public class BackgroundActivity extends Activity implements AdapterView.OnItemClickListener {
    private GridAdapter backgroundAdapter;
    private ConstraintLayout rootLayout;
    public GridView gridView;
    private int selectedIndex;

    public void initBackgroundView() {
        // Index 11 is used when no choice has been saved yet.
        int def = 11;
        selectedIndex = MusicPlayback.prefs.getInt("background_select2", def);
        rootLayout = findViewById(R.id.bcakground);
        gridView = findViewById(R.id.background_grisview);

        // Landscape and portrait use different id arrays from DspDataManager, so the same index
        // refers to the same slot in whichever set is showing.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
          backgroundAdapter = new GridAdapter(this, null, DspDataManager.backgroundLendIds);
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
          backgroundAdapter = new GridAdapter(this, null, DspDataManager.backgroundIds);
        }
        gridView.setAdapter(backgroundAdapter);
        gridView.setOnItemClickListener(this);
        backgroundAdapter.setSelectedPosition(selectedIndex);
        backgroundAdapter.notifyDataSetChanged();
        MusicPlayback.applyBackground(rootLayout, getResources().getConfiguration().orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is set again and the grid rebuilt because the orientation decides which image
        // set the adapter gets.
        setContentView(R.layout.activity_background);
        initBackgroundView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);
        MusicPlayback.finishActivities(this, false);
        initBackgroundView();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        backgroundAdapter.setSelectedPosition(position);
        backgroundAdapter.notifyDataSetChanged();
        // commit writes the position before the background is applied on the next line.
        MusicPlayback.prefs.edit().putInt("background_select2", position).commit();
        MusicPlayback.applyBackground(rootLayout, getResources().getConfiguration().orientation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        backgroundAdapter.setSelectedPosition(selectedIndex);
        backgroundAdapter.notifyDataSetChanged();
        MusicPlayback.applyBackground(rootLayout, getResources().getConfiguration().orientation);
    }


    @Override
    protected void onStart() {
        super.onStart();
        MusicPlayback.onIdle();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (!ModeActivity.isAppInForeground(this))
        {
            MusicPlayback.stopChat();
        }
    }
}
