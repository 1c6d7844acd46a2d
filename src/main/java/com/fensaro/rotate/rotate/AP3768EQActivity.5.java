package com.fensaro.rotate.rotate;

import android.annotation.TargetApi;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.audio.BalanceData;
import com.fensaro.rotate.rotate.data.audio.EqData;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for the AP3768 EQ and balance view; most widgets are public fields so other code can bind
 * them, and the branches below depend on which chip family DspDataManager reports.
 */
public class AP3768EQActivity extends AppCompatActivity implements ConnectionManager.DataListener,
        View.OnClickListener, VerticalSeekBar.SeekBarChangeListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener, ViewTreeObserver.OnGlobalLayoutListener, ModeActivity.StatusListener {
    private DspDataManager eqManager;

    private HorizontalScrollView channelScrollView;
    private TextView channelLabel;
    private Matrix balanceMatrix;
    private Matrix inverseMatrix;
    private List<BandViewHolder> bandRows = new ArrayList<>();
    /**
     * One EQ band column: the slider plus the labels around it; rows are kept in bandRows in band
     * order.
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
     * Fills one band column from eqManager's parameter array, so bandIndex must be a valid index
     * into getParamItems().
     */
    @TargetApi(21)
    public void bindBandRow(int bandIndex, BandViewHolder holder) {
        // The active band is shown as selected; 40-family chips also highlight minText because
        // they use it for the Q label.
        if(DspDataManager.isChip40Family()){
            holder.valueText.setSelected(bandIndex == DspDataManager.getProcessor().activeIndex);
            holder.minText.setSelected(bandIndex == DspDataManager.getProcessor().activeIndex);
        }else{
            holder.valueText.setSelected(bandIndex == DspDataManager.getProcessor().activeIndex);
        }

        EqData.FreqData item = eqManager.getParamItems()[bandIndex];
        if(DspDataManager.isChip5()){
            holder.valueText.setText(item.getFreqLabel());
            if(DspDataManager.isChip88Family()){
                holder.seekBar.setProgressDrawable(getResources().getDrawable(com.fensaro.rotate.rotate5301.R.drawable.eq_seekbar_style2));
            }else{
                holder.seekBar.setProgressDrawable(getResources().getDrawable(com.fensaro.rotate.rotate5301.R.drawable.eq_seekbar_style));
            }
            // With chipMode 0 the slider edits bandwidth over 0..119 and the label shows it
            // one-based, so progress 0 reads "1" and 119 reads "120"; otherwise it edits gain over
            // 0..48.
            if(DspDataManager.getProcessor().chipMode==0){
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
            // The slider maximum is EqData.gainCenter, so item.getGain() has to lie between 0 and
            // that value or the slider clamps it.
            holder.seekBar.setMax(EqData.gainCenter);
            holder.label.setText(item.getGainLabel());

            holder.minText.setText(item.getQLabel());

            holder.seekBar.setProgress(item.getGain());

            LogUtils.info(bandIndex+"  fy set gain max:"+EqData.gainCenter+"_GAIN:"+item.getGain());
        }else if(DspDataManager.isChip7or9Family()|| DspDataManager.isChipSupported()){
            holder.valueText.setText(item.getFreqLabel());
            // Chip type 8 picks its drawable only by the 88-family check; other chips fall back to
            // the default style when isChipSupported() is true.
            if(DspDataManager.getProcessor().getChipType()==8){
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
    public void hideBandRows() {
        // visibility is compared with the chip type below, yet every branch hides maxText, so the
        // result does not change which views end up hidden.
        int visibility = (DspDataManager.isChip7or9Family() ||DspDataManager.isChipSupported() || DspDataManager.isChip5()) ? View.GONE : View.VISIBLE;
        if (DspDataManager.isChipSupported()) {
            for (BandViewHolder row : bandRows) {
                row.maxText.setVisibility(View.GONE);
            }
        } else {
            if (DspDataManager.getProcessor().getChipType() == visibility) {
                for (BandViewHolder row : bandRows) {
                    row.maxText.setVisibility(View.GONE);
                }
            } else {
                for (BandViewHolder row : bandRows) {
                    row.maxText.setVisibility(View.GONE);
                }
            }
            // dspTextFive is hidden only when the chip is not reported as supported.
            dspTextFive.setVisibility(View.GONE);
        }
    }
    /**
     * With true the first-effect bytes go out through sendBytesDelayed, otherwise through
     * sendBytes at once.
     */
    public void setFirstEffect(boolean first) {
        if(first){
            MusicPlayback.enqueueOnce(DspDataManager.getProcessor().getEffectBlock().getFirstEffectBytes());
        }else{
            MusicPlayback.enqueueWrite(DspDataManager.getProcessor().getEffectBlock().getFirstEffectBytes());
        }
    }

    // Keeps the thumb inside the square coordinate area
    void moveThumb(float x, float y) {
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

    public void setSecondEffect(boolean second) {
        if(second){
            MusicPlayback.enqueueOnce(DspDataManager.getProcessor().getEffectBlock().getSecondEffectBytes());
        }else{
            MusicPlayback.enqueueWrite(DspDataManager.getProcessor().getEffectBlock().getSecondEffectBytes());
        }
    }

    /**
     * Maps a touch to balance/fade, stores it, then sends it with the command that fits the chip
     * family; touches that map to null are ignored.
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
     * Euclidean distance from the stored balance/fade point to (rx, rx2); with balance 3, fade 4
     * and target (0, 0) it returns 5.
     */
    public double distanceToPoint(double rx, double rx2){
        double powY0 = (((double) DspDataManager.getProcessor().getBalanceData().getBalance()) - rx);
        double powY = (((double) DspDataManager.getProcessor().getBalanceData().getFade()) - rx2);
        double distance = Math.sqrt((powY0 * powY0) + (powY * powY));
        LogUtils.debug(DspDataManager.getProcessor().getBalanceData().getBalance()+"_"+DspDataManager.getProcessor().getBalanceData().getFade()+":"+rx+"_"+rx2+"="+distance);
        return distance;
    }

    /**
     * Supported chips read sub-channel 2 here while other chips read 4; only non-supported chips
     * have the level checkbox, and level 1 checks it.
     */
    public void refreshFirstBandRow(){
        BalanceData.BalanceSubData subData  = DspDataManager.isChipSupported()? DspDataManager.getProcessor().getBalanceData().getSubData()[2]:DspDataManager.getProcessor().getBalanceData().getSubData()[4];
        if(!DspDataManager.isChipSupported()) {
            bypassCheckBox.setChecked(subData.getLevel() == 1);
        }

        dspTextThree.setText(subData.getVolumeText());
        bandSliderOne.setProgress(subData.getVolume());

        firstValue.setText(""+subData.getDelayText());
        bandSliderTwo.setProgress(subData.getDelay());


    }
    /**
     * Sub-channel 3 on supported chips, 5 on the rest.
     */
    public void refreshSecondBandRow(){
        BalanceData.BalanceSubData subData  = DspDataManager.isChipSupported()? DspDataManager.getProcessor().getBalanceData().getSubData()[3]:DspDataManager.getProcessor().getBalanceData().getSubData()[5];
        if(!DspDataManager.isChipSupported()) {
            checkBoxB.setChecked(subData.getLevel() == 1);
        }
        dspTextSeven.setText(subData.getVolumeText());
        bandSliderSeven.setProgress(subData.getVolume());
        dspTextEight.setText(""+subData.getDelayText());
        seekBarMidRight.setProgress(subData.getDelay());
    }
    /**
     * Sub-channel 0 on supported chips, 2 on the rest.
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
     * Clamps (x, y) into `from` and maps it linearly into `to`; returns null if either rect is
     * null. A zero-width or zero-height `from` divides by zero.
     */
    PointF mapPointInRect(RectF from, RectF to, float x, float y) {
        if (from != null && to != null) {
            PointF out = new PointF(0, 0);
            x = x < from.left ? from.left : x;
            x = x > from.right ? from.right : x;
            y = y < from.top ? from.top : y;
            y = y > from.bottom ? from.bottom : y;
            // Example: from 0..100 and to 0..10 take x = 25 to 2.5.
            out.x = to.left + (to.right - to.left) * (x - from.left) / (from.right - from.left);
            out.y = to.top + (to.bottom - to.top) * (y - from.top) / (from.bottom - from.top);
            return out;
        }
        return null;
    }
    /**
     * Sub-channel 1 on supported chips, 3 on the rest.
     */
    public void refreshFourthBandRow(){
        BalanceData.BalanceSubData subData  = DspDataManager.isChipSupported()? DspDataManager.getProcessor().getBalanceData().getSubData()[1]:DspDataManager.getProcessor().getBalanceData().getSubData()[3];
        if(!DspDataManager.isChipSupported()) {
            eqCheckBox4.setChecked(subData.getLevel() == 1);
        }
        bottomRight1Text.setText(subData.getVolumeText());
        bandSliderFive.setProgress(subData.getVolume());

        bottomRight2Text.setText(""+subData.getDelayText());

        bandSliderEight.setProgress(subData.getDelay());

    }

    public ImageView thumbImage;
    RectF bounds;
    /**
     * balance holds the square side of the coordinate area in pixels and lastY its height; both
     * start at 0 until the first layout.
     */
    public float balance=0,lastY=0;
    public LinearLayout bottomContainer,ap3768Layout;
   /**
    * Makes the coordinate area a square whose side is the smaller of the layout's width and
    * height, then rebuilds both mapping matrices and redraws the thumb and sliders.
    */
   public void updateCoordinateLayout() {
       LogUtils.info("updataCoordinateArea widht:"+balance+"_"+ap3768Layout.getWidth()+"_"+ap3768Layout.getHeight());
        ViewGroup.LayoutParams params = bottomContainer.getLayoutParams();
        params.width = ap3768Layout.getWidth()>ap3768Layout.getHeight()? ap3768Layout.getHeight() :ap3768Layout.getWidth();
        params.height = ap3768Layout.getHeight();
        if(DspDataManager.isChip56Family()&&!DspDataManager.getProcessor().getBalanceData().isFourWay()){
            LogUtils.info(" thumb height:"+params.height);
        }
        // Layout params are set only when the size changes, so a global layout callback does not
        // loop on its own relayout.
        if(balance!=params.width||lastY!=params.height) {
            balance = params.width;
            lastY=params.height;
            LogUtils.info("update  thumb layout:"+balance+"_"+lastY);
            bottomContainer.setLayoutParams(params);
        }
       // The thumb centre can move between half a thumb and side minus half a thumb; with side 300
       // and a 40 px thumb that is 20..280 on each axis.
       RectF newBounds = new RectF(thumbImage.getWidth() / 2, thumbImage.getHeight() / 2, balance - thumbImage.getWidth() / 2, balance - thumbImage.getHeight() / 2);
       balanceMatrix = new Matrix();
       // bounds must be set before this runs; balanceMatrix maps value space to pixels and
       // inverseMatrix maps pixels back.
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
            // Here from.top must be at least from.bottom, so y is clamped to
            // from.bottom..from.top; a from-rect ordered the usual way would pin y to one edge.
            y = y > from.top ? from.top : y;
            y = y < from.bottom ? from.bottom : y;
            out.x = to.left + (to.right - to.left) * (x - from.left) / (from.right - from.left);
            // Example: from y 10..0 and to y 0..100 take y = 7.5 to 25, which flips the axis.
            out.y = to.top + (to.bottom - to.top) * (y - from.top) / (from.bottom - from.top);
            return out;
        }
        return null;
    }

    private Button applyButton;
    private Button saveButton;
    private Button loadButton;
    private Button deleteButton;
    private Button confirmButton;
    private Button exportButton;
    private Button importButton;
    private Button presetButton;
    private Button resetButton;
    private Button backButton;

    public ImageView dspGainIcon, iconLeft, arrowImage, coordImage;
    public TextView dspLabelOne, firstValue, dspTextThree;
    public VerticalSeekBar bandSliderOne, bandSliderTwo, bandSliderThree ,bandSliderFour;


    public CheckBox bypassCheckBox, checkBoxB, eqCheckBox3, eqCheckBox4;
    public TextView dspTextSeven, dspTextFive, dspTextEight;
    public VerticalSeekBar seekBarMidRight, bandSliderFive, bandSliderSeven,bandSliderEight;
    public TextView bottomLeft1Text, bottomLeft2Text,bottomRight1Text,bottomRight2Text;
    public ImageView[] indicatorImages;
}
