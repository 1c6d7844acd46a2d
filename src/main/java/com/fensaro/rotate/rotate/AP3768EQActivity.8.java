package com.fensaro.rotate.rotate;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.fensaro.rotate.rotate.data.audio.HlpData;
import com.fensaro.rotate.rotate.model.ModeItem;
import com.fensaro.rotate.rotate.view.ChannelModeDialog;
import com.fensaro.rotate.rotate.view.FreqDialog;
import com.fensaro.rotate.rotate.view.HLPView;
import com.fensaro.rotate.rotate.view.NumberPadHelpDialog;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * This screen edits the EQ, crossover (HLP), effect and balance settings of the DSP. It sends
 * changes over the connection and adjusts its layout to the orientation and chip family.
 */
public class AP3768EQActivity extends AppCompatActivity implements View.OnClickListener, VerticalSeekBar.SeekBarChangeListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener, ViewTreeObserver.OnGlobalLayoutListener, ModeActivity.StatusListener, ConnectionManager.DataListener {
    public ImageView bottomArrowView;
    public ImageView coordImage;
    private LinearLayout disVisLayout;
    private ChannelModeDialog balanceView;
    private FreqDialog channelView;
    private Spinner modeSpinner;
    private Matrix balanceMatrix;
    private Button okButton;
    public ImageView[] indicatorImages;
    public ImageView bottomArrow;
    public TextView titleText;
    public VerticalSeekBar bandSliderThree;
    public VerticalSeekBar bandSliderFive;
    public VerticalSeekBar seekBarMidRight;
    private HLPView hlpView;
    public ScrollView portraitScrollView;
    public ScrollView horizontalScrollView;
    public HorizontalScrollView eqScrollView;
    private int[] hlpHzValues;
    public HorizontalScrollView bandScroll;
    public TextView bottomLeft1Text;
    public TextView dspTextSeven;
    public LinearLayout ap3768Layout;
    RectF bounds;
    public ImageView thumbImage;
    private TextView channelLabel;
    public ImageView loudnessSwitchImage;
    public ConstraintLayout rootLayout;
    public LinearLayout bottomBandLayout;
    private ImageView surroundIcon;
    private NumberPadHelpDialog hlpBandPanel;
    public LinearLayout bandListLayout;
    public LinearLayout hlpPanel;
    private DspDataManager dataHolder;
    public LinearLayout bandListLayoutRight;
    public LinearLayout layoutBottom;
    public GridView presetGrid;
    private FrameLayout dspContainer;
    private PresetGridAdapter presetAdapter;
    private List<BandViewHolder> bandRows = new ArrayList<>();
    private List<ModeItem> modeItems = new ArrayList<>();
    /**
     * There are nine slots, all empty until the buttons are bound. Indexing past 8 throws an
     * exception.
     */
    private Button[] eqModeButtons = new Button[]{null, null, null, null, null, null, null, null, null};
    private Button[] presetButtons = new Button[]{null, null, null, null, null, null, null, null, null};
    public float offsetX = 0.0F;
    public float offsetY = 0.0F;

    /**
     * This holds the views of one band row, so each slider can be updated together with its label,
     * value and min/max texts.
     */
    class BandViewHolder {
        LinearLayout row;
        TextView label;
        VerticalSeekBar seekBar;
        TextView valueText;
        TextView minText;
        TextView maxText;
    }

    @Override
    public void onClick(View view) {
        LogUtils.debug("v click:" + view);
        switch (view.getId()) {
            // An id of 0 means the view has no id, and it is ignored.
            case 0:
                break;
            case R.id.ap3768_bottom_imageview:
            case R.id.ap3768_top_imageview:
            case R.id.ap3768_right_imageview:
            case R.id.ap3768_left_imageview:
                // All four arrow images go to nudgeThumb, which tells them apart by their id.
                nudgeThumb(view.getId());
                break;
            case R.id.bt_2way:
            case R.id.bt_3way:
            case R.id.bt_42way:
                LogUtils.debug("click:");
                // All three way-mode buttons call applyEqMode(true) the same way; nothing here
                // depends on which one was pressed.
                applyEqMode(true);
                break;
            case R.id.ap3768_next:
            case R.id.ap3768_next2:
                // Step the scroll position forward by 100 px, capped at the band layout size
                if (getResources().getConfiguration().orientation == 2) {
                    if (DspDataManager.isChip88Family()) {
                        // The step runs in a posted runnable on the UI thread, after any pending
                        // layout pass, so the row width it reads is current.
                        this.bandScroll.post(() -> {
                            // The stored position can overshoot the width by up to 100 px; the
                            // next click then pins it to the width. For example, with width 800,
                            // stored 700 and scrollX 750, the position becomes 850, and the
                            // following click sets it to 800. HorizontalScrollView.scrollTo clamps
                            // to the scrollable range, so the overshoot never scrolls past the
                            // end.
                            if (dataHolder.getProcessor().scrollPosition < bandListLayoutRight.getWidth()) {
                                dataHolder.getProcessor().scrollPosition = bandScroll.getScrollX() + 100;
                            } else {
                                dataHolder.getProcessor().scrollPosition = bandListLayoutRight.getWidth();
                            }
                            bandScroll.scrollTo(dataHolder.getProcessor().scrollPosition, bandScroll.getScrollY());

                        });
                    } else {
                        // This is the same forward step for layouts that are not in the 88 family,
                        // which use bandListLayout and eqScrollView instead of bandListLayoutRight
                        // and bandScroll.
                        this.eqScrollView.post(() -> {
                            if (dataHolder.getProcessor().scrollPosition < bandListLayout.getWidth()) {
                                dataHolder.getProcessor().scrollPosition = eqScrollView.getScrollX() + 100;
                            } else {
                                dataHolder.getProcessor().scrollPosition = bandListLayout.getWidth();
                            }
                            eqScrollView.scrollTo(dataHolder.getProcessor().scrollPosition, eqScrollView.getScrollY());
                        });
                    }
                } else if (getResources().getConfiguration().orientation == 1) {
                    if (DspDataManager.isChip88Family()) {
                        this.horizontalScrollView.post(() -> {
                            if (dataHolder.getProcessor().scrollPosition < bandListLayoutRight.getHeight()) {
                                dataHolder.getProcessor().scrollPosition = horizontalScrollView.getScrollY() + 100;
                            } else {
                                dataHolder.getProcessor().scrollPosition = bandListLayoutRight.getHeight();
                            }
                            // The stored position goes in the y argument, because this ScrollView
                            // only scrolls vertically.
                            horizontalScrollView.scrollTo(horizontalScrollView.getScrollY(), dataHolder.getProcessor().scrollPosition);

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
            case R.id.ap3768_pre:
            case R.id.ap3768_pre2:
                if (getResources().getConfiguration().orientation == 2) {
                    if (DspDataManager.isChip88Family()) {
                        this.bandScroll.post(() -> {
                            // Moving back lowers the position by 100 from the current scroll. It
                            // is reset to 0 only on the click after it reaches 0 or below. For
                            // example, scrollX 50 gives -50, and the next click gives 0.
                            if (dataHolder.getProcessor().scrollPosition > 0) {
                                dataHolder.getProcessor().scrollPosition = bandScroll.getScrollX() - 100;
                            } else {
                                dataHolder.getProcessor().scrollPosition = 0;
                            }
                        });
                        this.bandScroll.scrollTo(dataHolder.getProcessor().scrollPosition, bandScroll.getScrollX());
                    } else {
                        this.eqScrollView.post(() -> {
                            if (dataHolder.getProcessor().scrollPosition > 0) {
                                dataHolder.getProcessor().scrollPosition = eqScrollView.getScrollX() - 100;
                            } else {
                                dataHolder.getProcessor().scrollPosition = 0;
                            }
                        });
                        this.eqScrollView.scrollTo(dataHolder.getProcessor().scrollPosition, eqScrollView.getScrollX());
                    }
                } else if (getResources().getConfiguration().orientation == 1) {
                    if (DspDataManager.isChip88Family()) {
                        this.horizontalScrollView.post(() -> {
                            if (dataHolder.getProcessor().scrollPosition > 0) {
                                dataHolder.getProcessor().scrollPosition = horizontalScrollView.getScrollY() - 100;
                            } else {
                                dataHolder.getProcessor().scrollPosition = 0;
                            }
                        });
                        this.horizontalScrollView.scrollTo(this.horizontalScrollView.getScrollY(), dataHolder.getProcessor().scrollPosition);
                    } else {
                        portraitScrollView.post(() -> {
                            if (dataHolder.getProcessor().scrollPosition > 0) {
                                dataHolder.getProcessor().scrollPosition = portraitScrollView.getScrollY() - 100;
                            } else {
                                dataHolder.getProcessor().scrollPosition = 0;
                            }
                        });
                        this.portraitScrollView.scrollTo(portraitScrollView.getScrollY(), dataHolder.getProcessor().scrollPosition);
                    }
                }
                updateScrollArrows();
                break;
            case R.id.eq3_loud_show:
                // The state toggles between 0 and 1. Any value other than 0 is treated as on and
                // switched to 0.
                if (DspDataManager.getProcessor().getPowerState() == 0) {
                    loudnessSwitchImage.setImageResource(R.mipmap.switch_on);
                    DspDataManager.getProcessor().setPowerState(1);
                } else {
                    loudnessSwitchImage.setImageResource(R.mipmap.switch_off);
                    DspDataManager.getProcessor().setPowerState(0);
                }
                // The shared command buffer is changed in place. Only bytes 2 and 3 are written
                // here, so every other byte keeps whatever an earlier command left in it. Byte 3
                // carries the power state that was just set.
                byte[] buf = MusicPlayback.shortFrame;
                buf[2] = 0x03;
                buf[3] = (byte) DspDataManager.getProcessor().getPowerState();
                MusicPlayback.enqueueWrite(buf);
                break;
            case R.id.bt_ok:
                LogUtils.debug("bt_okClick");
                break;
            case R.id.ap3768_dsp_imget_ls:
                // The preset slots used by these buttons are 0 to 4, 7 and 8. Slots 5 and 6 are
                // not reached from this switch.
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
            case R.id.ap3768_dsp_pass:
                // The filter types are 0 for pass, 1 for 6 dB, 2 for 12 dB and 3 for 24 dB. The
                // type must be set on hlpView before sendHlpCommand, so that the command and the
                // refreshed position buttons use the new type.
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
                // viewMode 0 selects the EQ range and 1 selects the gain range. The range labels
                // are refreshed right away so they match the new mode.
                DspDataManager.getProcessor().viewMode = 0;
                updateRangeLabels();
                break;
            case R.id.ap3768_dsp_imget_gain:
                DspDataManager.getProcessor().viewMode = 1;
                updateRangeLabels();
                break;
            case R.id.tv_hlp_lp:
                HlpData hlpData3 = DspDataManager.getProcessor().getHlpData();
                // In 4/3-way mode the channel dialog edits the data, with false for the low-pass
                // side. Otherwise the number pad is limited to the range from getMinHigh to
                // getMaxHz and opened in mode 3 with the low-pass frequency.
                if (is43Way()) {
                    channelView.show(hlpData3, false);
                } else {
                    hlpBandPanel.setRange(hlpData3.getMinHigh(), hlpData3.getMaxHz());
                    hlpBandPanel.show(3, hlpData3.getFreq(), 0);
                }
                break;
            case R.id.tv_hlp_hp:
                HlpData hlpData2 = DspDataManager.getProcessor().getHlpData();
                LogUtils.debug("is 43way:" + is43Way() + " :" + DspDataManager.getProcessor().getParamItems().getLabel());
                // In 4/3-way mode the channel dialog opens with true for the high-pass side.
                // Otherwise the pad is limited to the range from getMinHz to getUpperLimit and
                // opened in mode 2 with the high-pass frequency.
                if (is43Way()) {

                    channelView.show(hlpData2, true);
                } else {
                    hlpBandPanel.setRange(hlpData2.getMinHz(), hlpData2.getUpperLimit());
                    hlpBandPanel.show(2, hlpData2.getHighFreq(), 0);
                }
                break;
            case R.id.img_hlpf_sw:
                toggleSliderLock();
                break;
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
            case R.id.img_2way_sw:
                this.balanceView.show();
                break;
            case R.id.img_sourround_sw:
                DspDataManager.getProcessor().getEffects().toggleSurround();
                // Surround and loudness changes refresh the second effect group, while the
                // sub-band toggles refresh the first. The argument false is passed in each case.
                setSecondEffect(false);
                break;
            case R.id.img_equal_sb1_sw:
                DspDataManager.getProcessor().getEffects().toggleSubBandOne();
                setFirstEffect(false);
                break;
            case R.id.img_equal_sb2_sw:
                DspDataManager.getProcessor().getEffects().toggleSubBandTwo();
                setFirstEffect(false);
                break;
            case R.id.img_equal_loudness_sw2:
            case R.id.img_equal_loudness_sw:
                DspDataManager.getProcessor().getEffects().toggleLoudness();
                setSecondEffect(false);
                break;
            case R.id.bt_user1:
            case R.id.bt_user2:
            case R.id.bt_user3:
                // All three user buttons apply the slot currently stored on the processor,
                // whichever button was clicked, and pass true to applyUserPreset.
                applyUserPreset(DspDataManager.getProcessor().getUserSlot(), true);
                break;

            default:
                // The handlers are tried in order, and each one reports whether it took the id.
                // Only ids that neither the position handler nor the HLP handler claims reach
                // handleHlpButtons, with 1.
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
        // configuration change that arrives before the pad exists.
        initLayout();
        if (this.hlpBandPanel != null) {
            this.hlpBandPanel.dismiss();
        }
    }
}
