package com.fensaro.rotate.rotate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.audio.EqData;
import com.fensaro.rotate.rotate.parser.CommandCodes;
import com.fensaro.rotate.rotate.view.ChannelSettingsView;
import com.fensaro.rotate.rotate.view.CustomerViewPager;
import com.fensaro.rotate.rotate.view.HLPView;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;
import java.util.ArrayList;
import java.util.List;

public class AP3768EQActivity extends AppCompatActivity implements View.OnClickListener, VerticalSeekBar.SeekBarChangeListener,
        CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener,
        ViewTreeObserver.OnGlobalLayoutListener, ModeActivity.StatusListener, ConnectionManager.DataListener {
    public static int currentPanelId = R.id.eq_buttom_dsp;
    private ChannelSettingsView eqPanel;
    public LinearLayout leftContainer;
    public LinearLayout dspLayout;
    public LinearLayout controlPanel;
    public LinearLayout balanceLayout;
    public ImageView bottomArrowView;
    public LinearLayout surroundLayout;
    private CustomerViewPager pagerView;
    public LinearLayout dspHlpLayout;
    private View firstPage;
    public LinearLayout positionContentLayout;
    private TextView hlpTailText;
    private View secondPage;
    private ConstraintLayout bassBoosterPanel;
    private TextView modeTextFour;
    private List<View> pages;
    private PagerAdapter pagerAdapter;
    private Button confirmButton;
    public TextView balanceButton;
    public TextView dspButton;
    public TextView soundEffectButton;
    public TextView surroundButton;
    public ImageView[] indicatorImages;
    public TextView hlpfButton;
    public ImageView coordImage;
    public TextView bassBoosterButton;
    public ImageView dspGainIcon;
    public TextView dspLabelOne;
    public TextView dspLabelTwo;
    private Button importButton;
    private HLPView hlpView;
    public HorizontalScrollView eqScrollView;
    public TextView modeTextFive;
    public TextView bottomLeftText;
    public ImageView thumbImage;
    public CheckBox checkBoxB;
    public ConstraintLayout rootLayout;
    public LinearLayout bandListLayoutRight;
    public LinearLayout bandListLayout;
    private ConstraintLayout balancePositionLayout;
    public LinearLayout topLayout;
    public LinearLayout bottomLayout;
    private FrameLayout bottomFrame;
    public GridView presetGrid;
    private FrameLayout bdFrame;
    private List<BandViewHolder> bandRows = new ArrayList<>();
    public float balance = 0.0F;
    int currentBand = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // =============== 初始化 ViewPager ==================
        LayoutInflater inflater = getLayoutInflater();
        // Both pages are inflated with a null parent so they can be attached and detached freely
        // by the pager; their layout params come from the pager instead of a root.
        firstPage = inflater.inflate(R.layout.viewpager_first_layout, null);
        secondPage = inflater.inflate(R.layout.viewpager_second_layout, null);
        // 初始化界面
        initLayout();
        // This runs after initLayout so the commander is set up once the views exist, and before
        // the listener registration at the end of onCreate.
        MusicPlayback.finishActivities(this, false);
        pagerView = findViewById(R.id.viewpager);
        pages = new ArrayList<>();
        pages.add(firstPage);
        pages.add(secondPage);

        // Each page View serves as its own key object, so isViewFromObject compares identity and
        // the pages list must keep the same instances for as long as the adapter is attached.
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
                // The stored View is added directly, so one page can't sit in two containers;
                // destroyItem has to remove it before the pager asks to instantiate the same
                // position again.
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
        // Registered here and removed in onDestroy; the pair must stay matched or the manager
        // keeps a reference to a destroyed activity.
        ConnectionManager.getInstance().addListener(this);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnectionManager.getInstance().removeListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // The coordinate layout is only recomputed while the balance panel is showing; a null
        // check guards layout passes that happen before initLayout assigns the field.
        if (balanceLayout!=null && balanceLayout.getVisibility()==View.VISIBLE)
            updateCoordinateLayout();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The mode is applied first; position 8 then also switches the bottom bar to the DSP
        // panel. Both chip-family branches do the same thing, so the result does not depend on the
        // family check.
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
        // The global-layout listener is added in onPause as well as onResume and is never removed
        // here, so each pause/resume cycle can add it again and onGlobalLayout may run more than
        // once per layout pass.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.debug("==onResume==");
        MusicPlayback.applyBackground(rootLayout,getResources().getConfiguration().orientation);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        ModeActivity.setStatusListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The commander is released only when the whole app has gone to the background, not
        // whenever this activity is stopped, so moving to another in-app screen keeps the
        // connection.
        boolean isBackground = !ModeActivity.isAppForeground(this);
        if (isBackground) {
            MusicPlayback.stopChat();
        }
    }

    /**
     * Exactly one indicator gets the "pre" image and the rest get "run"; an index outside the
     * array leaves all of them at "run". Null slots are skipped.
     */
    public void highlightIndicator(int index) {
        for (int i = 0; i < indicatorImages.length; i++) {
            if (indicatorImages[i] != null)
                indicatorImages[i].setImageResource(index == i ? R.mipmap.dsp_type_backgroud_pre : R.mipmap.dsp_type_backgroud_run);
        }
    }
    /**
     * Mode positions in range are translated through commandOrder before highlighting, e.g.
     * position 2 highlights slot commandOrder[2]. Out-of-range values pass through unchanged and
     * end up highlighting nothing.
     */
    public void selectIndicator(int index) {
        // map the mode position to its indicator slot
        if (index>=0 && index< CommandCodes.commandOrder.length)
            index=CommandCodes.commandOrder[index];
        highlightIndicator(index);
    }


    @Override
    public void onStatusChanged() {
        updateModeHighlight();
    }

    /**
     * Both reset ids skip the reset block, so the current panel, the button icons and the panel
     * visibility stay as they are while a reset runs. Every other id first clears all buttons to
     * normal and hides all panels, then the switch selects and shows one.
     */
    public void setEqButtonSelect(int id) {
        if (id != R.id.eq_buttom_reset2 && id != R.id.eq_buttom_reset) {
            currentPanelId = id;
            balanceButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_balance, 0, 0);
            dspButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_dsp, 0, 0);
            soundEffectButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_sound_effect, 0, 0);
            // On chip-40 devices the surround button is shown as delay, and on chip-56 devices the
            // bass booster button is also reset; that button may be null, so it is checked.
            boolean is40= DspDataManager.isChip40Family();
            if (is40) {
                surroundButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eq_buttom_delay, 0, 0);
                if (DspDataManager.isChip56Family()){
                    if (bassBoosterButton!=null) {
                        bassBoosterButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.bass_booster_n, 0, 0);
                        bassBoosterButton.setTextColor(getResources().getColor(R.color.eq_buttom_color));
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
            // On chip-88 devices the DSP layout is never hidden or shown by this method; its
            // visibility is left to other code.
            if (!DspDataManager.isChip88Family())
                dspLayout.setVisibility(View.GONE);
            balanceLayout.setVisibility(View.GONE);
            surroundLayout.setVisibility(View.GONE);
            dspHlpLayout.setVisibility(View.GONE);
            positionContentLayout.setVisibility(View.GONE);
            bassBoosterPanel.setVisibility(View.GONE);
        }
        // This logs currentPanelId after it has been updated, so for a non-reset id both values in
        // the message are the same.
        LogUtils.debug(currentPanelId+" setEQButtomSelect:"+id);
        switch (id) {
            case R.id.eq_buttom_balance:
                balanceButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.eq_balance_pre, 0, 0);
                balanceButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                balanceLayout.setVisibility(View.VISIBLE);
                // The coordinate layout is recomputed only while balance is exactly zero. The
                // slider is repositioned in a post so that thumbImage has been measured before it
                // moves.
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
                    // The chip-40 position panel is refreshed each time it is opened so it
                    // reflects current data.
                    eqPanel.refresh();
                } else
                    surroundLayout.setVisibility(View.VISIBLE);
                return;
            case R.id.eq_buttom_bass_booster:
                 bassBoosterPanel.setVisibility(View.VISIBLE);
                 // Bass booster data is updated when its panel opens, before the button is
                 // highlighted.
                 DspDataManager.getInstance().getBassBooster().update();
                 bassBoosterButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.bass_booster_s, 0, 0);
                 bassBoosterButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                 return;
            case R.id.eq_buttom_sound_hlpf:
                hlpfButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.hlpf_d, 0, 0);
                hlpfButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                dspHlpLayout.setVisibility(View.VISIBLE);
                return;
            // The plain reset sends the EQ mode immediately, while reset2 only sends it after the
            // user confirms in a dialog; cancelling sends nothing.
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
    public void onStopDrag(VerticalSeekBar VerticalSeekBar) {
        // When a drag ends, the value shown is the one for the seek bar's id and currentBand,
        // passed with false.
        showBandValue(VerticalSeekBar.getId(),currentBand, false);
    }

    /**
     * Range labels depend on the chip: supported chips show plus or minus half of gainCenter (for
     * example 24 gives -12 and 12); other non-7/9 chips show -24..24 when eqType is 1 and 1..120
     * otherwise, and swap the two icons; 7/9 chips show -12..+12. The seek bars are refreshed
     * afterwards in every case.
     */
    public void updateRangeLabels(){

        String value ;
        if (DspDataManager.isChipSupported()){
            // Integer division applies, so an odd gainCenter is truncated, e.g. 25 gives -12 and
            // 12.
            value = -EqData.gainCenter/2+"";
            dspLabelOne.setText(""+value);
            value = EqData.gainCenter/2+"";
            dspLabelTwo.setText(""+value);
        }
        else if (!DspDataManager.isChip7or9Family()){
            if (DspDataManager.getInstance().eqType==1) {
                value = "-24";
                dspLabelOne.setText(value);
                value = "24";
                dspLabelTwo.setText(value);
                dspGainIcon.setImageResource(R.mipmap.dsp_type_backgroud_pre);
                coordImage.setImageResource(R.mipmap.dsp_type_backgroud_run);
            } else {
                value = "1";
                dspLabelOne.setText(value);
                value = "" + 120;
                dspLabelTwo.setText(value);
                dspGainIcon.setImageResource(R.mipmap.dsp_type_backgroud_run);
                coordImage.setImageResource(R.mipmap.dsp_type_backgroud_pre);
            }
        }else {
            value = "-12";
            dspLabelOne.setText(value);
            value = "+12";
            dspLabelTwo.setText(value);
        }
        refreshSeekBars();
    }

    /**
     * Holds the views for one band row: the header, the vertical seek bar, the value, the footer
     * and the unit text.
     */
    class BandViewHolder {
        LinearLayout rowLayout;
        TextView headerText;
        VerticalSeekBar seekBar;
        TextView valueText;
        TextView footerText;
        TextView unitText;
    }
}
