/*
 * Draws a dark grid with vertical lines at fixed frequencies from 20 Hz to 20 kHz on a log scale,
 * horizontal lines at fixed gain steps, and a few labels on each axis. onMeasure derives paddings
 * and scales from the view size, onLayout fixes the scroll bounds, and onDraw draws the frequency
 * grid before the gain grid. Horizontal drags inside the plot go through a GestureDetector and
 * change scrollOffset, which frequencyToX adds to every x position, so the frequency lines scroll
 * while the gain lines stay in place.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class DspLineChartView extends View {
    /**
     * gainSteps and gainLabels are parallel arrays; each step is a distance down from the top in
     * gain units, so step s means maxGain - s, and step 32 is -12 dB.
     */
    private static int[] gainSteps = new int[]{0, 5, 8, 15, 20, 25, 32, 35, 40, 45, 50, 55, 60};
    private static String[] gainLabels = new String[]{"20db", "20db", "20db", "20db", "0db", "0db", "-12db", "-12db", "-20db", "-20db", "-20db", "-20db", "-20db"};
    private static int[] frequencies = new int[]{20, 30, 40, 50,60, 70, 80,90,100,200, 300, 400, 500,600, 700, 800, 900,1000, 2000,3000,4000, 5000, 6000, 7000,8000, 9000, 10000,20000};
    private static double log10Of2 = Math.log10((double) 2.0F);
    private Paint axisPaint; private Paint gridPaint; private Paint maskPaint; private Paint textPaint; private Paint markerPaint; private float yScale; private int viewWidth; private int viewHeight;

    private int plotLeft; private int plotTop; private int plotRight; private int scrollOffset; private int scrollLimit; private int scrollStart;

    private int leftPadding;
    private int topPadding;
    private int rightPadding;
    private int textSize;
    private int plotWidth;
    private int maxGain;
    private int minGain;
    private GestureDetector gestureDetector;
    private int baseMargin;
    private int rightInset;
    private int bottomInset;
    private int backgroundColor;
    private int innerOffset;

    public DspLineChartView(Context context) {
        this(context, (AttributeSet)null);
    }

    public DspLineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DspLineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The gain range maxGain - minGain is 60 units, which matches the last gain step.
        this.maxGain = 20;
        this.minGain = -40;
        this.baseMargin = 130;
        this.textSize = 24;
        this.plotTop = 140;
        this.plotRight = 160;
        this.rightInset = 100;
        this.bottomInset = 100;
        this.innerOffset = this.baseMargin / 3;
        this.backgroundColor = Color.parseColor("#272727");
        this.initPaints();
        this.gestureDetector = new GestureDetector(context, new ScrollGestureListener());
    }

    private void drawFrequencyGrid(Canvas canvas) {
        int i;
        canvas.save();
        for(i = 0; i < 28; ++i) {
            int x = this.frequencyToX(frequencies[i]);
            // Each line runs from topPadding down to the bottom of the gain area, which is
            // viewHeight - topPadding less half a text height.
            canvas.drawLine((float)x, (float)this.topPadding, (float)x, (float)(this.viewHeight - this.topPadding * 2 - this.measureTextHeight(this.textPaint, "00.00") / 2 + this.topPadding), this.gridPaint);
            // Only 20, 50, 100, 200 and 500 Hz get a label, drawn along the bottom edge.
            if (i == 0 || i == 3 || i == 8||i==8||i==9||i==12) {
                canvas.drawText(frequencies[i]+"",(float)x, (float)(this.viewHeight - this.measureTextHeight(this.textPaint, "00db") / 3), this.textPaint);
            }
        }

        // Bands of the background colour, each rightInset wide, cover frequency lines that have
        // scrolled past either side; they are drawn before the gain grid so the gain lines and
        // labels stay visible.
        this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        canvas.drawRect(new RectF((float)(this.viewWidth - this.rightInset), 0.0F, (float)this.viewWidth, (float)this.viewHeight), this.maskPaint);
        canvas.restore();
        canvas.save();
        this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        canvas.drawRect(new RectF(0.0F, 0.0F, (float)this.rightInset, (float)this.viewHeight), this.maskPaint);
        canvas.restore();
    }

    private void drawGainGrid(Canvas canvas) {
        for(int i =0; i <13; ++i){
            // y grows by yScale per gain unit from topPadding, so step 0 sits at the top and step
            // 60 at the bottom of the gain area.
            float y = (float)(gainSteps[i] * this.yScale + (float)this.topPadding);
            canvas.drawLine((float)(this.leftPadding *2), y, (float)(this.getWidth() - this.rightPadding *2), y, this.gridPaint);
            // The 20db, 0db, -12db and -20db labels sit at the left edge, moved down by half a
            // text height to centre them on their lines.
            if(i ==0||i ==4||i ==6||i ==8){
                canvas.drawText(gainLabels[i],(float)(this.measureTextWidth(this.textPaint, "00.00") / 2), y + (float)(this.measureTextHeight( this.textPaint, "00.00") / 2), this.textPaint);
            }


        }

    }

    private int frequencyToX(int frequency) {
        double offset = (double)this.scrollOffset;
        double width = (double)this.plotWidth;
        // log10(f / 10) - log10(2) equals log10(f / 20), so each decade takes plotWidth pixels: 20
        // Hz is at the left edge and 20 kHz is three plotWidths to the right.
        double decades = (Math.log10((double)frequency / 10.0D) - log10Of2);
        Double.isNaN(width);
        Double.isNaN(offset);
        double left = (double)(this.leftPadding*2);
        Double.isNaN(left);
        // For example, with viewWidth 1000 and no scroll, padding is 50 and plotWidth is 600, so
        // 20 Hz lands at x = 100 and 20 kHz at 1900, past the right edge until the chart is
        // scrolled left.
        return (int)(offset + width * decades + left);
    }

    private int measureTextHeight(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    private int measureTextWidth(Paint paint, String text) {
        return (int)paint.measureText(text);
    }

    private void initPaints() {
        this.gridPaint = new Paint(1);
        this.gridPaint.setColor(Color.WHITE);
        this.gridPaint.setStyle(Paint.Style.STROKE);
        this.axisPaint = new Paint();
        this.axisPaint.setStrokeWidth(3.0F);
        this.axisPaint.setStyle(Paint.Style.STROKE);
        this.axisPaint.setColor(Color.BLACK);
        this.maskPaint = new Paint(1);
        this.maskPaint.setColor(Color.parseColor("#272727"));
        this.maskPaint.setStyle(Paint.Style.FILL);
        this.markerPaint = new Paint();
        this.markerPaint.setColor(Color.RED);
        this.markerPaint.setStrokeWidth(1.0F);
        this.markerPaint.setStyle(Paint.Style.FILL);
        this.textPaint = new Paint(1);
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextSize((float)this.textSize);
        this.textPaint.setStrokeWidth(2.0F);
    }

    protected void onDraw(Canvas canvas) {
        this.drawFrequencyGrid(canvas);
        this.drawGainGrid(canvas);
    }

    /**
     * On a layout change the current scrollOffset becomes the highest allowed offset and minus the
     * view width the lowest; onScroll clamps to both.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            this.plotLeft = this.plotRight - this.innerOffset;
            this.scrollLimit = this.viewWidth * 1;
            this.scrollStart = this.scrollOffset;
            this.setBackgroundColor(this.backgroundColor);
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        this.viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        this.topPadding = viewHeight / 20;

        // yScale is pixels per gain unit: the height left after twice topPadding and half a text
        // height, divided by 60. For example, viewHeight 600 gives topPadding 30 and (540 - half a
        // text height) / 60.
        this.yScale = (float)(this.viewHeight - this.topPadding* 2 - this.measureTextHeight(this.textPaint, "00.00") / 2) / (float)(this.maxGain - this.minGain);
        this.leftPadding=viewWidth/20;
        this.rightPadding=viewWidth/20;
        this.plotWidth = (viewWidth*2 - this.leftPadding*2 - this.rightPadding*2)/3;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Returning true whatever the detector reports keeps the whole gesture coming to this
        // view, which the detector needs in order to report scrolls.
        this.gestureDetector.onTouchEvent(event);
        return true;
    }

    public void setXValues(List<String> values) {
    }

    public void setYValues(List<Integer> values) {
    }

    class ScrollGestureListener implements GestureDetector.OnGestureListener {
        ScrollGestureListener() {
        }

        public boolean onDown(MotionEvent event) {
            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        public void onLongPress(MotionEvent event) {
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A scroll counts only when the gesture started inside the plot box, from plotLeft to
            // viewWidth - rightInset across and from plotTop to viewHeight - bottomInset down.
            if (e1.getX() <= (float) DspLineChartView.this.plotLeft || e1.getX() >= (float)(DspLineChartView.this.viewWidth - DspLineChartView.this.rightInset) || e1.getY() <= (float) DspLineChartView.this.plotTop || e1.getY() >= (float)(DspLineChartView.this.viewHeight - DspLineChartView.this.bottomInset)) {
                return false;
            } else {
                // distanceX is the previous x minus the current x, so negating it makes a
                // rightward drag positive.
                float deltaX = -distanceX;
                // The offset is clamped to [-scrollLimit, scrollStart]; for example, with limits
                // -1000 and 0, an offset of -990 and a delta of -30 stop at -1000.
                if ((float)DspLineChartView.this.scrollOffset + deltaX > (float) DspLineChartView.this.scrollStart) {
                    DspLineChartView.this.scrollOffset = DspLineChartView.this.scrollStart;
                } else {
                    if ((float)DspLineChartView.this.scrollOffset + deltaX < (float)(-DspLineChartView.this.scrollLimit)) {
                        DspLineChartView.this.scrollOffset = -DspLineChartView.this.scrollLimit;
                        String message = "fdss1" + deltaX;
                    } else {
                        DspLineChartView view = DspLineChartView.this;
                        view.scrollOffset = (int)((float)view.scrollOffset + deltaX);
                    }
                }

                DspLineChartView.this.invalidate();
                // Returns false even after scrolling; the redraw above is what shows the move.
                return false;
            }
        }

        public void onShowPress(MotionEvent event) {
        }

        public boolean onSingleTapUp(MotionEvent event) {
            return false;
        }
    }
}
