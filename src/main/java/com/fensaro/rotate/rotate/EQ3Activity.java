/*
 * Drives a car-audio equalizer screen with two panels. One panel has six preset modes and four
 * vertical band sliders with loud and cut-off controls. The other has a square pad where a
 * draggable thumb sets balance and fade. Each user change is written into the shared settings
 * model from DspDataManager, then packed into one shared frame by sendSettings and queued through
 * MusicPlayback. Device data of type 3 and onResume redraw everything from the model through
 * refreshState. coordinateToView and viewToCoordinate map between model units and pad pixels, so
 * coordinateBounds and areaSize must be set before the thumb is placed.
 */
package com.fensaro.rotate.rotate;

import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.EqSettings;
import com.fensaro.rotate.rotate.data.audio.BalanceData;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.fensaro.rotate.rotate5301.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for clicks, slider drags, spinner picks, global layout and device data,
 * so every handler below shares the same fields.
 */
public class EQ3Activity extends AppCompatActivity implements DataListener, View.OnClickListener, VerticalSeekBar.SeekBarChangeListener, ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemSelectedListener {
    /**
     * Mode view ids in index order; a mode's position here is the index stored in the settings and
     * sent to the device.
     */
    private static final int[] modeIds;
    /**
     * Static, so the chosen bottom panel survives recreation of the activity; a reset press never
     * overwrites it.
     */
    public static int selectedModeId = R.id.eq_buttom_sound_effect;
    public ImageView bottomArrow;
    public LinearLayout bottomModeLayout;
    public LinearLayout frequencyLayout;
    public ImageView leftArrow;
    public LinearLayout loudLayout;
    public LinearLayout loudSwitchLayout;
    public LinearLayout midLayout;
    public LinearLayout trebleLayout;
    public ImageView rightArrow;
    public ImageView topArrow;
    public ImageView loudSwitch;
    public Spinner cutOffSpinner;
    public LinearLayout bassLayout;
    public ConstraintLayout rootLayout;
    private BalanceData coordinates;
    public TextView clubView;
    public TextView jazzView;
    public TextView popularView;
    public TextView rockView;
    public TextView standardView;
    public TextView classicalView;
    public VerticalSeekBar seekBar150;
    public VerticalSeekBar seekBar250;
    public VerticalSeekBar seekBar500;
    public VerticalSeekBar seekBar1k;
    private EqSettings settings;
    public TextView value150View;
    public TextView value250View;
    public TextView value500View;
    public TextView value1kView;
    /**
     * Model-space bounds with y pointing up: left is -maxLevel/2 and top is +maxSubLevel/2, so top
     * is larger than bottom.
     */
    RectF coordinateBounds;
    public LinearLayout soundEffectLayout;
    public TextView soundEffectButton;
    public LinearLayout balanceLayout;
    public TextView balanceButton;
    public TextView resetButton;
    public LinearLayout eqLayout;
    public List<TextView> modeViews = new ArrayList<TextView>();
    String[] cutOffLabels = {"80Hz", "120Hz", "160Hz"};
    public LinearLayout coordinateArea;
    /**
     * Side of the square pad in pixels; 0 means it has not been measured yet.
     */
    public float areaSize = 0;
    public ImageView thumbView;
    public List<BandControl> bands = new ArrayList<>();
    public int lastProgress = 0;

    /**
     * Drags the thumb by the finger's offset from the touch-down point, so the thumb does not jump
     * to centre itself under the finger.
     */
    View.OnTouchListener thumbTouchListener = new View.OnTouchListener() {
        float touchDownX = 0f;
        float touchDownY = 0f;
        float lastX = 0f;
        float lastY = 0f;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.touchDownX = event.getX();
                    this.touchDownY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    try {
                        // Waits 250 ms on the calling thread, then sends the final position
                        // without the delay flag.
                        Thread.sleep(250L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    EQ3Activity.this.dragThumbTo(thumbView.getLeft() + thumbView.getWidth() / 2, thumbView.getTop() + thumbView.getHeight() / 2);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Event coordinates are relative to the thumb, so the delta from touch-down is
                    // how far the thumb must shift.
                    float x = event.getX() - this.touchDownX;
                    float y = event.getY() - this.touchDownY;
                    EQ3Activity.this.moveThumb(v.getLeft() + x, v.getTop() + y);
                    PointF pointF = viewToCoordinate(v.getLeft() + v.getWidth() / 2, v.getTop() + v.getHeight() / 2);
                    // only send when the rounded coordinate actually changed
                    if (lastX != new BigDecimal(pointF.x).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue() || lastY != new BigDecimal(pointF.y).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue()) {
                        lastX = new BigDecimal(pointF.x).setScale(0,BigDecimal.ROUND_HALF_UP).floatValue();
                        lastY = new BigDecimal(pointF.y).setScale(0,BigDecimal.ROUND_HALF_UP).floatValue();
                        // The comparison uses half-up rounding but the value stored is truncated,
                        // so x of 3.6 is compared as 4 and stored as 3.
                        EQ3Activity.this.coordinates.setBalanceAndFade((int) pointF.x, (int) pointF.y);
                        EQ3Activity.this.sendSettings(true);
                    }
                    return true;
            }

            return false;
        }
    };

    /**
     * Walks all six mode views, highlighting only the one matching modeId and storing its index;
     * an id that matches none leaves every view unhighlighted and the stored index unchanged.
     */
    private void highlightMode(int modeId, boolean send) {
        for (int index = 0; index < EQ3Activity.modeIds.length; ++index) {
            if (modeId == EQ3Activity.modeIds[index]) {
                this.settings.setModeIndex(index);
                this.modeViews.get(index).setBackgroundResource(R.mipmap.eq3_btn_blue_pre);
                if (send) {
                    byte[] data = MusicPlayback.lightFrame;
                    // Byte 3 of the shared lightFrame array is overwritten in place with the mode
                    // index before queuing.
                    data[3] = (byte) index;
                    MusicPlayback.enqueueWrite(data);
                }
            } else {
                this.modeViews.get(index).setBackgroundResource(R.drawable.eq3_reset);
            }
        }
    }

    /**
     * Band 0 is shown only on audio chip 2 or 3; the other bands follow their own max and value
     * through updateBandView.
     */
    private void updateBandVisibility() {
        for (int i = 0; i < bands.size(); i++) {
            if (i != 0 || DspDataManager.getAudioChip() == 2 || DspDataManager.getAudioChip() == 3) {
                updateBandView(i);
            } else {
                bands.get(i).getLayout().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
        label_1:
        {
            // Only user moves that change the value are handled. Each bar is compared with its
            // own stored band value.
            if (fromUser) {
                this.lastProgress = progress;
                switch (seekBar.getId()) {
                    case R.id.eq3_seekbar_150:
                    case R.id.eq3_seekbar_1k:
                    case R.id.eq3_seekbar_250:
                    case R.id.eq3_seekbar_500:
                        break;
                    default:
                        break label_1;
                }
                for (int i = 0; i < bands.size(); i++) {
                    if (seekBar.getId() == bands.get(i).getBandId() && settings.getBandValue(i) != progress) {
                        // The label is centred on zero: with a max of 20, progress 14 shows "4".
                        bands.get(i).getValueText().setText(progress - (settings.getBandMaxes()[i] / 2) + "");
                        settings.setBandValue(i, progress);
                        // Sent with the delay flag while dragging; onStopDrag sends once more
                        // without it on release.
                        sendSettings(true);
                    }
                }
            }
        }

    }

    @Override
    public void onDataReceived(byte[] data, int type) {
        if (type == 3) {
            this.refreshState();
        }
    }

    /**
     * Rebuilds the bounds first because the device may have changed the maximums, and
     * positionThumb depends on them.
     */
    public void refreshState() {
        int halfWidth = coordinates.getMaxLevel() / 2;
        int halfHeight = coordinates.getMaxSubLevel() / 2;
        this.coordinateBounds = new RectF((float) -halfWidth, (float) halfHeight, (float) halfWidth, (float) -halfHeight);
        this.highlightMode(modeIds[this.settings.getModeIndex()], false);
        updateVisibility();
        updateBandVisibility();
        this.positionThumb(coordinates.getBalance(), coordinates.getFade());
    }

    /**
     * Any button except reset first clears both buttons to their idle look and hides both panels,
     * then the switch highlights the chosen one. Reset leaves the current panel as it is.
     */
    public void selectBottomMode(int modeId) {
        if (modeId != R.id.eq_buttom_reset) {
            EQ3Activity.selectedModeId = modeId;
            balanceButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_balance, 0, 0);
            soundEffectButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_sound_effect, 0, 0);
            balanceButton.setTextColor(getResources().getColor(R.color.eq_buttom_color));
            soundEffectButton.setTextColor(getResources().getColor(R.color.eq_buttom_color));
            soundEffectLayout.setVisibility(View.GONE);
            balanceLayout.setVisibility(View.INVISIBLE);
        }

        switch (modeId) {
            case R.id.eq_buttom_balance:
                balanceButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.eq_balance_pre, 0, 0);
                balanceButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                balanceLayout.setVisibility(View.VISIBLE);
                if (this.areaSize == 0.0f) {
                    this.layoutArea();
                }
                // Posted so the thumb is placed after the newly shown panel has been laid out and
                // has real sizes.
                thumbView.post(new Runnable() {
                    @Override
                    public void run() {
                        EQ3Activity.this.positionThumb(EQ3Activity.this.coordinates.getBalance(), EQ3Activity.this.coordinates.getFade());
                    }
                });
                break;
            case R.id.eq_buttom_reset:
                MusicPlayback.sendSourceSelect(36);
                break;
            case R.id.eq_buttom_sound_effect:
                soundEffectButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.eq_sound_pre, 0, 0);
                soundEffectButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                soundEffectLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Turns one model unit into pixels by mapping (1,1) and (2,2). With bounds ±10 by ±7 and a 360
     * px usable span, x moves 18 px and y gives about -25.7 px, negative because the y axis is
     * flipped. That is why the bottom arrow subtracts pointF.y to move down.
     */
    public void moveThumbByArrow(int arrowId) {
        PointF origin = coordinateToView(1f, 1f);
        PointF second = coordinateToView(2f, 2f);
        if (origin != null && second != null) {
            PointF pointF = new PointF(second.x - origin.x, second.y - origin.y);
            switch (arrowId) {
                case R.id.eq3_bottom_imageview:
                    this.moveThumb(this.thumbView.getLeft(), this.thumbView.getTop() - pointF.y);
                    break;
                case R.id.eq3_left_imageview:
                    this.moveThumb(this.thumbView.getLeft() - pointF.x, this.thumbView.getTop());
                    break;
                case R.id.eq3_right_imageview:
                    this.moveThumb(this.thumbView.getLeft() + pointF.x, this.thumbView.getTop());
                    break;
                case R.id.eq3_top_imageview:
                    this.moveThumb(this.thumbView.getLeft(), this.thumbView.getTop() + pointF.y);
                    break;
            }

            // Reads the thumb's new centre back into model units and sends it, so arrow steps go
            // through the same path as a drag release.
            this.dragThumbTo(this.thumbView.getLeft() + this.thumbView.getWidth() / 2, this.thumbView.getTop() + this.thumbView.getHeight() / 2);
        }
    }

    /**
     * Fills the shared frame in place. It writes balance and fade shifted by half their maximum so
     * they are non-negative (balance 0 with a max level of 20 is sent as 10). The frame also
     * carries loud, cut-off, the four band values and the mode. Because the array is shared, every
     * later send carries the last values written. It reads the device's model, so EQ2Activity
     * sends its changes through it too.
     */
    public static void sendSettings(boolean delay) {
        EqSettings settings = DspDataManager.getProcessor();
        BalanceData coordinates = settings.getBalanceData();
        byte[] data = MusicPlayback.timeSyncFrame;
        data[2] = (byte) ((int) coordinates.getBalance() + coordinates.getMaxLevel() / 2);
        data[3] = (byte) ((int) coordinates.getFade() + coordinates.getMaxSubLevel() / 2);
        data[4] = (byte) settings.getLoud();
        // -18 (0xEE) marks a value the chip does not support
        if (DspDataManager.isChip0() || DspDataManager.isChip1()) {
            data[5] = (byte) -18;
        } else if (DspDataManager.isChip2() || DspDataManager.isChip3()) {
            data[5] = (byte) settings.getCutOff();
        }
        data[6] = (byte) settings.getBandValue(0);
        data[7] = (byte) settings.getBandValue(1);
        data[8] = (byte) settings.getBandValue(2);
        data[9] = (byte) settings.getBandValue(3);
        if (settings.getBottomMode() == 0) {
            data[10] = (byte) settings.getModeIndex();
        } else {
            data[10] = -18;
        }
        if (delay) {
            MusicPlayback.enqueueOnce(data);
        } else {
            MusicPlayback.enqueueWrite(data);
        }
    }

    /**
     * A band max of 238 hides the band. The new max is applied before the progress so the progress
     * is not clamped by an older, smaller max. A band value of 238 leaves the bar and label
     * untouched.
     */
    public void updateBandView(int index) {
        if (settings.getBandMaxes()[index] != 238) {
            bands.get(index).getLayout().setVisibility(View.VISIBLE);
            if (bands.get(index).getSeekBar().getMax() != settings.getBandMaxes()[index]) {
                bands.get(index).getSeekBar().setMax(settings.getBandMaxes()[index]);
            }
            if (settings.getBandValue(index) != 238) {
                bands.get(index).getSeekBar().setProgress(settings.getBandValue(index));
                bands.get(index).getValueText().setText(settings.getBandValue(index) - (settings.getBandMaxes()[index] / 2) + "");
            }
        } else {
            bands.get(index).getLayout().setVisibility(View.GONE);
        }
    }

    /**
     * Takes the thumb's top-left corner and clamps it to [0, areaSize - thumb size] on each axis.
     * It positions the view by calling layout directly instead of changing layout params.
     */
    void moveThumb(float x, float y) {
        if (this.thumbView == null) {
            return;
        }
        if (x < 0.0f) {
            x = 0.0f;
        }
        if (x > this.areaSize - (float) this.thumbView.getWidth()) {
            x = this.areaSize - (float) this.thumbView.getWidth();
        }
        if (y < 0.0f) {
            y = 0.0f;
        }
        if (y > this.areaSize - (float) this.thumbView.getHeight()) {
            y = this.areaSize - (float) this.thumbView.getHeight();
        }
        this.thumbView.layout((int) x, (int) y, (int) (x + (float) this.thumbView.getWidth()), (int) (y + (float) this.thumbView.getHeight()));
    }

    /**
     * The pixel rect is inset by half the thumb, so the thumb's centre maps to the model bounds; a
     * centre at (20,20) with a 40 px thumb and a 400 px pad gives (-10, 7).
     */
    PointF viewToCoordinate(float x, float y) {
        return this.mapPointInRectClamped(new RectF((float) (this.thumbView.getWidth() / 2), (float) (this.thumbView.getHeight() / 2), this.areaSize - (float) (this.thumbView.getWidth() / 2), this.areaSize - (float) (this.thumbView.getHeight() / 2)), this.coordinateBounds, (int) x, (int) y);
    }

    /**
     * Clamps y against a source whose top is larger than bottom, which is how coordinateBounds is
     * laid out; it returns null if either rect is null.
     */
    PointF mapPointInRect(RectF src, RectF dst, float x, float y) {
        if (src != null && dst != null) {
            PointF dstPointF = new PointF(0.0f, 0.0f);
            if (x < src.left) {
                x = src.left;
            }
            if (x > src.right) {
                x = src.right;
            }
            if (y > src.top) {
                y = src.top;
            }
            if (y < src.bottom) {
                y = src.bottom;
            }
            dstPointF.x = dst.left + (dst.right - dst.left) * (x - src.left) / (src.right - src.left);
            dstPointF.y = dst.top + (dst.bottom - dst.top) * (y - src.top) / (src.bottom - src.top);
            return dstPointF;
        } else {
            return null;
        }
    }

    /**
     * Same linear mapping, but clamps y for a source whose top is smaller than bottom, as a pixel
     * rect is.
     */
    PointF mapPointInRectClamped(RectF src, RectF dst, float x, float y) {
        if (src != null && dst != null) {
            PointF pointF = new PointF(0.0f, 0.0f);
            if (x < src.left) {
                x = src.left;
            }
            if (x > src.right) {
                x = src.right;
            }
            if (y < src.top) {
                y = src.top;
            }
            if (y > src.bottom) {
                y = src.bottom;
            }
            pointF.x = dst.left + (dst.right - dst.left) * (x - src.left) / (src.right - src.left);
            pointF.y = dst.top + (dst.bottom - dst.top) * (y - src.top) / (src.bottom - src.top);
            return pointF;
        } else {
            return null;
        }
    }

    /**
     * Stores the position as floats and sends without delay; callers pass the thumb's centre, not
     * its corner.
     */
    void dragThumbTo(int x, int y) {
        PointF pointF = this.viewToCoordinate(x, y);
        if (pointF != null) {
            coordinates.setBalanceAndFade(pointF.x, pointF.y);
            this.sendSettings(false);
        }

    }

    /**
     * Example: model (0, 7) with bounds ±10 by ±7, a 40 px thumb and a 400 px pad maps to pixel
     * (200, 20), the top centre.
     */
    PointF coordinateToView(float x, float y) {
        return this.mapPointInRect(coordinateBounds, new RectF((float) (thumbView.getWidth() / 2), (float) (thumbView.getHeight() / 2), this.areaSize - (float) (thumbView.getWidth() / 2), this.areaSize - (float) (thumbView.getHeight() / 2)), x, y);
    }

    /**
     * Runs after each setContentView, so it clears the lists and areaSize to drop views from the
     * previous layout. It computes the bounds before layoutArea, which places the thumb.
     */
    public void initViews() {
        areaSize = 0;
        modeViews.clear();
        bands.clear();
        int halfWidth = coordinates.getMaxLevel() / 2;
        int halfHeight = coordinates.getMaxSubLevel() / 2;
        coordinateBounds = new RectF((float) -halfWidth, (float) halfHeight, (float) halfWidth, (float) -halfHeight);
        rootLayout = findViewById(R.id.eq_layou);
        MusicPlayback.applyBackground(rootLayout, getResources().getConfiguration().orientation);
        soundEffectButton = findViewById(R.id.eq_buttom_sound_effect);
        balanceButton = findViewById(R.id.eq_buttom_balance);
        resetButton = findViewById(R.id.eq_buttom_reset);
        soundEffectButton.setOnClickListener(this);
        balanceButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        leftArrow = findViewById(R.id.eq3_left_imageview);
        rightArrow = findViewById(R.id.eq3_right_imageview);
        topArrow = findViewById(R.id.eq3_top_imageview);
        bottomArrow = findViewById(R.id.eq3_bottom_imageview);
        thumbView = findViewById(R.id.eq3_thumb);
        thumbView.setOnTouchListener(this.thumbTouchListener);
        eqLayout = findViewById(R.id.eq3);
        coordinateArea = findViewById(R.id.eq3_coordinate_area);
        soundEffectLayout = findViewById(R.id.eq3_sound_effect_layout);
        balanceLayout = findViewById(R.id.eq3_balance_layout);
        LinearLayout chip2483Layout = findViewById(R.id.chip2483);
        loudSwitch = findViewById(R.id.eq3_loud_show);
        loudSwitch.setOnClickListener(this);
        cutOffSpinner = findViewById(R.id.cut_off_frequency_show);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter(EQ3Activity.this, R.layout.adapter_mytopactionbar_spinner, cutOffLabels);
        cutOffSpinner.setAdapter(arrayAdapter);
        cutOffSpinner.setOnItemSelectedListener(this);

        this.layoutArea();
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        topArrow.setOnClickListener(this);
        bottomArrow.setOnClickListener(this);
        this.selectBottomMode(selectedModeId);
        standardView = findViewById(R.id.eq3_standard);
        classicalView = findViewById(R.id.eq3_classical);
        jazzView = findViewById(R.id.eq3_Jazz);
        popularView = findViewById(R.id.eq3_popular);
        clubView = findViewById(R.id.eq3_club);
        rockView = findViewById(R.id.eq3_rock);
        this.standardView.setOnClickListener(this);
        this.classicalView.setOnClickListener(this);
        this.jazzView.setOnClickListener(this);
        this.popularView.setOnClickListener(this);
        this.clubView.setOnClickListener(this);
        this.rockView.setOnClickListener(this);
        // The add order must match modeIds, because highlightMode uses the same index into both.
        this.modeViews.add(standardView);
        this.modeViews.add(popularView);
        this.modeViews.add(classicalView);
        this.modeViews.add(rockView);
        this.modeViews.add(jazzView);
        this.modeViews.add(clubView);
        value150View = findViewById(R.id.eq3_seekbar_150_show);
        value250View = findViewById(R.id.eq3_seekbar_250_show);
        value500View = findViewById(R.id.eq3_seekbar_500_show);
        value1kView = findViewById(R.id.eq3_seekbar_1k_show);
        seekBar150 = findViewById(R.id.eq3_seekbar_150);
        seekBar250 = findViewById(R.id.eq3_seekbar_250);
        seekBar500 = findViewById(R.id.eq3_seekbar_500);
        seekBar1k = findViewById(R.id.eq3_seekbar_1k);
        seekBar150.setOnSeekBarChangeListener(this);
        seekBar250.setOnSeekBarChangeListener(this);
        seekBar500.setOnSeekBarChangeListener(this);
        seekBar1k.setOnSeekBarChangeListener(this);
        loudLayout = findViewById(R.id.eq3_loud);
        bassLayout = findViewById(R.id.eq3_bass);
        trebleLayout = findViewById(R.id.eq3_treble);
        midLayout = findViewById(R.id.eq3_mid);
        bottomModeLayout = findViewById(R.id.eq3_bottom_mode);
        // The list order gives the band index used by the settings and by frame bytes 6 to 9.
        this.bands.add(new BandControl(R.id.eq3_seekbar_150, this.seekBar150, this.value150View, loudLayout));
        this.bands.add(new BandControl(R.id.eq3_seekbar_250, this.seekBar250, this.value250View, bassLayout));
        this.bands.add(new BandControl(R.id.eq3_seekbar_500, this.seekBar500, this.value500View, trebleLayout));
        this.bands.add(new BandControl(R.id.eq3_seekbar_1k, this.seekBar1k, this.value1kView, midLayout));
        frequencyLayout = findViewById(R.id.eq3_frequency);
        loudSwitchLayout = findViewById(R.id.eq3_loud_switch);
        this.highlightMode(modeIds[settings.getModeIndex()], false);
        this.updateBandVisibility();
        updateVisibility();
    }

    /**
     * The frequency row shows only on chips 2 and 3, the same chips for which sendSettings writes
     * the cut-off byte.
     */
    public void updateVisibility() {
        if (DspDataManager.getAudioChip() == 2 || DspDataManager.getAudioChip() == 3) {
            this.frequencyLayout.setVisibility(View.VISIBLE);
        } else {
            this.frequencyLayout.setVisibility(View.GONE);
        }

        updateLoudSwitch();
        if (this.settings.getBottomMode() == 238) {
            this.bottomModeLayout.setVisibility(View.GONE);
        } else {
            this.bottomModeLayout.setVisibility(View.VISIBLE);
        }

    }

    public void updateLoudSwitch() {
        // If this fires onItemSelected, that handler sees the same index and sends nothing.
        cutOffSpinner.setSelection(this.settings.getCutOff());
        // A loud value of 238 hides the switch row; no branch here shows it again.
        if (this.settings.getLoud() == 238) {
            this.loudSwitchLayout.setVisibility(View.GONE);
        }
        if (this.settings.getLoud() == 1) {
            this.loudSwitch.setImageResource(R.mipmap.switch_on);
        } else {
            this.loudSwitch.setImageResource(R.mipmap.switch_off);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case  R.id.eq3_classical:
            case  R.id.eq3_club:
            case  R.id.eq3_Jazz:
            case  R.id.eq3_popular:
            case  R.id.eq3_rock:
            case  R.id.eq3_standard:
                this.highlightMode(v.getId(), true);
                this.updateBandVisibility();
                break;
            case  R.id.eq_buttom_balance:
            case  R.id.eq_buttom_reset:
            case  R.id.eq_buttom_sound_effect:
                this.selectBottomMode(v.getId());
                break;
            case  R.id.eq3_top_imageview:
                this.moveThumbByArrow(v.getId());
                break;
            case  R.id.eq3_bottom_imageview:
                this.moveThumbByArrow(v.getId());
                break;
            case  R.id.eq3_left_imageview:
                this.moveThumbByArrow(v.getId());
                break;
            case  R.id.eq3_right_imageview:
                this.moveThumbByArrow(v.getId());
                break;
            case  R.id.eq3_loud_show:
                // Any stored value other than 0 toggles to 0.
                if (settings.getLoud() == 0) {
                    loudSwitch.setImageResource(R.mipmap.switch_on);
                    settings.setLoud(1);
                } else {
                    loudSwitch.setImageResource(R.mipmap.switch_off);
                    settings.setLoud(0);
                }
                sendSettings(false);
                break;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Inflates the layout again for the new orientation, so every view reference must be
        // rebound.
        this.setContentView(R.layout.activity_eq3);
        this.initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_eq3);
        MusicPlayback.finishActivities(this, false);
        // Edits go to the object returned by DspDataManager.getProcessor(), which sendSettings
        // fetches again on each send.
        this.settings = DspDataManager.getProcessor();
        this.coordinates = settings.getBalanceData();
        this.initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onGlobalLayout() {
        if (balanceLayout.getVisibility() == View.VISIBLE) {
            layoutArea();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MusicPlayback.applyBackground(rootLayout, getResources().getConfiguration().orientation);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // Registers this activity for device data, so type-3 data reaches refreshState.
        ModeActivity.setDataCallback(this);
        this.refreshState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops MusicPlayback's session only when the whole app has left the foreground, not when
        // moving to another screen.
        if (!ModeActivity.isAppInForeground(this)) {
            MusicPlayback.stopChat();
        }
    }

    /**
     * The resize is posted so the layout height is known when it runs. The thumb is placed right
     * away with the areaSize known at this call, before the posted block runs.
     */
    public void layoutArea() {
        eqLayout.post(new Runnable() {
            @Override
            public void run() {
                // keep the coordinate area square, sized to the layout height
                if (EQ3Activity.this.areaSize != EQ3Activity.this.eqLayout.getHeight()) {
                    EQ3Activity.this.areaSize = EQ3Activity.this.eqLayout.getHeight();
                    ViewGroup.LayoutParams params = EQ3Activity.this.coordinateArea.getLayoutParams();
                    params.height = (int) EQ3Activity.this.areaSize;
                    params.width = (int) EQ3Activity.this.areaSize;
                    EQ3Activity.this.coordinateArea.setLayoutParams(params);
                }

            }
        });
        positionThumb(coordinates.getBalance(), coordinates.getFade());
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The spinner position indexes cutOffLabels (0 to 2) and is stored as the cut-off sent in
        // byte 5; an equal value sends nothing.
        if (position != this.settings.getCutOff()) {
            this.settings.setCutOff(position);
            this.sendSettings(false);
        }

    }

    @Override
    public void onStartDrag(VerticalSeekBar vbar) {
    }

    @Override
    public void onStopDrag(VerticalSeekBar vbar) {
        this.sendSettings(false);
    }

    /**
     * Maps the model point to the thumb's centre, then subtracts half the thumb size to get the
     * corner that moveThumb expects.
     */
    void positionThumb(float x, float y) {
        PointF pointF = this.coordinateToView(x, y);
        if (pointF != null) {
            this.moveThumb(pointF.x - (float) (this.thumbView.getWidth() / 2), pointF.y - (float) (this.thumbView.getHeight() / 2));
        }

    }

    static {
        modeIds = new int[]{R.id.eq3_standard, R.id.eq3_popular, R.id.eq3_classical, R.id.eq3_rock, R.id.eq3_Jazz, R.id.eq3_club};
    }

    /**
     * Groups one slider with its value label and the container that is shown or hidden for it,
     * keyed by the slider's view id.
     */
    class BandControl {
        private int bandId;
        private VerticalSeekBar seekBar;
        private TextView valueText;
        private LinearLayout layout;

        public BandControl(int bandId, VerticalSeekBar seekBar, TextView valueText, LinearLayout layout) {
            this.bandId = bandId;
            this.seekBar = seekBar;
            this.valueText = valueText;
            this.layout = layout;
        }

        public LinearLayout getLayout() {
            return layout;
        }

        public int getBandId() {
            return bandId;
        }

        public VerticalSeekBar getSeekBar() {
            return seekBar;
        }

        public TextView getValueText() {
            return valueText;
        }
    }
}
