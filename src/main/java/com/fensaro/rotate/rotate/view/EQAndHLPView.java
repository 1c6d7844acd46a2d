/*
 * Shows the combined frequency response of the selected channel's EQ filters as a curve over a
 * dB/frequency grid on a translucent SurfaceView. surfaceChanged sizes the layout, passes the
 * column width and left margin to EqFilter.updateScratchGains, and renders the grid once into a
 * bitmap. updateView then locks the surface, clears it, copies the bitmap and draws the curve on
 * top. The filter data comes from DspDataManager's processor and is read in the constructor, on
 * refresh and on surface changes, while a static counter shared by instances picks the curve
 * colour.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fensaro.rotate.rotate.data.ChannelFilterSet;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.EqFilter;
import com.fensaro.rotate.rotate.data.EqFilterBank;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class EQAndHLPView
        extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * There is one label per horizontal grid line from top to bottom; the lines are 5 dB apart, so
     * every other line has no label.
     */
    private static final String[] dbLabels = {"20", "", "10", "", "0", "", "-10", "", "-20", "", "-30"};

    /**
     * Each new instance takes the current count as hlpMode and then increments it, so the first
     * view created draws in yellow and every later one in purple.
     */
    private static int instanceCount = 0;
    private int topMargin, bottomMargin, leftMargin, rightMargin;
    private Paint textPaint,yellowPaint,purplePaint,greenPaint;
    private Path curvePath;
    private float rowSpacing, columnWidth, dbScale;
    private boolean isWide;
    private int[] frequencyMarks = {20, 30, 40, 50, 60, 70, 80,90,100,200, 300, 400, 500,600, 700, 800, 900,1000, 2000,3000,4000, 5000, 6000, 7000,8000, 9000, 10000,20000};

    private double log10Two = Math.log10(2);
    private int hlpMode;

    private SurfaceHolder holder;
    private Bitmap background;
    private int viewWidth;
    private int viewHeight;

    private ChannelFilterSet eqData;

    public EQAndHLPView(Context context) {
        this(context, (AttributeSet)null);
    }

    public EQAndHLPView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EQAndHLPView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        this.hlpMode = instanceCount;
        instanceCount = 1 + this.hlpMode;
        DspDataManager dspMgr = DspDataManager.getInstance();
        // The channel is fetched here and kept until refresh, setSpeakType or surfaceChanged
        // fetches it again.
        this.eqData = dspMgr.getProcessor().getChannel(DspDataManager.getProcessor().getSelectedChannel());

        // These margins are replaced from the surface width in surfaceChanged, before anything can
        // be drawn.
        this.topMargin=65;
        this.bottomMargin=50;
        this.leftMargin=100;
        this.rightMargin=45;

        this.textPaint = new Paint();
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setTextSize(35.0F);

        this.yellowPaint = new Paint();
        this.yellowPaint.setStrokeWidth(4.0F);
        this.yellowPaint.setColor(context.getResources().getColor(R.color.coloryellow));
        this.yellowPaint.setStyle(Paint.Style.STROKE);
        this.yellowPaint.setTextSize(35.0F);

        this.purplePaint = new Paint();
        this.purplePaint.setStrokeWidth(4.0F);
        this.purplePaint.setColor(context.getResources().getColor(R.color.colorpurple));
        this.purplePaint.setStyle(Paint.Style.STROKE);
        this.purplePaint.setTextSize(35.0F);

        this.greenPaint = new Paint();
        this.greenPaint.setStrokeWidth(4.0F);
        this.greenPaint.setColor(context.getResources().getColor(R.color.colorgreen));
        this.greenPaint.setStyle(Paint.Style.STROKE);
        this.greenPaint.setTextSize(35.0F);

        this.curvePath = new Path();
        this.holder = getHolder();
        this.holder.setFormat(PixelFormat.TRANSLUCENT);
        this.holder.addCallback(this);
    }

    private void drawBackground() {
        LogUtils.debug("start drawBackGround width:"+viewWidth);
        // viewWidth stays 0 until surfaceChanged runs, so nothing is rendered before the surface
        // has a size.
        if (this.viewWidth == 0) {
            return;
        }
        LogUtils.debug("drawBackGround start:");

        this.background =  Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        this.background.eraseColor(Color.BLACK);
        Canvas canvas = new Canvas(this.background);
        // CLEAR makes the whole bitmap transparent again after the black erase, so only grid lines
        // and text show through the translucent surface.
        canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        canvas.drawText("", 5.0f, 35f, this.textPaint);
        int i;

        for(i = 0; i <11; ++i) {
            int y = (int)(topMargin + (float)i * this.rowSpacing);
            canvas.drawLine(leftMargin, (float)y, (float)(this.viewWidth-rightMargin), (float)y, this.textPaint);
            canvas.drawText(dbLabels[i], 10.0F, (float)(y + 15), this.textPaint);
        }

        canvas.drawText("[dB]", 5.0f, 15f, this.textPaint);
        canvas.drawLine(leftMargin, (float)topMargin, (float)leftMargin, (float)(this.viewHeight-bottomMargin), this.textPaint);

        for(i = 0; i <frequencyMarks.length; ++i) {
            float x = this.freqToX(frequencyMarks[i]);
            canvas.drawLine(x, (float)topMargin, x, (float)(this.viewHeight-bottomMargin), this.textPaint);
            // Dividing by 10 until the value is at most 10 leaves 2, 5 or 10 for the labelled
            // marks 20, 50, 100, 200, 500 and their multiples by 10 and 100; for example, 20000
            // goes 2000, 200, 20, 2.
            int leadingDigit = frequencyMarks[i] / 10;

            while(leadingDigit > 10) {
                leadingDigit /= 10;
            }

            if(leadingDigit== 2||leadingDigit== 5||leadingDigit== 10) {
                String label;
                if(frequencyMarks[i] >=1000){
                    label=frequencyMarks[i]/1000+"K";
                }else label=frequencyMarks[i] + "";

                    if (this.isWide) {
                        if (frequencyMarks[i] == 500) {
                            label = label + " [Hz]";
                        }
                    }



                canvas.drawText(label, (
                        x - 20f), (float)(this.viewHeight - 5), this.textPaint);
            }
        }

        this.updateView();
    }

    private void drawCurve(Canvas canvas, Paint paint) {
        this.curvePath.reset();
        // update() is called on the bank before its responses are read at 600 sample indexes; the
        // x for sample i comes from EqFilter.getScratchGain(i), which is set up by
        // updateScratchGains in surfaceChanged.
        EqFilterBank filterBank = this.eqData.getLabelList();
        filterBank.update();
        this.curvePath.moveTo(EqFilter.getScratchGain(0), dbToY(filterBank.getCombinedResponse(0)));
        // the curve is broken wherever the response leaves the -30..20 dB range
        boolean drawing = false;
        // For example, responses 5, 25, 25, 10 at i = 1 to 4 draw a line to i = 1, flush the path
        // at i = 2, move to the 20 dB edge at i = 3, and draw from that edge to i = 4. A segment
        // that comes back into range starts at the clamped edge, but one that leaves the range
        // ends at its last in-range point.
        for (int i = 1; i < 600; ++i) {
            double curve_db = filterBank.getCombinedResponse(i);
            if (drawing) {
                if (curve_db < -30d || curve_db > 20d) {
                    canvas.drawPath(this.curvePath, paint);
                    this.curvePath.reset();
                    LogUtils.debug(" :"+i+" point_db:"+curve_db);
                    drawing = false;

                } else {
                    this.curvePath.lineTo(EqFilter.getScratchGain(i), dbToY(filterBank.getCombinedResponse(i)));
                }
            } else {
                if (curve_db < -30d) {
                    curve_db=-30d;
                    this.curvePath.moveTo(EqFilter.getScratchGain(i), dbToY(curve_db));
                } else if (curve_db > 20d) {
                    curve_db=20d;
                    this.curvePath.moveTo(EqFilter.getScratchGain(i), dbToY(curve_db));
                } else {
                    this.curvePath.lineTo(EqFilter.getScratchGain(i), dbToY(filterBank.getCombinedResponse(i)));
                    drawing = true;
                }
            }
        }
        canvas.drawPath(this.curvePath, paint);
    }

    private float dbToY(double db) {
        // 20 dB maps to topMargin and each dB lower adds dbScale pixels; for example, dbScale 9.6
        // puts -30 dB at topMargin + 480, the bottom grid line.
        return (float)((20.0d - db) * this.dbScale + this.topMargin);
    }

    private float freqToX(int frequencyMark) {
        // log10(f/10) - log10(2) is log10(f/20), so 20 Hz sits at leftMargin and each decade adds
        // columnWidth, putting 20 kHz three columns to the right.
        return (float)(columnWidth * (Math.log10(frequencyMark/10) - log10Two)+ leftMargin);
    }

    private void updateView() {
        LogUtils.info("updateView width:"+this.viewWidth+" this:"+this+" getVisibility:"+this.getVisibility());
        if ( this.viewWidth== 0) {
            return;
        }

        Canvas cs = this.holder.lockCanvas();
        // lockCanvas returns null when the surface is not available, and this update is then
        // dropped; past this check every lock is paired with unlockCanvasAndPost below.
        if (cs == null) {
            return;
        }

        cs.drawColor(Color.RED, PorterDuff.Mode.CLEAR);
        if (this.background != null) {
            cs.drawBitmap(this.background, 0.0f, 0.0f, (Paint)null);
        }

        this.drawCurve(cs, this.hlpMode <= 0?this.yellowPaint:this.purplePaint);
        this.holder.unlockCanvasAndPost(cs);
    }

    public void refresh() {
        DspDataManager.getInstance();
        this.eqData = DspDataManager.getInstance().getProcessor().getChannel(DspDataManager.getProcessor().getSelectedChannel());
        LogUtils.debug("refreshView:");
        this.updateView();
    }

    public void setHlpHz(int hz) {
        this.updateView();
    }

    public void setHlptype(int type) {
        this.updateView();
    }

    public void setSpeakType(int speakType){
        // The selected channel is held in the shared processor, so this changes it for every view
        // that reads it before this view reloads its data.
        DspDataManager.getInstance().getProcessor().setSelectedChannel(speakType);
        LogUtils.debug("setSpeakType:"+speakType);
        this.refresh();
    }

    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        LogUtils.info("setVisibility:"+visibility);
    }

    /**
     * For example, a 1200 x 600 surface gives top and bottom margins of 60, left 150 and right 40,
     * rowSpacing 48, columnWidth 336 (1010 / 3 in integer division), dbScale 9.6, and isWide false
     * because 1200 is not more than 1200.
     */
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        viewWidth=width;
        viewHeight=height;
        topMargin=viewWidth/20;
        bottomMargin=viewWidth/20;
        leftMargin=viewWidth/8;
        rightMargin=viewWidth/30;

        rowSpacing=(viewHeight-topMargin-bottomMargin)/10f;
        columnWidth=(viewWidth-leftMargin-rightMargin)/3;
        LogUtils.info("width_b_space:"+ columnWidth);
        this.textPaint.setTextSize(columnWidth/8f);
        dbScale=rowSpacing/5f;
        this.isWide = viewWidth > viewHeight + viewHeight;
        // This must run before drawBackground, whose call to updateView draws the curve from these
        // positions.
        EqFilter.updateScratchGains(columnWidth, leftMargin);
        LogUtils.debug("surfaceChanged:"+width+"h:"+height+" height_space:"+ rowSpacing);


        DspDataManager.getInstance();
        this.eqData = DspDataManager.getInstance().getProcessor().getChannel(DspDataManager.getProcessor().getSelectedChannel());
        this.drawBackground();
    }

    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }



    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
