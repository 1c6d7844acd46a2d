/*
 * Drives the colored-light screen, where three vertical seek bars, a ColorPickerView and seven
 * preset swatches all edit one shared SoundParamData, whose loudness, surround and effect values
 * hold the red, green and blue channels. Each control path writes the channels, mirrors them onto
 * the other controls, then sends them through MusicPlayback.sampleFrame. Swatch and
 * automatic-switch clicks send through MusicPlayback.loopFrame instead. refreshLightState rebuilds
 * the whole screen from the settings, both at setup and when a type-8 data packet arrives.
 * lightSettings must be assigned before initViews runs, because initViews ends by reading it.
 */
package com.fensaro.rotate.rotate;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.audio.SoundParamData;
import com.fensaro.rotate.rotate.view.ColorPickerView;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class ColorfulLightsActivity extends AppCompatActivity implements DataListener, View.OnClickListener, VerticalSeekBar.SeekBarChangeListener {

    public ConstraintLayout rootLayout;
    public ImageView automaticSwitchImage;
    public ImageView colorSwatch0;
    public ImageView colorSwatch1;
    public ImageView colorSwatch2;
    public ImageView colorSwatch3;
    public ImageView colorSwatch4;
    public ImageView colorSwatch5;
    public ImageView colorSwatch6;
    public VerticalSeekBar seekBarRed;
    public VerticalSeekBar seekBarGreen;
    public VerticalSeekBar seekBarBlue;
    public LinearLayout pickerContainer;
    public TextView redValueText;
    public TextView greenValueText;
    public TextView blueValueText;
    public TextView modeLabel1;
    public TextView modeLabel2;
    /**
     * Stores the last user-driven seek bar progress, whichever channel it came from.
     */
    public int lastBarValue = 0;
    /**
     * Side length in pixels computed in initViews from the screen size; it stays at its old value
     * (0 at first) if the orientation is neither portrait nor landscape.
     */
    int pickerSize;
    private ColorPickerView colorPicker;
    /**
     * Shared settings object from the DSP processor; every channel change here mutates it directly
     * rather than a copy.
     */
    private SoundParamData lightSettings;
    /**
     * Colour list handed to the ColorPickerView constructor; the first and last entries are equal.
     */
    private final int[] pickerColors = new int[]{-65536, -65281, -16776961, -16711681, -16711936, -256, -65536};
    /**
     * While the picker moves, it pushes its RGB into the bars, texts and settings, then sends
     * immediately; releasing it sends the final value through the write queue.
     */
    private ColorPickerView.ColorPickerListener pickerListener = new ColorPickerView.ColorPickerListener() {
        @Override
        public void onColorChanged(int pickerColor, int red, int green, int blue) {
            seekBarRed.setProgress(red);
            seekBarGreen.setProgress(green);
            seekBarBlue.setProgress(blue);
            redValueText.setText(red + "");
            greenValueText.setText(green + "");
            blueValueText.setText(blue + "");
            lightSettings.setLoudness(red);
            lightSettings.setSurround(green);
            lightSettings.setEffect(blue);
            sendColorCommand(true);
            syncColorSelection();
        }

        @Override
        public void onRelease() {
            sendColorCommand(false);
        }

        @Override
        public void onColorSelected(int pickerColor) {
        }
    };

    /**
     * Subwoofer doubles as the automatic-mode flag: 1 locks the picker and all three bars and
     * drops any swatch highlight; any other value unlocks them.
     */
    private void updateAutomaticSwitch() {
        LogUtils.debug("setAutomatic_switch_image" + this.lightSettings.getSubwoofer());


        if (this.lightSettings.getSubwoofer() == 1) {
            this.automaticSwitchImage.setImageResource(R.mipmap.switch_on);//设置自动模式开启
            clearColorSelection();
            this.colorPicker.setEnabled(false);//颜色选择器失效
            this.seekBarRed.setEnabled(false);//渐变器失效
            this.seekBarGreen.setEnabled(false);
            this.seekBarBlue.setEnabled(false);
        } else {
            this.automaticSwitchImage.setImageResource(R.mipmap.switch_off);
            this.colorPicker.setEnabled(true);
            this.seekBarRed.setEnabled(true);
            this.seekBarGreen.setEnabled(true);
            this.seekBarBlue.setEnabled(true);
        }
    }

    /**
     * Deselects all seven swatches; every path that highlights a swatch calls this first so that
     * at most one stays selected.
     */
    private void clearColorSelection() {
        LogUtils.debug("unSelColor");
        this.colorSwatch0.setSelected(false);
        this.colorSwatch1.setSelected(false);
        this.colorSwatch2.setSelected(false);
        this.colorSwatch3.setSelected(false);
        this.colorSwatch4.setSelected(false);
        this.colorSwatch5.setSelected(false);
        this.colorSwatch6.setSelected(false);
    }

    /**
     * Only user drags are handled, so the setProgress calls made by refreshLightState and
     * applyColorPreset do not resend the colour. The changed channel is stored, swatch
     * highlighting is recomputed, the command goes out immediately, and the picker is moved to the
     * combined colour.
     */
    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            this.lastBarValue = progress;
            switch (seekBar.getId()) {
                case R.id.eq2_B_seekbar:
                    this.blueValueText.setText(progress + "");
                    this.lightSettings.setEffect(progress);
                    break;
                case R.id.eq2_G_seekbar:
                    this.greenValueText.setText(progress + "");
                    this.lightSettings.setSurround(progress);
                    break;
                case R.id.eq2_R_seekbar:
                    this.redValueText.setText(progress + "");
                    this.lightSettings.setLoudness(progress);
                    break;
            }
            // Runs before sending so that speakerIndex is already updated when an exact preset
            // colour is reached by dragging.
            syncColorSelection();
            sendColorCommand(true);
            this.colorPicker.setColor(Color.argb(255, this.lightSettings.getLoudness(), this.lightSettings.getSurround(), this.lightSettings.getEffect()));
        }
    }

    @Override
    public void onStartDrag(VerticalSeekBar seekBar) {
    }

    /**
     * Ending a drag resends the current colour through the write queue instead of the one-shot
     * queue.
     */
    @Override
    public void onStopDrag(VerticalSeekBar seekBar) {
        sendColorCommand(false);
    }

    /**
     * Soundmode 0 means preset mode: the mode labels show and the stored speakerIndex is
     * reapplied. Any other mode restores the raw RGB values onto the texts, bars and picker.
     */
    public void refreshLightState() {

        if (this.lightSettings.getSoundMode() == 0) {
            this.modeLabel2.setVisibility(View.VISIBLE);
            this.modeLabel1.setVisibility(View.VISIBLE);
        } else {
            this.modeLabel2.setVisibility(View.GONE);
            this.modeLabel1.setVisibility(View.GONE);
        }
        // Called before the colour is applied so the enabled state and the subwoofer flag are set
        // when swatches get highlighted.
        updateAutomaticSwitch();

        if (this.lightSettings.getSoundMode() == 0) {
            LogUtils.debug("getAdjustmentMode 0");
            applyColorPreset(this.lightSettings.getSpeakerIndex());
        } else {
            this.redValueText.setText(this.lightSettings.getLoudness() + "");
            this.greenValueText.setText(this.lightSettings.getSurround() + "");
            this.blueValueText.setText(this.lightSettings.getEffect() + "");
            this.seekBarRed.setProgress(this.lightSettings.getLoudness());
            this.seekBarGreen.setProgress(this.lightSettings.getSurround());
            this.seekBarBlue.setProgress(this.lightSettings.getEffect());
            this.colorPicker.setColor(Color.argb(255, this.lightSettings.getLoudness(), this.lightSettings.getSurround(), this.lightSettings.getEffect()));
        }
        syncColorSelection();
    }

    /**
     * Records the preset index, then sets each channel to either 0 or 255 and highlights the
     * matching swatch only when automatic mode is off. For example, preset 3 gives RGB 255,255,0
     * and selects colorSwatch5. An index outside 0..6 leaves the channels unchanged but still
     * redraws the controls. Nothing is sent from here; callers send their own frame.
     */
    public void applyColorPreset(int preset) {
        this.lightSettings.setSpeakerIndex(preset);
        clearColorSelection();
        LogUtils.debug("JumpRegulation:" + preset);
        switch (preset) {
            case 0:
                this.lightSettings.setLoudness(255);
                this.lightSettings.setSurround(0);
                this.lightSettings.setEffect(0);
                if (this.lightSettings.getSubwoofer() == 0) {
                    this.colorSwatch0.setSelected(true);
                    break;
                }
                break;
            case 1:
                this.lightSettings.setLoudness(0);
                this.lightSettings.setSurround(255);
                this.lightSettings.setEffect(0);
                if (this.lightSettings.getSubwoofer() == 0) {
                    this.colorSwatch4.setSelected(true);
                    break;
                }
                break;
            case 2:
                this.lightSettings.setLoudness(0);
                this.lightSettings.setSurround(0);
                this.lightSettings.setEffect(255);
                if (this.lightSettings.getSubwoofer() == 0) {
                    this.colorSwatch2.setSelected(true);
                    break;
                }
                break;
            case 3:
                this.lightSettings.setLoudness(255);
                this.lightSettings.setSurround(255);
                this.lightSettings.setEffect(0);
                if (this.lightSettings.getSubwoofer() == 0) {
                    this.colorSwatch5.setSelected(true);
                    break;
                }
                break;
            case 4:
                this.lightSettings.setLoudness(255);
                this.lightSettings.setSurround(0);
                this.lightSettings.setEffect(255);
                if (this.lightSettings.getSubwoofer() == 0) {
                    this.colorSwatch1.setSelected(true);
                    break;
                }
                break;
            case 5:
                this.lightSettings.setLoudness(0);
                this.lightSettings.setSurround(255);
                this.lightSettings.setEffect(255);
                if (this.lightSettings.getSubwoofer() == 0) {
                    this.colorSwatch3.setSelected(true);
                    break;
                }
                break;
            case 6:
                this.lightSettings.setLoudness(255);
                this.lightSettings.setSurround(255);
                this.lightSettings.setEffect(255);
                if (this.lightSettings.getSubwoofer() == 0) {
                    this.colorSwatch6.setSelected(true);
                    break;
                }
                break;
        }
        // Pushes the resulting channels to every control so the texts, bars and picker agree with
        // the settings.
        this.redValueText.setText(this.lightSettings.getLoudness() + "");
        this.greenValueText.setText(this.lightSettings.getSurround() + "");
        this.blueValueText.setText(this.lightSettings.getEffect() + "");
        this.seekBarRed.setProgress(this.lightSettings.getLoudness());
        this.seekBarGreen.setProgress(this.lightSettings.getSurround());
        this.seekBarBlue.setProgress(this.lightSettings.getEffect());
        this.colorPicker.setColor(Color.argb(255, this.lightSettings.getLoudness(), this.lightSettings.getSurround(), this.lightSettings.getEffect()));
    }

    /**
     * Highlights a swatch only when every channel is exactly 0 or 255, and only when automatic
     * mode is off; it also writes the matching speakerIndex back into the settings. Any in-between
     * value, such as red 128, clears all swatches and returns.
     */
    public void syncColorSelection() {
        boolean hasRed = this.lightSettings.getLoudness() == 255;
        boolean hasGreen = this.lightSettings.getSurround() == 255;
        boolean hasBlue = this.lightSettings.getEffect() == 255;
        // 通道为255时的位：红=1，绿=2，蓝=4
        int index = ((hasGreen ? 1 : 0) * 2 + ((hasRed ? 1 : 0) * 1)) + ((hasBlue ? 1 : 0) * 4);
        clearColorSelection();
        if ((!hasRed && this.lightSettings.getLoudness() != 0) || ((!hasGreen && this.lightSettings.getSurround() != 0) || (!hasBlue && this.lightSettings.getEffect() != 0))) {
            return;
        }
        if (this.lightSettings.getSubwoofer() == 0) {
            switch (index) {
                case 1:
                    this.lightSettings.setSpeakerIndex(0);
                    this.colorSwatch0.setSelected(true);
                    return;
                case 2:
                    this.lightSettings.setSpeakerIndex(1);
                    this.colorSwatch4.setSelected(true);
                    return;
                case 3:
                    this.lightSettings.setSpeakerIndex(3);
                    this.colorSwatch5.setSelected(true);
                    return;
                case 4:
                    this.lightSettings.setSpeakerIndex(2);
                    this.colorSwatch2.setSelected(true);
                    return;
                case 5:
                    this.lightSettings.setSpeakerIndex(4);
                    this.colorSwatch1.setSelected(true);
                    return;
                case 6:
                    this.lightSettings.setSpeakerIndex(5);
                    this.colorSwatch3.setSelected(true);
                    return;
                case 7:
                    this.lightSettings.setSpeakerIndex(6);
                    this.colorSwatch6.setSelected(true);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Puts R, G and B into bytes 3..5 and writes into MusicPlayback.sampleFrame itself; no copy
     * is made here. Values above 127 wrap to negative bytes, and 255 becomes -1.
     */
    public void sendColorCommand(boolean immediate) {
        // Immediate sends go through enqueueOnce and are used while a control is still moving.
        // Non-immediate sends go through enqueueWrite and follow a release or the end of a drag.
        byte[] command = MusicPlayback.sampleFrame;
        command[3] = (byte) this.lightSettings.getLoudness();
        command[4] = (byte) this.lightSettings.getSurround();
        command[5] = (byte) this.lightSettings.getEffect();
        if (immediate) {
            MusicPlayback.enqueueOnce(command);
        } else {
            MusicPlayback.enqueueWrite(command);
        }
    }

    /**
     * Binds all views, sizes and inserts a new ColorPickerView, and wires the listeners, then
     * draws the state. It is run again after every configuration change, and each run adds another
     * picker to the freshly inflated container.
     */
    public void initViews() {
        this.automaticSwitchImage = findViewById(R.id.automatic_switch_image);
        this.automaticSwitchImage.setOnClickListener(this);

        this.pickerContainer = findViewById(R.id.light_color_pickerview_layout);
        this.rootLayout = findViewById(R.id.background_by);

        // Applies the orientation-specific background as soon as the root view exists.
        MusicPlayback.applyBackground(this.rootLayout, getResources().getConfiguration().orientation);

        int screenWidth;
        int reservedHeight;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        reservedHeight = metrics.heightPixels;
        // Orientation 2 is landscape: the picker gets the smaller of 2/7 of the width and half of
        // the height left after a 20dp margin. For example, at 2000x1080 px and density 2, the
        // margin is 40, giving min(571, 520) = 520.
        if (getResources().getConfiguration().orientation == 2) {
            int bottomMargin = (int) Math.ceil((double) (20.0f * getResources().getDisplayMetrics().density));
            int availableWidth = screenWidth * 2 / 7;
            reservedHeight = (reservedHeight - bottomMargin) / 2;
            if (availableWidth < reservedHeight) {
                this.pickerSize = availableWidth;
            } else {
                this.pickerSize = reservedHeight;
            }
        } else if (getResources().getConfiguration().orientation == 1) {
            reservedHeight = reservedHeight * 2 / 7;
            screenWidth /= 2;
            if (reservedHeight < screenWidth) {
                this.pickerSize = reservedHeight;
            } else {
                this.pickerSize = screenWidth;
            }
        }

        // These static sizes are set before the picker is constructed; a pickerSize of 540 gives
        // 540*7/9 = 420 px each way.
        ColorPickerView.width = ((this.pickerSize * 7) / 9);
        ColorPickerView.height = ((this.pickerSize * 7) / 9);


        this.colorPicker = new ColorPickerView(this, this.pickerListener, 5555, this.pickerColors);

        this.pickerContainer.addView(this.colorPicker);

        this.seekBarRed = findViewById(R.id.eq2_R_seekbar);
        this.seekBarGreen = findViewById(R.id.eq2_G_seekbar);
        this.seekBarBlue = findViewById(R.id.eq2_B_seekbar);

        this.seekBarRed.setOnSeekBarChangeListener(this);
        this.seekBarGreen.setOnSeekBarChangeListener(this);
        this.seekBarBlue.setOnSeekBarChangeListener(this);
        // Hides the slider block when the DSP data manager reports lights as disabled; the bars
        // are still bound and listened to.
        if (!DspDataManager.getInstance().isLightEnabled()) {
            findViewById(R.id.fl_seek).setVisibility(View.GONE);
        }
        this.redValueText = findViewById(R.id.eq2_R_show);
        this.greenValueText = findViewById(R.id.eq2_G_show);
        this.blueValueText = findViewById(R.id.eq2_B_show);

        this.colorSwatch0 = findViewById(R.id.light_color_0);
        this.colorSwatch1 = findViewById(R.id.light_color_1);
        this.colorSwatch2 = findViewById(R.id.light_color_2);
        this.colorSwatch3 = findViewById(R.id.light_color_3);
        this.colorSwatch4 = findViewById(R.id.light_color_4);
        this.colorSwatch5 = findViewById(R.id.light_color_5);
        this.colorSwatch6 = findViewById(R.id.light_color_6);
        this.colorSwatch0.setOnClickListener(this);
        this.colorSwatch1.setOnClickListener(this);
        this.colorSwatch2.setOnClickListener(this);
        this.colorSwatch3.setOnClickListener(this);
        this.colorSwatch4.setOnClickListener(this);
        this.colorSwatch5.setOnClickListener(this);
        this.colorSwatch6.setOnClickListener(this);

        this.modeLabel1 = findViewById(R.id.light_show_1);
        this.modeLabel1.setOnClickListener(this);

        this.modeLabel2 = findViewById(R.id.light_show_2);
        this.modeLabel2.setOnClickListener(this);

        // Must stay last, since it touches every view bound above.
        refreshLightState();
    }

    @Override
    public void onDataReceived(byte[] data, int dataType) {
        // Only data type 8 refreshes the light screen; other packet types are ignored here.
        if (dataType == 8) {
            refreshLightState();
        }
    }

    @Override
    public void onClick(View view) {

        // Each swatch applies its preset locally, then puts its preset number into byte 3 of the
        // shared loopFrame with byte 2 set to 0. The automatic switch instead uses byte 2 = 2 and
        // sends the new flag in byte 3. The swatch-to-preset order is not positional: swatch 1
        // maps to preset 4, and swatch 4 maps to preset 1.
        switch (view.getId()) {
            case R.id.automatic_switch_image:
                // Toggles automatic mode: 0 becomes 1, and any other value becomes 0.
                if (this.lightSettings.getSubwoofer() == 0) {
                    this.lightSettings.setSubwoofer(1);
                } else {
                    this.lightSettings.setSubwoofer(0);

                }
                updateAutomaticSwitch();
                // loopFrame is a shared static buffer that is edited in place, so bytes left over
                // from the previous send remain in the parts not overwritten.
                byte[] autoAutomaticCmd = MusicPlayback.loopFrame;
                autoAutomaticCmd[2] = 2;
                autoAutomaticCmd[3] = (byte) this.lightSettings.getSubwoofer();
                MusicPlayback.enqueueWrite(autoAutomaticCmd);
                return;
            case R.id.light_color_0:
                applyColorPreset(0);
                byte[] autoAutomaticCmd0 = MusicPlayback.loopFrame;
                autoAutomaticCmd0[2] = 0;
                autoAutomaticCmd0[3] = 0;
                MusicPlayback.enqueueWrite(autoAutomaticCmd0);
                return;
            case R.id.light_color_1:
                applyColorPreset(4);
                byte[] autoAutomaticCmd4 = MusicPlayback.loopFrame;
                autoAutomaticCmd4[2] = 0;
                autoAutomaticCmd4[3] = (byte) 4;
                MusicPlayback.enqueueWrite(autoAutomaticCmd4);
                return;
            case R.id.light_color_2:
                applyColorPreset(2);
                byte[] autoAutomaticCmd2 = MusicPlayback.loopFrame;
                autoAutomaticCmd2[2] = 0;
                autoAutomaticCmd2[3] = (byte) 2;
                MusicPlayback.enqueueWrite(autoAutomaticCmd2);
                return;
            case R.id.light_color_3:
                applyColorPreset(5);
                byte[] autoAutomaticCmd5 = MusicPlayback.loopFrame;
                autoAutomaticCmd5[2] = 0;
                autoAutomaticCmd5[3] = (byte) 5;
                MusicPlayback.enqueueWrite(autoAutomaticCmd5);
                return;

            case R.id.light_color_4:
                applyColorPreset(1);
                byte[] autoAutomaticCmd1 = MusicPlayback.loopFrame;
                autoAutomaticCmd1[2] = 0;
                autoAutomaticCmd1[3] = (byte) 1;
                MusicPlayback.enqueueWrite(autoAutomaticCmd1);
                return;
            case R.id.light_color_5:
                applyColorPreset(3);
                byte[] autoAutomaticCmd3 = MusicPlayback.loopFrame;
                autoAutomaticCmd3[2] = 0;
                autoAutomaticCmd3[3] = (byte) 3;
                MusicPlayback.enqueueWrite(autoAutomaticCmd3);
                return;
            case R.id.light_color_6:
                applyColorPreset(6);
                byte[] autoAutomaticCmd6 = MusicPlayback.loopFrame;
                autoAutomaticCmd6[2] = 0;
                autoAutomaticCmd6[3] = (byte) 6;
                MusicPlayback.enqueueWrite(autoAutomaticCmd6);
                return;
            default:
                return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_colorful_lights);
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colorful_lights);
        // Passes this activity to MusicPlayback.finishActivities with false before it reads any
        // settings.
        MusicPlayback.finishActivities(this, false);
        DspDataManager.getInstance();
        // Must come before initViews, because refreshLightState reads lightSettings as its last
        // step.
        this.lightSettings = DspDataManager.getProcessor().getSoundParamData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MusicPlayback.applyBackground(this.rootLayout, getResources().getConfiguration().orientation);
        // Registers this activity as the receiver for ModeActivity's data callbacks, so
        // onDataReceived reaches it while it is in front.
        ModeActivity.setDataCallback(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Calls MusicPlayback.stopChat only when ModeActivity reports the app is no longer in the
        // foreground, so moving between the app's own screens does not stop it.
        if (!ModeActivity.isAppInForeground(this))
            MusicPlayback.stopChat();
    }
}
