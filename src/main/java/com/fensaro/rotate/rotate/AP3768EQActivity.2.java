package com.fensaro.rotate.rotate;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.audio.BalanceData;
import com.fensaro.rotate.rotate.model.ModeItem;
import com.fensaro.rotate.rotate.view.ChannelModeDialog;
import com.fensaro.rotate.rotate.view.FreqDialog;
import com.fensaro.rotate.rotate.view.HLPView;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Equaliser screen activity. It listens for clicks, vertical slider changes, check boxes, grid
 * item clicks, layout passes, mode status and incoming connection data, and branches on the chip
 * family reported by DspDataManager.
 */
public class AP3768EQActivity extends AppCompatActivity implements View.OnClickListener, VerticalSeekBar.SeekBarChangeListener,
        CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener, ViewTreeObserver.OnGlobalLayoutListener, ModeActivity.StatusListener, ConnectionManager.DataListener {
    /**
     * Holds the id of the selected bottom menu entry. It is static, so it is shared by every
     * instance, and sendEqMode uses it to choose which data set to reset.
     */
    public static int mainMenu = R.id.eq_buttom_dsp;
    public ImageView dspGainIcon;
    public CheckBox bypassCheckBox;

    public ScrollView horizontalScrollView;
    public HorizontalScrollView bandScroll;
    public HorizontalScrollView eqScrollView;
    public ImageView leftScrollArrowAlt;
    public ImageView iconRight;
    public ScrollView portraitScrollView;
    public ImageView arrowImage;
    public ImageView iconLeft;
    public LinearLayout bottomLayout;
    public TextView bottomLeft1Text;
    public TextView bottomRight2Text;
    private long lastTouchTime;
    private List<ModeItem> adapterItems = new ArrayList<>();
    private GridAdapter adapter;
    private DspDataManager dataHolder;
    private HLPView hlpView;
    private FreqDialog channelView;
    private ChannelModeDialog balanceView;

    public ImageView thumbImage;
    public ImageView topArrowImage;
    public ImageView modeIcon;

    private Matrix balanceMatrix;
    private Matrix inverseMatrix;

    /**
     * Fixed at nine slots, and bindButtons fills them by index. buttonIds and wayButtonIds must
     * not hold more ids than this, or the assignment overflows.
     */
    private Button[] eqModeButtons = {null, null, null, null, null, null, null, null, null};
    private Button[] bandButtonsB = {null, null, null, null, null, null, null, null, null};
    private String[] slopeLabels = new String[3];
    private Button confirmButton;
    private Button loadButton;
    private Button positionButton;
    private Button positionButtonFour;
    private Button[] positionButtons = new Button[5];
    private Button exportButton;
    private Button saveButton;
    private Button deleteButton;
    private Button presetButtonD;
    private Button resetButton2;
    private Button applyButton;
    private Button optionButton;


    private String[] channelLabels = {null, null, null};

    public float balance = 0.0F;

    public float lastY = 0.0F;

    public boolean isLandscape = false;
    public ImageView bottomArrow;
    public LinearLayout lowerLayout;

    public ImageView rightArrowImage;
    public LinearLayout channelContainer;
    private TextView channelLabel;
    private Button channelButton;
    private HorizontalScrollView channelScrollView;
    private LinearLayout hlpLayout;

    public ConstraintLayout rootLayout;




    private ImageButton[] imageButtons = new ImageButton[]{null, null, null, null, null, null, null, null};


    private Button[] speakTypeButtons = new Button[6];

    private Button button42FrontLeft;
    private Button button42FrontRight;
    private Button button42Rear;
    /**
     * Twenty-one slots. updateSpeakTypeButtons hides or shows every entry from index 6 onward, so
     * all of them must be bound before it runs.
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
    public ImageView bottomArrowView;
    private boolean flagEnabled = true;
    private int currentBand2 = 0;
    public LinearLayout bottomContainer;
    public VerticalSeekBar bandSliderSeven;
    private LinearLayout balanceContainer;
    public TextView dspLabelOne;
    public TextView dspLabelTwo;



    // Drags the balance thumb and sends the resulting balance/fade values.
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        float downX = 0.0F;
        float downY = 0.0F;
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

                    // On the 56 family in the non four-way layout, only the horizontal axis
                    // follows the finger. The vertical position is pinned to half of lastY,
                    // centred on the thumb's height.
                    if (DspDataManager.isChip56Family() && !DspDataManager.getProcessor().getParamItems().isFourWay()) {
                        moveDot(v.getLeft() + mPaintX, lastY / 2.0F - thumbImage.getHeight() / 2);
                    } else {
                        moveDot(v.getLeft() + mPaintX, v.getTop() + mPaintY);
                    }

                    // The thumb's centre, rather than its top-left corner, is mapped to balance
                    // and fade. This keeps the value independent of the thumb size.
                    float centerX = v.getLeft() + v.getWidth() / 2;
                    float centerY = v.getTop() + v.getHeight() / 2;

                    PointF mPoint = computeTouchPoint(centerX, centerY);
                    // A command is sent only when a rounded coordinate changes. For example,
                    // moving from 3.4 to 3.6 crosses to 4 and sends, while moving from 3.6 to 4.4
                    // still rounds to 4 and sends nothing. This keeps a drag from flooding the
                    // link.
                    if (lastRoundedX != new BigDecimal(mPoint.x).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue() || lastRoundedY != new BigDecimal(mPoint.y).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue()) {
                        lastRoundedX = new BigDecimal(mPoint.x).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
                        lastRoundedY = new BigDecimal(mPoint.y).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
                        // The stored values are truncated with an int cast, while the change check
                        // above rounds half up. At 3.6, for instance, the check sees 4 but 3 is
                        // stored.
                        DspDataManager.getProcessor().getParamItems().setBalanceAndFade((int) mPoint.x, (int) mPoint.y);
                        refreshPosition();
                        sendSettings(true);
                    }


                    break;
                case MotionEvent.ACTION_UP:
                    // On release, the point under the thumb's final centre is committed. The last
                    // value is then sent without delay, whereas during the drag it is sent
                    // delayed.
                    onTouchPoint(thumbImage.getLeft() + thumbImage.getWidth() / 2, thumbImage.getTop() + thumbImage.getHeight() / 2);
                    refreshPosition();
                    sendSettings(false);
                    break;
                default:
                    // Other actions are not consumed, so the event can reach other handlers.
                    return false;
            }
            return true;
        }

    };


    private void updateSpeakTypeButtons() {
        saveButton.setSelected(false);
        resetButton2.setSelected(false);
        presetButtonD.setSelected(false);
        deleteButton.setSelected(false);
        applyButton.setSelected(false);
        exportButton.setSelected(false);
        int speakType = DspDataManager.getProcessor().getHlpData().getSpeakType();


        // On the 56 family, the button to select comes from getSpeakTypeIndex rather than from the
        // raw speak type (see below).
        if (DspDataManager.isChip56Family()) {
            speakType = DspDataManager.getProcessor().getHlpData().getSpeakType();
            LogUtils.c("7604 speakType:" + speakType);
        }

        LogUtils.a("init type status:" + speakType + DspDataManager.getProcessor().getHlpData());

        // Outside the 40 family, a speak type of 2 shows only the first six eqButtons. The 40
        // family skips this and redraws the HLP data instead.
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
            LogUtils.c("is7604_FY2:" + speakType + " .. is42Way:" + DspDataManager.getProcessor().getParamItems().isFourWay() + ":" + DspDataManager.getProcessor().getParamItems().getChannelMode() + " getSpeakTypeIndex()" + DspDataManager.getProcessor().getSpeakTypeIndex());
            speakTypeButtons[DspDataManager.getProcessor().getSpeakTypeIndex()].setSelected(true);
        } else {
            // speakType is used directly as an index into the six speakTypeButtons, so it must lie
            // between 0 and 5.
            speakTypeButtons[speakType].setSelected(true);
        }

    }

    private void setSpeakType(int speakType) {
        applySpeakType(speakType, true);
    }

    /**
     * When notifyChange is false, only the view and buttons are updated and no HLP command goes
     * out. This lets the screen reflect state without echoing it back to the device.
     */
    private void applySpeakType(int value, boolean notifyChange) {
        LogUtils.c("set speak type:" + value);
        hlpView.setSpeakType(value);
        if (notifyChange) {
            sendHlpCommand();
        }
        refreshSpeakButtons();
        refreshSpeakLabels();
    }

    private void updatePositionButtons() {
        if (DspDataManager.getProcessor().getHlpData() == null) {
            return;
        }
        int index8827 = DspDataManager.getProcessor().getHlpData().getHlpType();
        positionButton.setSelected(false);
        loadButton.setSelected(false);
        confirmButton.setSelected(false);
        positionButtonFour.setSelected(false);
        // An HLP type outside 0 to 3 leaves all four buttons unselected.
        switch (index8827) {
            case 0:
                positionButton.setSelected(true);
                break;
            case 1:
                loadButton.setSelected(true);
                break;
            case 2:
                confirmButton.setSelected(true);
                break;
            case 3:
                positionButtonFour.setSelected(true);
                break;
        }
    }

    private void initLayout() {
        // The 57 chip uses its own layout. The views looked up later must exist in both layouts.
        int layoutResId = DspDataManager.isChip57() ? R.layout.activity_ap3768_eq_fy3 : R.layout.activity_ap3768_eq;
        setContentView(layoutResId);
        rootLayout = findViewById(R.id.ap3768_layout);
        int orientation = this.getResources().getConfiguration().orientation;
        MusicPlayback.applyBackground(rootLayout, orientation);
        if (!DspDataManager.isChip7or9Family()) {
            // Both branches copy defaultButtonIds.length entries, so altButtonIds must be at least
            // that long.
            System.arraycopy(defaultButtonIds, 0, buttonIds, 0, defaultButtonIds.length);
        } else {
            System.arraycopy(altButtonIds, 0, buttonIds, 0, defaultButtonIds.length);
        }

        // Message 2 is posted 500 ms after setContentView, so the handler runs after the new
        // layout has been attached.
        repeatHandler.sendEmptyMessageDelayed(2, 500);
        LogUtils.c("send delay init");
    }

    private void selectPosition(int position) {
        LogUtils.a("set Position:" + position);
        // Only positions 0 to 4 are stored. Any other value, such as the result of a failed preset
        // lookup, still clears the button highlights below without changing the data.
        if (position >= 0 && position < 5) {
            DspDataManager.getProcessor().getParamItems().setPosition(position);
            refreshSliderPosition();
        }
        if (positionButtons[0] != null) {
            for (int i = 0; i < positionButtons.length; i++) {
                // Exactly one button is selected when position is in range, and none otherwise.
                positionButtons[i].setSelected(i == position);
            }
        }
        if (!DspDataManager.getProcessor().getParamItems().isFourWay()) {
            // In the non four-way layout, position 1 maps to the front-left button, 0 to
            // front-right and 2 to rear.
            button42FrontLeft.setSelected(position == 1);
            button42FrontRight.setSelected(position == 0);
            button42Rear.setSelected(position == 2);
        }
    }

    private void setPositionAndSend(int position) {
        // The data is updated before the UI and the command, so buildPositionCommand reads the new
        // position.
        DspDataManager.getProcessor().getParamItems().applyPosition(position, true);
        selectPosition(position);
        MusicPlayback.enqueueWrite(DspDataManager.getProcessor().getParamItems().buildPositionCommand());
    }

    private void sendEqMode() {
        // The 56 family resets only the data for the active menu and reports a mode byte of 1 to 4
        // plus a sub-mode. The DSP menu sends mode 0 with sub-mode 0.
        if (DspDataManager.isChip56Family()) {
            int mode = 0;
            int subMode = 0;
            switch (mainMenu) {
                case R.id.eq_buttom_balance:
                    DspDataManager.getProcessor().getParamItems().reset();
                    mode = 3;
                    subMode = DspDataManager.getProcessor().getParamItems().getChannelMode();
                    break;
                case R.id.eq_buttom_bass_booster:
                    DspDataManager.getProcessor().getBassBoostData().reset();
                    mode = 1;
                    subMode = DspDataManager.getProcessor().getParamItems().getChannelMode();
                    break;
                case R.id.eq_buttom_sound_hlpf:
                    // The HLP sub-mode is read after resetHlpData, so the command carries the
                    // speak type as it stands after the reset.
                    DspDataManager.getProcessor().resetHlpData();
                    mode = 2;
                    subMode = DspDataManager.getProcessor().getHlpData().getSpeakType();
                    break;
                case R.id.eq_buttom_dsp:
                    DspDataManager.getProcessor().resetDspData();
                    break;
                case R.id.eq_buttom_surround:
                    DspDataManager.getProcessor().resetSurroundData();
                    mode = 4;
                    subMode = DspDataManager.getProcessor().getParamItems().getChannelMode();
                    break;
            }
            MusicPlayback.enqueueWrite(new byte[]{0x5A, 0x46, 0x0a, (byte) mode, (byte) subMode, 0x00});
        } else if (DspDataManager.isChip88Family()) {
            MusicPlayback.enqueueWrite(new byte[]{0x5A, 0x46, 0x04, (byte) 0x00});
        } else {
            MusicPlayback.sendSourceSelect(0x24);
        }
        // The screen is rebuilt after the reset command, whatever the chip family.
        initializeScreen();
    }

    private void highlightModeText(TextView modeText) {
        // Every mode label is greyed first, so at most one ends up highlighted. Passing null
        // leaves them all grey.
        hlpFrontText.setTextColor(Color.parseColor("#aaaaaa"));
        hlpMiddleText.setTextColor(Color.parseColor("#aaaaaa"));
        hlpTailText.setTextColor(Color.parseColor("#aaaaaa"));
        modeTextFour.setTextColor(Color.parseColor("#aaaaaa"));
        modeGxText.setTextColor(Color.parseColor("#aaaaaa"));
        if (modeText != null) {
            modeText.setTextColor(Color.parseColor("#66CCFF"));
        }
    }

    private void setCurrentBand(int bandId) {
        handleHlpButtons(currentBand2, bandId);

    }

    private void setBandValue(int bandId, int value) {
        // A level change is sent at once via sub command 4, whatever bandId is.
        DspDataManager.getProcessor().getParamItems().getSubData()[bandId].setLevel(value);
        sendBandData(4, false);

    }

    private void refreshSliderPosition() {
        float positionX;
        float positionY;

        // In this layout fade is not shown, so the thumb's vertical coordinate is forced to 0.
        if (DspDataManager.isChip56Family() && !DspDataManager.getProcessor().getParamItems().isFourWay()) {
            positionX = DspDataManager.getProcessor().getParamItems().getBalance();
            positionY = 0F;
        } else {
            positionX = DspDataManager.getProcessor().getParamItems().getBalance();
            positionY = DspDataManager.getProcessor().getParamItems().getFade();
        }
        moveThumbToCoord(positionX, positionY);
    }

    private void updateScrollArrows() {
        if (DspDataManager.isChip88Family()) {
            if (bandScroll != null) {
                // On this chip both arrows stay hidden whatever the scroll state.
                bandScroll.canScrollHorizontally(1);
                iconRight.setVisibility(View.GONE);
                bandScroll.canScrollHorizontally(-1);
                leftScrollArrowAlt.setVisibility(View.GONE);
            }
        } else if (eqScrollView != null) {

            LogUtils.c("==eq_sound_effect_scrollciew_land:" + eqScrollView.canScrollHorizontally(1) + "_" + eqScrollView.canScrollHorizontally(-1));
            if (!DspDataManager.isChip88Family()) {
                if (eqScrollView.canScrollHorizontally(1)) {
                    arrowImage.setVisibility(View.VISIBLE);
                } else {
                    arrowImage.setVisibility(View.INVISIBLE);
                }
                if (eqScrollView.canScrollHorizontally(-1)) {
                    iconLeft.setVisibility(View.VISIBLE);
                } else {
                    iconLeft.setVisibility(View.INVISIBLE);
                }
            } else {
                eqScrollView.canScrollHorizontally(1);
                iconRight.setVisibility(View.GONE);
                eqScrollView.canScrollHorizontally(-1);
                leftScrollArrowAlt.setVisibility(View.GONE);
            }
        }

        // The vertical scroll checks follow the same rules as the horizontal ones above. A missing
        // scroll view ends the method early.
        if (DspDataManager.isChip88Family()) {
            if (horizontalScrollView == null) {
                return;
            }
            if (!DspDataManager.isChip88Family()) {
                if (horizontalScrollView.canScrollVertically(1)) {
                    arrowImage.setVisibility(View.VISIBLE);
                } else {
                    arrowImage.setVisibility(View.INVISIBLE);
                }
                if (horizontalScrollView.canScrollVertically(-1)) {
                    iconLeft.setVisibility(View.VISIBLE);
                } else {
                    iconLeft.setVisibility(View.INVISIBLE);
                }
            } else {
                horizontalScrollView.canScrollVertically(1);
                iconRight.setVisibility(View.GONE);
                horizontalScrollView.canScrollVertically(-1);
                leftScrollArrowAlt.setVisibility(View.GONE);
            }
        } else {
            if (portraitScrollView == null) {
                return;
            }
            LogUtils.c("==eq_sound_effect_scrollciew:" + portraitScrollView.canScrollVertically(1) + "_" + portraitScrollView.canScrollVertically(-1));
            if (!DspDataManager.isChip88Family()) {
                if (portraitScrollView.canScrollVertically(1)) {
                    arrowImage.setVisibility(View.VISIBLE);
                } else {
                    arrowImage.setVisibility(View.INVISIBLE);
                }
                if (portraitScrollView.canScrollVertically(-1)) {
                    iconLeft.setVisibility(View.VISIBLE);
                } else {
                    iconLeft.setVisibility(View.INVISIBLE);
                }
            } else {
                portraitScrollView.canScrollVertically(1);
                iconRight.setVisibility(View.GONE);
                portraitScrollView.canScrollVertically(-1);
                leftScrollArrowAlt.setVisibility(View.GONE);
            }
        }
    }

    private void sendBandData(int bandId, boolean delayed) {
        if (delayed) {
            MusicPlayback.enqueueOnce(DspDataManager.getProcessor().getParamItems().buildSubCommand(bandId));
        } else {
            MusicPlayback.enqueueWrite(DspDataManager.getProcessor().getParamItems().buildSubCommand(bandId));
        }
    }

    private void sendSettings(boolean delayed) {
        // The command format depends on the chip: 7 or 9 family, then any other supported chip,
        // then the fallback. delayed is passed through to each sender.
        if (DspDataManager.isChip7or9Family()) {
            sendStateCommand(delayed);
        } else if (DspDataManager.isChipSupported()) {
            sendModeAwareBalance(delayed);
        } else {
            refreshEqCommand(delayed);
        }
    }

    private void toggleSliderLock() {
        // Flips the current send flag, then redraws the lock indicator to match it.
        setSendEnabled(!flagEnabled);
        refreshLockState();
    }

    private void refreshPosition() {
        // The position buttons follow the preset that matches the current balance and fade, if
        // any.
        selectPosition(DspDataManager.getProcessor().getParamItems().findPresetIndex());
    }

    private String getSlopeText(int index) {
        LogUtils.c(" getSlopStr:" + index);
        int value = DspDataManager.getProcessor().getHlpData().getSlops()[index];
        // A slope of 0 shows the first label. Any other value is shown as its negative in dB, so
        // 12 is displayed as "-12dB".
        if (value == 0) {
            return slopeLabels[0];
        }
        return -value + "dB";
    }

    private void updateSpeakerPositions(boolean initMode) {
        // Four speaker volumes come from the distance to corners at plus or minus 25. A distance
        // of 0 gives 100, and each unit of distance lowers the volume by √2, so a distance of 10
        // gives 100 − 14.14, truncated to 85.
        if (!initMode) {
            BalanceData.BalanceSubData[] subDataArray = DspDataManager.getProcessor().getParamItems().getSubData();
            subDataArray[2].setVolume((int) (100.0D - Math.sqrt(2.0D) * distanceToPoint(-25.0D, -25.0D)));
            subDataArray[3].setVolume((int) (100.0D - Math.sqrt(2.0D) * distanceToPoint(25.0D, -25.0D)));
            subDataArray[4].setVolume((int) (100.0D - Math.sqrt(2.0D) * distanceToPoint(-25.0D, 25.0D)));
            subDataArray[5].setVolume((int) (100.0D - Math.sqrt(2.0D) * distanceToPoint(25.0D, 25.0D)));
        }
        // The band rows are redrawn even in init mode, when the volumes are left untouched.
        refreshFirstBandRow();
        refreshSecondBandRow();
        refreshThirdBandRow();
        refreshFourthBandRow();
    }


    private void updateChannelView() {
        if (DspDataManager.isChip56Family()) {
            LogUtils.c("channel mode:" + DspDataManager.getProcessor().getParamItems().getChannelMode());
            // The channel mode indexes channelLabels, which has three entries, so it must be 0, 1
            // or 2.
            channelButton.setText(channelLabels[DspDataManager.getProcessor().getParamItems().getChannelMode()]);
            bandButtons();
            // Channel mode 0 shows the five position buttons. Other modes hide them with
            // INVISIBLE, which keeps their space, and show the three 4.2 buttons instead.
            if (DspDataManager.getProcessor().getParamItems().getChannelMode() == 0) {
                button42Rear.setVisibility(View.GONE);
                button42FrontLeft.setVisibility(View.GONE);
                button42FrontRight.setVisibility(View.GONE);

                for (int i = 0; i < positionButtons.length; i++) {
                    positionButtons[i].setVisibility(View.VISIBLE);
                }
            } else {
                for (int i = 0; i < positionButtons.length; i++) {
                    positionButtons[i].setVisibility(View.INVISIBLE);
                }
                button42Rear.setVisibility(View.VISIBLE);
                button42FrontLeft.setVisibility(View.VISIBLE);
                button42FrontRight.setVisibility(View.VISIBLE);
            }
        } else {
            // These buttons may be absent from the layout on other chips, so they are checked for
            // null.
            if (button42Rear != null) {
                button42Rear.setVisibility(View.GONE);
                button42FrontLeft.setVisibility(View.GONE);
                button42FrontRight.setVisibility(View.GONE);
            }

        }
        updateCoordinateLayout();
    }

    private void updateModeHighlight() {
        int currentMode = DspDataManager.getProcessor().getCurrentMode();
        TextView targetTextView;
        switch (currentMode) {
            case 3:
                targetTextView = hlpTailText;
                break;
            case 4:
                targetTextView = hlpFrontText;
                break;
            case 13:
                targetTextView = hlpMiddleText;
                break;
            case 15:
                targetTextView = modeTextFour;
                break;
            case 16:
                targetTextView = modeGxText;
                break;
            default:
                targetTextView = null;
        }
        // Over USB, the highlight changes only while connected. Otherwise it is applied
        // unconditionally.
        if (ConnectionManager.isUsbMode()) {
            if (ConnectionManager.getConnection().isConnected()) {
                highlightModeText(targetTextView);
                LogUtils.c("current mode:" + currentMode);
            }
        } else {
            highlightModeText(targetTextView);
        }
    }

    private void setBandEnabled(int bandId, boolean enabled) {
        boolean[] channelEnabled = MusicPlayback.channelEnabled;
        if (!channelEnabled[bandId]) {
            channelEnabled[bandId] = false;
        }
        handleActionFinish(bandId, enabled);
    }

    private void refreshChannelAndSend(boolean refreshOnly) {
        updateChannelView();
        // The mode command is sent only for the 56 family and only when refreshOnly is true. For
        // all other calls this method just refreshes the view.
        if (DspDataManager.isChip56Family() && refreshOnly) {
            MusicPlayback.enqueueWrite(DspDataManager.getProcessor().getParamItems().buildModeCommand());
        }
    }

    private void applyBalance(boolean initMode) {
        if (!initMode) {
            BalanceData.BalanceSubData[] subDataArray = DspDataManager.getProcessor().getParamItems().getSubData();
            // Corners at plus or minus 7 with a base of 28. The factor of about 0.857, which is
            // 6/7, scales the result down, so a distance of 0 gives 28 × 6/7 = 24.
            subDataArray[0].setVolume((int) ((28.0D - Math.sqrt(2.0D) * distanceToPoint(-7.0D, -7.0D)) * 0.8571428656578064D));
            subDataArray[1].setVolume((int) ((28.0D - Math.sqrt(2.0D) * distanceToPoint(7.0D, -7.0D)) * 0.8571428656578064D));
            subDataArray[2].setVolume((int) ((28.0D - Math.sqrt(2.0D) * distanceToPoint(-7.0D, 7.0D)) * 0.8571428656578064D));
            subDataArray[3].setVolume((int) ((28.0D - Math.sqrt(2.0D) * distanceToPoint(7.0D, 7.0D)) * 0.8571428656578064D));
            LogUtils.a("blance:" + subDataArray[2] + "_" + subDataArray[3] + ":" + subDataArray[0] + "_" + subDataArray[1]);
        }
        refreshFirstBandRow();
        refreshSecondBandRow();
        refreshThirdBandRow();
        refreshFourthBandRow();
    }

    private void bindButtons() {
        int i;
        // The 88 family binds bandButtonsB from wayButtonIds. All other chips bind eqModeButtons
        // from buttonIds.
        if (DspDataManager.isChip88Family()) {
            for (i = 0; i < wayButtonIds.length; i++) {
                bandButtonsB[i] = findViewById(wayButtonIds[i]);
                bandButtonsB[i].setOnClickListener(this);
            }
        } else {
            for (i = 0; i < buttonIds.length; i++) {
                eqModeButtons[i] = findViewById(buttonIds[i]);
                eqModeButtons[i].setOnClickListener(this);
            }
        }
    }

    /**
     * Holds the views of one band column: the row, its label, the slider, the current value and
     * the max and min captions.
     */
    class BandViewHolder {
        LinearLayout row;
        TextView label;
        VerticalSeekBar seekBar;
        TextView valueText;
        TextView maxText;
        TextView minText;
    }
}
