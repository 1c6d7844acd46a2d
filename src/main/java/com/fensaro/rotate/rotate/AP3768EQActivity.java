/*
 * Drives an equalizer screen that serves several DSP chip families. It turns band sliders, a
 * balance pad, high- and low-pass controls, a preset grid and sound-effect switches into byte
 * commands queued through MusicPlayback. Model state lives in the processor returned by
 * DspDataManager.getProcessor(): band parameters, balance sub-data, HLP data, sound effect,
 * selected band and band mode. Most handlers change that state first and then build a frame from
 * it. onCreate and initLayout only set the content view; a handler message runs initDelayedViews
 * half a second later to find views and attach listeners, and most other methods assume that has
 * happened. Device updates arrive through onValueChanged and mainly refresh views, while clicks,
 * touch listeners and seek-bar callbacks are the paths that send.
 */
package com.fensaro.rotate.rotate;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.EqSettings;
import com.fensaro.rotate.rotate.data.audio.BalanceData;
import com.fensaro.rotate.rotate.data.audio.EqData;
import com.fensaro.rotate.rotate.data.audio.HlpData;
import com.fensaro.rotate.rotate.model.ModeItem;
import com.fensaro.rotate.rotate.parser.CommandCodes;
import com.fensaro.rotate.rotate.view.ChannelModeDialog;
import com.fensaro.rotate.rotate.view.ChannelSettingsView;
import com.fensaro.rotate.rotate.view.CustomerViewPager;
import com.fensaro.rotate.rotate.view.FreqDialog;
import com.fensaro.rotate.rotate.view.HLPView;
import com.fensaro.rotate.rotate.view.NumberPadDialog;
import com.fensaro.rotate.rotate.view.NumberPadHelpDialog;
import com.fensaro.rotate.rotate.view.SpeakLinkDialog;
import com.fensaro.rotate.rotate.view.UserModeDialog;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for clicks, the balance and effect seek bars, the four balance
 * checkboxes, the preset grid, global layout passes, source status and device data, so onClick,
 * onProgressChanged, onCheckedChanged and onItemClick each dispatch on the view id or position
 * they receive. Per-band sliders get their own anonymous listeners in initSeekBars instead,
 * because each row has to remember its own band index and last progress value.
 */
public class AP3768EQActivity extends AppCompatActivity implements View.OnClickListener,
        VerticalSeekBar.SeekBarChangeListener, CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemClickListener, ViewTreeObserver.OnGlobalLayoutListener,
        ModeActivity.StatusListener, ConnectionManager.DataListener {

    /**
     * Views of one inflated band row, filled by initSeekBars and rebound by bindBandRow. seekBar
     * edits gain or bandwidth, valueText shows the frequency and marks the selected band, label
     * shows the slider value as text, minText shows Q on 40-family chips, maxText is hidden by
     * hideBandRows, and row is the container made visible on 7/9 chips. The holders sit in
     * bandRows in parameter order, so a holder's list index is its band index.
     */
    class BandViewHolder {
        LinearLayout row;
        TextView label;
        VerticalSeekBar seekBar;
        TextView valueText;
        TextView minText;
        TextView maxText;
    }
    /**
     * Id of the bottom tab whose panel is showing. setEqButtonSelect stores every id except the
     * two reset buttons, initDelayedViews sets it for 7/9 chips, and sendEqMode switches on it to
     * decide which part of the model a reset clears. Because it is static it outlives the activity
     * instance, so a re-created screen reopens the last tab through the setEqButtonSelect call at
     * the end of initDelayedViews.
     */
    public static int currentPanelId = R.id.eq_buttom_dsp;
    /**
     * Mutable id table that bindButtons walks to fill eqModeButtons by index. initLayout
     * overwrites its contents in place on every layout load, copying in either defaultButtonIds or
     * EQ_BUTTON_IDS_SWAPPED, so its order depends on the chip and is only settled once initLayout
     * has run.
     */
    private static int[] eqButtonIds = { R.id.ap3768_dsp_eq_0,
            R.id.ap3768_dsp_eq_5, R.id.ap3768_dsp_eq_4, R.id.ap3768_dsp_eq_1,
            R.id.ap3768_dsp_eq_6, R.id.ap3768_dsp_eq_3, R.id.ap3768_dsp_eq_7,
            R.id.ap3768_dsp_eq_2, R.id.ap3768_dsp_eq_8 };
    /**
     * Copy of eqButtonIds taken once during class initialisation, before initLayout can overwrite
     * anything, so the default order can be copied back after the swapped order was used.
     */
    private static final int[] defaultButtonIds = eqButtonIds.clone();
    /**
     * Holds the same ids as the default order except that positions 2 and 4 hold eq_6 and eq_4
     * instead of eq_4 and eq_6. initLayout copies it in for the 7/9 family.
     */
    private static final int[] EQ_BUTTON_IDS_SWAPPED = { R.id.ap3768_dsp_eq_0,
            R.id.ap3768_dsp_eq_5, R.id.ap3768_dsp_eq_6, R.id.ap3768_dsp_eq_1,
            R.id.ap3768_dsp_eq_4, R.id.ap3768_dsp_eq_3, R.id.ap3768_dsp_eq_7,
            R.id.ap3768_dsp_eq_2, R.id.ap3768_dsp_eq_8 };
    /**
     * Ids in numeric order. handleHlpClick uses the position of a clicked id in this table as the
     * mode number passed to selectEqMode, and updateEqSelection uses its length when it loops over
     * eqModeButtons.
     */
    private static final int[] EQ_BUTTON_IDS_ORDERED = { R.id.ap3768_dsp_eq_0,
            R.id.ap3768_dsp_eq_1, R.id.ap3768_dsp_eq_2, R.id.ap3768_dsp_eq_3,
            R.id.ap3768_dsp_eq_4, R.id.ap3768_dsp_eq_5, R.id.ap3768_dsp_eq_6,
            R.id.ap3768_dsp_eq_7, R.id.ap3768_dsp_eq_8 };
    /**
     * Second set of nine mode-button ids for the 88 family and the EQ 88 layout. As in the ordered
     * table, the position of an id here is its mode number.
     */
    private static final int[] EQ_BUTTON_IDS_SECOND = { R.id.ap3768_dsp_eq_00,
            R.id.ap3768_dsp_eq_11, R.id.ap3768_dsp_eq_22,
            R.id.ap3768_dsp_eq_33, R.id.ap3768_dsp_eq_44,
            R.id.ap3768_dsp_eq_55, R.id.ap3768_dsp_eq_66,
            R.id.ap3768_dsp_eq_77, R.id.ap3768_dsp_eq_88 };
    /**
     * Five speaker position button ids in the order of position indices 0 to 4. positionIds
     * further down holds the same ids in the same order.
     */
    private static final int[] POSITION_IDS = { R.id.position_all,
            R.id.position_driver, R.id.position_backl, R.id.position_driver2,
            R.id.position_backr };
    /**
     * Cutoff frequencies in hertz for the 21 cutoff buttons when the chip has no HLP filter. Index
     * i labels and sets the button HZ_BUTTON_IDS[i], so a value of 1500 shows as 1.5K and clicking
     * that button passes 1500 to hlpView.setHlpHz.
     */
    private static final int[] NORMAL_BAND_FREQS = { 20, 50, 100, 160, 200, 250, 300, 400, 500, 600,
            800, 1000, 1500, 2000, 3000, 4000, 6000, 8000, 10000, 16000, 20000 };
    /**
     * Frequencies for the same 21 buttons when hasHlpFilter is true. initHlpViews copies one of
     * the two tables into hlpHzValues, and scrollToPreset compares the device's current frequency
     * against that choice.
     */
    private static final int[] TWO_WAY_BAND_FREQS = { 20, 32, 45, 63, 100, 125, 160, 250, 1000,
            1600, 2000, 2500, 3000, 4000, 5000, 6300, 8000, 10000, 12000, 16000, 20000 };
    /**
     * Twenty-one cutoff button ids. eqButtons is filled from these by index, and hlpHzValues gives
     * each button its frequency.
     */
    private static final int[] HZ_BUTTON_IDS = { R.id.bthz0, R.id.bthz1,
            R.id.bthz2, R.id.bthz3, R.id.bthz4, R.id.bthz5, R.id.bthz6,
            R.id.bthz7, R.id.bthz8, R.id.bthz9, R.id.bthz10, R.id.bthz11,
            R.id.bthz12, R.id.bthz13, R.id.bthz14, R.id.bthz15, R.id.bthz16,
            R.id.bthz17, R.id.bthz18, R.id.bthz19, R.id.bthz20 };
    /**
     * Eight arrow buttons that step the HLP settings, copied into imageButtons[0..7] in this
     * order. handleHlpButtons maps each id to a previous or next step. initModeViews attaches the
     * hold-to-repeat listener only to slots 0, 1, 4 and 5, which are the frequency arrows, not the
     * slope arrows.
     */
    private static final int[] HLP_BUTTON_IDS = { R.id.bt_hlp_hp_left,
            R.id.bt_hlp_hp_right, R.id.bt_hlp_hp_s_left, R.id.bt_hlp_hp_s_right,
            R.id.bt_hlp_lp_left, R.id.bt_hlp_lp_right, R.id.bt_hlp_lp_s_left,
            R.id.bt_hlp_lp_s_right };
    /**
     * Rows for high-pass frequency, high-pass slope, low-pass frequency and low-pass slope, copied
     * into bandLayouts[0..3]. updateBandRowVisibility shows or hides them in pairs, 0 with 1 and 2
     * with 3.
     */
    private static final int[] HLP_LAYOUT_IDS = { R.id.lay_hp_fc,
            R.id.lay_hp_slop, R.id.lay_lp_fc, R.id.lay_lp_slop };
    /**
     * Speaker titles indexed by channel mode (row 0, 1 or 2) and then by column. This table holds
     * the line-broken labels. updateBandTitles uses it when the configuration is not landscape and
     * puts columns 0, 2 and 1 onto title buttons 0, 1 and 2.
     */
    private static final String[][] BAND_NAMES_LANDSCAPE = {{"FL/FR", "SUB-L/R", "RL/RR"},
            {"FL/FR\n(Tweeter)", "SUB-L/R", "FL/FR\n(Low)"},
            {"FL/FR\n(Tweeter)", "FL/FR\n(Low)", "FL/FR\n(Mid)"}};
    /**
     * Single-line labels for the same modes. updateBandTitles uses them when the configuration is
     * landscape.
     */
    private static final String[][] BAND_NAMES_PORTRAIT = {{"FL/FR", "SUB-L/R", "RL/RR"},
            {"FL/FR(Tweeter)", "SUB-L/R", "FL/FR(Low)"},
            {"FL/FR(Tweeter)", "FL/FR(Low)", "FL/FR(Mid)"}};
    private SpeakLinkDialog speakLinkDialog;
    public ImageView leftArrow;
    public LinearLayout ap3768Layout;
    public ImageView leftArrowImage;
    public LinearLayout dspLayout;
    private ChannelSettingsView channelSettingsView;
    public ImageView rightArrowImage;
    public LinearLayout bandListLayout;
    public ImageView surroundIcon;
    public LinearLayout bandListLayoutRight;
    public ImageView loudnessSwitch;
    public LinearLayout bottomBandLayout;
    private Button channelButton;
    private TextView volumeValueText;
    private CustomerViewPager viewPager;
    public LinearLayout bandPanel;
    private Button positionButton;
    private TextView bassValueText;
    private View firstPageView;
    public LinearLayout bottomContainer;
    private Button delayButton;
    private TextView hlpFreqText;
    private View secondPageView;
    private ConstraintLayout bassBoosterPanel;
    private FreqDialog freqDialog;
    private TextView hlpSlopeText;
    private List<View> pages;
    private LinearLayout balanceContainer;
    private ChannelModeDialog channelModeDialog;
    private TextView hlpGainText;
    private PagerAdapter pagerAdapter;
    public TextView settingText;
    private UserModeDialog userModeDialog;
    private Spinner modeSpinner;
    public TextView modeText;
    private long lastClickTime;
    private Button deleteButton;
    public TextView modeValueText;
    private Matrix inverseMatrix;
    private Button saveButton;
    public TextView firstValueText;
    private Matrix balanceMatrix;
    private Button loadButton;
    public TextView extraText;
    private TextView resetButton;
    public TextView titleText;
    public ImageView[] modeImages;
    private Button importButton;
    public TextView subtitleText;
    public ImageView loudnessIcon;
    private Button exportButton;
    public TextView statusText;
    public VerticalSeekBar bandSliderOne;
    public ImageView thumbImage;
    private Button confirmButton;
    public TextView hintText;
    private Button presetButton;
    public VerticalSeekBar bandSliderTwo;
    public TextView infoText;
    private Button applyButton;
    public VerticalSeekBar bandSliderThree;
    public ImageView crossImage;
    private Button frontLeftButton;
    public VerticalSeekBar bandSliderFour;
    public ImageView bottomArrowView;
    private Button frontRightButton;
    public VerticalSeekBar bandSliderFive;
    public ImageView bottomArrow;
    public VerticalSeekBar seekBarMidRight;
    public ImageView iconLeft;
    private HLPView hlpView;
    public VerticalSeekBar bandSliderSeven;
    public ScrollView portraitScrollView;
    private LinearLayout dspHlpLayout;
    public VerticalSeekBar bandSliderEight;
    public ScrollView eqScrollView;
    private LinearLayout positionContentLayout;
    public TextView balanceButton;
    public HorizontalScrollView channelScrollView;
    private int[] hlpHzValues;
    public TextView soundEffectButton;
    public HorizontalScrollView bandScroll;
    public TextView surroundButton;
    public TextView dspLabel;
    private HorizontalScrollView horizontalScrollView;
    public TextView hlpfButton;
    public TextView dspValueLabel;
    private LinearLayout dspBassLayout;
    public TextView dspButton;
    public TextView compressValueText;
    private LinearLayout controlPanel;
    public TextView summaryText;
    public LinearLayout balanceLayout;
    public TextView resetText;
    public LinearLayout surroundLayout;
    public TextView bottomLeftText;
    RectF balanceRect;
    private TextView leftValueText;
    public CheckBox bypassCheckBox;
    public ImageView iconRight;
    private TextView rightValueText;
    public CheckBox linkCheckBox;
    public ImageView arrowImage;
    private TextView centerValueText;
    public CheckBox eqCheckBox;
    public ConstraintLayout balancePositionLayout;
    private TextView hlpDataText;
    public CheckBox loudCheckBox;
    private TextView presetNameText;
    private TextView channelNameText;
    public LinearLayout layoutBottom;
    private LinearLayout presetLayout;
    private TextView frequencyText;
    public LinearLayout disVisLayout;
    private Button rearButton;
    private TextView gainText;
    public LinearLayout delayPanel;
    private TextView qValueText;
    public LinearLayout leftContainer;
    private TextView delayText;
    public LinearLayout extraLayout;
    /**
     * Number pad for a band's frequency (target 1) and Q (target 0). initModeViews creates it and
     * attaches hlpBandListener.
     */
    private NumberPadDialog dialogHelper;
    private ImageView coordImage;
    private ConstraintLayout rootLayout;
    /**
     * Second number pad, for high-pass (target 2) and low-pass (target 3) frequencies. onClick
     * sets its range before each show, and onConfigurationChanged dismisses it.
     */
    private NumberPadHelpDialog hlpBandPanel;
    public LinearLayout channelContainer;
    private ImageView scrollLeftImage;
    public LinearLayout hlpPanel;
    private DspDataManager eqManager;
    public LinearLayout effectLayout;
    private ImageView scrollRightImage;
    public LinearLayout rightBandLayout;
    /**
     * Shared callback for both number pads and the FreqDialog. Its first argument says which value
     * was edited.
     */
    private NumberPadDialog.NumberSelectListener hlpBandListener;
    private ImageView backImage;
    private FrameLayout eqFrame;
    public GridView effectGrid;
    private ImageView menuImage;
    private FrameLayout dspFrame;
    private GridAdapter effectAdapter;
    private VerticalSeekBar volumeSlider;
    private FrameLayout hlpFrame;
    private VerticalSeekBar bassSlider;
    private VerticalSeekBar trebleSlider;
    public LinearLayout loudSwitchLayout;
    private List<BandViewHolder> bandHolders = new ArrayList<>();
    private List<ModeItem> modeItems = new ArrayList<>();
    private Button[] effectButtons = { null, null, null, null, null, null, null, null, null };
    private Button[] secondEffectButtons = { null, null, null, null, null, null, null, null, null };
    private String[] channelNames = new String[3];
    private Button[] positionButtons = new Button[5];
    private Button[] channelButtons = new Button[3];
    private String[] channelTitles = { null, null, null };
    /**
     * Side length in pixels of the square balance pad. updateCoordinateLayout sets it from the
     * smaller of the pad container's width and height. moveThumb, mapToPoint and computeTouchPoint
     * use it for both axes. A value of 0 means the pad has not been measured yet, and
     * setEqButtonSelect checks for that before opening the balance tab.
     */
    public float balance = 0.0F;
    /**
     * Height in pixels that updateCoordinateLayout gives the pad container. During a one-axis
     * drag, touchListener keeps the thumb at half of this height.
     */
    public float lastY = 0.0F;
    public boolean touching = false;
    private Button[] modeButtons = new Button[6];
    private Button[] hzButtons = { null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null };
    private ImageButton[] imageButtons = { null, null, null, null, null, null, null, null };
    private LinearLayout[] hlpLayouts = { null, null, null, null };
    private boolean firstLayout = true;
    private byte[] initialData = { 90, 70, 3, 0, 0 };
    /**
     * Id of the HLP arrow button pressed most recently. The repeat handler passes it to
     * handleHlpButtons through setCurrentBand.
     */
    private int currentBand2 = 0;
    /**
     * Delay in milliseconds before the next repeat step. The value 500 also marks that no hold is
     * in progress: handleHlpButtons sends a command only while the delay equals 500, so steps made
     * during a hold change the data and the view without sending anything.
     */
    private int hlpSendDelay = 500;
    // Holding a button repeats its action, speeding up the longer it is held
    private View.OnTouchListener repeatTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Recorded on every event, so repeat steps act on whichever arrow was touched last.
            currentBand2 = v.getId();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Starts again from the first 500 ms delay and drops any repeat left over from
                    // an earlier press before scheduling the first step.
                    hlpSendDelay = 500;
                    repeatHandler.removeMessages(1);
                    repeatHandler.sendEmptyMessageDelayed(1, hlpSendDelay);
                    break;

                case MotionEvent.ACTION_CANCEL :
                // Both ends of a press stop the repeat and put the 500 marker back. The listener
                // returns false, so the button's own click handling still runs. If a click is
                // delivered, onClick calls handleHlpButtons with one step while the delay is 500
                // again, and that last step sends the whole HLP frame.
                case MotionEvent.ACTION_UP:
                    repeatHandler.removeMessages(1);
                    hlpSendDelay = 500;
                    break;

            }
            return false;
        }

    };
    /**
     * Number of steps applied in each repeat tick. It stays at 1 while the delay is still
     * shrinking and then grows to a cap of 10.
     */
    private int repeatStep = 1;
    /**
     * Handler bound to the thread that creates the activity. Message 1 is the repeat tick and
     * message 2 runs initDelayedViews after the layout has been set. Any other code, such as the 0
     * posted at the end of initDelayedViews, matches no case and falls through to
     * updateScrollArrows.
     */
    private Handler repeatHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The delay halves on each tick until it is 10 ms or less: 500, 250, 125, 62,
                    // 31, 15, then 7. After that the delay stays at 7 and the step count rises by
                    // one per tick, 2, 3 and so on, until it is held at 10. A long hold therefore
                    // moves the value faster and faster.
                    if (hlpSendDelay > 10) {
                        hlpSendDelay /= 2;
                        repeatStep = 1;
                    } else {
                        repeatStep = repeatStep + 1;
                        if (repeatStep > 10) {
                            repeatStep = 10;
                        }
                    }
                    setCurrentBand(repeatStep);
                    // Schedules the next tick. Only ACTION_UP or ACTION_CANCEL in
                    // repeatTouchListener removes it.
                    repeatHandler.sendEmptyMessageDelayed(1, hlpSendDelay);
                    break;
                case 2 :
                    // Returns so that updateScrollArrows does not run for this message.
                    // initDelayedViews posts its own message 0 for that.
                    initDelayedViews();
                    return;
            }
            // Reached after each repeat tick and for messages that match no case. It refreshes the
            // scroll arrows.
            updateScrollArrows();
        }

    };
    private int selectedIndex = -1;
    /**
     * Running-state icons for the nine grid items, in the order used outside the 7/9 family.
     * loadBandList pairs them by index with soundNameIdsAlt and soundPreIconsAlt.
     */
    int[] soundRunIcons = { R.mipmap.sound_standard_run,
            R.mipmap.sound_jazz_run, R.mipmap.sound_pop_run,
            R.mipmap.sound_clsaaic_run, R.mipmap.sound_vocal_run,
            R.mipmap.sound_rock_run, R.mipmap.sound_metal_run,
            R.mipmap.sound_electric_run, R.mipmap.sound_custom_run };
    /**
     * Running-state icons in the 7/9 order, paired by index with soundNameIds and soundPreIcons.
     * Its length is also the number of items taken in user mode.
     */
    int[] soundRunIconsAlt = { R.mipmap.sound_standard_run,
            R.mipmap.sound_rock_run, R.mipmap.sound_vocal_run,
            R.mipmap.sound_jazz_run, R.mipmap.sound_metal_run,
            R.mipmap.sound_clsaaic_run, R.mipmap.sound_electric_run,
            R.mipmap.sound_pop_run, R.mipmap.sound_custom_run };

    /**
     * Pressed-state icons in the 7/9 order, paired by index with soundRunIconsAlt.
     */
    int[] soundPreIcons = { R.mipmap.sound_standard_pre,
            R.mipmap.sound_rock_pre, R.mipmap.sound_vocal_pre,
            R.mipmap.sound_jazz_pre, R.mipmap.sound_metal_pre,
            R.mipmap.sound_clsaaic_pre, R.mipmap.sound_electric_pre,
            R.mipmap.sound_pop_pre, R.mipmap.sound_custom_pre };
    /**
     * Pressed-state icons in the order used outside the 7/9 family, paired by index with
     * soundRunIcons.
     */
    int[] soundPreIconsAlt = { R.mipmap.sound_standard_pre,
            R.mipmap.sound_jazz_pre, R.mipmap.sound_pop_pre,
            R.mipmap.sound_clsaaic_pre, R.mipmap.sound_vocal_pre,
            R.mipmap.sound_rock_pre, R.mipmap.sound_metal_pre,
            R.mipmap.sound_electric_pre, R.mipmap.sound_custom_pre };
    /**
     * Name strings in the 7/9 order. loadBandList reads the same index here as in the two icon
     * tables.
     */
    int[] soundNameIds = { R.string.eq_sound_effect_mode_standard_text,
            R.string.bt_disp_eq_rock, R.string.eq_sound_effect_mode_vocal_text,
            R.string.bt_disp_eq_jazz, R.string.eq_sound_effect_mode_soft_text,
            R.string.eq_sound_effect_mode_classical_text,
            R.string.eq_sound_effect_mode_electronic_text,
            R.string.eq_sound_effect_mode_popular_text,
            R.string.eq_sound_effect_mode_user_text };
    /**
     * Name strings in the order used outside the 7/9 family. An item's position in the grid is the
     * mode index that onItemClick passes to selectEqMode.
     */
    int[] soundNameIdsAlt = { R.string.eq_sound_effect_mode_standard_text,
            R.string.bt_disp_eq_jazz,
            R.string.eq_sound_effect_mode_popular_text,
            R.string.eq_sound_effect_mode_classical_text,
            R.string.eq_sound_effect_mode_vocal_text, R.string.bt_disp_eq_rock,
            R.string.eq_sound_effect_mode_heavy_metal_text,
            R.string.eq_sound_effect_mode_electronic_text,
            R.string.eq_sound_effect_mode_user_text };
    /**
     * Last progress value reported to the activity-level onProgressChanged. All eight balance
     * sliders and the three effect bars share it, and onStopDrag sends this value again for the
     * bar that was released.
     */
    int currentBand = 0;
    public static int mainMenu = R.id.eq_buttom_dsp;
    public ImageView dspGainIcon;
    public ImageView leftScrollArrowAlt;
    public LinearLayout bottomLayout;
    public TextView bottomLeft1Text;
    public TextView bottomRight2Text;
    /**
     * Time of the last user move on a band slider. onValueChanged skips its seek-bar refresh for
     * two seconds after this, so incoming data does not reset the bars while the user is adjusting
     * them.
     */
    private long lastTouchTime;
    /**
     * Grid items built by loadBandList. The size check there stops a second call from adding them
     * again.
     */
    private List<ModeItem> adapterItems = new ArrayList<>();
    private GridAdapter adapter;
    /**
     * DspDataManager instance set at the start of initDelayedViews. It supplies the band parameter
     * items that the band rows show and edit.
     */
    private DspDataManager dataHolder;
    private FreqDialog channelView;
    private ChannelModeDialog balanceView;
    public ImageView topArrowImage;
    public ImageView modeIcon;

    /**
     * Fixed at nine slots, and bindButtons fills them by index. eqButtonIds and EQ_BUTTON_IDS_SECOND must
     * not hold more ids than this, or the assignment overflows.
     */
    private Button[] eqModeButtons = {null, null, null, null, null, null, null, null, null};
    /**
     * Mode buttons for the 88 family. bindButtons fills them from EQ_BUTTON_IDS_SECOND and
     * updateEqSelection selects them.
     */
    private Button[] bandButtonsB = {null, null, null, null, null, null, null, null, null};
    /**
     * Slope labels. getSlopeText reads only index 0, for a slope of 0. All three are filled only
     * when the chip has an HLP filter.
     */
    private String[] slopeLabels = new String[3];
    private Button positionButtonFour;
    private Button presetButtonD;
    private Button resetButton2;
    private Button optionButton;


    /**
     * Titles for the channel-mode switch, indexed by the balance data's channel mode. Modes 0, 1
     * and 2 get the 42-way, 2-way and 3-way strings.
     */
    private String[] channelLabels = {null, null, null};

    public boolean isLandscape = false;
    public LinearLayout lowerLayout;
    private TextView channelLabel;
    private LinearLayout hlpLayout;


    private Button[] speakTypeButtons = new Button[6];

    private Button button42FrontLeft;
    private Button button42FrontRight;
    private Button button42Rear;
    /**
     * Twenty-one cutoff buttons that initHlpViews fills from HZ_BUTTON_IDS. On chips outside the
     * 40 family, updateSpeakTypeButtons hides entries 6 to 20 for speak type 2.
     */
    private Button[] eqButtons = {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null};
    private TextView hlpFrontText;
    private TextView hlpMiddleText;
    private TextView hlpTailText;
    private TextView modeTextFour;
    private TextView modeGxText;
    public TextView bottomLeft2Text;
    public TextView dspTextThree;
    public TextView dspTextSix;
    public TextView dspTextFive;
    public TextView dspTextSeven;
    /**
     * On/off state of the HLP section switch. toggleSliderLock flips it, and
     * updateBandRowVisibility turns it off for speak types 4 and 5. updateHlpSwitch shows it as
     * the switch image and the section title.
     */
    private boolean flagEnabled = true;
    public TextView dspLabelOne;
    public TextView dspLabelTwo;



    // Drags the balance thumb and sends the resulting balance/fade values.
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Finger position within the thumb at the last down event. Event coordinates are relative
        // to the thumb, and the thumb is laid out again on every move. The difference from this
        // point is therefore how far the thumb must shift to keep the grabbed spot under the
        // finger.
        float downX = 0.0F;
        float downY = 0.0F;
        // Rounded model coordinates sent last. A move sends only when the point reaches a new
        // whole-number value; for example, 2.3 and 2.4 both round to 2, so the second move sends
        // nothing.
        float lastRoundedX = 0.0F;
        float lastRoundedY = 0.0F;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();

                    break;
                case MotionEvent.ACTION_MOVE:
                    float mPaintX = event.getX() - downX;
                    float mPaintY = event.getY() - downY;

                    if (DspDataManager.isChip56Family() && !DspDataManager.getProcessor().getBalanceData().isFourWay()) {
                        // In this mode the pad has one axis: the thumb moves only horizontally and
                        // stays centred at half the pad height.
                        moveThumb(v.getLeft() + mPaintX, lastY / 2.0F - thumbImage.getHeight() / 2);
                    } else {
                        moveThumb(v.getLeft() + mPaintX, v.getTop() + mPaintY);
                    }

                    // Read after moveThumb has laid the thumb out, so this is the thumb's new
                    // centre in pad pixels.
                    float centerX = v.getLeft() + v.getWidth() / 2;
                    float centerY = v.getTop() + v.getHeight() / 2;

                    PointF mPoint = computeTouchPoint(centerX, centerY);
                    if (lastRoundedX != new BigDecimal(mPoint.x).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue() || lastRoundedY != new BigDecimal(mPoint.y).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue()) {
                        lastRoundedX = new BigDecimal(mPoint.x).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
                        lastRoundedY = new BigDecimal(mPoint.y).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
                        // refreshPosition then highlights the matching preset position, if any,
                        // before the command goes out through the delayed path.
                        DspDataManager.getProcessor().getBalanceData().setBalanceAndFade((int) mPoint.x, (int) mPoint.y);
                        refreshPosition();
                        sendSettings(true);
                    }


                    break;
                case MotionEvent.ACTION_UP:
                    // On release the thumb's final centre is mapped again and written directly, so
                    // the last position reaches the device even when the rounding test skipped the
                    // last move.
                    onTouchPoint(thumbImage.getLeft() + thumbImage.getWidth() / 2, thumbImage.getTop() + thumbImage.getHeight() / 2);
                    refreshPosition();
                    sendSettings(false);
                    break;
                default:
                    return false;
            }
            return true;
        }

    };


    /**
     * Refreshes the six HLP speaker title buttons and the cutoff buttons from the HLP speak type.
     * All six are cleared first so that only the chosen one stays selected. The 56 family picks it
     * by the processor's speak-type index and other chips by the speak type itself. This works
     * because initHlpViews orders bandTitleButtons so that index n is the button handleHlpClick
     * maps to speak type n.
     */
    private void updateSpeakTypeButtons() {
        saveButton.setSelected(false);
        resetButton2.setSelected(false);
        presetButtonD.setSelected(false);
        importButton.setSelected(false);
        applyButton.setSelected(false);
        exportButton.setSelected(false);
        int speakType = DspDataManager.getProcessor().getHlpData().getSpeakType();


        if (DspDataManager.isChip56Family()) {
            speakType = DspDataManager.getProcessor().getHlpData().getSpeakType();
            LogUtils.debug("7604 speakType:" + speakType);
        }

        LogUtils.debug("init type status:" + speakType + DspDataManager.getProcessor().getHlpData());

        // Outside the 40 family, speak type 2 shows only the first six cutoff buttons. The 40
        // family refreshes the HP and LP labels instead.
        if (!DspDataManager.isChip40Family()) {
            if (speakType == 2) {
                for (int i = 6; i < eqButtons.length; i++) {
                    eqButtons[i].setVisibility(View.GONE);
                }
            } else {
                for (int i = 6; i < eqButtons.length; i++) {
                    eqButtons[i].setVisibility(View.VISIBLE);
                }
            }
        } else {
            showHlpData();
        }

        if (DspDataManager.isChip56Family()) {
            LogUtils.debug("is7604_FY2:" + speakType + " .. is42Way:" + DspDataManager.getProcessor().getBalanceData().isFourWay() + ":" + DspDataManager.getProcessor().getBalanceData().getChannelMode() + " getSpeakTypeIndex()" + DspDataManager.getProcessor().getSpeakTypeIndex());
            bandTitleButtons[DspDataManager.getProcessor().getSpeakTypeIndex()].setSelected(true);
        } else {
            // speakType is used directly as an index into the six bandTitleButtons, so it must lie
            // between 0 and 5.
            bandTitleButtons[speakType].setSelected(true);
        }

    }

    /**
     * Used by the speaker title buttons. It always sends the new speak type to the device.
     */
    private void setSpeakType(int speakType) {
        applySpeakType(speakType, true);
    }

    /**
     * hlpView.setSpeakType runs first. When notifyChange is true, the frame is then built from the
     * processor's HLP data and sent. The buttons and labels are refreshed last in either case.
     */
    private void applySpeakType(int value, boolean notifyChange) {
        LogUtils.debug("set speak type:" + value);
        hlpView.setSpeakType(value);
        if (notifyChange) {
            sendHlpCommand();
        }
        updateSpeakTypeButtons();
        showHlpData();
    }

    /**
     * Highlights one of the four slope buttons from the HLP type: 0 is the pass button, and 1, 2
     * and 3 are the hpf6, hpf12 and hpf24 buttons. These match the hlpView.setHlptype values their
     * clicks use in onClick. Any other type leaves all four cleared, and with no HLP data nothing
     * changes at all.
     */
    private void updatePositionButtons() {
        if (DspDataManager.getProcessor().getHlpData() == null) {
            return;
        }
        int index8827 = DspDataManager.getProcessor().getHlpData().getHlpType();
        positionButton.setSelected(false);
        loadButton.setSelected(false);
        confirmButton.setSelected(false);
        positionButtonFour.setSelected(false);
        switch (index8827) {
            case 0:
                confirmButton.setSelected(true);
                break;
            case 1:
                loadButton.setSelected(true);
                break;
            case 2:
                positionButton.setSelected(true);
                break;
            case 3:
                positionButtonFour.setSelected(true);
                break;
        }
    }

    /**
     * Sets the content view and prepares the id table, then leaves the rest for later. onCreate
     * and onConfigurationChanged both call it, so after a rotation the message 2 posted here runs
     * initDelayedViews again against the new views half a second later. The 57 chip uses its own
     * layout resource.
     */
    private void initLayout() {
        int layoutResId = DspDataManager.isChip57() ? R.layout.activity_ap3768_eq_fy3 : R.layout.activity_ap3768_eq;
        setContentView(layoutResId);
        rootLayout = findViewById(R.id.ap3768_layout);
        int orientation = this.getResources().getConfiguration().orientation;
        MusicPlayback.applyBackground(rootLayout, orientation);
        if (!DspDataManager.isChip7or9Family()) {
            // Both branches copy defaultButtonIds.length entries, so EQ_BUTTON_IDS_SWAPPED must be at least
            // that long.
            System.arraycopy(defaultButtonIds, 0, eqButtonIds, 0, defaultButtonIds.length);
        } else {
            System.arraycopy(EQ_BUTTON_IDS_SWAPPED, 0, eqButtonIds, 0, defaultButtonIds.length);
        }

        // initDelayedViews runs from the handler 500 ms later, after the caller has already found
        // the pager and set its adapter.
        repeatHandler.sendEmptyMessageDelayed(2, 500);
        LogUtils.debug("send delay init");
    }

    /**
     * Highlights the speaker position buttons. For a valid index 0 to 4 it also stores the
     * position and moves the thumb to the stored balance. An out-of-range index such as -1 stores
     * nothing but still clears every button. positionButtons is filled only on 40-family chips,
     * hence the null check. The three 3-way buttons are updated only when the balance is not
     * four-way, with index 1 for left, 0 for all and 2 for right.
     */
    private void selectPosition(int position) {
        LogUtils.debug("set Position:" + position);
        if (position >= 0 && position < 5) {
            DspDataManager.getProcessor().getBalanceData().setPosition(position);
            refreshSliderPosition();
        }
        if (positionButtons[0] != null) {
            for (int i = 0; i < positionButtons.length; i++) {
                positionButtons[i].setSelected(i == position);
            }
        }
        if (!DspDataManager.getProcessor().getBalanceData().isFourWay()) {
            positionLeftButton.setSelected(position == 1);
            positionAll3WayButton.setSelected(position == 0);
            positionRightButton.setSelected(position == 2);
        }
    }

    /**
     * Used by the three 3-way buttons. applyPosition updates the balance data first, so both the
     * highlight and the position command built afterwards reflect the new position.
     */
    private void setPositionAndSend(int position) {
        DspDataManager.getProcessor().getBalanceData().applyPosition(position, true);
        selectPosition(position);
        MusicPlayback.enqueueWrite(DspDataManager.getProcessor().getBalanceData().buildPositionCommand());
    }

    /**
     * Reset handler for the reset buttons. On the 56 family it resets the part of the model behind
     * the current tab and sends a six-byte frame whose bytes 3 and 4 hold a mode number and a
     * sub-mode: balance 3 with the channel mode, bass booster 1 with the channel mode, HLP 2 with
     * the speak type, surround 4 with the channel mode, and DSP 0 and 0 after processor onReset.
     * Any other tab sends 0 and 0 without resetting anything. The 88 family and the remaining
     * chips send fixed commands, and every path ends in initializeScreen.
     */
    private void sendEqMode() {
        if (DspDataManager.isChip56Family()) {
            int mode = 0;
            int subMode = 0;
            switch (currentPanelId) {
                case R.id.eq_buttom_balance:
                    DspDataManager.getProcessor().getBalanceData().reset();
                    mode = 3;
                    subMode = DspDataManager.getProcessor().getBalanceData().getChannelMode();
                    break;
                case R.id.eq_buttom_bass_booster:
                    DspDataManager.getProcessor().getBassBoostData().resetState();
                    mode = 1;
                    subMode = DspDataManager.getProcessor().getBalanceData().getChannelMode();
                    break;
                case R.id.eq_buttom_sound_hlpf:
                    DspDataManager.getProcessor().getHlpData().resetHlp();
                    mode = 2;
                    subMode = DspDataManager.getProcessor().getHlpData().getSpeakType();
                    break;
                case R.id.eq_buttom_dsp:
                    DspDataManager.getProcessor().onReset();
                    break;
                case R.id.eq_buttom_surround:
                    DspDataManager.getProcessor().getBalanceData().reset();
                    mode = 4;
                    subMode = DspDataManager.getProcessor().getBalanceData().getChannelMode();
                    break;
            }
            MusicPlayback.enqueueWrite(new byte[]{0x5A, 0x46, 0x0a, (byte) mode, (byte) subMode, 0x00});
        } else if (DspDataManager.isChip88Family()) {
            MusicPlayback.enqueueWrite(new byte[]{0x5A, 0x46, 0x04, (byte) 0x00});
        } else {
            MusicPlayback.sendSourceSelect(0x24);
        }
        initializeScreen();
    }

    /**
     * Greys all five source labels and colours the given one; null leaves them all grey. These
     * labels are looked up only for the 88 family, at the end of initDelayedViews.
     */
    private void highlightModeText(TextView modeText) {
        btModeText.setTextColor(Color.parseColor("#aaaaaa"));
        aux2ModeText.setTextColor(Color.parseColor("#aaaaaa"));
        auxModeText.setTextColor(Color.parseColor("#aaaaaa"));
        tzModeText.setTextColor(Color.parseColor("#aaaaaa"));
        gxModeText.setTextColor(Color.parseColor("#aaaaaa"));
        if (modeText != null) {
            modeText.setTextColor(Color.parseColor("#66CCFF"));
        }
    }

    /**
     * The argument is a step count, not a band. It becomes the loop count in handleHlpButtons,
     * applied to the arrow recorded in currentBand2. With a count of 10, the arrow's previous or
     * next step runs ten times in one tick.
     */
    private void setCurrentBand(int bandId) {
        handleHlpButtons(currentBand2, bandId);

    }

    /**
     * Called by the balance checkboxes with 1 for checked and 0 for unchecked. The level is stored
     * on the sub-data entry and a sub command is written directly.
     */
    private void setBandValue(int bandId, int value) {
        DspDataManager.getProcessor().getBalanceData().getSubData()[bandId].setLevel(value);
        sendBandData(4, false);

    }

    /**
     * Moves the thumb to match the stored balance and fade. When the 56-family pad has one axis,
     * the fade is ignored and 0 is used, which maps to the vertical middle of a pad with symmetric
     * bounds.
     */
    private void refreshSliderPosition() {
        float positionX;
        float positionY;

        if (DspDataManager.isChip56Family() && !DspDataManager.getProcessor().getBalanceData().isFourWay()) {
            positionX = DspDataManager.getProcessor().getBalanceData().getBalance();
            positionY = 0F;
        } else {
            positionX = DspDataManager.getProcessor().getBalanceData().getBalance();
            positionY = DspDataManager.getProcessor().getBalanceData().getFade();
        }
        moveThumbToCoord(positionX, positionY);
    }

    /**
     * Shows the previous and next arrows only when the visible scroll view can still move that
     * way, first for landscape (horizontal) and then for portrait (vertical). Only one scroll view
     * of each pair is looked up for a given orientation, so the null checks select the one that
     * exists. On the 88 family both second-set arrows are set to GONE.
     */
    private void updateScrollArrows() {
        if (DspDataManager.isChip88Family()) {
            if (landscapeScrollView2 != null) {
                // On this chip both arrows stay hidden whatever the scroll state.
                landscapeScrollView2.canScrollHorizontally(1);
                nextImage2.setVisibility(View.GONE);
                landscapeScrollView2.canScrollHorizontally(-1);
                prevImage2.setVisibility(View.GONE);
            }
        } else if (landscapeScrollView != null) {

            LogUtils.debug("==eq_sound_effect_scrollciew_land:" + landscapeScrollView.canScrollHorizontally(1) + "_" + landscapeScrollView.canScrollHorizontally(-1));
            if (!DspDataManager.isChip88Family()) {
                if (landscapeScrollView.canScrollHorizontally(1)) {
                    nextImage.setVisibility(View.VISIBLE);
                } else {
                    nextImage.setVisibility(View.INVISIBLE);
                }
                if (landscapeScrollView.canScrollHorizontally(-1)) {
                    prevImage.setVisibility(View.VISIBLE);
                } else {
                    prevImage.setVisibility(View.INVISIBLE);
                }
            } else {
                landscapeScrollView.canScrollHorizontally(1);
                nextImage2.setVisibility(View.GONE);
                landscapeScrollView.canScrollHorizontally(-1);
                prevImage2.setVisibility(View.GONE);
            }
        }

        if (DspDataManager.isChip88Family()) {
            if (portraitScrollView2 == null) {
                return;
            }
            if (!DspDataManager.isChip88Family()) {
                if (portraitScrollView2.canScrollVertically(1)) {
                    nextImage.setVisibility(View.VISIBLE);
                } else {
                    nextImage.setVisibility(View.INVISIBLE);
                }
                if (portraitScrollView2.canScrollVertically(-1)) {
                    prevImage.setVisibility(View.VISIBLE);
                } else {
                    prevImage.setVisibility(View.INVISIBLE);
                }
            } else {
                portraitScrollView2.canScrollVertically(1);
                nextImage2.setVisibility(View.GONE);
                portraitScrollView2.canScrollVertically(-1);
                prevImage2.setVisibility(View.GONE);
            }
        } else {
            if (portraitScrollView == null) {
                return;
            }
            LogUtils.debug("==eq_sound_effect_scrollciew:" + portraitScrollView.canScrollVertically(1) + "_" + portraitScrollView.canScrollVertically(-1));
            if (!DspDataManager.isChip88Family()) {
                if (portraitScrollView.canScrollVertically(1)) {
                    nextImage.setVisibility(View.VISIBLE);
                } else {
                    nextImage.setVisibility(View.INVISIBLE);
                }
                if (portraitScrollView.canScrollVertically(-1)) {
                    prevImage.setVisibility(View.VISIBLE);
                } else {
                    prevImage.setVisibility(View.INVISIBLE);
                }
            } else {
                portraitScrollView.canScrollVertically(1);
                nextImage2.setVisibility(View.GONE);
                portraitScrollView.canScrollVertically(-1);
                prevImage2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Writes the sub command for one balance sub-data entry. During a user drag the frame goes
     * through enqueueOnce; otherwise it is written with enqueueWrite.
     */
    private void sendBandData(int bandId, boolean delayed) {
        if (delayed) {
            MusicPlayback.enqueueOnce(DspDataManager.getProcessor().getBalanceData().buildSubCommand(bandId));
        } else {
            MusicPlayback.enqueueWrite(DspDataManager.getProcessor().getBalanceData().buildSubCommand(bandId));
        }
    }

    /**
     * Chooses the balance command format by chip. The 7/9 family sends the balance frame,
     * supported chips send per-speaker levels or a balance/fade pair, and the rest recompute four
     * corner volumes and send those.
     */
    private void sendSettings(boolean delayed) {
        if (DspDataManager.isChip7or9Family()) {
            sendStateCommand(delayed);
        } else if (DspDataManager.isChipSupported()) {
            sendModeAwareBalance(delayed);
        } else {
            refreshEqCommand(delayed);
        }
    }

    /**
     * Flips the switch state and redraws the switch, the labels and the slope buttons. Nothing is
     * sent to the device here.
     */
    private void toggleSliderLock() {
        setSendEnabled(!flagEnabled);
        updateHlpSwitch();
    }

    /**
     * Asks the balance data which preset position matches the current balance and fade, then
     * highlights it through selectPosition.
     */
    private void refreshPosition() {
        selectPosition(DspDataManager.getProcessor().getBalanceData().findPresetIndex());
    }

    /**
     * Turns a slope value into its label. A slope of 0 shows the first slope label; any other
     * value is negated and given a dB suffix, so a stored 12 shows as -12dB.
     */
    private String getSlopeText(int index) {
        LogUtils.debug(" getSlopStr:" + index);
        int value = DspDataManager.getProcessor().getHlpData().getSlops()[index];
        if (value == 0) {
            return slopeLabels[0];
        }
        return -value + "dB";
    }

    /**
     * Recomputes four speaker volumes from the thumb position on a pad of plus or minus 25, then
     * redraws all four rows. Each volume is 100 minus root 2 times the distance to that speaker's
     * corner. At the centre the distance to (-25,-25) is about 35.36, and root 2 times that is 50,
     * so every speaker gets 50. At (-25,-25) that speaker gets 100 and the opposite corner gets 0.
     * With initMode true only the rows are redrawn.
     */
    private void updateSpeakerPositions(boolean initMode) {
        if (!initMode) {
            BalanceData.BalanceSubData[] subDataArray = DspDataManager.getProcessor().getBalanceData().getSubData();
            // Sub-data 2 to 5 take the corners (-25,-25), (25,-25), (-25,25) and (25,25), in that
            // order.
            subDataArray[2].setVolume((int) (100.0D - Math.sqrt(2.0D) * distanceToPoint(-25.0D, -25.0D)));
            subDataArray[3].setVolume((int) (100.0D - Math.sqrt(2.0D) * distanceToPoint(25.0D, -25.0D)));
            subDataArray[4].setVolume((int) (100.0D - Math.sqrt(2.0D) * distanceToPoint(-25.0D, 25.0D)));
            subDataArray[5].setVolume((int) (100.0D - Math.sqrt(2.0D) * distanceToPoint(25.0D, 25.0D)));
        }
        refreshFirstBandRow();
        refreshSecondBandRow();
        refreshThirdBandRow();
        refreshFourthBandRow();
    }


    /**
     * Updates the channel-mode switch title and decides which set of position buttons shows. On
     * the 56 family, channel mode 0 shows the five position buttons and hides the three 3-way
     * ones, and any other mode does the reverse. Other chips hide the 3-way buttons when they
     * exist. The pad is then resized and the thumb and position highlight refreshed.
     */
    private void updateChannelView() {
        if (DspDataManager.isChip56Family()) {
            LogUtils.debug("channel mode:" + DspDataManager.getProcessor().getBalanceData().getChannelMode());
            // The channel mode indexes channelLabels, so it must be 0, 1 or 2.
            twoWaySwitchButton.setText(channelLabels[DspDataManager.getProcessor().getBalanceData().getChannelMode()]);
            updateBandTitles();
            if (DspDataManager.getProcessor().getBalanceData().getChannelMode() == 0) {
                positionRightButton.setVisibility(View.GONE);
                positionLeftButton.setVisibility(View.GONE);
                positionAll3WayButton.setVisibility(View.GONE);

                for (int i = 0; i < positionButtons.length; i++) {
                    positionButtons[i].setVisibility(View.VISIBLE);
                }
            } else {
                for (int i = 0; i < positionButtons.length; i++) {
                    positionButtons[i].setVisibility(View.INVISIBLE);
                }
                positionRightButton.setVisibility(View.VISIBLE);
                positionLeftButton.setVisibility(View.VISIBLE);
                positionAll3WayButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (positionRightButton != null) {
                positionRightButton.setVisibility(View.GONE);
                positionLeftButton.setVisibility(View.GONE);
                positionAll3WayButton.setVisibility(View.GONE);
            }

        }
        updateCoordinateLayout();
    }

    /**
     * Maps the processor's source mode to its label: 3 is auxModeText, 4 btModeText, 13
     * aux2ModeText, 15 tzModeText and 16 gxModeText; any other mode highlights none. In USB mode
     * the labels change only while the connection is up.
     */
    private void updateModeHighlight() {
        int currentMode = DspDataManager.getProcessor().getCurrentMode();
        TextView targetTextView;
        switch (currentMode) {
            case 3:
                targetTextView = auxModeText;
                break;
            case 4:
                targetTextView = btModeText;
                break;
            case 13:
                targetTextView = aux2ModeText;
                break;
            case 15:
                targetTextView = tzModeText;
                break;
            case 16:
                targetTextView = gxModeText;
                break;
            default:
                targetTextView = null;
        }
        if (ConnectionManager.isUsbMode()) {
            if (ConnectionManager.getConnection().isConnected()) {
                highlightModeText(targetTextView);
                LogUtils.debug("current mode:" + currentMode);
            }
        } else {
            highlightModeText(targetTextView);
        }
    }

    /**
     * Called by the source labels with the mode number. handleActionFinish decides whether a frame
     * is sent and a screen started.
     */
    private void setBandEnabled(int bandId, boolean enabled) {
        boolean[] channelEnabled = MusicPlayback.channelEnabled;
        if (!channelEnabled[bandId]) {
            channelEnabled[bandId] = false;
        }
        handleActionFinish(bandId, enabled);
    }

    /**
     * Refreshes the channel view. On the 56 family with refreshOnly true, it also writes the
     * balance data's mode command.
     */
    private void refreshChannelAndSend(boolean refreshOnly) {
        updateChannelView();
        if (DspDataManager.isChip56Family() && refreshOnly) {
            MusicPlayback.enqueueWrite(DspDataManager.getProcessor().getBalanceData().buildModeCommand());
        }
    }

    /**
     * Recomputes four volumes for the plus-or-minus-7 pad, then redraws all four rows. Each volume
     * is 28 minus root 2 times the distance to its corner, multiplied by about 6/7. At the centre
     * the distance to (-7,-7) is about 9.9; root 2 times that is 14, 28 minus 14 is 14, and 14
     * times 6/7 is 12. The nearest corner gives 24 and the farthest gives 0, which fits the slider
     * maximum of 24 set for supported chips.
     */
    private void applyBalance(boolean initMode) {
        if (!initMode) {
            BalanceData.BalanceSubData[] subDataArray = DspDataManager.getProcessor().getBalanceData().getSubData();
            // Sub-data 0 to 3 take the corners (-7,-7), (7,-7), (-7,7) and (7,7). The int cast
            // truncates, so a result of 12.0000001 becomes 12.
            subDataArray[0].setVolume((int) ((28.0D - Math.sqrt(2.0D) * distanceToPoint(-7.0D, -7.0D)) * 0.8571428656578064D));
            subDataArray[1].setVolume((int) ((28.0D - Math.sqrt(2.0D) * distanceToPoint(7.0D, -7.0D)) * 0.8571428656578064D));
            subDataArray[2].setVolume((int) ((28.0D - Math.sqrt(2.0D) * distanceToPoint(-7.0D, 7.0D)) * 0.8571428656578064D));
            subDataArray[3].setVolume((int) ((28.0D - Math.sqrt(2.0D) * distanceToPoint(7.0D, 7.0D)) * 0.8571428656578064D));
            LogUtils.debug("blance:" + subDataArray[2] + "_" + subDataArray[3] + ":" + subDataArray[0] + "_" + subDataArray[1]);
        }
        refreshFirstBandRow();
        refreshSecondBandRow();
        refreshThirdBandRow();
        refreshFourthBandRow();
    }

    /**
     * eqModeButtons[i] gets the button whose id is eqButtonIds[i], so on 7/9 chips slots 2 and 4
     * hold eq_6 and eq_4. Each id table holds nine ids, one per slot.
     */
    private void bindButtons() {
        int i;
        // The 88 family binds bandButtonsB from EQ_BUTTON_IDS_SECOND. All other chips bind eqModeButtons
        // from eqButtonIds.
        if (DspDataManager.isChip88Family()) {
            for (i = 0; i < EQ_BUTTON_IDS_SECOND.length; i++) {
                bandButtonsB[i] = findViewById(EQ_BUTTON_IDS_SECOND[i]);
                bandButtonsB[i].setOnClickListener(this);
            }
        } else {
            for (i = 0; i < eqButtonIds.length; i++) {
                eqModeButtons[i] = findViewById(eqButtonIds[i]);
                eqModeButtons[i].setOnClickListener(this);
            }
        }
    }
    private SpeakLinkDialog hlpSettings;
    private UserModeDialog effectView;
    public TextView reset2Button;
    public TextView bassBoosterText;
    private Button linkButton;
    public ScrollView scrollView;
    public TextView bottomRight1Text;
    private LinearLayout hlpBottomLayout;
    RectF bounds;
    private TextView hpValueText;
    private TextView hpSubText;
    public CheckBox checkBoxB;
    private TextView lpValueText;
    private TextView lpSubText;
    private LinearLayout twoWayTitleLayout;
    private Button twoWaySwitchButton;
    private FrameLayout bottomFrame;
    private FrameLayout extraFrame;
    public LinearLayout controlLayout;
    /**
     * Six HLP speaker title buttons, arranged by initHlpViews so that each button's index equals
     * the speak type it selects. updateSpeakTypeButtons selects by that index, and
     * updateBandTitles renames the first three.
     */
    private Button[] bandTitleButtons = new Button[6];
    /**
     * HLP parameter rows, indexed as in HLP_LAYOUT_IDS. They are filled only when the chip has an
     * HLP filter.
     */
    private LinearLayout[] bandLayouts = {null, null, null, null};

    /**
     * Chooses the volume formula by chip. A locked balance changes nothing, speaker-position chips
     * use the plus-or-minus-25 corners, and balance chips without an HLP filter use the
     * plus-or-minus-7 corners. The argument is passed on as initMode, so true only redraws the
     * rows.
     */
    private void updateBalanceMode(boolean sendImmediately) {
        if (DspDataManager.isBalanceLocked()) {
        } else if (DspDataManager.hasSpeakerPositions()) {
            updateSpeakerPositions(sendImmediately);
        } else if (DspDataManager.hasBalance() && !DspDataManager.hasHlpFilter()) {
            applyBalance(sendImmediately);
        }
    }

    /**
     * Sets up the number pads, their shared callback and the channel-mode controls.
     * initDelayedViews runs it after initHlpViews and bindButtons, because it attaches listeners
     * to imageButtons and writes the ninth mode button's text.
     */
    private void initModeViews() {
        channelLabels[0] = getString(R.string.eq_42way);
        channelLabels[1] = getString(R.string.eq_2way);
        channelLabels[2] = getString(R.string.eq_3way);
        twoWayTitleLayout = findViewById(R.id.lay_2way_title);
        TextView openTitle = findViewById(R.id.tv_2way_title);
        twoWaySwitchButton = findViewById(R.id.img_2way_sw);
        bassBoosterText = findViewById(R.id.eq_buttom_bass_booster);

        dialogHelper = new NumberPadDialog(this);
        hlpBandPanel = new NumberPadHelpDialog(this);
        findViewById(R.id.lay_electr).setVisibility(View.VISIBLE);
        findViewById(R.id.lay_metal).setVisibility(View.VISIBLE);
        hlpBandListener = new NumberPadDialog.NumberSelectListener() {
            @Override
            public void onConfirm(int targetId, int channelId, int mode) {
                LogUtils.debug(targetId + "_" + channelId + "_" + mode);
                // targetId picks what the number pad edits: 0 is a band Q, 1 a band frequency,
                // 2 the high-pass frequency, 3 the low-pass frequency. Any other id is ignored.
                if (targetId == 0 || targetId == 1) {
                    // When a preset is active, editing a value first selects the preset index
                    // again without sending.
                    if (DspDataManager.getProcessor().isPresetActive()) {
                        selectBandAndSend(DspDataManager.getProcessor().getPresetIndex(), false);
                    }
                    // The callback's channelId becomes the selected band, so
                    // sendSelectedBandCommand below builds the frame for the band that was edited.
                    if (DspDataManager.getProcessor().selectedIndex != channelId) {
                        DspDataManager.getProcessor().selectedIndex = channelId;
                        updateBandSelection();
                    }
                    // The third argument, mode, is the entered value: a frequency for target 1 and
                    // a Q for target 0.
                    if (targetId == 1) {
                        dataHolder.getCurrentParams().getBands()[channelId].setFreq(mode);
                    } else {
                        dataHolder.getCurrentParams().getBands()[channelId].setQValue(mode);
                    }
                    refreshSeekBars();
                    sendSelectedBandCommand(false);
                } else if (targetId == 2) {
                    // High-pass edit: store the value, redraw the HLP graph, send, then update the
                    // label. The label is missing when the chip has no HLP filter, which the null
                    // check covers.
                    HlpData data = DspDataManager.getProcessor().getHlpData();
                    data.setHighFreq(mode);
                    LogUtils.debug("==hlpData:" + data);
                    hlpView.reloadData();
                    sendHlpCommand();
                    if (hpValueText == null) return;
                    hpValueText.setText(data.getHighLabel());
                } else if (targetId == 3) {
                    HlpData data = DspDataManager.getProcessor().getHlpData();
                    data.setFreq(mode);
                    LogUtils.debug("==hlpData:" + data);
                    hlpView.reloadData();
                    sendHlpCommand();
                    if (lpValueText == null) return;
                    lpValueText.setText(data.getFreqLabel());
                }

            }
        };

        dialogHelper.setCallback(hlpBandListener);
        hlpBandPanel.setCallback(hlpBandListener);
        // Chips with hasFreqDialog edit HLP frequencies in a FreqDialog that reports through the
        // same callback.
        if (DspDataManager.hasFreqDialog()) {
            channelView = new FreqDialog(this, this);
            channelView.setListener(hlpBandListener);
        }
        // Channel-mode chips: the frequency arrows repeat while held, the bass booster tab is
        // shown, and the title buttons are coloured.
        if (DspDataManager.hasChannelModes()) {
            ConnectionManager.getInstance().addListener(this);
            if (DspDataManager.hasFreqDialog()) {
                twoWayTitleLayout.setVisibility(View.GONE);
            } else {
                twoWayTitleLayout.setVisibility(View.VISIBLE);
            }
            twoWaySwitchButton.setOnClickListener(this);
            imageButtons[0].setOnTouchListener(repeatTouchListener);
            imageButtons[1].setOnTouchListener(repeatTouchListener);
            imageButtons[4].setOnTouchListener(repeatTouchListener);
            imageButtons[5].setOnTouchListener(repeatTouchListener);
            bassBoosterText.setOnClickListener(this);
            findViewById(R.id.ap2768_name_q_title).setVisibility(View.VISIBLE);
            saveButton.setTextColor(getColor(R.color.coloryellow));
            resetButton2.setTextColor(getColor(R.color.colorgreen));
            presetButtonD.setTextColor(getColor(R.color.colorpurple));
            bassBoosterText.setVisibility(View.VISIBLE);
            // The ninth mode button names the user slot. Slots 0, 1 and 2 show U1, U2 and U3; any
            // higher value falls back to U1.
            if (DspDataManager.getProcessor().getUserMode() < 3) {
                eqModeButtons[8].setText("U" + (DspDataManager.getProcessor().getUserMode() + 1));
            } else {
                eqModeButtons[8].setText("U1");
            }
            LogUtils.info("init currentMode:" + eqModeButtons[8].getText() + " " + DspDataManager.getProcessor().getUserMode());
        } else {
            if (DspDataManager.hasHlpFilter()) {
                findViewById(R.id.ap2768_name_q_title).setVisibility(View.VISIBLE);
            }
            twoWayTitleLayout.setVisibility(View.GONE);
            bassBoosterText.setVisibility(View.GONE);
        }
        updateChannelView();
    }

    /**
     * Used when a way-mode button is pressed. It redraws the HLP graph and controls, then updates
     * the channel view. When sendImmediately is true on the 56 family, it also sends the mode
     * command.
     */
    private void refreshHlpAndSend(boolean sendImmediately) {
        hlpView.reloadData();
        refreshControls();
        refreshChannelAndSend(sendImmediately);
    }

    /**
     * Selects preset mode index on the buttons and the grid, hides the per-row extra labels and,
     * when asked, writes the preset frame. The range labels are refreshed last, which also rebinds
     * every band row.
     */
    private void selectBandAndSend(int index, boolean sendImmediately) {
        setEqSelect(index);
        hideBandRows();
        if (sendImmediately) {
            // byte 3 of the frame carries the selected preset index
            MusicPlayback.lightFrame[3] = (byte) index;
            // On chips where remapsModeEight is true, mode 8 is sent as 6. Other indices go out
            // unchanged.
            if (DspDataManager.remapsModeEight() && index == 8) {
                MusicPlayback.lightFrame[3] = 6;
            }
            MusicPlayback.enqueueWrite(MusicPlayback.lightFrame);
        }
        updateRangeLabels();
    }

    /**
     * Only channel-mode chips without the FreqDialog rename the first three title buttons. The
     * channel mode picks the row, and columns 0, 2 and 1 go to buttons 0, 1 and 2. For example, in
     * mode 1 in portrait, button 1 reads FL/FR (Low) and button 2 reads SUB-L/R.
     */
    private void updateBandTitles() {
        if (DspDataManager.hasChannelModes() && !DspDataManager.hasFreqDialog()) {
            LogUtils.info("===update title");
            int mode = DspDataManager.getProcessor().getBalanceData().getChannelMode();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                bandTitleButtons[0].setText(BAND_NAMES_PORTRAIT[mode][0]);
                bandTitleButtons[1].setText(BAND_NAMES_PORTRAIT[mode][2]);
                bandTitleButtons[2].setText(BAND_NAMES_PORTRAIT[mode][1]);
            } else {
                bandTitleButtons[0].setText(BAND_NAMES_LANDSCAPE[mode][0]);
                bandTitleButtons[1].setText(BAND_NAMES_LANDSCAPE[mode][2]);
                bandTitleButtons[2].setText(BAND_NAMES_LANDSCAPE[mode][1]);
            }
        }
    }

    /**
     * Shows or hides the HLP rows. Channel-mode chips show the high-pass rows while isBypassed is
     * true and the low-pass rows while isActive is true. Other HLP chips hide the high-pass rows
     * and turn off and disable the switch for speak types 4 and 5, and show the rows otherwise.
     */
    private void updateBandRowVisibility() {
        if (DspDataManager.getProcessor().getHlpData() == null) {
            return;
        }
        int type = DspDataManager.getProcessor().getHlpData().getSpeakType();
        if (DspDataManager.hasHlpFilter()) {

            if (DspDataManager.hasChannelModes()) {
                if (DspDataManager.getProcessor().getHlpData().isBypassed()) {
                    bandLayouts[0].setVisibility(View.VISIBLE);
                    bandLayouts[1].setVisibility(View.VISIBLE);
                } else {
                    bandLayouts[0].setVisibility(View.GONE);
                    bandLayouts[1].setVisibility(View.GONE);
                }
                if (DspDataManager.getProcessor().getHlpData().isActive()) {
                    bandLayouts[2].setVisibility(View.VISIBLE);
                    bandLayouts[3].setVisibility(View.VISIBLE);
                } else {
                    bandLayouts[2].setVisibility(View.GONE);
                    bandLayouts[3].setVisibility(View.GONE);
                }
            } else {
                if (type == 4 || type == 5) {
                    setSendEnabled(false);
                    updateHlpSwitch();
                    bandLayouts[0].setVisibility(View.GONE);
                    bandLayouts[1].setVisibility(View.GONE);
                    bottomArrowView.setEnabled(false);
                } else {
                    bottomArrowView.setEnabled(true);
                    updateHlpSwitch();
                    bandLayouts[0].setVisibility(View.VISIBLE);
                    bandLayouts[1].setVisibility(View.VISIBLE);
                }
            }
        }


    }

    /**
     * Copies the first four sub-data volumes into bytes 3 to 6 of a shared frame and queues it.
     * The frame array is reused, so each call overwrites the previous values. With sendImmediately
     * true it goes through enqueueOnce; otherwise it goes through enqueueWrite.
     */
    private void sendBalanceLevels(boolean sendImmediately) {
        BalanceData.BalanceSubData[] subData = DspDataManager.getProcessor().getBalanceData().getSubData();
        MusicPlayback.paddedFrame[3] = (byte) subData[0].getVolume();
        MusicPlayback.paddedFrame[4] = (byte) subData[1].getVolume();
        MusicPlayback.paddedFrame[5] = (byte) subData[2].getVolume();
        MusicPlayback.paddedFrame[6] = (byte) subData[3].getVolume();

        LogUtils.debug("FL FR:" + MusicPlayback.paddedFrame[3] + "_" + MusicPlayback.paddedFrame[4]);
        if (sendImmediately) {
            MusicPlayback.enqueueOnce(MusicPlayback.paddedFrame);
        } else {
            MusicPlayback.enqueueWrite(MusicPlayback.paddedFrame);
        }
    }

    /**
     * Refreshes the speak type, the slope buttons and the selected cutoff button from the HLP
     * data. With no HLP data it does nothing.
     */
    private void refreshControls() {

        if (DspDataManager.getProcessor().getHlpData() == null) {
            return;
        }
        updateSpeakTypeButtons();
        updatePositionButtons();
        scrollToPreset(DspDataManager.getProcessor().getHlpData().getFreq());
    }

    /**
     * Shows the switch state, then refreshes the HP and LP labels and the slope buttons.
     */
    private void updateHlpSwitch() {
        bottomArrowView.setImageResource(flagEnabled ? R.mipmap.switch_on : R.mipmap.switch_off);
        extraText.setText(flagEnabled ? R.string.eq_sound_effect_eq_qualcomm_text : R.string.eq_sound_effect_eq_lowpass_text);
        showHlpData();
        updatePositionButtons();
    }

    /**
     * Finds the HLP controls and configures them by chip. It picks the frequency table and labels
     * the 21 cutoff buttons. For HLP-filter chips it also creates the link, user-mode and
     * channel-mode dialogs, binds the arrow buttons and rows, and orders bandTitleButtons so that
     * index n is the button that selects speak type n. It ends by showing the current HLP state.
     */
    private void initHlpViews() {
        hlpView = findViewById(R.id.hlpview);
        confirmButton = findViewById(R.id.ap3768_dsp_pass);
        loadButton = findViewById(R.id.ap3768_dsp_pass_hpf6);
        positionButton = findViewById(R.id.ap3768_dsp_pass_hpf12);
        positionButtonFour = findViewById(R.id.ap3768_dsp_pass_hpf24);

        confirmButton.setOnClickListener(this);
        loadButton.setOnClickListener(this);
        positionButton.setOnClickListener(this);
        positionButtonFour.setOnClickListener(this);

        saveButton = findViewById(R.id.bt_hlp_head);
        resetButton2 = findViewById(R.id.bt_hlp_middle);
        presetButtonD = findViewById(R.id.bt_hlp_tail);
        balanceContainer = findViewById(R.id.lay_hlpf_sp);
        loudSwitchLayout = findViewById(R.id.lay_hlpf_title);
        extraFrame = findViewById(R.id.lay_24db);

        if (DspDataManager.hasHlpFilter()) {

            hlpHzValues = TWO_WAY_BAND_FREQS;

        } else {

            hlpHzValues = NORMAL_BAND_FREQS;
        }

        // hlpHzValues is indexed by the same i as HZ_BUTTON_IDS, so both frequency tables must
        // hold at least as many entries as there are band buttons, or this loop throws.
        for (int i = 0; i < HZ_BUTTON_IDS.length; i++) {
            // Frequencies of 1000 Hz and above are shown in kilohertz with any .0 removed: 1500
            // becomes 1.5K, 2000 becomes 2.0K and then 2K, and 6300 becomes 6.3K.
            eqButtons[i] = findViewById(HZ_BUTTON_IDS[i]);
            if (hlpHzValues[i] >= 1000) {
                String value = (hlpHzValues[i] / 1000f +"K" ).replace(".0", "");
                eqButtons[i].setText(value);
                LogUtils.debug(hlpHzValues[i]+"==set defaulthKHZ:" + value);
            } else {
                eqButtons[i].setText(hlpHzValues[i] + "Hz");
            }
            eqButtons[i].setOnClickListener(this);
        }

        applyButton = findViewById(R.id.bt_hlp_fl);
        exportButton = findViewById(R.id.bt_hlp_fr);
        importButton = findViewById(R.id.bt_hlp_lsub);

        channelScrollView = findViewById(R.id.hscrollview);
        channelContainer = findViewById(R.id.lay_right_hlp);
        hlpBottomLayout = findViewById(R.id.lay_hlp_bottom);
        extraText = findViewById(R.id.tv_hlpf_title);
        bottomArrowView = findViewById(R.id.img_hlpf_sw);

        if (DspDataManager.hasHlpFilter()) {

            linkButton = findViewById(R.id.bt_link);
            linkButton.setOnClickListener(this);
            hlpSettings = new SpeakLinkDialog(this, this);

            effectView = new UserModeDialog(this, this);
            balanceView = new ChannelModeDialog(this, this);
            channelScrollView.setVisibility(View.GONE);
            channelContainer.setVisibility(View.GONE);
            hlpBottomLayout.setVisibility(View.VISIBLE);
            slopeLabels[0] = getString(R.string.hpf_through);
            slopeLabels[1] = "-12dB";
            slopeLabels[2] = "-24dB";

            for (int i = 0; i < HLP_BUTTON_IDS.length; i++) {
                imageButtons[i] = findViewById(HLP_BUTTON_IDS[i]);
                imageButtons[i].setOnClickListener(this);
            }

            for (int i = 0; i < HLP_LAYOUT_IDS.length; i++) {
                bandLayouts[i] = findViewById(HLP_LAYOUT_IDS[i]);
            }
            hpValueText = findViewById(R.id.tv_hlp_hp);
            hpSubText = findViewById(R.id.tv_hlp_s_hp);

            lpValueText = findViewById(R.id.tv_hlp_lp);
            lpSubText = findViewById(R.id.tv_hlp_s_lp);

            // With channel modes, the position container and the link button are hidden, and
            // clicking the HP or LP label opens the number pad or the FreqDialog.
            if (DspDataManager.hasChannelModes()) {
                balanceContainer.setVisibility(View.GONE);
                linkButton.setVisibility(View.GONE);

                lpValueText.setOnClickListener(this);
                hpValueText.setOnClickListener(this);
            } else {

                linkButton.setVisibility(View.GONE);

                // Without channel modes, three title buttons take the position_bl, speak_hlp_subr
                // and position_br strings.
                balanceContainer.setVisibility(View.VISIBLE);
                saveButton.setText(R.string.position_bl);
                resetButton2.setText(R.string.speak_hlp_subr);
                presetButtonD.setText(R.string.position_br);

            }
            applyButton.setOnClickListener(this);
            exportButton.setOnClickListener(this);
            importButton.setOnClickListener(this);

            loudSwitchLayout.setVisibility(View.GONE);
            extraFrame.setVisibility(View.GONE);

            // On HLP-filter chips the hpf6 and hpf12 buttons read -12dB and -24dB.
            loadButton.setText("-12dB");
            positionButton.setText("-24dB");
            updateHlpSwitch();
            if (DspDataManager.hasChannelModes()) {
                bandTitleButtons[0] = saveButton;
                bandTitleButtons[1] = presetButtonD;
                bandTitleButtons[2] = resetButton2;
                bandTitleButtons[3] = applyButton;
                bandTitleButtons[4] = exportButton;
                bandTitleButtons[5] = importButton;
                updateBandTitles();
            } else {
                // Index n is the button that the extended branch of handleHlpClick maps to speak
                // type n: bt_hlp_fl 0, bt_hlp_fr 1, bt_hlp_head 2, bt_hlp_tail 3, bt_hlp_lsub 4
                // and bt_hlp_middle 5.
                bandTitleButtons[2] = saveButton;
                bandTitleButtons[5] = resetButton2;
                bandTitleButtons[3] = presetButtonD;
                bandTitleButtons[0] = applyButton;
                bandTitleButtons[1] = exportButton;
                bandTitleButtons[4] = importButton;
            }
        } else {

            // Chips without an HLP filter use the switch and the scrolling cutoff buttons instead
            // of the arrow rows.
            bottomArrowView.setOnClickListener(this);
            channelScrollView.setVisibility(View.VISIBLE);
            channelContainer.setVisibility(View.VISIBLE);
            hlpBottomLayout.setVisibility(View.GONE);
            balanceContainer.setVisibility(View.GONE);
            loudSwitchLayout.setVisibility(View.GONE);
            extraFrame.setVisibility(View.VISIBLE);

            // Here the first three indices follow the other branch of handleHlpClick: bt_hlp_head
            // 0, bt_hlp_tail 1 and bt_hlp_middle 2.
            bandTitleButtons[0] = saveButton;
            bandTitleButtons[2] = resetButton2;
            bandTitleButtons[1] = presetButtonD;
            bandTitleButtons[3] = applyButton;
            bandTitleButtons[4] = importButton;
            bandTitleButtons[5] = exportButton;
        }

        saveButton.setOnClickListener(this);
        resetButton2.setOnClickListener(this);
        presetButtonD.setOnClickListener(this);

        // Runs after eqButtons and hlpHzValues are filled above, because refreshControls reads
        // both.
        refreshControls();
        showHlpData();
        updateBandRowVisibility();


    }

    /**
     * True when HLP frequencies are edited in the FreqDialog rather than the number pad.
     */
    private boolean isHlpMode() {
        if (DspDataManager.hasFreqDialog()) {
            return true;
        }
        return false;

    }
    /**
     * The same five ids as POSITION_IDS. handlePositionClick and initDelayedViews use this copy,
     * so an id's index here is its position index.
     */
    private static final int[] positionIds = {R.id.position_all, R.id.position_driver, R.id.position_backl, R.id.position_driver2, R.id.position_backr};
    public ImageView centerImage;
    public ImageView[] indicatorImages;
    public TextView dspTextThree2;
    public TextView firstValue;
    public HorizontalScrollView bottomHorizontalScroll;
    public TextView dspTextEight;
    public ImageView thumbOutlineImage;
    private TextView hlpValueText2;
    private TextView hlpValueText3;
    private FrameLayout bdFrame;
    private Button[] bandButtonsB2 = {null, null, null, null, null, null, null, null, null};
    /**
     * Five-byte frame reused for position changes on chips other than the 7604. Only byte 3
     * changes.
     */
    private byte[] byteSettings = {90, 70, 3, 0, 0};
    /**
     * Last mode highlighted by updateEqSelection; -1 until the first call.
     */
    private int currentMode = -1;

    /**
     * Applies type steps to the HLP setting behind the given arrow id. type is a count: 1 for a
     * click and up to 10 per repeat tick. An unknown id changes nothing and returns false, which
     * onClick relies on as its last fallback. After any change the graph and labels are redrawn,
     * but a frame is sent only while hlpSendDelay is 500, that is, outside a hold.
     */
    private boolean handleHlpButtons(int buttonId, int type) {
        boolean needSet = false;
        for (int i = 0; i < type; i++) {
            switch (buttonId) {
                case R.id.bt_hlp_hp_left:
                    DspDataManager.getProcessor().getHlpData().prevHighFreq();
                    needSet = true;
                    break;
                case R.id.bt_hlp_hp_right:
                    DspDataManager.getProcessor().getHlpData().nextHighFreq();
                    needSet = true;
                    break;
                case R.id.bt_hlp_hp_s_left:
                    DspDataManager.getProcessor().getHlpData().prevHType();
                    needSet = true;
                    break;
                case R.id.bt_hlp_hp_s_right:
                    DspDataManager.getProcessor().getHlpData().nextHType();
                    needSet = true;
                    break;
                case R.id.bt_hlp_lp_left:
                    DspDataManager.getProcessor().getHlpData().prevFreq();
                    needSet = true;
                    break;
                case R.id.bt_hlp_lp_right:
                    DspDataManager.getProcessor().getHlpData().nextFreq();
                    needSet = true;
                    break;
                case R.id.bt_hlp_lp_s_left:
                    DspDataManager.getProcessor().getHlpData().prevHlpType();
                    needSet = true;
                    break;
                case R.id.bt_hlp_lp_s_right:
                    DspDataManager.getProcessor().getHlpData().nextHlpType();
                    needSet = true;
                    break;
            }
        }
        if (needSet) {
            hlpView.reloadData();
            showHlpData();
            if (hlpSendDelay == 500) {
                sendHlpCommand();
            }
        }
        return needSet;
    }

    /**
     * Handles the speaker position buttons and reports whether the id was one of them. When the
     * balance is not four-way, the three 3-way ids are tried first. Otherwise, or when they do not
     * match, the five position ids are searched, and any index found is applied, highlighted and
     * sent.
     */
    private boolean handlePositionClick(int buttonId) {
        int pIndex = -1;
        boolean fullPositionMode = DspDataManager.getProcessor().getBalanceData().isFourWay();
        if (!fullPositionMode) {
            if (buttonId == R.id.position_left) {
                setPositionAndSend(1);
                return true;
            }
            if (buttonId == R.id.position_all_3way) {
                setPositionAndSend(0);
                return true;
            }
            if (buttonId == R.id.position_right) {
                setPositionAndSend(2);
                return true;
            }
        }
        int i = 0;
        while (true) {
            if (i < positionIds.length) {
                if (buttonId != positionIds[i]) {
                    i++;
                } else {
                    pIndex = i;
                    break;
                }
            } else {
                break;
            }
        }
        if (pIndex != -1) {
            DspDataManager.getProcessor().getBalanceData().applyPosition(pIndex, true);
            selectPosition(pIndex);
            // The 7604 chip sends the balance data's position command; other chips reuse the
            // five-byte byteSettings array.
            if (DspDataManager.isChip7604()) {
                MusicPlayback.enqueueWrite(DspDataManager.getProcessor().getBalanceData().buildPositionCommand());
            } else {
                // byte 3 of the command carries the position index
                this.byteSettings[3] = (byte) pIndex;
                MusicPlayback.enqueueWrite(this.byteSettings);
            }
            return true;
        }
        return false;
    }

    /**
     * Tries the id first as a cutoff button, then as a speaker title button, then as a preset mode
     * button, and returns true once one matches. The title-button mapping has two branches. On the
     * 7604, the ninth mode button opens the user-mode dialog instead of selecting a mode.
     */
    private boolean handleHlpClick(int buttonId) {
        int hIndex = -1;
        int i = 0;
        while (true) {
            if (i < HZ_BUTTON_IDS.length) {
                if (buttonId != HZ_BUTTON_IDS[i]) {
                    i++;
                } else {
                    hIndex = i;
                    break;
                }
            } else {
                break;
            }
        }
        // hlpHzValues must be at least as long as HZ_BUTTON_IDS, since the index found in one is used
        // to read the other.
        if (hIndex != -1) {
            // In the normal table, for example, index 3 sets 160 Hz.
            hlpView.setHlpHz(hlpHzValues[hIndex]);
            sendHlpCommand();
            updateHlpSelection(hIndex);
            return true;
        }
        if (DspDataManager.hasExtendedHlp() && !DspDataManager.isChip7604()) {
            if (buttonId == R.id.bt_link) {
                hlpSettings.showDialog();
                return true;
            }
            switch (buttonId) {
                case R.id.bt_hlp_fl:
                    setSpeakType(0);
                    return true;
                case R.id.bt_hlp_fr:
                    setSpeakType(1);
                    return true;
                case R.id.bt_hlp_head:
                    setSpeakType(2);
                    return true;
                case R.id.bt_hlp_lsub:
                    setSpeakType(4);
                    return true;
                case R.id.bt_hlp_middle:
                    setSpeakType(5);
                    return true;
                case R.id.bt_hlp_tail:
                    setSpeakType(3);
                    return true;
            }
        } else {
            switch (buttonId) {
                case R.id.bt_hlp_head:
                    setSpeakType(0);
                    return true;
                case R.id.bt_hlp_middle:
                    setSpeakType(2);
                    return true;
                case R.id.bt_hlp_tail:
                    setSpeakType(1);
                    return true;
            }
        }
        // In the EQ 88 layout only EQ_BUTTON_IDS_SECOND is searched; a miss returns false without trying
        // EQ_BUTTON_IDS_ORDERED.
        if (DspDataManager.isEq88Layout()) {
            int i2 = 0;
            while (true) {
                if (i2 >= EQ_BUTTON_IDS_SECOND.length) {
                    return false;
                }
                if (buttonId != EQ_BUTTON_IDS_SECOND[i2]) {
                    i2++;
                } else if (DspDataManager.isChip7604() && buttonId == R.id.ap3768_dsp_eq_88) {
                    effectView.showDialog();
                    return true;
                } else {
                    selectEqMode(i2);
                    return true;
                }
            }
        }
        int i3 = 0;
        while (true) {
            if (i3 >= EQ_BUTTON_IDS_ORDERED.length) {
                break;
            }
            if (buttonId != EQ_BUTTON_IDS_ORDERED[i3]) {
                i3++;
            } else if (DspDataManager.isChip7604() && buttonId == R.id.ap3768_dsp_eq_8) {
                effectView.showDialog();
                return true;
            } else {
                selectEqMode(i3);
                return true;
            }
        }
        return false;
    }

    private void updateHlpSelection(int index) {
        // eqButtons must have at least as many entries as HZ_BUTTON_IDS; an index of -1 or beyond
        // the range clears every selection.
        for (int i = 0; i < HZ_BUTTON_IDS.length; i++) {
            if (i == index) {
                eqButtons[i].setSelected(true);
            } else {
                eqButtons[i].setSelected(false);
            }
        }
    }

    /**
     * Builds the frame from the processor's current HLP data, so callers change the data first.
     */
    private void sendHlpCommand() {
        LogUtils.debug("sen hlp cmd");
        MusicPlayback.enqueueWrite(DspDataManager.getProcessor().getHlpData().buildFrame());
    }

    /**
     * Highlights preset mode index on the mode buttons and stores it in currentMode, which
     * onValueChanged compares with the device's mode. Orientation 2 is landscape and 1 is
     * portrait; both branches do the same, and any other orientation leaves the buttons unchanged.
     * On the 7604, modes 8 to 10 are user slots shown on the ninth button, so mode 9 reads U2.
     */
    private void updateEqSelection(int index) {
        this.currentMode = index;
        if (DspDataManager.isEq88Layout()) {
            if (getResources().getConfiguration().orientation == 2) {
                for (int i = 0; i < EQ_BUTTON_IDS_SECOND.length; i++) {
                    if (index == i) {
                        this.bandButtonsB[i].setSelected(true);
                    } else {
                        this.bandButtonsB[i].setSelected(false);
                    }
                }
            } else if (getResources().getConfiguration().orientation == 1) {
                for (int i2 = 0; i2 < EQ_BUTTON_IDS_SECOND.length; i2++) {
                    if (index == i2) {
                        this.bandButtonsB[i2].setSelected(true);
                    } else {
                        this.bandButtonsB[i2].setSelected(false);
                    }
                }
            }
        } else if (getResources().getConfiguration().orientation == 2) {
            for (int i3 = 0; i3 < EQ_BUTTON_IDS_ORDERED.length; i3++) {
                if (index == i3) {
                    this.eqModeButtons[i3].setSelected(true);
                } else {
                    this.eqModeButtons[i3].setSelected(false);
                }
            }
        } else if (getResources().getConfiguration().orientation == 1) {
            for (int i4 = 0; i4 < EQ_BUTTON_IDS_ORDERED.length; i4++) {
                if (index == i4) {
                    this.eqModeButtons[i4].setSelected(true);
                } else {
                    this.eqModeButtons[i4].setSelected(false);
                }
            }
        }
        if (DspDataManager.isChip7604()) {
            LogUtils.info("===set7604EqSel= currentMode==:" + index);
            if (index >= 8 && index < 11) {
                this.eqModeButtons[8].setSelected(true);
                this.eqModeButtons[8].setText("U" + (index - 7));
                LogUtils.info("currentMode:" + this.eqModeButtons[8].getText());
            }
        }
    }

    /**
     * Selects the cutoff button whose frequency equals presetId and scrolls to it; with the normal
     * table, 250 selects index 5. If no entry matches, all buttons are cleared and the scroll
     * position stays.
     */
    private void scrollToPreset(int presetId) {
        for (int i = 0; i < HZ_BUTTON_IDS.length; i++) {
            eqButtons[i].setSelected(presetId == hlpHzValues[i]);
            if (presetId == hlpHzValues[i]) {
                channelScrollView.scrollTo(eqButtons[i].getLeft(), eqButtons[i].getTop());
            }
        }
    }

    /**
     * In effect mode, highlights the indicator for the current effect. Otherwise it highlights the
     * selected band's filter type, and with no band selected it does nothing.
     */
    private void syncSelection() {
        if (DspDataManager.isEffectMode()) {
            selectIndicator(DspDataManager.getProcessor().getSoundEffect().getIndicator());
        } else if (DspDataManager.getProcessor().selectedIndex != -1) {
            highlightIndicator(this.dataHolder.getParamItems()[DspDataManager.getProcessor().selectedIndex].getDspType());
        }
    }

    /**
     * In effect mode the indicator is stored on the sound effect and the effect command is sent.
     * Otherwise the value becomes the selected band's DSP type and that band's frame is written.
     * The clicked indicator is highlighted afterwards.
     */
    private void saveEqPreset(int i) {
        if (DspDataManager.isEffectMode()) {
            DspDataManager.getProcessor().getSoundEffect().setIndicator(i);
            sendBandCommand();
        } else {
            // Assumes a band is selected; selectedIndex of -1 here is not guarded.
            this.dataHolder.getParamItem(DspDataManager.getProcessor().selectedIndex).setDspType(i);
            sendSelectedBandCommand(false);
        }
        highlightIndicator(i);
    }

    /**
     * Clears the band selection before the mode changes, then stores and sends the mode. A band
     * edit after this needs the band to be selected again.
     */
    private void selectEqMode(int index) {
        LogUtils.debug("set Eqmode:" + index);
        DspDataManager.getProcessor().selectedIndex = -1;
        DspDataManager.getProcessor().setCurrentMode(index);
        selectBandAndSend(index, true);
    }

    /**
     * Logs the caller's stack and highlights the mode buttons. Outside effect mode it also
     * highlights the grid item at the same position. adapter must already exist, so this works
     * only after initDelayedViews has built the grid.
     */
    private void setEqSelect(int param) {
        new Exception("position:" + param).printStackTrace();
        LogUtils.info("setEQSelect:" + param);
        updateEqSelection(param);
        if (!DspDataManager.isEffectMode()) {
            this.adapter.setSelectedPosition(param);
            this.adapter.notifyDataSetChanged();
        }
    }

    private void setSendEnabled(boolean b) {
        this.flagEnabled = b;
    }

    /**
     * Shows the high- and low-pass frequency and slope labels. It returns early when the HP label
     * was never found, which happens on chips without an HLP filter.
     */
    private void showHlpData() {
        HlpData hlpData = DspDataManager.getProcessor().getHlpData();
        LogUtils.debug("==hlpData:" + hlpData);
        if (this.hpValueText == null) {
            return;
        }
        this.hpValueText.setText(hlpData.getHighLabel());
        this.lpValueText.setText(hlpData.getFreqLabel());
        this.hpSubText.setText(getSlopeText(hlpData.getHType()));
        this.lpSubText.setText(getSlopeText(hlpData.getHlpType()));
    }

    /**
     * Only user moves that change the value go further. The value is kept in currentBand for
     * onStopDrag.
     */
    @Override
    public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser) {
        if (fromUser && this.currentBand != progress) {
            this.currentBand = progress;
            showBandValue(verticalSeekBar.getId(), progress, true);
        }
    }

    /**
     * Stores a balance or effect slider value in the model, sends it and updates its label. Volume
     * labels show progress minus 12 in effect mode (0..24 reads -12 to 12) and minus 50 otherwise,
     * so progress 30 reads -20dB. Delay labels show the progress in ms. fromUser selects the
     * enqueueOnce path. The three effect bars update the sound effect and send its frame instead
     * of changing a label.
     */
    public void showBandValue(int id, int progress, boolean fromUser) {
        TextView valueText;
        StringBuilder stringBuilder;
        LogUtils.debug("setProgressChanged:" + progress);
        switch (id) {
            case R.id.eq_bottom_left_progressbar1:
                DspDataManager.getProcessor().getBalanceData().getSubData()[0].setVolume(progress);
                sendBandData(0, fromUser);
                if (DspDataManager.isEffectMode()) {
                    TextView textView = this.bottomLeft1Text;
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("");
                    stringBuilder2.append(progress - 12);
                    stringBuilder2.append("dB");
                    textView.setText(stringBuilder2.toString());
                    return;
                }
                valueText = this.bottomLeft1Text;
                stringBuilder = new StringBuilder();
                stringBuilder.append("");
                stringBuilder.append(progress - 50);
                stringBuilder.append("dB");
                break;
            case R.id.eq_bottom_left_progressbar2:
                DspDataManager.getProcessor().getBalanceData().getSubData()[0].setDelay(progress);
                sendBandData(0, fromUser);
                if (DspDataManager.isEffectMode()) {
                    TextView textView3 = this.bottomLeft2Text;
                    StringBuilder stringBuilder3 = new StringBuilder();
                    stringBuilder3.append("");
                    stringBuilder3.append(progress);
                    stringBuilder3.append("ms");
                    textView3.setText(stringBuilder3.toString());
                    return;
                }
                valueText = this.bottomLeft2Text;
                stringBuilder = new StringBuilder();
                stringBuilder.append("");
                stringBuilder.append(progress);
                stringBuilder.append("ms");
                break;
            case R.id.eq_bottom_right_progressbar1:
                DspDataManager.getProcessor().getBalanceData().getSubData()[1].setVolume(progress);
                sendBandData(1, fromUser);
                if (DspDataManager.isEffectMode()) {
                    TextView textView5 = this.bottomRight1Text;
                    StringBuilder stringBuilder4 = new StringBuilder();
                    stringBuilder4.append("");
                    stringBuilder4.append(progress - 12);
                    stringBuilder4.append("dB");
                    textView5.setText(stringBuilder4.toString());
                    return;
                }
                valueText = this.bottomRight1Text;
                stringBuilder = new StringBuilder();
                stringBuilder.append("");
                stringBuilder.append(progress - 50);
                stringBuilder.append("dB");
                break;
            case R.id.eq_bottom_right_progressbar2:
                DspDataManager.getProcessor().getBalanceData().getSubData()[1].setDelay(progress);
                sendBandData(1, fromUser);
                if (DspDataManager.isEffectMode()) {
                    TextView textView7 = this.bottomRight2Text;
                    StringBuilder stringBuilder5 = new StringBuilder();
                    stringBuilder5.append("");
                    stringBuilder5.append(progress);
                    stringBuilder5.append("ms");
                    textView7.setText(stringBuilder5.toString());
                    return;
                }
                valueText = this.bottomRight2Text;
                stringBuilder = new StringBuilder();
                stringBuilder.append("");
                stringBuilder.append(progress);
                stringBuilder.append("ms");
                break;
            case R.id.eq_dynamic_comp:
                DspDataManager.getProcessor().getSoundEffect().setDynamicComp(progress);
                setSecondEffect(fromUser);
                return;
            case R.id.eq_sb1:
                DspDataManager.getProcessor().getSoundEffect().setFirstLevel(progress);
                setFirstEffect(fromUser);
                return;
            case R.id.eq_sb2:
                DspDataManager.getProcessor().getSoundEffect().setSecondLevel(progress);
                setFirstEffect(fromUser);
                return;
            case R.id.eq_top_left_progressbar1:
                DspDataManager.getProcessor().getBalanceData().getSubData()[2].setVolume(progress);
                sendBandData(2, fromUser);
                if (DspDataManager.isEffectMode()) {
                    TextView textView9 = this.dspTextThree;
                    StringBuilder stringBuilder6 = new StringBuilder();
                    stringBuilder6.append("");
                    stringBuilder6.append(progress - 12);
                    stringBuilder6.append("dB");
                    textView9.setText(stringBuilder6.toString());
                    return;
                }
                valueText = this.dspTextThree;
                stringBuilder = new StringBuilder();
                stringBuilder.append("");
                stringBuilder.append(progress - 50);
                stringBuilder.append("dB");
                break;
            case R.id.eq_top_left_progressbar2:
                DspDataManager.getProcessor().getBalanceData().getSubData()[2].setDelay(progress);
                sendBandData(2, fromUser);
                if (DspDataManager.isEffectMode()) {
                    TextView textView11 = this.firstValue;
                    StringBuilder stringBuilder7 = new StringBuilder();
                    stringBuilder7.append("");
                    stringBuilder7.append(progress);
                    stringBuilder7.append("ms");
                    textView11.setText(stringBuilder7.toString());
                    return;
                }
                valueText = this.firstValue;
                stringBuilder = new StringBuilder();
                stringBuilder.append("");
                stringBuilder.append(progress);
                stringBuilder.append("ms");
                break;
            case R.id.eq_top_right_progressbar1:
                DspDataManager.getProcessor().getBalanceData().getSubData()[3].setVolume(progress);
                sendBandData(3, fromUser);
                if (DspDataManager.isEffectMode()) {
                    TextView textView13 = this.dspTextSeven;
                    StringBuilder stringBuilder8 = new StringBuilder();
                    stringBuilder8.append("");
                    stringBuilder8.append(progress - 12);
                    stringBuilder8.append("dB");
                    textView13.setText(stringBuilder8.toString());
                    return;
                }
                valueText = this.dspTextSeven;
                stringBuilder = new StringBuilder();
                stringBuilder.append("");
                stringBuilder.append(progress - 50);
                stringBuilder.append("dB");
                break;
            case R.id.eq_top_right_progressbar2:
                DspDataManager.getProcessor().getBalanceData().getSubData()[3].setDelay(progress);
                sendBandData(3, fromUser);
                if (DspDataManager.isEffectMode()) {
                    TextView textView15 = this.dspTextEight;
                    StringBuilder stringBuilder9 = new StringBuilder();
                    stringBuilder9.append("");
                    stringBuilder9.append(progress);
                    stringBuilder9.append("ms");
                    textView15.setText(stringBuilder9.toString());
                    return;
                }
                valueText = this.dspTextEight;
                stringBuilder = new StringBuilder();
                stringBuilder.append("");
                stringBuilder.append(progress);
                stringBuilder.append("ms");
                break;
            default:
                return;
        }
        valueText.setText(stringBuilder.toString());
    }

    // maps a coordinate pair into the area the thumb can move in
    PointF mapToPoint(float x, float y) {
        // bounds is the source rect, and the target is the pad inset by half a thumb. With bounds
        // (-7,7,7,-7), the model point (0,0) lands at the pad centre and a y of 7 lands at the
        // top.
        return mapPointInRectClamped(this.bounds, new RectF(this.thumbImage.getWidth() / 2, this.thumbImage.getHeight() / 2, this.balance - this.thumbImage.getWidth() / 2, this.balance - this.thumbImage.getHeight() / 2), x, y);
    }

    /**
     * The mapped point is the thumb centre, so half the thumb size is subtracted to get its
     * top-left corner.
     */
    void moveThumbToCoord(float xPos, float yPos) {
        LogUtils.debug("transmitThumbToCoord:" + xPos + "_" + yPos);
        PointF mappedA = mapToPoint(xPos, yPos);
        if (mappedA != null) {
            moveThumb(mappedA.x - ((float) (this.thumbImage.getWidth() / 2)), mappedA.y - ((float) (this.thumbImage.getHeight() / 2)));
        }
    }

    /**
     * Moves the thumb by one model unit in the arrow's direction, then sends the new position. The
     * pixel size of one unit comes from mapping (1,1) and (2,2). With bounds of plus or minus 7 on
     * a 300 px pad and a 40 px thumb, x grows by about 18.6 px and y by about -18.6 px, because
     * the y axis is flipped. Subtracting offset.y therefore moves the thumb down.
     */
    public void nudgeThumb(int direction) {
        PointF previousPoint = mapToPoint(1.0f, 1.0f);
        PointF currentPoint = mapToPoint(2.0f, 2.0f);
        if (previousPoint != null && currentPoint != null) {
            PointF offset = new PointF(currentPoint.x - previousPoint.x, currentPoint.y - previousPoint.y);
            switch (direction) {
                case R.id.ap3768_bottom_imageview:
                    moveThumb(this.thumbImage.getLeft(), this.thumbImage.getTop() - offset.y);
                    break;
                case R.id.ap3768_left_imageview:
                    moveThumb(this.thumbImage.getLeft() - offset.x, this.thumbImage.getTop());
                    break;
                case R.id.ap3768_right_imageview:
                    moveThumb(this.thumbImage.getLeft() + offset.x, this.thumbImage.getTop());
                    break;
                case R.id.ap3768_top_imageview:
                    moveThumb(this.thumbImage.getLeft(), this.thumbImage.getTop() + offset.y);
                    break;
            }
            onTouchPoint(this.thumbImage.getLeft() + (this.thumbImage.getWidth() / 2), this.thumbImage.getTop() + (this.thumbImage.getHeight() / 2));
        }
    }
    /**
     * Holders for the band rows now in the list, in band order. initSeekBars rebuilds it, and
     * refreshSeekBars compares its size with the parameter count.
     */
    private List<BandViewHolder> bandRows = new ArrayList<>();
    /**
     * Fills one band column from dataHolder's parameter array, so bandIndex must be a valid index
     * into getParamItems().
     */
    @TargetApi(21)
    public void bindBandRow(int bandIndex, BandViewHolder holder) {
        // On 40-family chips the selected band's Q label is highlighted along with its frequency.
        if(DspDataManager.isChip40Family()){
            holder.valueText.setSelected(bandIndex == DspDataManager.getProcessor().selectedIndex);
            holder.minText.setSelected(bandIndex == DspDataManager.getProcessor().selectedIndex);
        }else{
            holder.valueText.setSelected(bandIndex == DspDataManager.getProcessor().selectedIndex);
        }

        EqData.FreqData item = dataHolder.getParamItems()[bandIndex];
        if(DspDataManager.isChip5()){
            holder.valueText.setText(item.getFreqLabel());
            if(DspDataManager.isChip88Family()){
                holder.seekBar.setProgressDrawable(getResources().getDrawable(com.fensaro.rotate.rotate5301.R.drawable.eq_seekbar_style2));
            }else{
                holder.seekBar.setProgressDrawable(getResources().getDrawable(com.fensaro.rotate.rotate5301.R.drawable.eq_seekbar_style));
            }
            // With bandMode 0 the slider edits bandwidth over 0..119 and the label shows it
            // one-based, so progress 0 reads "1" and 119 reads "120"; otherwise it edits gain over
            // 0..48.
            if(DspDataManager.getProcessor().bandMode==0){
                holder.seekBar.setMax(119);
                holder.label.setText(""+(item.getBandwidth()+1));
                holder.seekBar.setProgress(item.getBandwidth());
            }else{
                holder.seekBar.setMax(48);
                holder.label.setText("" + item.getGainLabel());
                holder.seekBar.setProgress(item.getGain());
            }

        }else if(DspDataManager.isChip40Family()){
            holder.valueText.setText(item.getFreqLabel());
            holder.minText.setVisibility(View.VISIBLE);
            holder.seekBar.setMax(EqData.gainCenter);
            holder.label.setText(item.getGainLabel());

            holder.minText.setText(item.getQLabel());

            holder.seekBar.setProgress(item.getGain());

            LogUtils.info(bandIndex+"  fy set gain max:"+EqData.gainCenter+"_GAIN:"+item.getGain());
        }else if(DspDataManager.isChip7or9Family()|| DspDataManager.isChipSupported()){
            holder.valueText.setText(item.getFreqLabel());
            if(DspDataManager.getAudioChip()==8){
                if(DspDataManager.isChip88Family()){
                    holder.seekBar.setProgressDrawable(getResources().getDrawable(com.fensaro.rotate.rotate5301.R.drawable.eq_seekbar_style2));
                }else{
                    holder.seekBar.setProgressDrawable(getResources().getDrawable(com.fensaro.rotate.rotate5301.R.drawable.eq_seekbar_style));
                }
            }else {
                if(DspDataManager.isChipSupported()||!DspDataManager.isChip88Family()){
                    holder.seekBar.setProgressDrawable(getResources().getDrawable(com.fensaro.rotate.rotate5301.R.drawable.eq_seekbar_style));
                }else{
                    holder.seekBar.setProgressDrawable(getResources().getDrawable(com.fensaro.rotate.rotate5301.R.drawable.eq_seekbar_style2));
                }
            }

            holder.seekBar.setMax(EqData.gainCenter);
            LogUtils.info(bandIndex+" set gain max:"+EqData.gainCenter+"_GAIN:"+item.getGain());
            holder.label.setText(item.getGainLabel());
            holder.seekBar.setProgress(item.getGain());
        }
    }
    /**
     * Hides the extra label on every band row. On chips that are not supported, dspTextFive is
     * hidden as well.
     */
    public void hideBandRows() {
        int visibility = (DspDataManager.isChip7or9Family() ||DspDataManager.isChipSupported() || DspDataManager.isChip5()) ? View.GONE : View.VISIBLE;
        if (DspDataManager.isChipSupported()) {
            for (BandViewHolder row : bandRows) {
                row.maxText.setVisibility(View.GONE);
            }
        } else {
            if (DspDataManager.getAudioChip() == visibility) {
                for (BandViewHolder row : bandRows) {
                    row.maxText.setVisibility(View.GONE);
                }
            } else {
                for (BandViewHolder row : bandRows) {
                    row.maxText.setVisibility(View.GONE);
                }
            }
            dspTextFive.setVisibility(View.GONE);
        }
    }
    /**
     * With true the first-effect bytes go out through enqueueOnce, otherwise through
     * enqueueWrite at once.
     */
    public void setFirstEffect(boolean first) {
        if(first){
            MusicPlayback.enqueueOnce(DspDataManager.getProcessor().getSoundEffect().getFirstEffectBytes());
        }else{
            MusicPlayback.enqueueWrite(DspDataManager.getProcessor().getSoundEffect().getFirstEffectBytes());
        }
    }

    // Keeps the thumb inside the square coordinate area
    void moveThumb(float x, float y) {
        // Clamps the top-left corner into 0 to balance minus the thumb size on each axis, using
        // balance for both axes because the pad is square, then places the thumb with layout. With
        // a 300 px pad and a 40 px thumb, an x of -5 becomes 0 and an x of 290 becomes 260.
        ImageView thumb = this.thumbImage;
        if (thumb != null) {
            if (x < 0) {
                x = 0;
            }
            if (x > balance - thumb.getWidth()) {
                x = balance - thumbImage.getWidth();
            }
            if (y < 0) {
                y = 0;
            }
            float clampedY = y > balance - thumbImage.getHeight() ? balance - thumbImage.getHeight() : y;
            int left = (int) x;
            int top = (int) clampedY;
            thumb.layout(left, top, thumb.getWidth() + left, thumbImage.getHeight() + top);
        }
    }

    /**
     * Counterpart of setFirstEffect for the second effect frame: true goes through enqueueOnce and
     * false through enqueueWrite.
     */
    public void setSecondEffect(boolean second) {
        if(second){
            MusicPlayback.enqueueOnce(DspDataManager.getProcessor().getSoundEffect().getSecondEffectBytes());
        }else{
            MusicPlayback.enqueueWrite(DspDataManager.getProcessor().getSoundEffect().getSecondEffectBytes());
        }
    }

    /**
     * Converts a pixel point on the pad to balance and fade, stores them and writes them directly.
     * It is the non-delayed counterpart of sendSettings.
     */
    void onTouchPoint(int x,int y){
        PointF pointF = computeTouchPoint(x, y);
        if(pointF!=null) {
            float balance = pointF.x;
            float balance2 = pointF.y;
            DspDataManager.getProcessor().getBalanceData().setBalanceAndFade(pointF.x, pointF.y);
            if (DspDataManager.isChip7or9Family()) {
                sendStateCommand(false);
            } else if (DspDataManager.isChipSupported()) {
                sendModeAwareBalance(false);
            } else {
                refreshEqCommand(false);
            }
        }
    }

    /**
     * Straight-line distance between the stored balance/fade point and (rx, rx2). From the centre
     * to (25,25) it is about 35.36.
     */
    public double distanceToPoint(double rx, double rx2){
        double powY0 = (((double) DspDataManager.getProcessor().getBalanceData().getBalance()) - rx);
        double powY = (((double) DspDataManager.getProcessor().getBalanceData().getFade()) - rx2);
        double distance = Math.sqrt((powY0 * powY0) + (powY * powY));
        LogUtils.debug(DspDataManager.getProcessor().getBalanceData().getBalance()+"_"+DspDataManager.getProcessor().getBalanceData().getFade()+":"+rx+"_"+rx2+"="+distance);
        return distance;
    }

    /**
     * Shows one speaker's volume and delay on the top-left pair of sliders: sub-data 2 on
     * supported chips and 4 otherwise. On chips that are not supported, eqCheckBox1 also shows
     * whether the entry's level is 1.
     */
    public void refreshFirstBandRow(){
        BalanceData.BalanceSubData subData  = DspDataManager.isChipSupported()? DspDataManager.getProcessor().getBalanceData().getSubData()[2]:DspDataManager.getProcessor().getBalanceData().getSubData()[4];
        if(!DspDataManager.isChipSupported()) {
            eqCheckBox1.setChecked(subData.getLevel() == 1);
        }

        dspTextThree.setText(subData.getVolumeText());
        bandSliderOne.setProgress(subData.getVolume());

        firstValue.setText(""+subData.getDelayText());
        bandSliderTwo.setProgress(subData.getDelay());


    }
    /**
     * Top-right pair of sliders: sub-data 3 on supported chips and 5 otherwise, with eqCheckBox2.
     */
    public void refreshSecondBandRow(){
        BalanceData.BalanceSubData subData  = DspDataManager.isChipSupported()? DspDataManager.getProcessor().getBalanceData().getSubData()[3]:DspDataManager.getProcessor().getBalanceData().getSubData()[5];
        if(!DspDataManager.isChipSupported()) {
            eqCheckBox2.setChecked(subData.getLevel() == 1);
        }
        dspTextSeven.setText(subData.getVolumeText());
        bandSliderFive.setProgress(subData.getVolume());
        dspTextEight.setText(""+subData.getDelayText());
        bandSliderSix.setProgress(subData.getDelay());
    }
    /**
     * Bottom-left pair of sliders: sub-data 0 on supported chips and 2 otherwise, with
     * eqCheckBox3.
     */
    public void refreshThirdBandRow(){
        BalanceData.BalanceSubData subData = DspDataManager.isChipSupported()? DspDataManager.getProcessor().getBalanceData().getSubData()[0]:DspDataManager.getProcessor().getBalanceData().getSubData()[2];
        if(!DspDataManager.isChipSupported()) {
            eqCheckBox3.setChecked(subData.getLevel() == 1);
        }
        bottomLeft1Text.setText(subData.getVolumeText());
        bandSliderThree.setProgress(subData.getVolume());
        bottomLeft2Text.setText(""+subData.getDelayText());

        bandSliderFour.setProgress(subData.getDelay());

    }

    /**
     * Clamps a point into from and maps it linearly onto to. from must have left below right and
     * top below bottom. With from (20,20,280,280) and to (-7,7,7,-7), an x of 150 maps to 0 and a
     * y of 20 maps to 7. If either rect is null the result is null. The arithmetic is float, so a
     * from rect of zero width gives NaN or infinity rather than throwing.
     */
    PointF mapPointInRect(RectF from, RectF to, float x, float y) {
        if (from != null && to != null) {
            PointF out = new PointF(0, 0);
            x = x < from.left ? from.left : x;
            x = x > from.right ? from.right : x;
            y = y < from.top ? from.top : y;
            y = y > from.bottom ? from.bottom : y;
            out.x = to.left + (to.right - to.left) * (x - from.left) / (from.right - from.left);
            out.y = to.top + (to.bottom - to.top) * (y - from.top) / (from.bottom - from.top);
            return out;
        }
        return null;
    }
    /**
     * Bottom-right pair of sliders: sub-data 1 on supported chips and 3 otherwise, with
     * eqCheckBox4.
     */
    public void refreshFourthBandRow(){
        BalanceData.BalanceSubData subData  = DspDataManager.isChipSupported()? DspDataManager.getProcessor().getBalanceData().getSubData()[1]:DspDataManager.getProcessor().getBalanceData().getSubData()[3];
        if(!DspDataManager.isChipSupported()) {
            eqCheckBox4.setChecked(subData.getLevel() == 1);
        }
        bottomRight1Text.setText(subData.getVolumeText());
        bandSliderSeven.setProgress(subData.getVolume());

        bottomRight2Text.setText(""+subData.getDelayText());

        bandSliderEight.setProgress(subData.getDelay());

    }
   /**
    * Sizes the pad container with the smaller of ap3768Layout's width and height as its width and
    * the full height as its height, then rebuilds the pixel-to-model matrices. The layout params
    * are set only when the size has changed. onGlobalLayout calls this method, so setting them
    * every time would request a new layout on every pass. It finishes by moving the thumb and
    * refreshing the position highlight.
    */
   public void updateCoordinateLayout() {
       LogUtils.info("updataCoordinateArea widht:"+balance+"_"+ap3768Layout.getWidth()+"_"+ap3768Layout.getHeight());
        ViewGroup.LayoutParams params = bottomContainer.getLayoutParams();
        params.width = ap3768Layout.getWidth()>ap3768Layout.getHeight()? ap3768Layout.getHeight() :ap3768Layout.getWidth();
        params.height = ap3768Layout.getHeight();
        if(DspDataManager.isChip56Family()&&!DspDataManager.getProcessor().getBalanceData().isFourWay()){
            LogUtils.info(" thumb height:"+params.height);
        }
        if(balance!=params.width||lastY!=params.height) {
            balance = params.width;
            lastY=params.height;
            LogUtils.info("update  thumb layout:"+balance+"_"+lastY);
            bottomContainer.setLayoutParams(params);
        }
       RectF newBounds = new RectF(thumbImage.getWidth() / 2, thumbImage.getHeight() / 2, balance - thumbImage.getWidth() / 2, balance - thumbImage.getHeight() / 2);
       balanceMatrix = new Matrix();
       balanceMatrix.setRectToRect(bounds, newBounds, Matrix.ScaleToFit.FILL);
       inverseMatrix = new Matrix();
       inverseMatrix.setRectToRect(newBounds, bounds, Matrix.ScaleToFit.FILL);
       refreshSliderPosition();
       refreshPosition();
    }

    // The source rect's y axis runs the other way, so top is the upper and bottom the lower limit
    PointF mapPointInRectClamped(RectF from, RectF to, float x, float y) {
        if (from != null && to != null) {
            PointF out = new PointF(0, 0);
            x = x < from.left ? from.left : x;
            x = x > from.right ? from.right : x;
            // Here y is held between bottom and top. With bounds (-25,25,25,-25), a y of 30
            // becomes 25 and maps to the top of the target.
            y = y > from.top ? from.top : y;
            y = y < from.bottom ? from.bottom : y;
            out.x = to.left + (to.right - to.left) * (x - from.left) / (from.right - from.left);
            out.y = to.top + (to.bottom - to.top) * (y - from.top) / (from.bottom - from.top);
            return out;
        }
        return null;
    }
    private Button backButton;


    public CheckBox eqCheckBox3, eqCheckBox4;
    private ChannelSettingsView eqPanel;
    public ImageView rightArrow;
    public ImageView topArrow;
    public LinearLayout dspLayout2;
    private Button positionLeftButton;
    private TextView btModeText;
    private CustomerViewPager pagerView;
    private Button positionAll3WayButton;
    private TextView aux2ModeText;
    private View firstPage;
    private Button positionRightButton;
    private TextView auxModeText;
    private TextView tzModeText;
    private TextView gxModeText;
    public TextView sideLabel;
    public TextView minScaleText;
    public TextView maxScaleText;
    public ImageView prevImage;
    public ImageView nextImage;
    public ImageView prevImage2;
    public VerticalSeekBar bandSliderSix;
    public ImageView nextImage2;
    public ScrollView portraitScrollView2;
    private LinearLayout positionLayout;
    public HorizontalScrollView landscapeScrollView;
    public HorizontalScrollView landscapeScrollView2;
    public CheckBox eqCheckBox1;
    public CheckBox eqCheckBox2;
    public ImageView loudShowImage;
    public LinearLayout statusLayout;
    private TextView sb1ValueText;
    private TextView sb2ValueText;
    private TextView sub2Text;
    private TextView sub1Text;
    private ImageView loudnessSwitch2;
    public LinearLayout topLayout;
    public LinearLayout bandListLayout2;
    private ImageView sb1Switch;
    public GridView presetGrid;
    private ImageView sb2Switch;
    private FrameLayout gainFrame;
    private VerticalSeekBar compSeekBar;
    private VerticalSeekBar sb1SeekBar;
    private VerticalSeekBar sb2SeekBar;
    private Button[] bandButtons = {null, null, null, null, null, null, null, null, null};
    private Button[] positionThreeWayButtons = new Button[3];
    /** False in landscape, true in portrait. */
    public boolean isPortrait = false;

    // Finds the equalizer views and wires their listeners; the layout depends on the chip family and the orientation.
    public void initDelayedViews() {
        LogUtils.info("start  delay init");
        dataHolder = DspDataManager.getInstance();
        // Reset so that the pad is measured again. setEqButtonSelect checks for 0 before opening
        // the balance tab.
        balance = 0.0f;
        statusLayout = findViewById(R.id.ap3768_status);
        controlPanel = findViewById(R.id.ap3768_status1);
        bandPanel = findViewById(R.id.ap3768_status2);
        rightBandLayout = findViewById(R.id.ap3768_status3);
        balancePositionLayout = findViewById(R.id.eq_balance_position);

        bottomBandLayout = findViewById(R.id.ap3768_status_eq);
        bdFrame = findViewById(R.id.framelay_bd);
        gainFrame = findViewById(R.id.framelay_gain);
        leftArrow = findViewById(R.id.ap3768_left_imageview);
        rightArrow = findViewById(R.id.ap3768_right_imageview);
        topArrow = findViewById(R.id.ap3768_top_imageview);
        bottomArrow = findViewById(R.id.ap3768_bottom_imageview);

        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        topArrow.setOnClickListener(this);
        bottomArrow.setOnClickListener(this);
        modeSpinner = findViewById(R.id.sp_balance_mode);
        // The balance mode spinner ignores selections, and every branch below hides it.
        modeSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
                // no-op
            }
        });
        if (DspDataManager.isChip7or9Family()) {
            // The 7/9 family shows the plus-or-minus-7 pad with four arrow buttons and hides the
            // speaker panels. Top is 7, so moving up on screen gives a positive fade.
            bounds = new RectF(-7, 7, 7, -7);
            statusLayout.setVisibility(View.GONE);
            controlPanel.setVisibility(View.GONE);
            bandPanel.setVisibility(View.GONE);
            rightBandLayout.setVisibility(View.GONE);
            balancePositionLayout.setVisibility(View.GONE);
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
            topArrow.setVisibility(View.VISIBLE);
            bottomArrow.setVisibility(View.VISIBLE);
            modeSpinner.setVisibility(View.INVISIBLE);
        } else {
            controlPanel.setVisibility(View.VISIBLE);
            if (DspDataManager.isChipSupported()) {
                modeSpinner.setVisibility(View.INVISIBLE);
                bdFrame.setVisibility(View.GONE);
                gainFrame.setVisibility(View.GONE);
                statusLayout.setVisibility(View.GONE);
                controlPanel.setVisibility(View.GONE);
                // Supported chips also use plus or minus 7. Other chips use plus or minus 25, the
                // range of the corners in updateSpeakerPositions.
                bounds = new RectF(-7, 7, 7, -7);
            } else {
                modeSpinner.setVisibility(View.INVISIBLE);
                bdFrame.setVisibility(View.VISIBLE);
                gainFrame.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.VISIBLE);
                bounds = new RectF(-25, 25, 25, -25);
            }
            bandPanel.setVisibility(View.VISIBLE);
            rightBandLayout.setVisibility(View.VISIBLE);
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
            topArrow.setVisibility(View.GONE);
            bottomArrow.setVisibility(View.GONE);

            if (DspDataManager.isChipSupported()) {
                controlPanel.setVisibility(View.GONE);
                bottomBandLayout.setVisibility(View.VISIBLE);

                if (DspDataManager.isChip40Family()) {
                    bandPanel.setVisibility(View.GONE);
                    rightBandLayout.setVisibility(View.GONE);
                    balancePositionLayout.setVisibility(View.VISIBLE);

                    // Only 40-family supported chips bind the five position buttons and the three
                    // 3-way buttons, so these stay null on other chips.
                    for (int i = 0; i < positionIds.length; i++) {
                        positionButtons[i] = findViewById(positionIds[i]);
                        positionButtons[i].setOnClickListener(this);
                    }

                    positionLeftButton = findViewById(R.id.position_left);
                    positionRightButton = findViewById(R.id.position_right);
                    positionAll3WayButton = findViewById(R.id.position_all_3way);
                    positionThreeWayButtons[0] = positionLeftButton;
                    positionThreeWayButtons[1] = positionAll3WayButton;
                    positionThreeWayButtons[2] = positionRightButton;
                    positionLeftButton.setOnClickListener(this);
                    positionRightButton.setOnClickListener(this);
                    positionAll3WayButton.setOnClickListener(this);
                } else {
                    balancePositionLayout.setVisibility(View.GONE);
                }
            }
        }

        ap3768Layout = findViewById(R.id.ap3768);
        thumbImage = findViewById(R.id.ap3768_thumb);
        // The 56 family gets no drag listener on the thumb.
        if (!DspDataManager.isChip56Family()) {
            thumbImage.setOnTouchListener(touchListener);
        }
        bottomContainer = findViewById(R.id.ap3768_coordinate_area);
        bandRows.clear();
        // In the 88 family the band list is inside the pager's first page, which onCreate inflated
        // before initLayout.
        if (DspDataManager.isChip88Family()) {
            bandListLayout2 = firstPage.findViewById(R.id.frequency_data_layout2);
        } else {
            bandListLayout = findViewById(R.id.frequency_data_layout);
        }

        // Needs dataHolder and the band list container found above. It inflates one row per
        // parameter item.
        initSeekBars();

        dspTextFive = findViewById(R.id.ap3768_imget_shield);
        dspTextFive.setOnClickListener(this);

        resetButton = findViewById(R.id.eq_buttom_reset);
        if (DspDataManager.isChip88Family()) {
            reset2Button = findViewById(R.id.eq_buttom_reset2);
        }
        balanceButton = findViewById(R.id.eq_buttom_balance);
        disVisLayout = findViewById(R.id.ll_5301_disvis);
        dspButton = findViewById(R.id.eq_buttom_dsp);
        soundEffectButton = findViewById(R.id.eq_buttom_sound_effect);
        hlpfButton = findViewById(R.id.eq_buttom_sound_hlpf);
        surroundButton = findViewById(R.id.eq_buttom_surround);
        positionContentLayout = findViewById(R.id.lay_position_content);

        if (DspDataManager.isChip40Family()) {
            resetButton.setText(R.string.eq_buttom_restore_text);
            surroundButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_delay, 0, 0);
            surroundButton.setText(R.string.eq_progressbar_1);
            eqPanel = new ChannelSettingsView(positionContentLayout, this);
        }
        surroundButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        if (DspDataManager.isChip88Family()) {
            reset2Button.setOnClickListener(this);
        }
        balanceButton.setOnClickListener(this);
        dspButton.setOnClickListener(this);
        hlpfButton.setOnClickListener(this);
        soundEffectButton.setOnClickListener(this);


        leftContainer = findViewById(R.id.eq_sound_effect_layout);
        leftContainer.setVisibility(View.GONE);
        dspHlpLayout = findViewById(R.id.eq_dsp_hlp_layout);
        if (DspDataManager.isChip88Family()) {
            dspLayout2 = findViewById(R.id.eq_dsp_layout2);
        } else {
            dspLayout = findViewById(R.id.eq_dsp_layout);
        }

        balanceLayout = findViewById(R.id.eq_balance_layout);
        surroundLayout = findViewById(R.id.eq_sourround_layout);
        bassBoosterPanel = findViewById(R.id.lay_booster);

        dspTextThree = findViewById(R.id.eq_top_left_1);
        firstValue = findViewById(R.id.eq_top_left_2);
        bottomLeft1Text = findViewById(R.id.eq_bottom_left_1);
        bottomLeft2Text = findViewById(R.id.eq_bottom_left_2);
        dspTextSeven = findViewById(R.id.eq_top_right_1);
        dspTextEight = findViewById(R.id.eq_top_right_2);
        bottomRight1Text = findViewById(R.id.eq_bottom_right_1);
        bottomRight2Text = findViewById(R.id.eq_bottom_right_2);


        bandSliderOne = findViewById(R.id.eq_top_left_progressbar1);
        bandSliderTwo = findViewById(R.id.eq_top_left_progressbar2);
        bandSliderThree = findViewById(R.id.eq_bottom_left_progressbar1);
        bandSliderFour = findViewById(R.id.eq_bottom_left_progressbar2);
        bandSliderFive = findViewById(R.id.eq_top_right_progressbar1);
        bandSliderSix = findViewById(R.id.eq_top_right_progressbar2);
        bandSliderSeven = findViewById(R.id.eq_bottom_right_progressbar1);
        bandSliderEight = findViewById(R.id.eq_bottom_right_progressbar2);


        if (DspDataManager.isChipSupported()) {
            surroundButton.setVisibility(View.VISIBLE);
            // Supported chips limit volumes to 0..24 and delays to 0..18.
            bandSliderOne.setMax(24);
            bandSliderTwo.setMax(18);
            bandSliderThree.setMax(24);
            bandSliderFour.setMax(18);
            bandSliderFive.setMax(24);
            bandSliderSix.setMax(18);
            bandSliderSeven.setMax(24);
            bandSliderEight.setMax(18);
            hlpfButton.setVisibility(View.VISIBLE);
            LogUtils.debug("show hlpf");
        } else {
            surroundButton.setVisibility(View.GONE);
            LogUtils.debug("hide hlpf");
            hlpfButton.setVisibility(View.GONE);
            soundEffectButton.setVisibility(View.VISIBLE);
        }
        bandSliderOne.setOnSeekBarChangeListener(this);
        bandSliderTwo.setOnSeekBarChangeListener(this);
        bandSliderThree.setOnSeekBarChangeListener(this);
        bandSliderFour.setOnSeekBarChangeListener(this);
        bandSliderFive.setOnSeekBarChangeListener(this);
        bandSliderSix.setOnSeekBarChangeListener(this);
        bandSliderSeven.setOnSeekBarChangeListener(this);
        bandSliderEight.setOnSeekBarChangeListener(this);
        compressValueText = findViewById(R.id.tv_compress_value);
        sb1ValueText = findViewById(R.id.tv_sb1_value);
        sb2ValueText = findViewById(R.id.tv_sb2_value);
        loudnessSwitch = findViewById(R.id.img_equal_loudness_sw);
        loudnessSwitch2 = findViewById(R.id.img_equal_loudness_sw2);
        surroundIcon = findViewById(R.id.img_sourround_sw);
        sb1Switch = findViewById(R.id.img_equal_sb1_sw);
        sb2Switch = findViewById(R.id.img_equal_sb2_sw);
        compSeekBar = findViewById(R.id.eq_dynamic_comp);
        sub2Text = findViewById(R.id.tv_sub2);
        sub1Text = findViewById(R.id.tv_sub1);

        if (DspDataManager.isChip24()) {
            sub1Text.setText("SUB");
            sub2Text.setText("CENTER");
        }

        compSeekBar.setOnSeekBarChangeListener(this);
        compSeekBar.setProgress(DspDataManager.getProcessor().getSoundEffect().getCompressProgress());
        sb1SeekBar = findViewById(R.id.eq_sb1);
        sb1SeekBar.setOnSeekBarChangeListener(this);
        sb1SeekBar.setProgress(DspDataManager.getProcessor().getSoundEffect().getSub1Progress());
        sb2SeekBar = findViewById(R.id.eq_sb2);
        sb2SeekBar.setOnSeekBarChangeListener(this);
        sb2SeekBar.setProgress(DspDataManager.getProcessor().getSoundEffect().getSub2Progress());
        loudnessSwitch.setOnClickListener(this);
        loudnessSwitch2.setOnClickListener(this);
        surroundIcon.setOnClickListener(this);
        sb1Switch.setOnClickListener(this);
        sb2Switch.setOnClickListener(this);
        // Registers the activity as the sound effect's listener.
        DspDataManager.getProcessor().getSoundEffect().setListener(this);
        // Only 40-family chips outside the 56 family use the second loudness switch. All other
        // chips bind the first one and hide the second one's container.
        if (!DspDataManager.isChip40Family() || DspDataManager.isChip56Family()) {
            DspDataManager.getProcessor().getSoundEffect().bindCompressViews(compressValueText, surroundIcon, loudnessSwitch);
            findViewById(R.id.lay_loudness_sw2).setVisibility(View.GONE);
        } else {
            DspDataManager.getProcessor().getSoundEffect().bindCompressViews(compressValueText, surroundIcon, loudnessSwitch2);
        }
        DspDataManager.getProcessor().getSoundEffect().bindSubViews(sb1ValueText, sb2ValueText, sb1Switch, sb2Switch, sb1SeekBar, sb2SeekBar);

        eqCheckBox1 = findViewById(R.id.eq_checbox_1);
        eqCheckBox2 = findViewById(R.id.eq_checbox_2);
        eqCheckBox3 = findViewById(R.id.eq_checbox_3);
        eqCheckBox4 = findViewById(R.id.eq_checbox_4);

        // Supported chips hide the checkboxes and do not listen to them.
        if (DspDataManager.isChipSupported()) {
            eqCheckBox1.setVisibility(View.INVISIBLE);
            eqCheckBox2.setVisibility(View.INVISIBLE);
            eqCheckBox3.setVisibility(View.INVISIBLE);
            eqCheckBox4.setVisibility(View.INVISIBLE);
        } else {
            eqCheckBox1.setOnCheckedChangeListener(this);
            eqCheckBox2.setOnCheckedChangeListener(this);
            eqCheckBox3.setOnCheckedChangeListener(this);
            eqCheckBox4.setOnCheckedChangeListener(this);
        }


        // Every family needs the HLP, mode-button and mode views (updateSpeakTypeButtons and
        // updateEqSelection below use them). The 7/9 family then chooses its visible panel from
        // user mode. In user mode the DSP panel becomes the tab; otherwise the sound-effect panel
        // does.
        initHlpViews();
        bindButtons();
        initModeViews();
        if (DspDataManager.isChip7or9Family()) {
            LogUtils.info(" ==config 7900..." + DspDataManager.getInstance().isUserMode());
            if (DspDataManager.getInstance().isUserMode()) {
                leftContainer.setVisibility(View.GONE);
                soundEffectButton.setVisibility(View.GONE);
                if (DspDataManager.isChip88Family()) {
                    dspLayout2.setVisibility(View.VISIBLE);
                } else {
                    dspLayout.setVisibility(View.VISIBLE);
                }
                currentPanelId = R.id.eq_buttom_dsp;
                if (DspDataManager.isChip88Family()) {
                    dspButton.setVisibility(View.GONE);
                    balanceButton.setVisibility(View.GONE);
                    disVisLayout.setVisibility(View.GONE);
                }
            } else {
                dspButton.setVisibility(View.GONE);
                if (!DspDataManager.isChip88Family())
                    dspLayout.setVisibility(View.GONE);
                leftContainer.setVisibility(View.VISIBLE);
                currentPanelId = R.id.eq_buttom_sound_effect;

            }

        }

        // loadBandList needs dataHolder to know the user mode, and the grid below shows its items.
        loadBandList();

        presetGrid = findViewById(R.id.ap3768_grisview);
        adapter = new GridAdapter(this, adapterItems, null);
        presetGrid.setAdapter(adapter);
        presetGrid.setOnItemClickListener(this);


        // Slot i stands for filter type i, the value that highlightIndicator and the indicator
        // cases in onClick use.
        indicatorImages = new ImageView[9];
        indicatorImages[0] = findViewById(R.id.ap3768_dsp_imget_ls);
        indicatorImages[1] = findViewById(R.id.ap3768_dsp_imget_perk);
        indicatorImages[2] = findViewById(R.id.ap3768_dsp_imget_hs);
        indicatorImages[3] = findViewById(R.id.ap3768_dsp_imget_blpf);
        indicatorImages[4] = findViewById(R.id.ap3768_dsp_imget_bhpf);
        indicatorImages[7] = findViewById(R.id.ap3768_dsp_imget_hc);
        indicatorImages[8] = findViewById(R.id.ap3768_dsp_imget_lc);
        // slots 5 and 6 stay empty
        for (int i = 0; i < indicatorImages.length; i++) {
            if (indicatorImages[i] != null) indicatorImages[i].setOnClickListener(this);
        }
        coordImage = findViewById(R.id.ap3768_dsp_imget_eq);
        dspGainIcon = findViewById(R.id.ap3768_dsp_imget_gain);
        coordImage.setOnClickListener(this);
        dspGainIcon.setOnClickListener(this);
        minScaleText = findViewById(R.id.min_scale);
        maxScaleText = findViewById(R.id.max_scale);

        if (DspDataManager.isChip88Family()) {
            prevImage2 = firstPage.findViewById(R.id.ap3768_pre2);
            nextImage2 = firstPage.findViewById(R.id.ap3768_next2);
            prevImage2.setOnClickListener(this);
            nextImage2.setOnClickListener(this);
        } else {
            prevImage = findViewById(R.id.ap3768_pre);
            nextImage = findViewById(R.id.ap3768_next);
            prevImage.setOnClickListener(this);
            nextImage.setOnClickListener(this);
        }
        topLayout = findViewById(R.id.ap3768_layout_top);
        layoutBottom = findViewById(R.id.ap3768_layout_bottom);
        loudSwitchLayout = findViewById(R.id.eq3_loud_switch);
        loudShowImage = findViewById(R.id.eq3_loud_show);
        loudShowImage.setOnClickListener(this);

        // Landscape uses the horizontal scroll view and shows the loudness row only for the 7/9
        // family.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dspTextSix = findViewById(R.id.show_7900);
            isPortrait = false;

            if (DspDataManager.isChip88Family()) {
                landscapeScrollView2 = firstPage.findViewById(R.id.eq_sound_effect_scrollciew_land2);
            } else {
                landscapeScrollView = findViewById(R.id.eq_sound_effect_scrollciew_land);
                LogUtils.info("eq_sound_effect_scrollciew_land:"+landscapeScrollView.canScrollHorizontally(4)+"_"+landscapeScrollView.canScrollHorizontally(8));
            }
            if (DspDataManager.isChip7or9Family()) {
                loudSwitchLayout.setVisibility(View.VISIBLE);
                dspTextSix.setVisibility(View.VISIBLE);
            }else{
                loudSwitchLayout.setVisibility(View.GONE);
                dspTextSix.setVisibility(View.GONE);
            }


        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (DspDataManager.isChip7or9Family()) {
                // In portrait, 7/9 layouts give the top, pad and bottom sections weights of 27, 40
                // and 18.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
                params.weight = 27.0f;
                topLayout.setLayoutParams(params);
                LinearLayout.LayoutParams paramsBase = (LinearLayout.LayoutParams) ap3768Layout.getLayoutParams();
                paramsBase.weight = 40.0f;
                ap3768Layout.setLayoutParams(paramsBase);

                LinearLayout.LayoutParams paramsBottom = (LinearLayout.LayoutParams) layoutBottom.getLayoutParams();
                paramsBottom.weight = 18.0f;
                layoutBottom.setLayoutParams(paramsBottom);
            }
            isPortrait = true;
            if (DspDataManager.isChip88Family()) {
                portraitScrollView2 = findViewById(R.id.eq_sound_effect_scrollciew2);
            } else {
                portraitScrollView = findViewById(R.id.eq_sound_effect_scrollciew);
                LogUtils.info("eq_sound_effect_scrollciew:"+portraitScrollView.canScrollVertically(2)+"_"+portraitScrollView.canScrollVertically(1));
            }
            if (DspDataManager.isChip7or9Family()) {
                loudSwitchLayout.setVisibility(View.VISIBLE);
            } else {
                loudSwitchLayout.setVisibility(View.INVISIBLE);
            }
        }
        if (DspDataManager.getProcessor().getLoud() == 1) { // 1 = on
            loudShowImage.setImageResource(R.mipmap.switch_on);
        } else {
            loudShowImage.setImageResource(R.mipmap.switch_off);
        }
        // These refreshes need the rows, grid and mode buttons created above, so they stay at the
        // end.
        hideBandRows();
        refreshSeekBars();
        setEqSelect(DspDataManager.getProcessor().getCurrentMode());

        updateRangeLabels();
        updateCoordinateLayout();
        // Message 0 matches no case in repeatHandler, so half a second later it only runs
        // updateScrollArrows.
        repeatHandler.sendEmptyMessageDelayed(0, 500L);
        updateSpeakTypeButtons();
        setEqButtonSelect(currentPanelId);

        // Source labels for the 88 family. Clicking the label of the active mode calls
        // setBandEnabled with false, which skips the status frame in handleActionFinish. Clicking
        // any other label calls it with true, which sends that frame first. All labels except
        // btModeText also return the pager to its first page.
        if (DspDataManager.isChip88Family()) {
            btModeText = findViewById(R.id.btn_mode_bt);
            aux2ModeText = findViewById(R.id.btn_mode_aux2);
            auxModeText = findViewById(R.id.btn_mode_aux);
            tzModeText = findViewById(R.id.btn_mode_tz);
            gxModeText = findViewById(R.id.btn_mode_gx);
            settingText = findViewById(R.id.setting);
            btModeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DspDataManager.getProcessor().getCurrentMode() == 4) {
                        setBandEnabled(4, false);
                    } else {

                        setBandEnabled(4, true);
                    }
                }
            });
            aux2ModeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DspDataManager.getProcessor().getCurrentMode() == 13) {
                        setBandEnabled(13, false);
                    } else {
                        setBandEnabled(13, true);
                    }
                    pagerView.setPagerViewNoScroll(true);
                    pagerView.setCurrentItem(0);
                }
            });
            auxModeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DspDataManager.getProcessor().getCurrentMode() == 3) {
                        setBandEnabled(3, false);
                    } else {
                        setBandEnabled(3, true);
                    }
                    pagerView.setPagerViewNoScroll(true);
                    pagerView.setCurrentItem(0);
                }
            });
            gxModeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DspDataManager.getProcessor().getCurrentMode() == 16) {
                        setBandEnabled(16, false);
                    } else {
                        setBandEnabled(16, true);
                    }
                    pagerView.setPagerViewNoScroll(true);
                    pagerView.setCurrentItem(0);
                }
            });
            tzModeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DspDataManager.getProcessor().getCurrentMode() == 15) {
                        setBandEnabled(15, false);
                    } else {
                        setBandEnabled(15, true);
                    }
                    pagerView.setPagerViewNoScroll(true);
                    pagerView.setCurrentItem(0);
                }
            });
            settingText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The setting label closes this screen.
                    finish();
                }
            });
            updateModeHighlight();
        }
    }
    public VerticalSeekBar bandSlider1;
    private Button levelButton;
    public VerticalSeekBar bandSlider2;
    public VerticalSeekBar bandSlider3;
    private LinearLayout bandControlPanel;
    public VerticalSeekBar bandSlider4;
    private int[] bandValues;
    private HorizontalScrollView modeScroll;
    public TextView positionText;
    public TextView labelTextC;
    public TextView labelTextD;
    private TextView extraLabel;
    public CheckBox loudnessCheckBox;
    public LinearLayout bottomPanel;
    private NumberPadDialog numberPadDialog;
    public LinearLayout bottomSection;
    private Button[] extraButtons = new Button[6];

    /**
     * Fills the grid items once. A later call, for example when initDelayedViews runs again after
     * a rotation, finds a non-empty list and adds nothing. 7/9 chips take eight items, or all nine
     * in user mode; other chips take all nine in the other order.
     */
    public void loadBandList() {

        if (adapterItems.size() == 0) {
            int band = 0;
            if (DspDataManager.isChip7or9Family()) {
                if (dataHolder.isUserMode()) {
                    // In user mode the full extended list is used; otherwise only the first 8
                    // entries. soundNameIds and soundPreIcons must be at least as long as the number
                    // of entries taken.
                    band = soundRunIconsAlt.length;
                } else {
                    band = 8;
                }
                LogUtils.info(" list len:" + band + " platformType:" + EqSettings.platformType);
                for (int i = 0; i < band; i++) {
                    adapterItems.add(new ModeItem(soundNameIds[i], soundRunIconsAlt[i], soundPreIcons[i]));
                }
            } else {
                for (int i = 0; i < soundRunIcons.length; i++) {
                    adapterItems.add(new ModeItem(soundNameIdsAlt[i], soundRunIcons[i], soundPreIconsAlt[i]));
                }
            }
        }
    }


    /**
     * Writes the sound effect's main command.
     */
    public void sendBandCommand() {
        MusicPlayback.enqueueWrite(DspDataManager.getProcessor().getSoundEffect().buildCommand());
    }

    @Override
    public void onStatus(int state) {

    }


    /**
     * Balance frame for the 7/9 family; true goes through enqueueOnce.
     */
    public void sendStateCommand(boolean sendNow) {
        if (sendNow) {
            MusicPlayback.enqueueOnce(DspDataManager.getProcessor().getBalanceData().buildBalanceCommand());
        } else {
            MusicPlayback.enqueueWrite(DspDataManager.getProcessor().getBalanceData().buildBalanceCommand());
        }
    }

    @Override
    public void onConnectChanged(boolean connected) {
        if (!connected) finish();
    }

    /**
     * Writes balance and fade into bytes 3 and 4 of a shared frame: -7 becomes 0, 0 becomes 7 and
     * 7 becomes 14.
     */
    public void sendBalanceCommand(boolean sendNow) {
        BalanceData balanceData = DspDataManager.getProcessor().getBalanceData();
        byte[] command = MusicPlayback.shortChannelFrame;
        // The device expects balance and fade shifted by 7
        command[3] = (byte) ((byte) (int) balanceData.getBalance() + 7);
        command[4] = (byte) ((byte) (int) balanceData.getFade() + 7);
        LogUtils.debug("Blance Fad:" + command[3] + "_" + command[4]);
        if (sendNow) {
            MusicPlayback.enqueueOnce(command);
        } else {
            MusicPlayback.enqueueWrite(command);
        }
    }


    /**
     * Supported chips outside the 40 family recompute four corner volumes and send them; the 40
     * family sends the balance/fade pair.
     */
    public void sendModeAwareBalance(boolean sendNow) {

        if (!DspDataManager.isChip40Family()) {
            applyBalance(false);
            sendBalanceLevels(sendNow);
        } else {
            sendBalanceCommand(sendNow);
        }
    }


    // Maps a touch point into the square pad, keeping the thumb fully inside it
    PointF computeTouchPoint(float x, float y) {

        // With a 300 px pad and a 40 px thumb the source rect is (20,20,280,280). On the
        // plus-or-minus-7 pad, a centre at (150,150) gives (0,0) and (20,20) gives (-7,7).
        return mapPointInRect(new RectF(thumbImage.getWidth() / 2, thumbImage.getHeight() / 2,
                        balance - thumbImage.getWidth() / 2, balance - thumbImage.getHeight() / 2),
                bounds, x, y);
    }


    /**
     * Writes sub-data 2 to 5, the four corner volumes from updateSpeakerPositions, into bytes 3 to
     * 6 of a shared frame.
     */
    public void sendEqualizerCommand(boolean sendNow) {

        BalanceData.BalanceSubData[] dataArray = DspDataManager.getProcessor().getBalanceData().getSubData();
        byte[] command = MusicPlayback.channelFrame;
        command[3] = (byte) dataArray[2].getVolume();
        command[4] = (byte) dataArray[3].getVolume();
        command[5] = (byte) dataArray[4].getVolume();
        command[6] = (byte) dataArray[5].getVolume();
        if (sendNow) {
            MusicPlayback.enqueueOnce(command);
        } else {
            MusicPlayback.enqueueWrite(command);
        }
    }


    /**
     * Rebuilds the band rows. For each parameter item it inflates a row, stores a holder in
     * bandRows, binds the row's values, attaches listeners and adds the row to the list container.
     */
    public void initSeekBars() {
        int count = dataHolder.getParamItems().length;
        LogUtils.info("==============init  initSeekBar len:" + count + " data len:" + bandRows.size());
        bandRows.clear();
        int i;
        for (i = 0; i < count; i++) {
            View layout;
            if (DspDataManager.isChip88Or104()) {
                layout = LayoutInflater.from(this).inflate(R.layout.dsp5301_seekbar2, null);
            } else {
                layout = LayoutInflater.from(this).inflate(R.layout.ap3768_seekbar, null);
            }

            final View row = layout;
            // Sizing is posted so that it runs after the row has been added below and has layout
            // params.
            row.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) row.getLayoutParams();
                    if (isLandscape) {
                        if (DspDataManager.isChip88Family()) {
                            // Density is truncated to an int, so 1.5 counts as 1 and 2.75 as 2; a
                            // truncated density outside 1 to 3 leaves the height as inflated. In
                            // landscape, 88-family rows share 75 percent of the list height at
                            // density 1 or 2 and 95 percent at density 3. A 600 px list with 10
                            // bands gives 45 px rows at density 2.
                            float density = (int) getResources().getDisplayMetrics().density;
                            if (density == 1 || density == 2) {
                                int totalHeight = bandListLayout2.getHeight();
                                int seekbarHeight = totalHeight * 75;
                                params.height = seekbarHeight / (count * 100);
                            } else if (density == 3) {
                                int totalHeight = bandListLayout2.getHeight();
                                int seekbarHeight = totalHeight * 95;
                                params.height = seekbarHeight / (count * 100);

                            }


                        } else {
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;


                    } else {
                        if (DspDataManager.isChip88Family()) {
                            float density = (int) getResources().getDisplayMetrics().density;
                            // In portrait the percentages are reversed, 95 at density 1 or 2 and
                            // 75 at density 3, and they apply to the list width.
                            if (density == 1 || density == 2) {
                                int totalWidth = bandListLayout2.getWidth();
                                int seekbarWidth = totalWidth * 95;
                                params.width = seekbarWidth / (count * 100);

                            } else if (density == 3) {
                                int totalWidth = bandListLayout2.getWidth();
                                int seekbarWidth = totalWidth * 75;
                                params.width = seekbarWidth / (count * 100);
                            }
                            params.height = ViewGroup.LayoutParams.MATCH_PARENT;

                        } else {
                            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;

                        }
                    }
                    row.setLayoutParams(params);
                }
            });

            final BandViewHolder holder = new BandViewHolder();
            holder.seekBar = row.findViewById(R.id.ap3768_seekbar);
            holder.valueText = row.findViewById(R.id.ap2768_name);
            holder.label = row.findViewById(R.id.ap2768_show);
            holder.maxText = row.findViewById(R.id.ap3768_shield);
            holder.row = row.findViewById(R.id.ap3768_layout1);
            holder.minText = row.findViewById(R.id.ap2768_name_q);

            bandRows.add(holder);
            bindBandRow(i, holder);
            final int bandIndex = i;
            // This single-element array lets the anonymous listener hold the last progress value
            // between calls. A drag starts from the bar's value, and onStopDrag resends the
            // stored value.
            final int[] progress = {0};
            holder.seekBar.setOnSeekBarChangeListener(new VerticalSeekBar.SeekBarChangeListener() {
                @Override
                public void onProgressChanged(VerticalSeekBar seekBar, int value, boolean fromUser) {
                    // Every user move counts as a touch for the two-second hold-off in
                    // onValueChanged, even one that repeats the value.
                    if (fromUser) {
                        lastTouchTime = System.currentTimeMillis();
                    }
                    if (fromUser && progress[0] != value) {
                        progress[0] = value;
                        LogUtils.debug(" progress max:" + seekBar.getMax() + " :" + value);
                        // While a preset is active, the current mode is selected again without
                        // sending before the band is edited.
                        if (DspDataManager.getProcessor().isPresetActive())
                            selectBandAndSend(DspDataManager.getProcessor().getCurrentMode(), false);

                        // The label shows the gain relative to the middle. HLP chips subtract half
                        // of gainCenter. 7/9 chips subtract 12 and add a plus sign when the result
                        // is positive, so 15 reads +3, 12 reads 0 and 9 reads -3. Other chips show
                        // bandwidth plus 1 in band mode 0 and gain minus 24 otherwise.
                        if (DspDataManager.isHlpChipFamily()) {
                            dataHolder.getCurrentParams().getBands()[bandIndex].setGain(value);
                            holder.label.setText("" + (value - EqData.gainCenter / 2));
                        } else if (DspDataManager.isChip7or9Family()) {
                            if ((value - 12) > 0) {
                                holder.label.setText("+" + (value - 12));
                            } else {
                                holder.label.setText(("" + (value - 12)));
                            }
                            dataHolder.getCurrentParams().getBands()[bandIndex].setGain(value);

                        } else {
                            if (DspDataManager.getProcessor().bandMode == 0) {
                                holder.label.setText("" + (value + 1));
                                dataHolder.getCurrentParams().getBands()[bandIndex].setBandwidthOnly(value);
                            } else {
                                holder.label.setText("" + (value - 24));
                                dataHolder.getCurrentParams().getBands()[bandIndex].setGain(value);
                            }

                        }
                        // Frames during a drag go through enqueueOnce; onStopDrag writes the final
                        // value directly.
                        sendSelectedBandCommand(true);
                    }
                }

                @Override
                public void onStartDrag(VerticalSeekBar seekBar) {
                    // Starting from the bar's own value keeps the first change test accurate.
                    // Selecting this band makes sendSelectedBandCommand build its frames for this
                    // row.
                    progress[0] = seekBar.getProgress();
                    if (DspDataManager.getProcessor().selectedIndex != bandIndex) {
                        DspDataManager.getProcessor().selectedIndex = bandIndex;
                        updateBandSelection();
                    }
                }

                @Override
                public void onStopDrag(VerticalSeekBar seekBar) {
                    // Applies the stored value again with the same label rules, then writes the
                    // frame through enqueueWrite so the final value goes out directly.
                    if (DspDataManager.isHlpChipFamily()) {
                        holder.label.setText("" + (progress[0] - EqData.gainCenter / 2));
                        dataHolder.getCurrentParams().getBands()[bandIndex].setGain(progress[0]);

                    } else if (DspDataManager.isChip7or9Family()) {
                        if ((progress[0] - 12) > 0) {
                            holder.label.setText("+" + (progress[0] - 12));
                        } else {
                            holder.label.setText(("" + (progress[0] - 12)));
                        }
                        dataHolder.getCurrentParams().getBands()[bandIndex].setGain(progress[0]);
                    } else {
                        if (DspDataManager.getProcessor().bandMode == 0) {
                            holder.label.setText("" + (progress[0] + 1));
                            dataHolder.getCurrentParams().getBands()[bandIndex].setBandwidthOnly(progress[0]);
                        } else {
                            holder.label.setText(("" + (progress[0] - 24)));
                            dataHolder.getCurrentParams().getBands()[bandIndex].setGain(progress[0]);
                        }

                    }
                    sendSelectedBandCommand(false);
                }
            });

            holder.valueText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the 56 family, the frequency label opens the number pad for target 1 with
                    // the band's current frequency. On other chips it only selects the band.
                    if (DspDataManager.isChip56Family()) {
                        dialogHelper.show(1, dataHolder.getCurrentParams().getBands()[bandIndex]
                                .getFreq(), bandIndex);
                    } else {
                        if (DspDataManager.getProcessor().selectedIndex != bandIndex) {
                            DspDataManager.getProcessor().selectedIndex = bandIndex;
                            updateBandSelection();
                        }
                    }
                }
            });

            if (DspDataManager.isChip40Family()) {
                int index = i;
                // The 40-family Q label opens the number pad for target 0 with the band's Q.
                holder.minText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogHelper.show(0, dataHolder.getCurrentParams().getBands()[index]
                                .getQValue(), index);
                    }
                });
            }

            holder.maxText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // The row goes into the list container that initDelayedViews found for this chip.
            if (DspDataManager.isChip88Family()) {
                bandListLayout2.addView(row);
            } else {
                bandListLayout.addView(row);
            }
        }
    }

    /**
     * Recomputes the four corner volumes from the thumb position and sends them; init is passed on
     * as sendNow.
     */
    public void refreshEqCommand(boolean init) {
        updateSpeakerPositions(false);
        sendEqualizerCommand(init);
    }


    /**
     * Builds and queues the selected band's frame, so selectedIndex must be a valid band, not -1.
     * true goes through enqueueOnce and false through enqueueWrite.
     */
    public void sendSelectedBandCommand(boolean sendNow) {
        EqData.FreqData data = dataHolder.getParamItem(DspDataManager.getProcessor()
                .selectedIndex);
        LogUtils.debug("cmd eq:" + data);
        if (sendNow)
            MusicPlayback.enqueueOnce(data.buildFrame());
        else MusicPlayback.enqueueWrite(data.buildFrame());

    }


    /**
     * Brings the whole screen back in line with the model after a reset or a full state update. It
     * selects mode 0. On chips outside the 56 family it also selects preset 0 and sends the
     * initial commands. It then refreshes loudness, effect bars and HLP controls by chip, rebinds
     * the bands, and moves the thumb to the centre before refreshing the position.
     * updateBalanceMode(true) redraws the speaker rows without recomputing volumes.
     */
    public void initializeScreen() {
        LogUtils.info("Initialization:" + DspDataManager.getAudioChip());

        setEqSelect(0);

        if (!DspDataManager.isChip56Family()) {
            if (currentPanelId == R.id.eq_buttom_dsp) {
                setEqButtonSelect(R.id.eq_buttom_dsp);
            }
            DspDataManager.getProcessor().selectPreset(0);
            DspDataManager.getProcessor().sendInitCommands();
        }

        if (DspDataManager.isChip7or9Family()) {
            loudShowImage.setImageResource(DspDataManager.getProcessor().getLoud() == 1 ? R.mipmap.switch_on : R.mipmap.switch_off);

        }

        if (DspDataManager.isHlpChipFamily()) {
            compSeekBar.setProgress(DspDataManager.getProcessor().getSoundEffect().getCompressProgress());
            sb1SeekBar.setProgress(DspDataManager.getProcessor().getSoundEffect().getSub1Progress());
            sb2SeekBar.setProgress(DspDataManager.getProcessor().getSoundEffect().getSub2Progress());

            if (DspDataManager.isHlpChipFamily()) {

                hlpView.reloadData();
                refreshControls();
                if (DspDataManager.isChip40Family()) {
                    eqPanel.refreshAll();

                }
            }
        }
        hideBandRows();
        refreshSeekBars();
        moveThumbToCoord(0.0F, 0.0F);
        updateBalanceMode(true);

        refreshPosition();
        updateChannelView();


    }

    /**
     * Switches the audio source for the label that was clicked. With all true, the mode goes to
     * the device in byte 2 of the status frame. Then, only if the source's flag in
     * MusicPlayback.channelEnabled is set, playback is paused for sources other than 4. With all
     * false, the flag is cleared and either a source screen is started or the flag is set again
     * and only the local mode and highlight change; the second case covers 3, 4 and 13 on the 88
     * family and 15 and 16 on any chip. action must be a valid index into channelEnabled.
     */
    public void handleActionFinish(int action, boolean all) {
        if (all) {
            MusicPlayback.statusFrame[2] = (byte) action;
            MusicPlayback.enqueueWrite(MusicPlayback.statusFrame);
        }
        LogUtils.debug(all + " Action_finish " + action + " " + MusicPlayback.channelEnabled[action]);

        if (!MusicPlayback.channelEnabled[action]) return;
        if (action != 4 && MusicPlayback.player.isPlaying()) {
            MusicPlayback.pausePlayback();
        }
        if (!all) {

            MusicPlayback.channelEnabled[action] = false;
            Intent intent;
            LogUtils.info(" action====");
            if (action == 3) {
                if (DspDataManager.isChip88Family()) {
                    MusicPlayback.channelEnabled[action] = true;
                    DspDataManager.getProcessor().setSourceMode(3);
                    updateModeHighlight();
                    return;
                }
                intent = new Intent(this, AUXActivity.class);
                intent.putExtra("MODE", getString(R.string.mode_aux));
            } else if (action == 4) {
                if (DspDataManager.isChip88Family()) {
                    MusicPlayback.channelEnabled[action] = true;
                    DspDataManager.getProcessor().setSourceMode(4);
                    updateModeHighlight();
                    return;
                }
                intent = new Intent(this, MusicActivity.class);
            } else if (action == 5) {
                intent = new Intent();
                intent.putExtra("MODE", getString(R.string.mode_usb));
                intent.setClass(this, USBandSDActivity.class);
            } else if (action == 13) {
                if (DspDataManager.isChip88Family()) {
                    MusicPlayback.channelEnabled[action] = true;
                    DspDataManager.getProcessor().setSourceMode(13);
                    updateModeHighlight();
                    return;
                }
                intent = new Intent(this, AUXActivity.class);
                intent.putExtra("MODE", getString(R.string.mode_aux2));
            } else {

                if (!(action == 15 || action == 16)) {
                    return;
                }
                MusicPlayback.channelEnabled[action] = true;
                DspDataManager.getProcessor().setSourceMode(action);
                updateModeHighlight();


                return;
            }
            // Started with request code 1.
            startActivityForResult(intent, 1);


        }


    }

    /**
     * Rebuilds the rows when the number of parameter items has changed, then rebinds each row from
     * the model and, on 7/9 chips, makes it visible.
     */
    public void refreshSeekBars() {

        if (dataHolder.getParamItems().length != bandRows.size()) {
            initSeekBars();
        }
        for (int i = 0; i < bandRows.size(); i++) {
            bindBandRow(i, bandRows.get(i));
            if (DspDataManager.isChip7or9Family()) bandRows.get(i).row.setVisibility(View.VISIBLE);

            syncSelection();
        }


    }

    @Override
    public void onValueChanged(int cmd, int stateData) {
        LogUtils.debug("==on data:" + cmd + " type:" + stateData);
        if (cmd == 6) {
            switch (stateData) {
                case 0:
                    // Before initDelayedViews has built the grid there is nothing to refresh.
                    if (adapter == null) break;
                    setEqSelect(DspDataManager.getProcessor().getCurrentMode());
                    hideBandRows();
                    updateRangeLabels();
                    break;
                case 1:
                    LogUtils.info("disdance:" + (System.currentTimeMillis() - lastTouchTime));
                    // A mode change selects the new mode on the buttons. An unchanged mode only
                    // refreshes the bars, and not within two seconds of the last slider move: with
                    // a touch at time t, an update at t plus 1.5 s is skipped but one at t plus
                    // 2.5 s is not.
                    if (currentMode != DspDataManager.getProcessor().getCurrentMode()) {
                        setEqSelect(DspDataManager.getProcessor().getCurrentMode());
                        hideBandRows();
                        updateRangeLabels();
                    } else {
                        // Skip refreshing while the user has just moved a slider
                        if (System.currentTimeMillis() - lastTouchTime > 2000L) {
                            refreshSeekBars();
                        }
                    }

                    break;

                case 2:
                    // Balance data changed. The 40 family refreshes its channel panel and other
                    // chips refresh the four speaker rows; then the thumb moves.
                    if (DspDataManager.isChip40Family()) {
                        eqPanel.refreshAll();
                    } else {
                        this.refreshFirstBandRow();
                        this.refreshSecondBandRow();
                        this.refreshThirdBandRow();
                        this.refreshFourthBandRow();
                    }
                    refreshSliderPosition();

                    break;


                // Full update: move the thumb, then rebuild the whole screen.
                case 4:
                    refreshSliderPosition();
                    initializeScreen();
                    break;

                // HLP chips highlight the stored position again; other chips show the loudness
                // switch state.
                case 3:
                    if (DspDataManager.isHlpChipFamily()) {
                        selectPosition(DspDataManager.getProcessor().getBalanceData().getCurrentPosition());
                    } else {
                        loudShowImage.setImageResource(DspDataManager.getProcessor().getLoud() == 1 ? R.mipmap.switch_on : R.mipmap.switch_off);
                    }

                    break;
                case 5:
                    refreshSliderPosition();

                    break;
                case 7:
                    if (DspDataManager.isHlpChipFamily()) {
                        if (DspDataManager.isChip40Family()) {
                            refreshHlpAndSend(false);
                        } else {
                            syncSelection();
                        }
                    }
                    break;
            }


        }

    }


    @Override
    public void onStartDrag(VerticalSeekBar seekBar) {

    }


    /**
     * Marks the selected band's frequency label across all rows, and on 40-family chips its Q
     * label too.
     */
    public void updateBandSelection() {
        if (DspDataManager.isChip40Family()) {
            LogUtils.info("FrequencyBand:" + DspDataManager.getProcessor().selectedIndex);
            for (int i = 0; i < bandRows.size(); i++) {
                bandRows.get(i).valueText.setSelected(i == DspDataManager.getProcessor().selectedIndex);
                bandRows.get(i).minText.setSelected(i == DspDataManager.getProcessor().selectedIndex);

            }
        } else {
            for (int i = 0; i < bandRows.size(); i++) {
                bandRows.get(i).valueText.setSelected(i == DspDataManager.getProcessor().selectedIndex);

            }
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        int index;
        switch (compoundButton.getId()) {
            case R.id.eq_checbox_1:
                index = 4;
                break;
            case R.id.eq_checbox_2:
                index = 5;
                break;
            case R.id.eq_checbox_3:
                index = 2;
                break;
            case R.id.eq_checbox_4:
                index = 3;
                break;
            default:
                return;

        }
        setBandValue(index, b ? 1 : 0);

    }
    private Button okButton;
    public ImageView loudnessSwitchImage;
    private FrameLayout dspContainer;
    private GridAdapter presetAdapter;
    private Button[] presetButtons = new Button[]{null, null, null, null, null, null, null, null, null};
    public float offsetX = 0.0F;
    public float offsetY = 0.0F;

    @Override
    public void onClick(View view) {
        LogUtils.debug("v click:" + view);
        switch (view.getId()) {
            case 0:
                break;
            case R.id.ap3768_bottom_imageview:
            case R.id.ap3768_top_imageview:
            case R.id.ap3768_right_imageview:
            case R.id.ap3768_left_imageview:
                nudgeThumb(view.getId());
                break;
            case R.id.bt_2way:
            case R.id.bt_3way:
            case R.id.bt_42way:
                LogUtils.debug("click:");
                // All three way-mode buttons call refreshHlpAndSend(true) the same way; nothing here
                // depends on which one was pressed.
                refreshHlpAndSend(true);
                break;
            case R.id.ap3768_next:
            case R.id.ap3768_next2:
                // Step the scroll position forward by 100 px, capped at the band layout size
                if (getResources().getConfiguration().orientation == 2) {
                    if (DspDataManager.isChip88Family()) {
                        this.landscapeScrollView2.post(() -> {
                            if (dataHolder.getProcessor().scrollPosition < bandListLayout2.getWidth()) {
                                dataHolder.getProcessor().scrollPosition = landscapeScrollView2.getScrollX() + 100;
                            } else {
                                dataHolder.getProcessor().scrollPosition = bandListLayout2.getWidth();
                            }
                            landscapeScrollView2.scrollTo(dataHolder.getProcessor().scrollPosition, landscapeScrollView2.getScrollY());

                        });
                    } else {
                        // This is the same forward step for layouts that are not in the 88 family,
                        // which use bandListLayout and landscapeScrollView instead of bandListLayout2
                        // and landscapeScrollView2.
                        this.landscapeScrollView.post(() -> {
                            if (dataHolder.getProcessor().scrollPosition < bandListLayout.getWidth()) {
                                dataHolder.getProcessor().scrollPosition = landscapeScrollView.getScrollX() + 100;
                            } else {
                                dataHolder.getProcessor().scrollPosition = bandListLayout.getWidth();
                            }
                            landscapeScrollView.scrollTo(dataHolder.getProcessor().scrollPosition, landscapeScrollView.getScrollY());
                        });
                    }
                } else if (getResources().getConfiguration().orientation == 1) {
                    if (DspDataManager.isChip88Family()) {
                        this.portraitScrollView2.post(() -> {
                            if (dataHolder.getProcessor().scrollPosition < bandListLayout2.getHeight()) {
                                dataHolder.getProcessor().scrollPosition = portraitScrollView2.getScrollY() + 100;
                            } else {
                                dataHolder.getProcessor().scrollPosition = bandListLayout2.getHeight();
                            }
                            portraitScrollView2.scrollTo(portraitScrollView2.getScrollY(), dataHolder.getProcessor().scrollPosition);

                        });
                    } else {
                        this.portraitScrollView.post(() -> {
                            if (dataHolder.getProcessor().scrollPosition < bandListLayout.getHeight()) {
                                dataHolder.getProcessor().scrollPosition = portraitScrollView.getScrollY() + 100;
                            } else {
                                dataHolder.getProcessor().scrollPosition = bandListLayout.getHeight();
                            }
                            portraitScrollView.scrollTo(portraitScrollView.getScrollY(), dataHolder.getProcessor().scrollPosition);

                        });
                    }
                }
                updateScrollArrows();
                break;
            // Counterpart of the next arrows: step back 100 px, or go to 0 once the stored
            // position is no longer above 0.
            case R.id.ap3768_pre:
            case R.id.ap3768_pre2:
                if (getResources().getConfiguration().orientation == 2) {
                    if (DspDataManager.isChip88Family()) {
                        this.landscapeScrollView2.post(() -> {
                            if (dataHolder.getProcessor().scrollPosition > 0) {
                                dataHolder.getProcessor().scrollPosition = landscapeScrollView2.getScrollX() - 100;
                            } else {
                                dataHolder.getProcessor().scrollPosition = 0;
                            }
                            landscapeScrollView2.scrollTo(dataHolder.getProcessor().scrollPosition, landscapeScrollView2.getScrollY());
                        });
                    } else {
                        this.landscapeScrollView.post(() -> {
                            if (dataHolder.getProcessor().scrollPosition > 0) {
                                dataHolder.getProcessor().scrollPosition = landscapeScrollView.getScrollX() - 100;
                            } else {
                                dataHolder.getProcessor().scrollPosition = 0;
                            }
                            landscapeScrollView.scrollTo(dataHolder.getProcessor().scrollPosition, landscapeScrollView.getScrollY());
                        });
                    }
                } else if (getResources().getConfiguration().orientation == 1) {
                    if (DspDataManager.isChip88Family()) {
                        this.portraitScrollView2.post(() -> {
                            if (dataHolder.getProcessor().scrollPosition > 0) {
                                dataHolder.getProcessor().scrollPosition = portraitScrollView2.getScrollY() - 100;
                            } else {
                                dataHolder.getProcessor().scrollPosition = 0;
                            }
                            portraitScrollView2.scrollTo(portraitScrollView2.getScrollY(), dataHolder.getProcessor().scrollPosition);
                        });
                    } else {
                        portraitScrollView.post(() -> {
                            if (dataHolder.getProcessor().scrollPosition > 0) {
                                dataHolder.getProcessor().scrollPosition = portraitScrollView.getScrollY() - 100;
                            } else {
                                dataHolder.getProcessor().scrollPosition = 0;
                            }
                            portraitScrollView.scrollTo(portraitScrollView.getScrollY(), dataHolder.getProcessor().scrollPosition);
                        });
                    }
                }
                updateScrollArrows();
                break;
            case R.id.eq3_loud_show:
                // Toggles loudness between 0 and 1, shows the new state and writes a short frame
                // whose byte 3 holds the new value.
                if (DspDataManager.getProcessor().getLoud() == 0) {
                    loudShowImage.setImageResource(R.mipmap.switch_on);
                    DspDataManager.getProcessor().setLoud(1);
                } else {
                    loudShowImage.setImageResource(R.mipmap.switch_off);
                    DspDataManager.getProcessor().setLoud(0);
                }
                byte[] buf = MusicPlayback.shortFrame;
                buf[2] = 0x03;
                buf[3] = (byte) DspDataManager.getProcessor().getLoud();
                MusicPlayback.enqueueWrite(buf);
                break;
            case R.id.bt_ok:
                LogUtils.debug("bt_okClick");
                break;
            // Each indicator click passes its slot number, which matches its slot in
            // indicatorImages, so highlightIndicator lights the indicator that was clicked.
            case R.id.ap3768_dsp_imget_ls:
                saveEqPreset(0);
                break;
            case R.id.ap3768_dsp_imget_perk:
                saveEqPreset(1);
                break;
            case R.id.ap3768_dsp_imget_hs:
                saveEqPreset(2);
                break;
            case R.id.ap3768_dsp_imget_blpf:
                saveEqPreset(3);
                break;
            // The slope buttons set HLP types 0 to 3, the same values updatePositionButtons reads
            // back.
            case R.id.ap3768_dsp_pass:
                hlpView.setHlptype(0);
                sendHlpCommand();
                updatePositionButtons();
                break;
            case R.id.ap3768_dsp_pass_hpf24:
                hlpView.setHlptype(3);
                sendHlpCommand();
                updatePositionButtons();
                break;
            case R.id.ap3768_dsp_pass_hpf12:
                hlpView.setHlptype(2);
                sendHlpCommand();
                updatePositionButtons();
                break;
            case R.id.ap3768_dsp_pass_hpf6:
                hlpView.setHlptype(1);
                sendHlpCommand();
                updatePositionButtons();
                break;
            case R.id.ap3768_dsp_imget_bhpf:
                saveEqPreset(4);
                break;
            case R.id.ap3768_dsp_imget_hc:
                saveEqPreset(7);
                break;
            case R.id.ap3768_dsp_imget_lc:
                saveEqPreset(8);
                break;
            case R.id.ap3768_dsp_imget_eq:
                // bandMode 0 selects the EQ range and 1 selects the gain range. The range labels
                // are refreshed right away so they match the new mode.
                DspDataManager.getProcessor().bandMode = 0;
                updateRangeLabels();
                break;
            case R.id.ap3768_dsp_imget_gain:
                DspDataManager.getProcessor().bandMode = 1;
                updateRangeLabels();
                break;
            // Low-pass label: opens the FreqDialog when isHlpMode is true, otherwise the number
            // pad for target 3 with the range getMinHigh to getMaxHz.
            case R.id.tv_hlp_lp:
                HlpData hlpData3 = DspDataManager.getProcessor().getHlpData();
                if (isHlpMode()) {
                    channelView.show(hlpData3, false);
                } else {
                    hlpBandPanel.setRange(hlpData3.getMinHigh(), hlpData3.getMaxHz());
                    hlpBandPanel.show(3, hlpData3.getFreq(), 0);
                }
                break;
            // High-pass label: opens the FreqDialog when isHlpMode is true, otherwise the number
            // pad for target 2 with the range getMinHz to getUpperLimit.
            case R.id.tv_hlp_hp:
                HlpData hlpData2 = DspDataManager.getProcessor().getHlpData();
                LogUtils.debug("is 43way:" + isHlpMode() + " :" + DspDataManager.getProcessor().getBalanceData().getChannelMode());
                if (isHlpMode()) {

                    channelView.show(hlpData2, true);
                } else {
                    hlpBandPanel.setRange(hlpData2.getMinHz(), hlpData2.getUpperLimit());
                    hlpBandPanel.show(2, hlpData2.getHighFreq(), 0);
                }
                break;
            case R.id.img_hlpf_sw:
                toggleSliderLock();
                break;
            // Tab and reset buttons all go through setEqButtonSelect.
            case R.id.eq_buttom_surround:
            case R.id.eq_buttom_sound_hlpf:
            case R.id.eq_buttom_sound_effect:
            case R.id.eq_buttom_bass_booster:
            case R.id.eq_buttom_balance:
            case R.id.eq_buttom_dsp:
            case R.id.eq_buttom_reset:
            case R.id.eq_buttom_reset2:
                setEqButtonSelect(view.getId());
                break;
            // Opens the ChannelModeDialog that initHlpViews created.
            case R.id.img_2way_sw:
                this.balanceView.show();
                break;
            // Toggles surround and writes the second effect frame directly.
            case R.id.img_sourround_sw:
                DspDataManager.getProcessor().getSoundEffect().toggleSurround();
                setSecondEffect(false);
                break;
            // The sub-band switches toggle their state and write the first effect frame directly.
            case R.id.img_equal_sb1_sw:
                DspDataManager.getProcessor().getSoundEffect().toggleSubBandOne();
                setFirstEffect(false);
                break;
            case R.id.img_equal_sb2_sw:
                DspDataManager.getProcessor().getSoundEffect().toggleSubBandTwo();
                setFirstEffect(false);
                break;
            case R.id.img_equal_loudness_sw2:
            case R.id.img_equal_loudness_sw:
                DspDataManager.getProcessor().getSoundEffect().toggleLoudness();
                setSecondEffect(false);
                break;
            case R.id.bt_user1:
            case R.id.bt_user2:
            case R.id.bt_user3:
                // All three user buttons apply the slot currently stored on the processor,
                // whichever button was clicked, and select its mode (8 + slot) with sending on.
                selectBandAndSend(8 + DspDataManager.getProcessor().getUserMode(), true);
                break;

            default:
                // handleHlpButtons runs with a count of 1. With hlpSendDelay at 500, that step
                // also sends the HLP frame.
                if (!handlePositionClick(view.getId()) && !handleHlpClick(view.getId())) {
                    handleHlpButtons(view.getId(), 1);
                }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The layout is rebuilt for the new configuration. The HLP number pad is closed so it does
        // not stay open over views that initLayout has replaced. The null check covers a
        // configuration change that arrives before the pad exists. The pages leave the old pager
        // before the new layout's pager takes them.
        pagerView.setAdapter(null);
        initLayout();
        pagerView = findViewById(R.id.viewpager);
        pagerView.setAdapter(pagerAdapter);
        if (this.hlpBandPanel != null) {
            this.hlpBandPanel.dismiss();
        }
    }
    private View secondPage;
    public TextView bassBoosterButton;
    public TextView modeTextFive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // =============== 初始化 ViewPager ==================
        LayoutInflater inflater = getLayoutInflater();
        // The pages are inflated once here and kept while the activity lives. Rotations reuse them
        // in the new pager, and initDelayedViews looks up 88-family views inside the first page.
        firstPage = inflater.inflate(R.layout.viewpager_first_layout, null);
        secondPage = inflater.inflate(R.layout.viewpager_second_layout, null);
        // 初始化界面
        initLayout();
        MusicPlayback.finishActivities(this, false);
        pagerView = findViewById(R.id.viewpager);
        pages = new ArrayList<>();
        pages.add(firstPage);
        pages.add(secondPage);

        // Pager over the two fixed page views. Each page view is its own key object; it is added
        // on instantiate and removed on destroy.
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pages.get(position));
            }
        };
        pagerView.setAdapter(pagerAdapter);
        pagerView.setPagerViewNoScroll(true);
        ImageButton musicPrevButton = secondPage.findViewById(R.id.music_buttom_per);
        ImageButton musicPlayButton = secondPage.findViewById(R.id.music_buttom_play);
        ImageButton musicNextButton = secondPage.findViewById(R.id.music_buttom_next);
        // Registers for connection and data callbacks; onDestroy removes the registration.
        ConnectionManager.getInstance().addListener(this);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnectionManager.getInstance().removeListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // While the balance panel is visible, every layout pass resizes the pad. The size check in
        // updateCoordinateLayout keeps this from repeating forever.
        if (balanceLayout!=null && balanceLayout.getVisibility()==View.VISIBLE)
            updateCoordinateLayout();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position is the mode index. In every chip family, position 8 also switches to
        // the DSP tab.
        selectEqMode(position);
        if (DspDataManager.isChip7or9Family()){
            if (position==8)
                setEqButtonSelect(R.id.eq_buttom_dsp);
        }
        else if (position==8)
            setEqButtonSelect(R.id.eq_buttom_dsp);
    }
    @Override
    protected void onPause() {
        super.onPause();
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.debug("==onResume==");
        // Applies the background for the current orientation again and registers for layout passes
        // and source status.
        MusicPlayback.applyBackground(rootLayout,getResources().getConfiguration().orientation);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        ModeActivity.setStatusListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Calls stopChat only when ModeActivity reports that the app is no longer in the
        // foreground.
        boolean isBackground = !ModeActivity.isAppInForeground(this);
        if (isBackground) {
            MusicPlayback.stopChat();
        }
    }

    public void highlightIndicator(int index) {
        // Lights slot index and dims the others. Empty slots 5 and 6 are skipped, and an index
        // outside 0..8 leaves every slot dimmed.
        for (int i = 0; i < indicatorImages.length; i++) {
            if (indicatorImages[i] != null)
                indicatorImages[i].setImageResource(index == i ? R.mipmap.dsp_type_backgroud_pre : R.mipmap.dsp_type_backgroud_run);
        }
    }
    public void selectIndicator(int index) {
        // map the mode position to its indicator slot
        if (index>=0 && index< CommandCodes.commandOrder.length)
            index=CommandCodes.commandOrder[index];
        // An index outside commandOrder is passed on unchanged.
        highlightIndicator(index);
    }


    @Override
    public void onStatusChanged() {
        updateModeHighlight();
    }

    public void setEqButtonSelect(int id) {
        // Any id other than the two resets becomes the current tab, resets every tab icon and
        // colour, and hides every panel; the switch then highlights the chosen tab and shows its
        // panel. Reset leaves the tabs as they are and resets at once, while reset2 asks for
        // confirmation first.
        if (id != R.id.eq_buttom_reset2 && id != R.id.eq_buttom_reset) {
            currentPanelId = id;
            balanceButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_balance, 0, 0);
            dspButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_dsp, 0, 0);
            soundEffectButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_sound_effect, 0, 0);
            boolean is40= DspDataManager.isChip40Family();
            if (is40) {
                surroundButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_delay, 0, 0);
                if (DspDataManager.isChip56Family()){
                    if (bassBoosterText!=null) {
                        bassBoosterText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.bass_booster_n, 0, 0);
                        bassBoosterText.setTextColor(getResources().getColor(R.color.eq_buttom_color));
                    }
                }
            }
            else
                surroundButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_surround, 0, 0);
            hlpfButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_hlpf, 0, 0);
            surroundButton.setTextColor(getResources().getColor(R.color.eq_buttom_color));
            balanceButton.setTextColor(getResources().getColor(R.color.eq_buttom_color));
            dspButton.setTextColor(getResources().getColor(R.color.eq_buttom_color));
            hlpfButton.setTextColor(getResources().getColor(R.color.eq_buttom_color));
            soundEffectButton.setTextColor(getResources().getColor(R.color.eq_buttom_color));
            leftContainer.setVisibility(View.GONE);
            if (!DspDataManager.isChip88Family())
                dspLayout.setVisibility(View.GONE);
            balanceLayout.setVisibility(View.GONE);
            surroundLayout.setVisibility(View.GONE);
            dspHlpLayout.setVisibility(View.GONE);
            positionContentLayout.setVisibility(View.GONE);
            bassBoosterPanel.setVisibility(View.GONE);
        }
        LogUtils.debug(currentPanelId+" setEQButtomSelect:"+id);
        switch (id) {
            case R.id.eq_buttom_balance:
                balanceButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.eq_balance_pre, 0, 0);
                balanceButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                balanceLayout.setVisibility(View.VISIBLE);
                // Measures the pad if it has not been sized yet. The thumb move is posted so it
                // runs after the newly visible panel has been laid out.
                if (balance==0) {
                    updateCoordinateLayout();
                }
                thumbImage.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshSliderPosition();
                    }
                });
                return;
            case R.id.eq_buttom_sound_effect:
                soundEffectButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.eq_sound_pre, 0, 0);
                soundEffectButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                leftContainer.setVisibility(View.VISIBLE);
                return;
            case R.id.eq_buttom_dsp:
                dspButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.eq_dsp_pre, 0, 0);
                dspButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                if (!DspDataManager.isChip88Family())
                    dspLayout.setVisibility(View.VISIBLE);
                return;
            case R.id.eq_buttom_surround:
                DspDataManager.isChip40Family();
                surroundButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.sourround_p, 0, 0);
                surroundButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                if (DspDataManager.isChip40Family()) {
                    positionContentLayout.setVisibility(View.VISIBLE);
                    eqPanel.refreshAll();
                } else
                    surroundLayout.setVisibility(View.VISIBLE);
                return;
            case R.id.eq_buttom_bass_booster:
                 bassBoosterPanel.setVisibility(View.VISIBLE);
                 DspDataManager.getProcessor().getBassBoostData().bindViews(this);
                 bassBoosterText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.bass_booster_s, 0, 0);
                 bassBoosterText.setTextColor(getResources().getColor(R.color.colorPrimary));
                 return;
            case R.id.eq_buttom_sound_hlpf:
                hlpfButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.hlpf_d, 0, 0);
                hlpfButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                dspHlpLayout.setVisibility(View.VISIBLE);
                return;
            case R.id.eq_buttom_reset:
                sendEqMode();
                break;
            case R.id.eq_buttom_reset2:
                (new AlertDialog.Builder(this)).setMessage(getString(R.string.dialog_normal_content)).setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendEqMode();
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
        }

    }

    @Override
    public void onStopDrag(VerticalSeekBar seekBar) {
        // Applies the last value seen during the drag again with fromUser false, so the final
        // frame is written directly.
        showBandValue(seekBar.getId(),currentBand, false);
    }

    /**
     * Range labels depend on the chip: supported chips show plus or minus half of gainCenter (for
     * example 24 gives -12 and 12); other non-7/9 chips show -24..24 when bandMode is 1 and 1..120
     * otherwise, and swap the two icons; 7/9 chips show -12..+12. The seek bars are refreshed
     * afterwards in every case.
     */
    public void updateRangeLabels(){

        String value ;
        if (DspDataManager.isChipSupported()){
            value = -EqData.gainCenter/2+"";
            minScaleText.setText(""+value);
            value = EqData.gainCenter/2+"";
            maxScaleText.setText(""+value);
        }
        else if (!DspDataManager.isChip7or9Family()){
            if (DspDataManager.getProcessor().bandMode==1) {
                value = "-24";
                minScaleText.setText(value);
                value = "24";
                maxScaleText.setText(value);
                dspGainIcon.setImageResource(R.mipmap.dsp_type_backgroud_pre);
                coordImage.setImageResource(R.mipmap.dsp_type_backgroud_run);
            } else {
                value = "1";
                minScaleText.setText(value);
                value = "" + 120;
                maxScaleText.setText(value);
                dspGainIcon.setImageResource(R.mipmap.dsp_type_backgroud_run);
                coordImage.setImageResource(R.mipmap.dsp_type_backgroud_pre);
            }
        }else {
            value = "-12";
            minScaleText.setText(value);
            value = "+12";
            maxScaleText.setText(value);
        }
        refreshSeekBars();
    }
}
