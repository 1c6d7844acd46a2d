/*
 * Builds a screen with a swipeable pager of four identical sound pages, each holding eight
 * Seekbar5864View sliders, plus a line chart filled with fixed sample points. onCreate finds every
 * view and registers this one activity as the click, page-change and slider listener, then gives
 * the pager an adapter that serves four page views built in advance. Selecting a page highlights
 * the matching one of four line labels. The three tab buttons highlight themselves, and two of
 * them open a ChannelDialog. The joint dialog's last selection is kept in jointList and passed
 * back the next time it opens.
 */
package com.fensaro.rotate.rotate;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fensaro.rotate.rotate.view.ChannelDialog;
import com.fensaro.rotate.rotate.view.DspLineChartView;
import com.fensaro.rotate.rotate.view.Seekbar5864View;
import com.fensaro.rotate.rotate5301.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance handles pager, click and slider callbacks, so every listener registration in
 * onCreate passes this.
 */
public class Dsp5864Activity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, Seekbar5864View.OnSeekbarChangeListener {

    private ImageView mainPageIcon, dspPageIcon, hlpPageIcon, settingPageIcon;
    private ViewPager viewPager;
    private List<View> pageViews;
    private View pageOneView, pageTwoView, pageThreeView, pageFourView;
    /**
     * Each array holds eight slots, one per id in the matching id array, and is filled in
     * onCreate.
     */
    private Seekbar5864View[] seekBarsPage1 = new Seekbar5864View[8];
    private Seekbar5864View[] seekBarsPage2 = new Seekbar5864View[8];
    private Seekbar5864View[] seekBarsPage3 = new Seekbar5864View[8];
    private Seekbar5864View[] seekBarsPage4 = new Seekbar5864View[8];
    /**
     * All four pages inflate the same layout, so they share these ids; each lookup runs on its own
     * page view, so the same id gives a different slider per page.
     */
    private static final int[] seekBarIdsPage1 = new int[]{R.id.sb_5864_one, R.id.sb_5864_two, R.id.sb_5864_three, R.id.sb_5864_four, R.id.sb_5864_five, R.id.sb_5864_six, R.id.sb_5864_seven, R.id.sb_5864_eight};
    private static final int[] seekBarIdsPage2 = new int[]{R.id.sb_5864_one, R.id.sb_5864_two, R.id.sb_5864_three, R.id.sb_5864_four, R.id.sb_5864_five, R.id.sb_5864_six, R.id.sb_5864_seven, R.id.sb_5864_eight};
    private static final int[] seekBarIdsPage3 = new int[]{R.id.sb_5864_one, R.id.sb_5864_two, R.id.sb_5864_three, R.id.sb_5864_four, R.id.sb_5864_five, R.id.sb_5864_six, R.id.sb_5864_seven,R.id.sb_5864_eight};
    private static final int[] seekBarIdsPage4 = new int[]{R.id.sb_5864_one, R.id.sb_5864_two, R.id.sb_5864_three, R.id.sb_5864_four, R.id.sb_5864_five, R.id.sb_5864_six, R.id.sb_5864_seven,R.id.sb_5864_eight};
    private PagerAdapter pagerAdapter;
    private Button liantiaoButton, copyButton, saveButton;
    private TextView firstLineText, secondLineText, thirdLineText, fourthLineText;
    private DspLineChartView lineChart;
    /**
     * Chart data: twenty labels "0" to "19" and twenty matching y values, both built in onCreate.
     */
    private List<String> xValues;
    private List<Integer> yValues;
    /** The channels last joined in the Joint dialog, checked again when it opens. */
    private List<Integer> jointList = new ArrayList<>();

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Resets all four icons to their unselected drawables, then gives the chosen icon drawableBD;
     * a null icon leaves all four reset.
     */
    private void highlightNavIcon(ImageView whichIcon, int drawableBD) {
        mainPageIcon.setImageResource(R.drawable.home_wu_n);
        dspPageIcon.setImageResource(R.drawable.eq_wu_n);
        hlpPageIcon.setImageResource(R.drawable.hlp_wu_n);
        settingPageIcon.setImageResource(R.drawable.setting_wu_n);
        if (whichIcon != null) {
            whichIcon.setImageResource(drawableBD);
        }
    }

    /**
     * Same reset-then-mark pattern as highlightNavIcon, applied to the three tab button
     * backgrounds.
     */
    private void highlightTabButton(Button whichButton) {
        liantiaoButton.setBackgroundResource(R.drawable.edit_wu);
        copyButton.setBackgroundResource(R.drawable.edit_wu);
        saveButton.setBackgroundResource(R.drawable.edit_wu);
        if (whichButton != null) {
            whichButton.setBackgroundResource(R.drawable.tv_5864_selected);
        }
    }

    /**
     * Greys all four labels, then whitens the one for the page index; for example, position 2
     * whitens thirdLineText. An index outside 0 to 3 leaves all four grey.
     */
    private void highlightLineText(int position) {
        firstLineText.setBackgroundColor(Color.parseColor("#555555"));
        secondLineText.setBackgroundColor(Color.parseColor("#555555"));
        thirdLineText.setBackgroundColor(Color.parseColor("#555555"));
        fourthLineText.setBackgroundColor(Color.parseColor("#555555"));
        switch (position) {
            case 0: {
                firstLineText.setBackgroundColor(Color.WHITE);
                break;
            }
            case 1: {
                secondLineText.setBackgroundColor(Color.WHITE);
                break;
            }
            case 2: {
                thirdLineText.setBackgroundColor(Color.WHITE);
                break;
            }
            case 3: {
                fourthLineText.setBackgroundColor(Color.WHITE);
                break;
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // onCreate never calls highlightLineText, so the labels keep their layout backgrounds
        // until a page is selected.
        highlightLineText(position);
    }

    @Override
    public void onPositionChanged(Seekbar5864View seekBar, int currentValue) {

    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }


    @Override
    public void onClick(View v) {
        // Stays null unless a case chooses a screen to go to; only the main and setting icons set
        // it.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.bt_liantiao_5864: {
                highlightTabButton(liantiaoButton);
                ChannelDialog jointDialog = new ChannelDialog(this);
                // jointList is passed in so the channels chosen last time appear checked again.
                jointDialog.show(getString(R.string.joint_modulation), 0, true, jointList);
                // The listener is set after show and stores a copy of the selected list, so later
                // changes to the dialog's own list do not reach jointList.
                jointDialog.setSelectionListener((list) -> jointList = new ArrayList<>(list));
                break;
            }
            case R.id.bt_copy_5864: {
                highlightTabButton(copyButton);
                // Gets a new empty list each time and no selection listener, so nothing chosen in
                // this dialog is kept by the activity.
                new ChannelDialog(this).show(getString(R.string.copy_5864), 0, true, new ArrayList<Integer>());
                break;
            }
            case R.id.bt_save_5864: {
                // Save only changes the button highlight.
                highlightTabButton(saveButton);
                break;
            }

            // The DSP and HLP icons have no case of their own, so clicking them goes to default
            // and does nothing.
            case R.id.iv_main_page_5864: {
                highlightNavIcon(mainPageIcon, R.drawable.home_wu_d);
                intent = new Intent(Dsp5864Activity.this, ModeActivity.class);
                break;
            }

            case R.id.iv_setting_page_5864: {
                highlightNavIcon(settingPageIcon, R.drawable.setting_wu_d);
                intent = new Intent(Dsp5864Activity.this, Setting5864Activity.class);
                break;
            }
            default: {
                break;
            }
        }
        // finish after startActivity removes this screen, so Back from the new screen does not
        // return here.
        if (intent != null) {
            startActivity(intent);
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dsp5864);
        liantiaoButton = findViewById(R.id.bt_liantiao_5864);
        copyButton = findViewById(R.id.bt_copy_5864);
        saveButton = findViewById(R.id.bt_save_5864);
        liantiaoButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        mainPageIcon = findViewById(R.id.iv_main_page_5864);
        dspPageIcon = findViewById(R.id.iv_dsp_page_5864);
        hlpPageIcon = findViewById(R.id.iv_hlp_page_5864);
        settingPageIcon = findViewById(R.id.iv_setting_page_5864);
        mainPageIcon.setOnClickListener(this);
        dspPageIcon.setOnClickListener(this);
        hlpPageIcon.setOnClickListener(this);
        settingPageIcon.setOnClickListener(this);
        firstLineText = findViewById(R.id.tv_first_line_5864);
        secondLineText = findViewById(R.id.tv_second_line_5864);
        thirdLineText = findViewById(R.id.tv_third_line_5864);
        fourthLineText = findViewById(R.id.tv_fourth_line_5864);
        // The DSP icon is marked selected when the screen is created.
        highlightNavIcon(dspPageIcon, R.drawable.eq_wu_d);
        viewPager = findViewById(R.id.vp_5864);
        LayoutInflater inflater = getLayoutInflater();
        // Each inflate builds its own view tree with no parent; the adapter attaches these trees
        // to the pager later.
        pageOneView = inflater.inflate(R.layout.dsp_5864_sound_page, null);
        pageTwoView = inflater.inflate(R.layout.dsp_5864_sound_page, null);
        pageThreeView = inflater.inflate(R.layout.dsp_5864_sound_page, null);
        pageFourView = inflater.inflate(R.layout.dsp_5864_sound_page, null);
        // Every id must exist in the page layout; a missing one makes findViewById return null,
        // and the listener call then throws.
        for (int i = 0; i < seekBarIdsPage1.length; i++) {
            seekBarsPage1[i] = pageOneView.findViewById(seekBarIdsPage1[i]);
            seekBarsPage1[i].setOnChangeSeekBarListener(this);
        }
        for (int i = 0; i < seekBarIdsPage2.length; i++) {
            seekBarsPage2[i] = pageTwoView.findViewById(seekBarIdsPage2[i]);
            seekBarsPage2[i].setOnChangeSeekBarListener(this);
        }
        for (int i = 0; i < seekBarIdsPage3.length; i++) {
            seekBarsPage3[i] = pageThreeView.findViewById(seekBarIdsPage3[i]);
            seekBarsPage3[i].setOnChangeSeekBarListener(this);
        }
        for (int i = 0; i < seekBarIdsPage4.length; i++) {
            seekBarsPage4[i] = pageFourView.findViewById(seekBarIdsPage4[i]);
            seekBarsPage4[i].setOnChangeSeekBarListener(this);
        }
        // Registered before the adapter is set, so the listener is in place for every page change.
        viewPager.setOnPageChangeListener(this);
        pageViews = new ArrayList<>();
        pageViews.add(pageOneView);
        pageViews.add(pageTwoView);
        pageViews.add(pageThreeView);
        pageViews.add(pageFourView);
        // The adapter never builds views: instantiateItem attaches a prebuilt page and returns
        // that same view as its key, and destroyItem detaches it. Slider state therefore survives
        // pages being removed and added back.
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Identity check works because each key is the page view itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pageViews.get(position));
            }
        };
        viewPager.setAdapter(pagerAdapter);
        lineChart = findViewById(R.id.chart);
        xValues = new ArrayList<>();
        yValues = new ArrayList<>();
        // String concatenation turns the indexes 0 to 19 into the x labels.
        for (int i = 0; i < 20; i++) {
            xValues.add(i + "");
        }
        // Twenty fixed y values, one for each x label, so both lists have the same size.
        yValues.add(100);
        yValues.add(40);
        yValues.add(100);
        yValues.add(100);
        yValues.add(16);
        yValues.add(45);
        yValues.add(89);
        yValues.add(0);
        yValues.add(6);
        yValues.add(34);
        yValues.add(3);
        yValues.add(67);
        yValues.add(4);
        yValues.add(54);
        yValues.add(4);
        yValues.add(53);
        yValues.add(8);
        yValues.add(10);
        yValues.add(10);
        yValues.add(10);
        // The chart receives both lists only after they are fully filled.
        lineChart.setXValues(xValues);
        lineChart.setYValues(yValues);
    }
}
