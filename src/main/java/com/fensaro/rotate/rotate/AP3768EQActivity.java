package com.fensaro.rotate.rotate;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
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

import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.device.DeviceManager;
import com.fensaro.rotate.rotate.model.ModeItem;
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
import java.util.ArrayList;
import java.util.List;

public class AP3768EQActivity extends AppCompatActivity implements View.OnClickListener,
        VerticalSeekBar.SeekBarChangeListener, CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemClickListener, ViewTreeObserver.OnGlobalLayoutListener,
        ModeActivity.StatusListener, DeviceManager.DataListener {

    class BandViewHolder {
        LinearLayout row;
        TextView label;
        VerticalSeekBar seekBar;
        TextView valueText;
        TextView minText;
        TextView maxText;
    }
    public static int currentPanelId = R.id.eq_buttom_dsp;
    /**
     * Button IDs in display order, which differs from the numeric suffix order; index i here must
     * line up with index i of the matching icon and name tables.
     */
    private static int[] eqButtonIds = { R.id.ap3768_dsp_eq_0,
            R.id.ap3768_dsp_eq_5, R.id.ap3768_dsp_eq_4, R.id.ap3768_dsp_eq_1,
            R.id.ap3768_dsp_eq_6, R.id.ap3768_dsp_eq_3, R.id.ap3768_dsp_eq_7,
            R.id.ap3768_dsp_eq_2, R.id.ap3768_dsp_eq_8 };
    /**
     * Same as eqButtonIds with positions 2 and 4 exchanged.
     */
    private static final int[] EQ_BUTTON_IDS_SWAPPED = { R.id.ap3768_dsp_eq_0,
            R.id.ap3768_dsp_eq_5, R.id.ap3768_dsp_eq_6, R.id.ap3768_dsp_eq_1,
            R.id.ap3768_dsp_eq_4, R.id.ap3768_dsp_eq_3, R.id.ap3768_dsp_eq_7,
            R.id.ap3768_dsp_eq_2, R.id.ap3768_dsp_eq_8 };
    private static final int[] EQ_BUTTON_IDS_ORDERED = { R.id.ap3768_dsp_eq_0,
            R.id.ap3768_dsp_eq_1, R.id.ap3768_dsp_eq_2, R.id.ap3768_dsp_eq_3,
            R.id.ap3768_dsp_eq_4, R.id.ap3768_dsp_eq_5, R.id.ap3768_dsp_eq_6,
            R.id.ap3768_dsp_eq_7, R.id.ap3768_dsp_eq_8 };
    /**
     * Buttons for the second page; they parallel EQ_BUTTON_IDS_ORDERED position for position.
     */
    private static final int[] EQ_BUTTON_IDS_SECOND = { R.id.ap3768_dsp_eq_00,
            R.id.ap3768_dsp_eq_11, R.id.ap3768_dsp_eq_22,
            R.id.ap3768_dsp_eq_33, R.id.ap3768_dsp_eq_44,
            R.id.ap3768_dsp_eq_55, R.id.ap3768_dsp_eq_66,
            R.id.ap3768_dsp_eq_77, R.id.ap3768_dsp_eq_88 };
    private static final int[] POSITION_IDS = { R.id.position_all,
            R.id.position_driver, R.id.position_backl, R.id.position_driver2,
            R.id.position_backr };
    /**
     * Both frequency tables hold 21 entries, one per HZ_BUTTON_IDS button, ascending from 20 to
     * 20000 Hz.
     */
    private static final int[] NORMAL_BAND_FREQS = { 20, 50, 100, 160, 200, 250, 300, 400, 500, 600,
            800, 1000, 1500, 2000, 3000, 4000, 6000, 8000, 10000, 16000, 20000 };
    private static final int[] TWO_WAY_BAND_FREQS = { 20, 32, 45, 63, 100, 125, 160, 250, 1000,
            1600, 2000, 2500, 3000, 4000, 5000, 6300, 8000, 10000, 12000, 16000, 20000 };
    private static final int[] HZ_BUTTON_IDS = { R.id.bthz0, R.id.bthz1,
            R.id.bthz2, R.id.bthz3, R.id.bthz4, R.id.bthz5, R.id.bthz6,
            R.id.bthz7, R.id.bthz8, R.id.bthz9, R.id.bthz10, R.id.bthz11,
            R.id.bthz12, R.id.bthz13, R.id.bthz14, R.id.bthz15, R.id.bthz16,
            R.id.bthz17, R.id.bthz18, R.id.bthz19, R.id.bthz20 };
    private static final int[] HLP_BUTTON_IDS = { R.id.bt_hlp_hp_left,
            R.id.bt_hlp_hp_right, R.id.bt_hlp_hp_s_left, R.id.bt_hlp_hp_s_right,
            R.id.bt_hlp_lp_left, R.id.bt_hlp_lp_right, R.id.bt_hlp_lp_s_left,
            R.id.bt_hlp_lp_s_right };
    private static final int[] HLP_LAYOUT_IDS = { R.id.lay_hp_fc,
            R.id.lay_hp_slop, R.id.lay_lp_fc, R.id.lay_lp_slop };
    /**
     * Rows are channel layouts and columns the three channel buttons; the landscape names break
     * lines with \n where the portrait names keep them on one line.
     */
    private static final String[][] BAND_NAMES_LANDSCAPE = {{"FL/FR", "SUB-L/R", "RL/RR"},
            {"FL/FR\n(Tweeter)", "SUB-L/R", "FL/FR\n(Low)"},
            {"FL/FR\n(Tweeter)", "FL/FR\n(Low)", "FL/FR\n(Mid)"}};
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
    private Button resetButton;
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
    private NumberPadDialog dialogHelper;
    private ImageView coordImage;
    private ConstraintLayout rootLayout;
    private NumberPadHelpDialog hlpBandPanel;
    public LinearLayout channelContainer;
    private ImageView scrollLeftImage;
    public LinearLayout hlpPanel;
    private DspDataManager eqManager;
    public LinearLayout effectLayout;
    private ImageView scrollRightImage;
    public LinearLayout rightBandLayout;
    private NumberPadDialog.NumberSelectListener hlpBandListener;
    private ImageView backImage;
    private FrameLayout eqFrame;
    public GridView effectGrid;
    private ImageView menuImage;
    private FrameLayout dspFrame;
    private ModeGridAdapter effectAdapter;
    private VerticalSeekBar volumeSlider;
    private FrameLayout hlpFrame;
    private VerticalSeekBar bassSlider;
    private VerticalSeekBar trebleSlider;
    public LinearLayout loudSwitchLayout;
    private List<BandViewHolder> bandHolders = new ArrayList<>();
    private List<ModeItem> modeItems = new ArrayList<>();
    /**
     * Nine slots each, matching the nine IDs in the EQ button arrays.
     */
    private Button[] effectButtons = { null, null, null, null, null, null, null, null, null };
    private Button[] secondEffectButtons = { null, null, null, null, null, null, null, null, null };
    private String[] channelNames = new String[3];
    private Button[] positionButtons = new Button[5];
    private Button[] channelButtons = new Button[3];
    private String[] channelTitles = { null, null, null };
    public float balance = 0.0F;
    public float lastY = 0.0F;
    public boolean touching = false;
    private Button[] modeButtons = new Button[6];
    /**
     * 21 slots, one per HZ_BUTTON_IDS entry.
     */
    private Button[] hzButtons = { null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null };
    /**
     * Eight slots, one per HLP_BUTTON_IDS entry, while hlpLayouts has four to match
     * HLP_LAYOUT_IDS.
     */
    private ImageButton[] imageButtons = { null, null, null, null, null, null, null, null };
    private LinearLayout[] hlpLayouts = { null, null, null, null };
    /**
     * Stays true until the first global layout pass has been handled, so one-time setup that
     * depends on measured sizes runs once.
     */
    private boolean firstLayout = true;
    private byte[] initialData = { 90, 70, 3, 0, 0 };
    private int currentBand2 = 0;
    /**
     * Current auto-repeat interval in milliseconds; 500 is the starting value that every press and
     * release resets to.
     */
    private int hlpSendDelay = 500;
    // Holding a button repeats its action, speeding up the longer it is held
    private View.OnTouchListener repeatTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Records which view is being held so repeat ticks apply to that control, and it is
            // overwritten by every touch event, not only ACTION_DOWN.
            currentBand2 = v.getId();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each new press restarts the acceleration from the slow 500 ms rate, even if
                    // an earlier hold sped it up.
                    hlpSendDelay = 500;
                    // Clears any pending tick first so a second press can never leave two repeat
                    // chains running.
                    repeatHandler.removeMessages(1);
                    repeatHandler.sendEmptyMessageDelayed(1, hlpSendDelay);
                    break;

                case MotionEvent.ACTION_CANCEL :
                case MotionEvent.ACTION_UP:
                    // Without this the handler would keep re-posting itself after the finger
                    // lifts; ACTION_CANCEL is handled too so a scroll parent stealing the gesture
                    // also stops the repeat.
                    repeatHandler.removeMessages(1);
                    hlpSendDelay = 500;
                    break;

            }
            // Returning false leaves the event to the view's own handling, so normal click and
            // press behaviour still happen alongside the repeat.
            return false;
        }

    };
    private int repeatStep = 1;
    /**
     * Runs on the thread whose Looper is current when the activity is built, the main thread, so
     * UI calls in handleMessage need no posting.
     */
    private Handler repeatHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Auto-repeat acceleration: each tick halves the delay while it is above 10
                    // ms, going 500, 250, 125, 62, 31, 15, 7; once at 7 the delay stops shrinking
                    // and the step grows by one per tick instead.
                    if (hlpSendDelay > 10) {
                        hlpSendDelay /= 2;
                        // While the delay is still shrinking, every tick applies a step of exactly
                        // 1, so short taps and early repeats move the value one unit at a time.
                        repeatStep = 1;
                    } else {
                        // The step is capped at 10 so a long hold adds at most 10 per tick to the
                        // current band.
                        repeatStep = repeatStep + 1;
                        if (repeatStep > 10) {
                            repeatStep = 10;
                        }
                    }
                    setCurrentBand(repeatStep);
                    // Re-arms itself, so the repeat only stops when removeMessages(1) runs on
                    // release or cancel.
                    repeatHandler.sendEmptyMessageDelayed(1, hlpSendDelay);
                    break;
                // Message 2 returns before updateScrollArrows, so deferred view setup does not
                // also refresh the arrows.
                case 2 :
                    initDelayedViews();
                    return;
            }
            // Reached only after a repeat tick, so the scroll arrows follow the value just
            // changed.
            updateScrollArrows();
        }

    };
    /**
     * -1 means no item is selected.
     */
    private int selectedIndex = -1;
    /**
     * The run, pre and name tables come in pairs whose orders differ, so each array is only valid
     * together with the button ID order it was built for; reorder them together.
     */
    int[] soundRunIcons = { R.mipmap.sound_standard_run,
            R.mipmap.sound_jazz_run, R.mipmap.sound_pop_run,
            R.mipmap.sound_clsaaic_run, R.mipmap.sound_vocal_run,
            R.mipmap.sound_rock_run, R.mipmap.sound_metal_run,
            R.mipmap.sound_electric_run, R.mipmap.sound_custom_run };
    int[] soundRunIconsAlt = { R.mipmap.sound_standard_run,
            R.mipmap.sound_rock_run, R.mipmap.sound_vocal_run,
            R.mipmap.sound_jazz_run, R.mipmap.sound_metal_run,
            R.mipmap.sound_clsaaic_run, R.mipmap.sound_electric_run,
            R.mipmap.sound_pop_run, R.mipmap.sound_custom_run };

    int[] soundPreIcons = { R.mipmap.sound_standard_pre,
            R.mipmap.sound_rock_pre, R.mipmap.sound_vocal_pre,
            R.mipmap.sound_jazz_pre, R.mipmap.sound_metal_pre,
            R.mipmap.sound_clsaaic_pre, R.mipmap.sound_electric_pre,
            R.mipmap.sound_pop_pre, R.mipmap.sound_custom_pre };
    int[] soundPreIconsAlt = { R.mipmap.sound_standard_pre,
            R.mipmap.sound_jazz_pre, R.mipmap.sound_pop_pre,
            R.mipmap.sound_clsaaic_pre, R.mipmap.sound_vocal_pre,
            R.mipmap.sound_rock_pre, R.mipmap.sound_metal_pre,
            R.mipmap.sound_electric_pre, R.mipmap.sound_custom_pre };
    int[] soundNameIds = { R.string.eq_sound_effect_mode_standard_text,
            R.string.bt_disp_eq_rock, R.string.eq_sound_effect_mode_vocal_text,
            R.string.bt_disp_eq_jazz, R.string.eq_sound_effect_mode_soft_text,
            R.string.eq_sound_effect_mode_classical_text,
            R.string.eq_sound_effect_mode_electronic_text,
            R.string.eq_sound_effect_mode_popular_text,
            R.string.eq_sound_effect_mode_user_text };
    int[] soundNameIdsAlt = { R.string.eq_sound_effect_mode_standard_text,
            R.string.bt_disp_eq_jazz,
            R.string.eq_sound_effect_mode_popular_text,
            R.string.eq_sound_effect_mode_classical_text,
            R.string.eq_sound_effect_mode_vocal_text, R.string.bt_disp_eq_rock,
            R.string.eq_sound_effect_mode_heavy_metal_text,
            R.string.eq_sound_effect_mode_electronic_text,
            R.string.eq_sound_effect_mode_user_text };
    int currentBand = 0;

}
