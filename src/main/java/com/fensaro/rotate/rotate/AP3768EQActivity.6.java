package com.fensaro.rotate.rotate;

import android.content.res.Configuration;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.model.ModeItem;
import com.fensaro.rotate.rotate.view.CustomerViewPager;
import com.fensaro.rotate.rotate.view.HLPView;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.fensaro.rotate.rotate.view.ChannelSettingsView;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * Equalizer screen for the AP3768 layout. It receives slider, checkbox, grid and click events
 * itself, and it is registered as the sound-effect listener. Which panels exist depends on the
 * chip family reported by DspDataManager.
 */
public class AP3768EQActivity extends AppCompatActivity implements View.OnClickListener, VerticalSeekBar.SeekBarChangeListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener, ViewTreeObserver.OnGlobalLayoutListener, ModeActivity.StatusListener, ConnectionManager.DataListener {

    /**
     * This is static, so the selected bottom tab is shared by every instance and survives when the
     * activity is recreated. initDelayedViews may overwrite it for the 7/9 family before it is
     * passed to setEqButtonSelect.
     */
    public static int currentPanelId = R.id.eq_buttom_dsp;
    /**
     * The order must match positionButtons: five ids fill the five slots in the loop of
     * initDelayedViews.
     */
    private static final int[] positionIds = {
            R.id.position_all, R.id.position_driver, R.id.position_backl, R.id.position_driver2, R.id.position_backr
    };
    private ChannelSettingsView eqPanel;
    public ImageView leftArrow;
    public LinearLayout leftContainer;
    public ImageView rightArrow;
    public LinearLayout dspLayout;
    public ImageView topArrow;
    public LinearLayout dspLayout2;
    public ImageView bottomArrow;
    public LinearLayout balanceLayout;
    public LinearLayout surroundLayout;
    private Button positionLeftButton;
    private TextView btModeText;
    private CustomerViewPager pagerView;
    public LinearLayout dspHlpLayout;
    private Button positionAll3WayButton;
    private TextView aux2ModeText;
    private View firstPage;
    public LinearLayout positionContentLayout;
    private Button positionRightButton;
    private TextView auxModeText;
    private ConstraintLayout bassBoosterPanel;
    private TextView tzModeText;
    private LinearLayout disVisLayout;
    private TextView gxModeText;
    public TextView resetButton;
    private Spinner modeSpinner;
    public TextView reset2Button;
    public TextView balanceButton;
    public TextView dspButton;
    private Button positionButton;
    public TextView soundEffectButton;
    public TextView surroundButton;
    public ImageView[] indicatorImages;
    public TextView hlpfButton;
    public ImageView coordImage;
    public TextView sideLabel;
    public ImageView dspGainIcon;
    public VerticalSeekBar bandSliderOne;
    public TextView minScaleText;
    public VerticalSeekBar bandSliderTwo;
    public TextView maxScaleText;
    public VerticalSeekBar bandSliderThree;
    public ImageView prevImage;
    public VerticalSeekBar bandSliderFour;
    public ImageView nextImage;
    private Button importButton;
    public VerticalSeekBar bandSliderFive;
    public ImageView prevImage2;
    public VerticalSeekBar bandSliderSix;
    public ImageView nextImage2;
    private HLPView hlpView;
    public VerticalSeekBar bandSliderSeven;
    public ScrollView portraitScrollView;
    public VerticalSeekBar bandSliderEight;
    public ScrollView portraitScrollView2;
    private LinearLayout positionLayout;
    public TextView dspTextThree;
    public HorizontalScrollView landscapeScrollView;
    public TextView firstValue;
    public HorizontalScrollView landscapeScrollView2;
    public TextView bottomLeft1Text;
    public TextView dspTextFive;
    public TextView bottomLeft2Text;
    public TextView dspTextSix;
    public TextView dspTextSeven;
    public TextView extraText;
    public TextView dspTextEight;
    public LinearLayout bottomContainer;
    public TextView bottomRight1Text;
    public LinearLayout ap3768Layout;
    public TextView bottomRight2Text;
    RectF bounds;
    public CheckBox eqCheckBox1;
    public ImageView thumbImage;
    public CheckBox eqCheckBox2;
    public ImageView loudShowImage;
    public CheckBox eqCheckBox3;
    public CheckBox eqCheckBox4;
    private TextView settingText;
    private TextView compressValueText;
    public LinearLayout statusLayout;
    private TextView sb1ValueText;
    public LinearLayout controlPanel;
    private TextView sb2ValueText;
    public LinearLayout bandPanel;
    private TextView sub2Text;
    public LinearLayout rightBandLayout;
    private TextView sub1Text;
    public LinearLayout bottomBandLayout;
    private ImageView surroundIcon;
    private ConstraintLayout balancePositionLayout;
    public LinearLayout bandListLayout;
    private ImageView loudnessSwitch2;
    public LinearLayout topLayout;
    private DspDataManager dataHolder;
    public LinearLayout bandListLayout2;
    private ImageView loudnessSwitch;
    public LinearLayout layoutBottom;
    private ImageView sb1Switch;
    private FrameLayout bdFrame;
    public GridView presetGrid;
    private ImageView sb2Switch;
    private FrameLayout gainFrame;
    private GridAdapter adapter;
    private VerticalSeekBar compSeekBar;
    private FrameLayout extraFrame;
    private VerticalSeekBar sb1SeekBar;
    private VerticalSeekBar sb2SeekBar;
    public LinearLayout loudSwitchLayout;
    private List<BandViewHolder> bandRows = new ArrayList<>();
    private List<ModeItem> adapterItems = new ArrayList<>();
    /**
     * Nine slots, each starting as null; entries are expected to be assigned elsewhere before use.
     */
    private Button[] eqModeButtons = {null, null, null, null, null, null, null, null, null};
    private Button[] bandButtons = {null, null, null, null, null, null, null, null, null};
    /**
     * Length 5 equals positionIds.length, so every index the position loop writes exists.
     */
    private Button[] positionButtons = new Button[5];
    /**
     * Filled only for the 40 family, in the order left, all, right.
     */
    private Button[] positionThreeWayButtons = new Button[3];
    public float balance = 0.0f;
    /** False in landscape, true in portrait. */
    public boolean isPortrait = false;

    /**
     * Holds the views of one frequency row so a row can be updated without looking its children up
     * again.
     */
    class BandViewHolder {
        LinearLayout layout;
        TextView titleText;
        VerticalSeekBar seekBar;
        TextView valueText;
        TextView lowText;
        TextView highText;
    }

    // Finds the equalizer views and wires their listeners; the layout depends on the chip family and the orientation.
    public void initDelayedViews() {
        LogUtils.info("start  delay init");
        dataHolder = DspDataManager.getInstance();
        // Any previous balance offset is discarded on every init.
        balance = 0.0f;
        statusLayout = (LinearLayout) findViewById(R.id.ap3768_status);
        controlPanel = (LinearLayout) findViewById(R.id.ap3768_status1);
        bandPanel = (LinearLayout) findViewById(R.id.ap3768_status2);
        rightBandLayout = (LinearLayout) findViewById(R.id.ap3768_status3);
        balancePositionLayout = (ConstraintLayout) findViewById(R.id.eq_balance_position);

        bottomBandLayout = (LinearLayout) findViewById(R.id.ap3768_status_eq);
        bdFrame = (FrameLayout) findViewById(R.id.framelay_bd);
        gainFrame = (FrameLayout) findViewById(R.id.framelay_gain);
        leftArrow = (ImageView) findViewById(R.id.ap3768_left_imageview);
        rightArrow = (ImageView) findViewById(R.id.ap3768_right_imageview);
        topArrow = (ImageView) findViewById(R.id.ap3768_top_imageview);
        bottomArrow = (ImageView) findViewById(R.id.ap3768_bottom_imageview);

        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        topArrow.setOnClickListener(this);
        bottomArrow.setOnClickListener(this);
        modeSpinner = (Spinner) findViewById(R.id.sp_balance_mode);
        // Selections are ignored; every branch below keeps the spinner INVISIBLE, so it still
        // takes layout space.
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
            // top is +7 and bottom is -7, so the y axis grows upward. The area spans 14 units on
            // each axis.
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
            // This is overwritten to GONE further down when the chip is supported, so it remains
            // visible only for unsupported chips.
            controlPanel.setVisibility(View.VISIBLE);
            if (DspDataManager.isChipSupported()) {
                modeSpinner.setVisibility(View.INVISIBLE);
                bdFrame.setVisibility(View.GONE);
                gainFrame.setVisibility(View.GONE);
                statusLayout.setVisibility(View.GONE);
                controlPanel.setVisibility(View.GONE);
                bounds = new RectF(-7, 7, 7, -7);
            } else {
                modeSpinner.setVisibility(View.INVISIBLE);
                bdFrame.setVisibility(View.VISIBLE);
                gainFrame.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.VISIBLE);
                // Unsupported chips get a wider range: -25 to 25, a span of 50 units on each axis
                // instead of 14.
                bounds = new RectF(-25, 25, 25, -25);
            }
            bandPanel.setVisibility(View.VISIBLE);
            rightBandLayout.setVisibility(View.VISIBLE);
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
            topArrow.setVisibility(View.GONE);
            bottomArrow.setVisibility(View.GONE);

            // This second check refines the else branch. Supported chips swap the side panels for
            // the bottom band layout.
            if (DspDataManager.isChipSupported()) {
                controlPanel.setVisibility(View.GONE);
                bottomBandLayout.setVisibility(View.VISIBLE);

                // The 40 family replaces both band panels with the balance-position buttons. Those
                // buttons are looked up only here, so positionButtons and positionThreeWayButtons
                // stay empty for other chips.
                if (DspDataManager.isChip40Family()) {
                    bandPanel.setVisibility(View.GONE);
                    rightBandLayout.setVisibility(View.GONE);
                    balancePositionLayout.setVisibility(View.VISIBLE);

                    for (int i = 0; i < positionIds.length; i++) {
                        positionButtons[i] = (Button) findViewById(positionIds[i]);
                        positionButtons[i].setOnClickListener(this);
                    }

                    positionLeftButton = (Button) findViewById(R.id.position_left);
                    positionRightButton = (Button) findViewById(R.id.position_right);
                    positionAll3WayButton = (Button) findViewById(R.id.position_all_3way);
                    // Index order is left = 0, all = 1, right = 2. Code that indexes this array
                    // relies on that order.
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

        ap3768Layout = (LinearLayout) findViewById(R.id.ap3768);
        thumbImage = (ImageView) findViewById(R.id.ap3768_thumb);
        // The thumb is draggable for every family except 56, where it only shows a position.
        if (!DspDataManager.isChip56Family()) {
            thumbImage.setOnTouchListener(touchListener);
        }
        bottomContainer = (LinearLayout) findViewById(R.id.ap3768_coordinate_area);
        // Rows are cleared first so that running this again does not add a second set of rows.
        bandRows.clear();
        if (DspDataManager.isChip88Family()) {
            // The 88 family keeps its band list inside the pager's first page, not in the activity
            // layout, so bandListLayout stays null there.
            bandListLayout2 = (LinearLayout) firstPage.findViewById(R.id.frequency_data_layout2);
        } else {
            bandListLayout = (LinearLayout) findViewById(R.id.frequency_data_layout);
        }

        initSeekBars();

        dspTextFive = (TextView) findViewById(R.id.ap3768_imget_shield);
        dspTextFive.setOnClickListener(this);

        resetButton = (TextView) findViewById(R.id.eq_buttom_reset);
        // reset2Button exists only for the 88 family; its listener below is guarded by the same
        // check.
        if (DspDataManager.isChip88Family()) {
            reset2Button = (TextView) findViewById(R.id.eq_buttom_reset2);
        }
        balanceButton = (TextView) findViewById(R.id.eq_buttom_balance);
        disVisLayout = (LinearLayout) findViewById(R.id.ll_5301_disvis);
        dspButton = (TextView) findViewById(R.id.eq_buttom_dsp);
        soundEffectButton = (TextView) findViewById(R.id.eq_buttom_sound_effect);
        hlpfButton = (TextView) findViewById(R.id.eq_buttom_sound_hlpf);
        surroundButton = (TextView) findViewById(R.id.eq_buttom_surround);
        positionContentLayout = (LinearLayout) findViewById(R.id.lay_position_content);

        // On the 40 family the surround button turns into a delay button, and the position content
        // area becomes a channel-settings panel.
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


        leftContainer = (LinearLayout) findViewById(R.id.eq_sound_effect_layout);
        leftContainer.setVisibility(View.GONE);
        dspHlpLayout = (LinearLayout) findViewById(R.id.eq_dsp_hlp_layout);
        if (DspDataManager.isChip88Family()) {
            dspLayout2 = (LinearLayout) findViewById(R.id.eq_dsp_layout2);
        } else {
            dspLayout = (LinearLayout) findViewById(R.id.eq_dsp_layout);
        }

        balanceLayout = (LinearLayout) findViewById(R.id.eq_balance_layout);
        surroundLayout = (LinearLayout) findViewById(R.id.eq_sourround_layout);
        bassBoosterPanel = (ConstraintLayout) findViewById(R.id.lay_booster);

        dspTextThree = (TextView) findViewById(R.id.eq_top_left_1);
        firstValue = (TextView) findViewById(R.id.eq_top_left_2);
        bottomLeft1Text = (TextView) findViewById(R.id.eq_bottom_left_1);
        bottomLeft2Text = (TextView) findViewById(R.id.eq_bottom_left_2);
        dspTextSeven = (TextView) findViewById(R.id.eq_top_right_1);
        dspTextEight = (TextView) findViewById(R.id.eq_top_right_2);
        bottomRight1Text = (TextView) findViewById(R.id.eq_bottom_right_1);
        bottomRight2Text = (TextView) findViewById(R.id.eq_bottom_right_2);


        bandSliderOne = (VerticalSeekBar) findViewById(R.id.eq_top_left_progressbar1);
        bandSliderTwo = (VerticalSeekBar) findViewById(R.id.eq_top_left_progressbar2);
        bandSliderThree = (VerticalSeekBar) findViewById(R.id.eq_bottom_left_progressbar1);
        bandSliderFour = (VerticalSeekBar) findViewById(R.id.eq_bottom_left_progressbar2);
        bandSliderFive = (VerticalSeekBar) findViewById(R.id.eq_top_right_progressbar1);
        bandSliderSix = (VerticalSeekBar) findViewById(R.id.eq_top_right_progressbar2);
        bandSliderSeven = (VerticalSeekBar) findViewById(R.id.eq_bottom_right_progressbar1);
        bandSliderEight = (VerticalSeekBar) findViewById(R.id.eq_bottom_right_progressbar2);


        // Sliders alternate between a maximum of 24 and 18. The odd-numbered ones (One, Three,
        // Five, Seven) use 24 and the even ones use 18.
        if (DspDataManager.isChipSupported()) {
            surroundButton.setVisibility(View.VISIBLE);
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
        compressValueText = (TextView) findViewById(R.id.tv_compress_value);
        sb1ValueText = (TextView) findViewById(R.id.tv_sb1_value);
        sb2ValueText = (TextView) findViewById(R.id.tv_sb2_value);
        loudnessSwitch = (ImageView) findViewById(R.id.img_equal_loudness_sw);
        loudnessSwitch2 = (ImageView) findViewById(R.id.img_equal_loudness_sw2);
        surroundIcon = (ImageView) findViewById(R.id.img_sourround_sw);
        sb1Switch = (ImageView) findViewById(R.id.img_equal_sb1_sw);
        sb2Switch = (ImageView) findViewById(R.id.img_equal_sb2_sw);
        compSeekBar = (VerticalSeekBar) findViewById(R.id.eq_dynamic_comp);
        sub2Text = (TextView) findViewById(R.id.tv_sub2);
        sub1Text = (TextView) findViewById(R.id.tv_sub1);

        // Chip 24 relabels the two sub outputs.
        if (DspDataManager.isChip24()) {
            sub1Text.setText("SUB");
            sub2Text.setText("CENTER");
        }

        // Each listener is attached before its initial progress is set from the stored
        // sound-effect state.
        compSeekBar.setOnSeekBarChangeListener(this);
        compSeekBar.setProgress(DspDataManager.getProcessor().getSoundEffect().getCompressProgress());
        sb1SeekBar = (VerticalSeekBar) findViewById(R.id.eq_sb1);
        sb1SeekBar.setOnSeekBarChangeListener(this);
        sb1SeekBar.setProgress(DspDataManager.getProcessor().getSoundEffect().getSub1Progress());
        sb2SeekBar = (VerticalSeekBar) findViewById(R.id.eq_sb2);
        sb2SeekBar.setOnSeekBarChangeListener(this);
        sb2SeekBar.setProgress(DspDataManager.getProcessor().getSoundEffect().getSub2Progress());
        loudnessSwitch.setOnClickListener(this);
        loudnessSwitch2.setOnClickListener(this);
        surroundIcon.setOnClickListener(this);
        sb1Switch.setOnClickListener(this);
        sb2Switch.setOnClickListener(this);
        // The sound-effect model calls back into this activity through DataListener.
        DspDataManager.getProcessor().getSoundEffect().setListener(this);
        // Only the 40 family, excluding 56, shows the second loudness switch. All other chips bind
        // the first switch and hide the second switch's layout.
        if (!DspDataManager.isChip40Family() || DspDataManager.isChip56Family()) {
            DspDataManager.getProcessor().getSoundEffect().bindCompressViews(compressValueText, surroundIcon, loudnessSwitch);
            findViewById(R.id.lay_loudness_sw2).setVisibility(View.GONE);
        } else {
            DspDataManager.getProcessor().getSoundEffect().bindCompressViews(compressValueText, surroundIcon, loudnessSwitch2);
        }
        DspDataManager.getProcessor().getSoundEffect().bindSubViews(sb1ValueText, sb2ValueText, sb1Switch, sb2Switch, sb1SeekBar, sb2SeekBar);

        eqCheckBox1 = (CheckBox) findViewById(R.id.eq_checbox_1);
        eqCheckBox2 = (CheckBox) findViewById(R.id.eq_checbox_2);
        eqCheckBox3 = (CheckBox) findViewById(R.id.eq_checbox_3);
        eqCheckBox4 = (CheckBox) findViewById(R.id.eq_checbox_4);

        // INVISIBLE rather than GONE keeps the checkbox space so the surrounding layout does not
        // shift. With no listener attached, checks on supported chips are ignored.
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


        // The 7/9 family chooses its visible panel from user mode. In user mode the DSP panel
        // becomes the tab; otherwise the sound-effect panel does.
        if (!DspDataManager.isChip7or9Family()) {
            applyLayoutMode(true);
        } else {
            LogUtils.info(" ==config 7900..." + DspDataManager.getInstance().isUserMode());
            if (DspDataManager.getInstance().isUserMode()) {
                leftContainer.setVisibility(View.GONE);
                soundEffectButton.setVisibility(View.GONE);
                if (DspDataManager.isChip88Family()) {
                    dspLayout2.setVisibility(View.VISIBLE);
                } else {
                    dspLayout.setVisibility(View.VISIBLE);
                }
                // This must be set before setEqButtonSelect(currentPanelId) near the end of the
                // method.
                currentPanelId = R.id.eq_buttom_dsp;
                if (DspDataManager.isChip88Family()) {
                    dspButton.setVisibility(View.GONE);
                    balanceButton.setVisibility(View.GONE);
                    disVisLayout.setVisibility(View.GONE);
                }
            } else {
                dspButton.setVisibility(View.GONE);
                dspLayout.setVisibility(View.GONE);
                leftContainer.setVisibility(View.VISIBLE);
                currentPanelId = R.id.eq_buttom_sound_effect;

            }

        }

        // Must run before the grid adapter is created, because the adapter is built over
        // adapterItems.
        loadBandList();

        presetGrid = (GridView) findViewById(R.id.ap3768_grisview);
        adapter = new GridAdapter(this, adapterItems, null);
        presetGrid.setAdapter(adapter);
        presetGrid.setOnItemClickListener(this);


        // Nine slots, with slots 5 and 6 left null. The null check in the loop is what keeps those
        // slots from throwing.
        indicatorImages = new ImageView[9];
        indicatorImages[0] = (ImageView) findViewById(R.id.ap3768_dsp_imget_ls);
        indicatorImages[1] = (ImageView) findViewById(R.id.ap3768_dsp_imget_perk);
        indicatorImages[2] = (ImageView) findViewById(R.id.ap3768_dsp_imget_hs);
        indicatorImages[3] = (ImageView) findViewById(R.id.ap3768_dsp_imget_blpf);
        indicatorImages[4] = (ImageView) findViewById(R.id.ap3768_dsp_imget_bhpf);
        indicatorImages[7] = (ImageView) findViewById(R.id.ap3768_dsp_imget_hc);
        indicatorImages[8] = (ImageView) findViewById(R.id.ap3768_dsp_imget_lc);
        // slots 5 and 6 stay empty
        for (int i = 0; i < indicatorImages.length; i++) {
            if (indicatorImages[i] != null) indicatorImages[i].setOnClickListener(this);
        }
        coordImage = (ImageView) findViewById(R.id.ap3768_dsp_imget_eq);
        dspGainIcon = (ImageView) findViewById(R.id.ap3768_dsp_imget_gain);
        coordImage.setOnClickListener(this);
        dspGainIcon.setOnClickListener(this);
        minScaleText = (TextView) findViewById(R.id.min_scale);
        maxScaleText = (TextView) findViewById(R.id.max_scale);

        if (DspDataManager.isChip88Family()) {
            // For the 88 family the page arrows live in firstPage, so prevImage and nextImage stay
            // null there.
            prevImage2 = (ImageView) firstPage.findViewById(R.id.ap3768_pre2);
            nextImage2 = (ImageView) firstPage.findViewById(R.id.ap3768_next2);
            prevImage2.setOnClickListener(this);
            nextImage2.setOnClickListener(this);
        } else {
            prevImage = (ImageView) findViewById(R.id.ap3768_pre);
            nextImage = (ImageView) findViewById(R.id.ap3768_next);
            prevImage.setOnClickListener(this);
            nextImage.setOnClickListener(this);
        }
        topLayout = (LinearLayout) findViewById(R.id.ap3768_layout_top);
        layoutBottom = (LinearLayout) findViewById(R.id.ap3768_layout_bottom);
        loudSwitchLayout = (LinearLayout) findViewById(R.id.eq3_loud_switch);
        loudShowImage = (ImageView) findViewById(R.id.eq3_loud_show);
        loudShowImage.setOnClickListener(this);

        // Orientation decides which scroll container is looked up. Only one of the landscape and
        // portrait references is non-null afterwards.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // show_7900 is looked up only in landscape, so dspTextSix is null in portrait.
            dspTextSix = (TextView) findViewById(R.id.show_7900);
            isPortrait = false;

            if (DspDataManager.isChip88Family()) {
                landscapeScrollView2 = (HorizontalScrollView) firstPage.findViewById(R.id.eq_sound_effect_scrollciew_land2);
            } else {
                landscapeScrollView = (HorizontalScrollView) findViewById(R.id.eq_sound_effect_scrollciew_land);
                // The logged values report whether the view can scroll horizontally at this point;
                // they do not change any state.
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
                // Portrait 7/9 layouts set the top, middle and bottom weights to 27, 40 and 18. If
                // these are the only weighted children, the middle area gets 40/85, about 47%, of
                // the free height.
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
                portraitScrollView2 = (ScrollView) findViewById(R.id.eq_sound_effect_scrollciew2);
            } else {
                portraitScrollView = (ScrollView) findViewById(R.id.eq_sound_effect_scrollciew);
                LogUtils.info("eq_sound_effect_scrollciew:"+portraitScrollView.canScrollVertically(2)+"_"+portraitScrollView.canScrollVertically(1));
            }
            if (DspDataManager.isChip7or9Family()) {
                loudSwitchLayout.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the row's height in portrait, unlike the GONE used in landscape.
                loudSwitchLayout.setVisibility(View.INVISIBLE);
            }
        }
        // Any state other than 1 shows the switch as off.
        if (DspDataManager.getProcessor().getLoudShowState() == 1) { // 1 = on
            loudShowImage.setImageResource(R.mipmap.switch_on);
        } else {
            loudShowImage.setImageResource(R.mipmap.switch_off);
        }
        // The order matters: rows are hidden first, the visible ones are laid out again, and then
        // the stored EQ selection is highlighted.
        hideBandRows();
        refreshBandLayout();
        setEqSelect(DspDataManager.getProcessor().getEqSelect());

        // The range labels and the coordinate area are drawn after the band state is in place.
        updateRangeLabels();
        updateCoordinateLayout();
        // repeatHandler gets its first message after 500 ms, so it starts once the views above are
        // set up.
        repeatHandler.sendEmptyMessageDelayed(0, 500L);
        updateSpeakTypeButtons();
        // Uses currentPanelId as left by the branches above, or its earlier static value.
        setEqButtonSelect(currentPanelId);

        // The source-mode buttons exist only for the 88 family, so these fields stay null
        // elsewhere.
        if (DspDataManager.isChip88Family()) {
            btModeText = (TextView) findViewById(R.id.btn_mode_bt);
            aux2ModeText = (TextView) findViewById(R.id.btn_mode_aux2);
            auxModeText = (TextView) findViewById(R.id.btn_mode_aux);
            tzModeText = (TextView) findViewById(R.id.btn_mode_tz);
            gxModeText = (TextView) findViewById(R.id.btn_mode_gx);
            settingText = (TextView) findViewById(R.id.setting);
            // Each mode button disables its own mode code when that code is already the current
            // mode, and enables it otherwise. The code passed is always the same one it compares
            // against.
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
                    // Every source button except bt also locks the pager and returns it to the
                    // first page.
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
                    // The setting entry closes this screen instead of opening another.
                    finish();
                }
            });
            // Highlights the current mode once all mode buttons have been found.
            updateModeHighlight();
        }
    }

}
