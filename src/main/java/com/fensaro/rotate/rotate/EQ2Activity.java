/*
 * Screen with two panels picked by bottom tabs. The sound-effect panel has ten preset tabs, three
 * band sliders and an equal-loudness toggle; the balance panel has a draggable thumb in a square
 * area that sets balance and fade. Each preset, slider, loudness or thumb change writes into the
 * shared EqSettings from DspDataManager, then calls EQ3Activity.sendSettings(false); sliders send
 * when a drag stops, the thumb when it is released or nudged. mapPoint converts thumb positions
 * between view pixels and a -10..10 data range, through toBoundsPoint and toViewPoint, and relies
 * on areaSize set by updateLayout. initViews looks up every view again and must follow each
 * setContentView; the chosen tab and preset are static so they carry over.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.EqSettings;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.fensaro.rotate.rotate5301.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for clicks, slider changes, global layout passes and incoming data;
 * onDataReceived leaves the data unused.
 */
public class EQ2Activity extends AppCompatActivity implements DataListener, View.OnClickListener, VerticalSeekBar.SeekBarChangeListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Static, so the shown tab survives recreation of the activity; initViews reapplies it through
     * selectBottomTab. It never takes the reset id, because selectBottomTab filters that id out
     * before storing.
     */
    public static int selectedBottomTab = R.id.eq_buttom_sound_effect;
    /**
     * Position in this array is the preset index passed to eqSettings.setModeIndex and the index into
     * presetTabs, so all three orders must match.
     */
    private static final int[] presetButtonIds = {
            R.id.eq2_standard,
            R.id.eq2_user,
            R.id.eq2_gentle,
            R.id.eq2_classical,
            R.id.eq2_Jazz,
            R.id.eq2_popular,
            R.id.eq2_club,
            R.id.eq2_rock,
            R.id.eq2_on_site,
            R.id.eq2_disco
    };

    /**
     * Static like selectedBottomTab; initViews passes it to selectPreset, which sends the mode
     * index to eqSettings again and reloads the band values.
     */
    public static int selectedPresetId = R.id.eq2_standard;
    public ConstraintLayout layoutRoot;

    public LinearLayout eq2Layout;
    public LinearLayout coordinateArea;
    public LinearLayout soundEffectLayout;
    public LinearLayout balanceLayout;
    public TextView soundEffectTab;
    public TextView balanceTab;
    public TextView resetButton;
    public ImageView thumb;
    public ImageView leftArrow;
    public ImageView rightArrow;
    public ImageView topArrow;
    public ImageView bottomArrow;
    public VerticalSeekBar trebleSeekBar;
    public VerticalSeekBar midrangeSeekBar;
    public VerticalSeekBar bassSeekBar;
    public TextView trebleValue;
    public TextView midrangeValue;
    public TextView bassValue;
    public TextView standardPresetTab;
    public TextView userPresetTab;
    public TextView gentlePresetTab;
    public TextView classicalPresetTab;
    public TextView jazzPresetTab;
    public TextView popularPresetTab;
    public TextView clubPresetTab;
    public TextView rockPresetTab;
    public TextView onSitePresetTab;
    public TextView discoPresetTab;
    public ImageView equalLoudnessButton;
    /**
     * Filled by initViews in presetButtonIds order, so presetTabs.get(i) is the tab for preset
     * index i.
     */
    public List<TextView> presetTabs = new ArrayList<>();
    /**
     * Side in pixels of the square coordinate area, copied from eq2Layout's height in
     * updateLayout; 0 means not yet measured, which selectBottomTab checks before showing the
     * balance panel.
     */
    public float areaSize = 0;
    /**
     * Data range of the thumb, set to -10..10 on both axes in initViews; x carries balance and y
     * carries fade, as centerThumbAt is called with those two values.
     */
    RectF bounds;
    private EqSettings eqSettings;

    @Override
    public void onDataReceived(byte[] data, int length) {

    }

    @Override
    public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Band indices 0, 1 and 2 are treble, midrange and bass, the same order
            // updateValueLabels reads them in.
            switch (verticalSeekBar.getId()) {
                case R.id.eq2_treble_seekbar:
                    trebleValue.setText(progress + "");
                    eqSettings.setBandValue(0, progress);
                    break;
                case R.id.eq2_midrange_seekbar:
                    midrangeValue.setText(progress + "");
                    eqSettings.setBandValue(1, progress);

                    break;
                case R.id.eq2_bass_seekbar:
                    bassValue.setText(progress + "");
                    eqSettings.setBandValue(2, progress);

                    break;
            }
        }
    }

    @Override
    public void onStartDrag(VerticalSeekBar verticalSeekBar) {

    }

    @Override
    public void onStopDrag(VerticalSeekBar verticalSeekBar) {
        // Settings go out once when a drag ends, not on every progress step.
        EQ3Activity.sendSettings(false);

    }

    /**
     * Maps a view point to data coordinates. The source rect is the area inset by half the thumb,
     * the range the thumb centre can take: with areaSize 300 and a 40 px thumb it is 20..280, so a
     * centre at 150 gives -10 + 130 * 20 / 260 = 0.
     */
    PointF toBoundsPoint(float xView, float yView) {
        return mapPoint(new RectF(thumb.getWidth() / 2, thumb.getHeight() / 2, areaSize - thumb.getWidth() / 2, areaSize - thumb.getHeight() / 2), bounds, xView, yView);
    }

    /**
     * Clamps the point into from, then maps each axis linearly onto to; returns null when either
     * rect is null.
     */
    PointF mapPoint(RectF from, RectF to, float fromX, float fromY) {
        if (from != null && to != null) {
            PointF point = new PointF(0, 0);

            if (fromX < from.left)
                fromX = from.left;
            if (fromX > from.right)
                fromX = from.right;
            if (fromY < from.top)
                fromY = from.top;
            if (fromY > from.bottom)
                fromY = from.bottom;
            // Offset from from.left, scaled by the ratio of the two widths, added to to.left; the
            // y line does the same with heights.
            point.x = to.left + (fromX - from.left) * (to.right - to.left) / (from.right - from.left);
            point.y = to.top + (fromY - from.top) * (to.bottom - to.top) / (from.bottom - from.top);
            return point;
        } else
            return null;
    }

    /**
     * Inverse of toBoundsPoint: in the 300 / 40 px example, data x 1 becomes 20 + 11 * 260 / 20 =
     * 163 pixels.
     */
    PointF toViewPoint(float xBounds, float yBounds) {
        return mapPoint(bounds, new RectF(thumb.getWidth() / 2, thumb.getHeight() / 2, areaSize - thumb.getWidth() / 2, areaSize - thumb.getHeight() / 2), xBounds, yBounds);
    }

    /**
     * Called from onCreate and again after setContentView in onConfigurationChanged, so every
     * field is looked up in the current hierarchy.
     */
    public void initViews() {
        DspDataManager.getInstance();
        eqSettings = DspDataManager.getProcessor();
        // Without clearing, a second call would append ten new tabs after the old ones, and
        // indexes 0 to 9 would still point at views from the discarded layout.
        presetTabs.clear();
        // Forces updateLayout to measure the newly inflated layout.
        areaSize = 0;
        bounds = new RectF(-10, -10, 10, 10);
        layoutRoot = findViewById(R.id.eq_layou);
        MusicPlayback.applyBackground(layoutRoot, getResources().getConfiguration().orientation);
        eq2Layout = findViewById(R.id.eq2);
        coordinateArea = findViewById(R.id.eq2_coordinate_area);
        soundEffectLayout = findViewById(R.id.eq2_sound_effect_layout);
        balanceLayout = findViewById(R.id.eq2_balance_layout);
        soundEffectTab = findViewById(R.id.eq_buttom_sound_effect);
        balanceTab = findViewById(R.id.eq_buttom_balance);
        resetButton = findViewById(R.id.eq_buttom_reset);
        soundEffectTab.setOnClickListener(this);
        balanceTab.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        thumb = findViewById(R.id.eq2_thumb);
        thumb.setOnTouchListener(thumbTouchListener);
        leftArrow = findViewById(R.id.eq2_left_imageview);
        rightArrow = findViewById(R.id.eq2_right_imageview);
        topArrow = findViewById(R.id.eq2_top_imageview);
        bottomArrow = findViewById(R.id.eq2_bottom_imageview);

        // Needs eqSettings, eq2Layout, coordinateArea and thumb, all assigned above.
        updateLayout();

        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        topArrow.setOnClickListener(this);
        bottomArrow.setOnClickListener(this);
        // Runs after the tabs, both panels and the thumb are assigned, since it restyles them and
        // may reposition the thumb.
        selectBottomTab(selectedBottomTab);
        trebleSeekBar = findViewById(R.id.eq2_treble_seekbar);
        midrangeSeekBar = findViewById(R.id.eq2_midrange_seekbar);
        bassSeekBar = findViewById(R.id.eq2_bass_seekbar);
        trebleSeekBar.setOnSeekBarChangeListener(this);
        midrangeSeekBar.setOnSeekBarChangeListener(this);
        bassSeekBar.setOnSeekBarChangeListener(this);
        trebleValue = findViewById(R.id.eq2_treble_show);
        midrangeValue = findViewById(R.id.eq2_midrange_show);
        bassValue = findViewById(R.id.eq2_bass_show);
        standardPresetTab = findViewById(R.id.eq2_standard);
        userPresetTab = findViewById(R.id.eq2_user);
        gentlePresetTab = findViewById(R.id.eq2_gentle);
        classicalPresetTab = findViewById(R.id.eq2_classical);
        jazzPresetTab = findViewById(R.id.eq2_Jazz);
        popularPresetTab = findViewById(R.id.eq2_popular);
        clubPresetTab = findViewById(R.id.eq2_club);
        rockPresetTab = findViewById(R.id.eq2_rock);
        onSitePresetTab = findViewById(R.id.eq2_on_site);
        discoPresetTab = findViewById(R.id.eq2_disco);
        standardPresetTab.setOnClickListener(this);
        userPresetTab.setOnClickListener(this);
        gentlePresetTab.setOnClickListener(this);
        classicalPresetTab.setOnClickListener(this);
        jazzPresetTab.setOnClickListener(this);
        popularPresetTab.setOnClickListener(this);
        clubPresetTab.setOnClickListener(this);
        rockPresetTab.setOnClickListener(this);
        onSitePresetTab.setOnClickListener(this);
        discoPresetTab.setOnClickListener(this);
        presetTabs.add(standardPresetTab);
        presetTabs.add(userPresetTab);
        presetTabs.add(gentlePresetTab);
        presetTabs.add(classicalPresetTab);
        presetTabs.add(jazzPresetTab);
        presetTabs.add(popularPresetTab);
        presetTabs.add(clubPresetTab);
        presetTabs.add(rockPresetTab);
        presetTabs.add(onSitePresetTab);
        presetTabs.add(discoPresetTab);
        equalLoudnessButton = findViewById(R.id.eq2_equal_loudness);
        equalLoudnessButton.setOnClickListener(this);
        // Must come last: it indexes presetTabs and, through updateValueLabels, uses the seek bars
        // and value labels found above.
        selectPreset(selectedPresetId);
    }

    /**
     * Copies the three band values from eqSettings into both the text labels and the seek bars.
     */
    public void updateValueLabels() {
        trebleValue.setText(eqSettings.getBandValue(0) + "");
        midrangeValue.setText(eqSettings.getBandValue(1) + "");
        bassValue.setText(eqSettings.getBandValue(2) + "");
        trebleSeekBar.setProgress(eqSettings.getBandValue(0));
        midrangeSeekBar.setProgress(eqSettings.getBandValue(1));
        bassSeekBar.setProgress(eqSettings.getBandValue(2));
    }

    /**
     * Stores the id even if it matches no preset; then no tab is highlighted and the mode index
     * stays as it was.
     */
    public void selectPreset(int selectedId) {
        selectedPresetId = selectedId;

        for (int i = 0; i < presetButtonIds.length; i++) {
            if (selectedId == presetButtonIds[i]) {
                // The array position is the mode index, e.g. eq2_classical at position 3 sets mode
                // 3; the labels are then reloaded from the band values eqSettings reports.
                eqSettings.setModeIndex(i);
                updateValueLabels();
                presetTabs.get(i).setBackgroundResource(R.mipmap.btn_blue_pre);
            } else {
                presetTabs.get(i).setBackgroundResource(R.drawable.eq2_reset);
            }
        }
    }


    /**
     * Reset acts as a command rather than a tab: it skips the restyling below, so the current
     * panel stays shown, and only sends the source-select code 36.
     */
    public void selectBottomTab(int selectedId) {
        if (selectedId != R.id.eq_buttom_reset) {
            selectedBottomTab = selectedId;
            balanceTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_balance, 0, 0);
            soundEffectTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_sound_effect, 0, 0);
            balanceTab.setTextColor(getResources().getColor(R.color.eq_buttom_color));
            soundEffectTab.setTextColor(getResources().getColor(R.color.eq_buttom_color));
            // Both panels are hidden and only the chosen one is shown below; INVISIBLE keeps the
            // balance panel in layout, while GONE removes the sound panel.
            soundEffectLayout.setVisibility(View.GONE);
            balanceLayout.setVisibility(View.INVISIBLE);
        }
        switch (selectedId) {
            case R.id.eq_buttom_balance:
                balanceTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.eq_balance_pre, 0, 0);
                balanceTab.setTextColor(getResources().getColor(R.color.colorPrimary));
                balanceLayout.setVisibility(View.VISIBLE);
                // A zero size means the square area was never measured, so the thumb cannot yet be
                // placed.
                if (areaSize == 0)
                    updateLayout();
                // Posted so the thumb is centred on a later pass of the message queue rather than
                // at once, after the panel just made visible can be laid out.
                thumb.post(new Runnable() {
                    @Override
                    public void run() {
                        centerThumbAt(eqSettings.getBalanceData().getBalance(), eqSettings.getBalanceData().getFade());
                    }
                });
                break;
            case R.id.eq_buttom_sound_effect:
                soundEffectTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.eq_sound_pre, 0, 0);
                soundEffectTab.setTextColor(getResources().getColor(R.color.colorPrimary));
                soundEffectLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.eq_buttom_reset:
                MusicPlayback.sendSourceSelect(36);
                break;

        }
    }

    /**
     * Moves the thumb one data unit per click: the step is the pixel distance between data points
     * (1,1) and (2,2), 176 - 163 = 13 px in the 300 / 40 px example. toViewPoint returns null only
     * while bounds is null.
     */
    public void nudgeThumb(int buttonId) {
        PointF minValue = toViewPoint(1, 1);
        PointF maxValue = toViewPoint(2, 2);

        if (minValue == null || maxValue == null) {
            return;
        }
        PointF step = new PointF(maxValue.x - minValue.x, maxValue.y - minValue.y);
        switch (buttonId) {
            case R.id.eq2_left_imageview:
                moveThumb(thumb.getLeft() - step.x, thumb.getTop());
                break;
            case R.id.eq2_right_imageview:
                moveThumb(thumb.getLeft() + step.x, thumb.getTop());
                break;
            case R.id.eq2_top_imageview:
                moveThumb(thumb.getLeft(), thumb.getTop() - step.y);
                break;
            case R.id.eq2_bottom_imageview:
                moveThumb(thumb.getLeft(), thumb.getTop() + step.y);
                break;
        }
        // Stores the new centre and sends the settings, as releasing a drag does.
        notifyThumbMoved(thumb.getLeft() + thumb.getWidth() / 2, thumb.getTop() + thumb.getHeight() / 2);
    }

    /**
     * Moves the thumb to the given view-coordinates.
     */
    void moveThumb(float xView, float yView) {
        if (thumb != null) {
            // Keeps the thumb's top-left corner within 0..areaSize minus its size, so the whole
            // thumb stays inside the square; e.g. x 290 with a 40 px thumb in 300 becomes 260.
            if (xView < 0)
                xView = 0;
            if (xView > areaSize - thumb.getWidth())
                xView = areaSize - thumb.getWidth();
            if (yView < 0)
                yView = 0;
            if (yView > areaSize - thumb.getHeight())
                yView = areaSize - thumb.getHeight();
            // Places the view directly with layout() rather than through layout params, so a later
            // layout pass can move it back; updateLayout, called from onGlobalLayout while the
            // balance panel shows, re-centres it from the stored balance and fade.
            thumb.layout((int) xView, (int) yView, (int) xView + thumb.getWidth(), (int) yView + thumb.getHeight());
        }
    }

    /**
     * downX and downY hold the touch point inside the thumb; event coordinates are relative to the
     * moving thumb, so getX() - downX is the offset to add to its current position on each move.
     */
    View.OnTouchListener thumbTouchListener = new View.OnTouchListener() {
        float downX = 0, downY = 0;
        float lastX = 0, lastY = 0;

        @Override
        public boolean onTouch(View dragableView, MotionEvent evt) {
            switch (evt.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = evt.getX();
                    downY = evt.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    // Only here, on release, are the settings sent, through notifyThumbMoved.
                    notifyThumbMoved(thumb.getLeft() + thumb.getWidth() / 2, thumb.getTop() + thumb.getHeight() / 2);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float x = evt.getX() - downX, y = evt.getY() - downY;

                    moveThumb(dragableView.getLeft() + x, dragableView.getTop() + y);
                    PointF pf = toBoundsPoint(dragableView.getLeft() + dragableView.getWidth() / 2, dragableView.getTop() + dragableView.getHeight() / 2);
                    // Data is written only when the position rounded half up to whole units
                    // differs from the last one, so moves within a unit are not written again; the
                    // written values come from int casts, e.g. 3.6 compares as 4 but is stored as
                    // 3.
                    if (lastX != new BigDecimal(pf.x).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue() || lastY != new BigDecimal(pf.y).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue()) {
                        lastX = new BigDecimal(pf.x).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
                        lastY = new BigDecimal(pf.y).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
                        eqSettings.getBalanceData().setBalanceAndFade((int) pf.x, (int) pf.y);
                    }
                    return true;
                default:
                    return false;
            }
        }

    };

    /**
     * Stores the thumb centre, given in view coordinates, as the new balance position.
     */
    void notifyThumbMoved(int centerX, int centerY) {
        PointF pf = toBoundsPoint(centerX, centerY);
        if (pf != null) {

            float x = pf.x;
            float y = pf.y;
            // Unlike the drag handler, stores the unrounded float position before sending.
            eqSettings.getBalanceData().setBalanceAndFade(pf.x, pf.y);
            EQ3Activity.sendSettings(false);
        }
    }


    /**
     * Centers the thumb at the given coordinates. The coordinates are specified
     * in the data bounds, not in view coordinates.
     */
    void centerThumbAt(float xBounds, float yBounds) {
        PointF pf = toViewPoint(xBounds, yBounds);
        if (pf != null) {
            // The data point is the thumb centre, so half the thumb size is subtracted to get its
            // top-left corner.
            moveThumb(pf.x - thumb.getWidth() / 2, pf.y - thumb.getHeight() / 2);
        }
    }

    /**
     * Squares coordinateArea to eq2Layout's height in a posted runnable, when that height is
     * known, then re-centres the thumb from the stored balance and fade.
     */
    public void updateLayout() {
        eq2Layout.post(new Runnable() {
            @Override
            public void run() {
                // New layout params request another layout, which fires onGlobalLayout and so
                // updateLayout again; this check ends that cycle once the size stops changing.
                if (areaSize != eq2Layout.getHeight()) {
                    areaSize = eq2Layout.getHeight();
                    ViewGroup.LayoutParams layoutParams = coordinateArea.getLayoutParams();
                    layoutParams.height = (int) areaSize;
                    layoutParams.width = (int) areaSize;
                    coordinateArea.setLayoutParams(layoutParams);
                }
            }
        });
        // Runs at once, before the posted resize, so it uses the areaSize from the previous
        // measurement.
        centerThumbAt(eqSettings.getBalanceData().getBalance(), eqSettings.getBalanceData().getFade());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.eq2_standard:
            case R.id.eq2_user:
            case R.id.eq2_gentle:
            case R.id.eq2_classical:
            case R.id.eq2_Jazz:
            case R.id.eq2_popular:
            case R.id.eq2_club:
            case R.id.eq2_rock:
            case R.id.eq2_on_site:
            case R.id.eq2_disco:
                // selectPreset sets the mode index before the settings are sent.
                selectPreset(v.getId());
                EQ3Activity.sendSettings(false);
                break;
            case R.id.eq2_left_imageview:
            case R.id.eq2_right_imageview:
            case R.id.eq2_top_imageview:
            case R.id.eq2_bottom_imageview:
                nudgeThumb(v.getId());
                break;
            case R.id.eq_buttom_balance:
            case R.id.eq_buttom_sound_effect:
            case R.id.eq_buttom_reset:
                selectBottomTab(v.getId());
                break;
            case R.id.eq2_equal_loudness:
                // Any value other than 0 counts as on and is switched to 0.
                if (eqSettings.getLoud() == 0) {
                    eqSettings.setLoud(1);
                    equalLoudnessButton.setImageResource(R.mipmap.equal_loudness_off);
                } else {
                    eqSettings.setLoud(0);
                    equalLoudnessButton.setImageResource(R.mipmap.equal_loudness_on);
                }
                EQ3Activity.sendSettings(false);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Inflates the layout afresh for the new configuration without recreating the activity;
        // initViews must follow because every view field still points at the old hierarchy.
        setContentView(R.layout.activity_eq2);
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eq2);
        MusicPlayback.finishActivities(this, false);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onGlobalLayout() {
        // Re-centres the thumb after each layout pass, but only while the balance panel is
        // visible.
        if (balanceLayout.getVisibility() == View.VISIBLE)
            updateLayout();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ViewTreeObserver viewTreeObserver = layoutRoot.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ViewTreeObserver viewTreeObserver = layoutRoot.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(this);
        // Reapplies the background for the current orientation, as initViews does.
        MusicPlayback.applyBackground(layoutRoot, getResources().getConfiguration().orientation);
        updateLayout();
        // Registers this activity as the receiver of incoming data, which onDataReceived leaves
        // unused.
        ModeActivity.setDataCallback(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the chat only when ModeActivity.isAppInForeground reports false.
        if (!ModeActivity.isAppInForeground(this))
            MusicPlayback.stopChat();
    }

}
