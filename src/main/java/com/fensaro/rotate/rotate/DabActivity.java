/*
 * Shows the DAB source screen, with six station buttons, previous/play/next controls and a text
 * line that shows either a scan percentage or the current title. Every button press becomes a
 * numeric code passed to MusicPlayback.sendSourceSelect. Updates from both ModeActivity's data
 * callback and the ConnectionManager listener redraw the screen from the processor's DAB data when
 * their type is 12. Losing the connection closes the screen.
 */
package com.fensaro.rotate.rotate;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.view.FloatingVolumePanel;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class DabActivity extends Activity implements DataListener, View.OnClickListener, ConnectionManager.DataListener {

    /**
     * Resource ids of the station buttons, in order; position i is highlighted when the reported
     * highlight equals i + 1.
     */
    private static final int[] frequencyButtonIds = new int[]{R.id.radio_frequency_bottom_1, R.id.radio_frequency_bottom_2, R.id.radio_frequency_bottom_3, R.id.radio_frequency_bottom_4, R.id.radio_frequency_bottom_5, R.id.radio_frequency_bottom_6};
    public RelativeLayout rootLayout;
    private FloatingVolumePanel radioController;
    private Button[] frequencyButtons = new Button[6];
    private TextView musicNameView;
    private ImageButton prevButton;
    private ImageButton playButton;
    private ImageButton nextButton;


    /**
     * A progress of -1 or 100 shows the title; any other value shows progress as a percentage, so
     * 42 displays "42%". The highlight value is 1-based: 3 selects the third button, and 0 or
     * anything above 6 selects none.
     */
    private void updateStatus() {
        if (DspDataManager.getProcessor().getDabData().getProgress() == -1 || DspDataManager.getProcessor().getDabData().getProgress() == 100) {
            this.musicNameView.setText(DspDataManager.getProcessor().getDabData().getTitle());
        } else {
            this.musicNameView.setText(DspDataManager.getProcessor().getDabData().getProgress() + "%");
        }
        int statusIndex = DspDataManager.getProcessor().getDabData().getHighlight();
        LogUtils.debug("" + statusIndex + " updateStatus:" + DspDataManager.getProcessor().getDabData().getTitle());
        int i = 0;
        while (i < frequencyButtonIds.length) {
            this.frequencyButtons[i].setSelected(statusIndex + -1 == i);
            i++;
        }
    }

    @Override
    public void onStatus(int status) {
    }

    @Override
    public void onConnectChanged(boolean connected) {
        // A disconnect closes this screen; a reconnect does nothing.
        if (!connected) {
            finish();
        }
    }

    /**
     * Rebinds every view after each layout inflation and attaches click handlers. It needs
     * radioController to exist already, so onCreate creates the panel before calling this.
     */
    public void initViews() {
        this.rootLayout = findViewById(R.id.background_by);
        TextView textView = findViewById(R.id.tv_aux_mode_name);
        for (int index = 0; index < frequencyButtonIds.length; index++) {
            this.frequencyButtons[index] = findViewById(frequencyButtonIds[index]);
            this.frequencyButtons[index].setOnClickListener(this);
        }
        this.musicNameView = findViewById(R.id.music_name);
        this.prevButton = findViewById(R.id.music_buttom_per);
        this.playButton = findViewById(R.id.music_buttom_play);
        this.nextButton = findViewById(R.id.music_buttom_next);
        this.prevButton.setOnClickListener(this);
        this.playButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);

        MusicPlayback.applyBackground(this.rootLayout, getResources().getConfiguration().orientation);
        this.radioController.initFloatButton();
        updateStatus();
    }


    @Override
    public void onDataReceived(byte[] data, int dataType) {
        LogUtils.debug(" on data type:" + dataType);
        // Type 12 is the only packet type that redraws the DAB status.
        if (dataType == 12) {
            updateStatus();
        }
    }

    @Override
    public void onValueChanged(int valueType, int value) {
        // Uses the same type-12 filter as onDataReceived, so either notification path triggers a
        // redraw.
        if (valueType == 12) {
            updateStatus();
        }
    }

    @Override
    public void onClick(View view) {
        // Maps the pressed control to a source-select code: next is 10, previous is 8, play is 12,
        // and stations 1 to 6 are 15 to 20. Any other view returns before sending.
        int selectedIndex = 0;
        switch (view.getId()) {
            case R.id.music_buttom_next:
                selectedIndex = 10;
                break;
            case R.id.music_buttom_per:
                selectedIndex = 8;
                break;
            case R.id.music_buttom_play:
                selectedIndex = 12;
                break;
            case R.id.radio_frequency_bottom_1:
                selectedIndex = 15;
                break;
            case R.id.radio_frequency_bottom_2:
                selectedIndex = 16;
                break;
            case R.id.radio_frequency_bottom_3:
                selectedIndex = 17;
                break;
            case R.id.radio_frequency_bottom_4:
                selectedIndex = 18;
                break;
            case R.id.radio_frequency_bottom_5:
                selectedIndex = 19;
                break;
            case R.id.radio_frequency_bottom_6:
                selectedIndex = 20;
                break;
            default:
                return;
        }
       MusicPlayback.sendSourceSelect(selectedIndex);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-inflates the layout and rebuilds views but keeps the same radioController, whose
        // float button is re-created by initViews.
        super.onConfigurationChanged(newConfig);
        LogUtils.info("onConfigurationChanged:");
        setContentView(R.layout.activity_dab);
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dab);
        MusicPlayback.finishActivities(this, false);
        this.radioController = new FloatingVolumePanel(this);
        initViews();
        // Registration happens after initViews, so connection callbacks never reach views that are
        // still unbound.
        ConnectionManager.getInstance().addListener(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets channels 3 and 13 of the shared MusicPlayback.channelEnabled flags back to true
        // when this screen closes. It then detaches both listeners so this finished activity gets
        // no further callbacks.
        MusicPlayback.channelEnabled[3] = true;
        MusicPlayback.channelEnabled[13] = true;
        this.radioController.unregisterListener();
        ConnectionManager.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.info("noResume:");
        MusicPlayback.applyBackground(this.rootLayout, getResources().getConfiguration().orientation);
        ModeActivity.setDataCallback(this);

         // Lays out the floating volume button again each time the screen returns to the front.
         this.radioController.layoutFloatButton();

        getIntent();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Calls MusicPlayback.stopChat only when ModeActivity reports the app is no longer in the
        // foreground.
        if (!ModeActivity.isAppInForeground(this))
            MusicPlayback.stopChat();
    }

}
