/*
 * Draws and edits a 14-band equalizer on a SurfaceView. A cached background bitmap holds the axes,
 * grid and labels, and a separate draw thread repaints the response curve, the band points and the
 * finger trail over it. Screen positions and band settings are converted both ways through
 * padding, stepX and stepY, which drawBackground derives from the surface size and orientation, so
 * band positions and curve points are valid only after it has run. Touch either drags one band,
 * pushing it to Native as it moves, or records a freehand stroke whose samples are handed to
 * nearby bands and committed on release. After each change the target curve is rebuilt from
 * Native.eq_get_freqresponse, and the draw thread, woken through the "EqView" monitor, eases the
 * shown curve toward it.
 */
package com.fensaro.eqview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.text.DecimalFormat;

/**
 * Touch handling, the surface callbacks and the public setters run on one side and DrawThread on
 * the other, and they share bands, the curve arrays and the layout values. Locking is done on the
 * string literal "EqView", which Java interns, so every instance locks and waits on the same
 * object.
 */
public class EQView extends SurfaceView implements SurfaceHolder.Callback {
    private Bitmap backgroundBitmap;
    private EqBandListener pointClickListener;
    private Path curvePath;
    private Paint gridPaint;
    private Paint curvePaint;
    private int lineColor;
    private Paint pointFillPaint;
    private int pointColor;
    private Paint pointStrokePaint;
    private Paint textPaint;
    private int textColor;
    private int gridColor;
    private int pointRadius;
    private Paint redPaint = new Paint();
    // 网格间距
    private float stepX, stepY;
    private void log(String msg){
    }
    /**
     * Layout mode. 0 puts frequency along x and gain along y. Any other value, which
     * surfaceChanged sets for portrait, puts frequency along y with low frequencies at the top,
     * and gain along x with -12 dB at the left.
     */
    private int orientation = 0;

    // 边距和间隔设置
    private int padding = 50;
    private int tickLength = 10;
    /**
     * Surface size in pixels, set in surfaceChanged; it stays 0 until then, which makes
     * drawBackground return early.
     */
    private int viewWidth, viewHeight;
    /**
     * gridColumns counts the frequency columns and gridRows the 1 dB gain rows from -12 to +12.
     * drawBackground divides the plot by them to get stepX and stepY, swapping the two in the
     * second orientation.
     */
    private int gridColumns = 14;
    private int gridRows = 24;

    // 默认频率数据
    private static final int[] DEFAULT_FREQUENCIES = {20, 30, 39, 55, 87, 146, 257, 467, 863, 1607, 3010, 5664, 10635, 20000};
    /**
     * Index of the band being dragged or highlighted. It is static, so every EQView instance
     * shares it. The draw thread and the setters index bands with it, so it must stay in 0..13.
     */
    public static int selectedBand = 0;
    /**
     * One EqBand per grid frequency, filled in the constructor; many loops assume 14 entries.
     */
    private EqBand[] bands = new EqBand[14];
    /**
     * Gain in dB for each response point, filled by Native.eq_get_freqresponse.
     * Native.getPointCount also sizes both curve arrays, so the three stay index-aligned.
     */
    private float[] frequencyResponse = new float[Native.getPointCount()];

    /**
     * Each row is an {x, y} screen point. The draw thread moves each row one step per frame toward
     * the same row of targetCurve, so the curve animates instead of jumping.
     */
    private float[][] currentCurve = new float[Native.getPointCount()][2]; //当前绘制的曲线
    /**
     * Screen points for the latest response, rebuilt by updateResponseCurve. Only the gain
     * coordinate depends on the response; the frequency coordinate is fixed by the point index.
     */
    private float[][] targetCurve = new float[Native.getPointCount()][2];
    private float lastTouchX;
    private float lastTouchY;
    private Path touchPath = new Path();
    /**
     * True from an ACTION_DOWN that hit a band point until the matching ACTION_UP. While it is
     * set, moves drag that band instead of drawing a stroke.
     */
    private boolean isBandDragging = false;
    private Paint infoPaint;
    private SurfaceHolder holder;

    /**
     * True during a freehand stroke; the draw thread then paints touchPath and a dot at the last
     * sample.
     */
    private boolean isDrawingCurve;
    public EQView(Context context) {
        this(context, null);
    }

    public EQView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads colors from the attributes, falling back to built-in defaults, prepares the paints and
     * registers for surface callbacks. Band positions stay unset until surfaceChanged calls
     * drawBackground, because they depend on the surface size.
     */
    public EQView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        redPaint.setColor(Color.RED);
        redPaint.setStrokeWidth(3);
        infoPaint = new Paint();
        //画笔颜色为白色
        infoPaint.setColor(Color.WHITE);
        //设置为空心
        infoPaint.setStyle(Paint.Style.STROKE);
        infoPaint.setTextSize(35);
        (holder = getHolder()).addCallback(this);
        setFocusable(true);// 使得自定义View能够接受键盘事件
        setFocusableInTouchMode(true);
        setClickable(true);
        // 1.从AttributeSet中获取自定义属性值
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.LineChartView, defStyleAttr, 0);
        textColor = typedArray.getColor(Styleable.LineChartView_textColor, 0xFF381A59); // 文本颜色
        lineColor = typedArray.getColor(Styleable.LineChartView_lineColor, 0xFF8E29FA); // 线条颜色
        pointColor = typedArray.getColor(Styleable.LineChartView_pointColor, 0xFFFF5100); // 点颜色
        gridColor = typedArray.getColor(Styleable.LineChartView_gridColor, 0xFF838B8B); // 网格颜色
        // The point radius is a fixed 6 dp and does not come from the attributes.
        pointRadius = DisplayUtil.dpToPx(context,6);
        typedArray.recycle();

        // 2.初始化各类Paint对象
        // 文本画笔 - 抗锯齿填充
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextSize(30);

        // 曲线画笔 - 抗锯齿描边
        curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setColor(lineColor);
        curvePaint.setStrokeWidth(DisplayUtil.dpToPx(context,2)); // 设置线条宽度
        curvePaint.setStrokeCap(Paint.Cap.ROUND); // 设置线条端点样式

        // 网格画笔 - 抗锯齿描边
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(gridColor);
        gridPaint.setStrokeWidth(DisplayUtil.dpToPx(context,1)); // 设置网格线条宽度
        gridPaint.setStrokeCap(Paint.Cap.ROUND); // 设置线条端点样式

        // 3.初始化其他成员
        curvePath = new Path();
        pointFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointFillPaint.setStyle(Paint.Style.FILL);
        pointFillPaint.setColor(pointColor);
        pointStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointStrokePaint.setStyle(Paint.Style.STROKE);
        pointStrokePaint.setStrokeWidth(DisplayUtil.dpToPx(context,1));
        pointStrokePaint.setColor(lineColor);

        // Bands must exist before any surface callback, since drawBackground calls refreshBands on
        // them.
        initBands();
        redPaint.setColor(Color.RED);
        redPaint.setStrokeWidth(3);
        infoPaint = new Paint();
        //画笔颜色为白色
        infoPaint.setColor(Color.WHITE);
        //设置为空心
        infoPaint.setStyle(Paint.Style.STROKE);
        infoPaint.setTextSize(15);
        // 设置抗锯齿
        infoPaint.setAntiAlias(true);
        // 设置防抖动
        infoPaint.setDither(true);
        // 添加SurfaceHolder回调
        (holder = getHolder()).addCallback(this);
        outlinePaint = new Paint();
        outlinePaint.setColor(Color.RED);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setTextSize(20);
        // 设置抗锯齿
        outlinePaint.setAntiAlias(true);
        // 设置防抖动
        outlinePaint.setDither(true);
        setFocusable(true);// 使得自定义View能够接受键盘事件
        setFocusableInTouchMode(true);
        setClickable(true);
    }
    /**
     * Moves each band's point to match its stored section; drawBackground calls it after the grid
     * steps change.
     */
    private void refreshBands() {
        for (int i = 0; i < bands.length; i++) {
            bands[i].refreshFromSection();
        }
    }
    /**
     * Renders the axes, grid and labels into an offscreen bitmap that the draw thread copies each
     * frame. It then re-derives band positions and both curves from the new layout and wakes the
     * draw thread.
     */
    private void drawBackground() {
        log("start drawBackGround width:"+viewWidth);
        // Bitmap.createBitmap rejects a zero width, and the size is still 0 before surfaceChanged.
        if (viewWidth==0){
            return;
        }
        // Holding the lock keeps the draw thread from reading the bitmap, the steps or the curves
        // while they are rebuilt.
        synchronized ("EqView"){
            log("drawBackGround start:");
            backgroundBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            backgroundBitmap.eraseColor(Color.argb(0, 0, 0, 0));

            Canvas canvas = new Canvas(backgroundBitmap);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            // Padding is 7/62 of the view height in orientation 0 and of the width otherwise. For
            // example, a 620 px tall view gets padding 70, and the text size on the next line
            // becomes 70*3/7 = 30.
            padding = (orientation == 0)?(viewHeight*7)/62:(viewWidth*7)/62;
            this.textPaint.setTextSize(padding*3/7);
            //确认坐标轴坐标，频率转换位置坐标
            if (orientation == 0) {
                // === 1. 绘制坐标轴 ===
                curvePath.reset();
                // Draws the left axis from the top down to the baseline, then the baseline to the
                // right edge.
                curvePath.moveTo(padding, 0);
                curvePath.lineTo(padding, viewHeight - padding);
                curvePath.lineTo(viewWidth, viewHeight - padding);
                canvas.drawPath(curvePath, curvePaint);
                // Example: a 1540 x 620 view with padding 70 gives stepX = (1540-140)/14 = 100 px
                // per frequency column and stepY = (620-140)/24 = 20 px per dB.
                stepX = (viewWidth - padding * 2) / (float) gridColumns;
                stepY = (viewHeight - padding * 2) / (float) gridRows;
                // === 2. 绘制垂直网格线（频率轴） ===
                for (int i = 0; i < 14; i++) {
                    // Line i sits at padding + (i+1)*stepX, so the column between padding and the
                    // first line stays empty. Band and curve x positions use the same one-column
                    // offset.
                    float xPos = padding + stepX * (i + 1);

                    // 网格线
                    canvas.drawLine(xPos, padding, xPos, viewHeight - padding, this.gridPaint);
                    canvas.drawLine(
                            xPos,
                            viewHeight - padding - tickLength,
                            xPos,
                            viewHeight - padding,
                            curvePaint
                    );
                    int freq = Native.FREQUENCIES[i];
                    // Rough shift to centre the label under its line: the digit count times a
                    // third of the text size. For example, 5 digits at size 30 move the label 50
                    // px left.
                    int labeLeht = String.valueOf(freq).length() * ((int)this.textPaint.getTextSize()/3);
                    // === 频率标签（底部X轴） ===
                    canvas.drawText(
                            formatFrequency(Native.FREQUENCIES[i],2),
                            xPos-labeLeht,
                            viewHeight - this.textPaint.getTextSize(), // 标签位于刻度线下方
                            this.textPaint
                    );

                }
                log("drawBack end0 "+ this.textPaint.getTextSize());

                // === 3. 绘制水平网格线（增益轴） ===
                for (int i = 0; i < gridRows + 1; i++) {
                    // Row i is i dB above -12, counted up from the baseline. With stepY 20,
                    // padding 70 and height 620, row 12 (0 dB) lands at y = 310.
                    float yPos = viewHeight - padding - (stepY * i);

                    // 水平网格线
                    canvas.drawLine(padding, yPos, viewWidth, yPos, gridPaint);

                    // === 左侧刻度线 ===
                    if (i % 6 == 0) {  // 主刻度线
                        // Every sixth row gets a long tick and a label, giving -12, -6, 0, 6 and
                        // 12.
                        canvas.drawLine(
                                padding,
                                yPos,
                                padding + tickLength * 2,
                                yPos,
                                curvePaint
                        );
                        // === 增益标签（左侧Y轴） ===
                        canvas.drawText(
                                String.valueOf(i - 12), // 显示相对于中心的偏移值
                                0,
                                yPos + (this.textPaint.getTextSize() / 2), // 垂直居中
                                this.textPaint
                        );

                    } else {  // 次刻度线
                        canvas.drawLine(
                                padding,
                                yPos,
                                padding + tickLength,
                                yPos,
                                curvePaint
                        );
                        canvas.drawText(
                                "",
                                0,
                                yPos + (this.textPaint.getTextSize() / 2), // 垂直居中
                                this.textPaint
                        );
                    }

                }
            }else {
                // === 1. 绘制坐标轴 ===
                curvePath.reset();
                curvePath.moveTo(padding, viewHeight);
                curvePath.lineTo(padding, padding);
                curvePath.lineTo(viewWidth - padding, padding);
                canvas.drawPath(curvePath, curvePaint);
                // Here gain runs along x and frequency along y, so the divisors swap: stepX
                // becomes px per dB and stepY px per frequency row.
                stepX = (viewWidth - padding * 2) / (float) gridRows;
                stepY = (viewHeight - padding * 2) / (float) gridColumns;

                // === 2. 绘制水平网格线（频率轴） ===
                for (int i = 0; i < 14; i++) {
                    // 计算Y坐标
                    float yPos = viewHeight - padding - (13 - i) * stepY;

                    // 水平网格线
                    canvas.drawLine(padding, yPos, viewWidth - padding, yPos, gridPaint);

                    // === 左侧刻度线 ===
                        canvas.drawLine(
                                padding,
                                yPos,
                                padding + tickLength*2,
                                yPos,
                                curvePaint
                        );
                    // === 频率标签（左侧Y轴） ===
                    canvas.drawText(
                            formatFrequency(Native.FREQUENCIES[i],0),
                            0,
                            yPos ,
                            this.textPaint
                    );
                    // Second label line with only the unit, one text line (descent minus ascent)
                    // below the number.
                    canvas.drawText(
                            formatFrequency(Native.FREQUENCIES[i],1),
                            0,
                            yPos +textPaint.descent()-textPaint.ascent() ,
                            this.textPaint
                    );

                }
                log("drawBack end0 "+ this.textPaint.getTextSize());
                // Gain columns are counted from the right edge: i = 0 is labelled +12 at viewWidth
                // - padding, and i = 24 is labelled -12 at padding.
                for (int i = 0; i < gridRows + 1; i++) {
                    // X坐标从右往左 (增益轴0dB在中间)
                    float xPos = viewWidth - padding - (stepX*i);

                    // 垂直网格线
                    canvas.drawLine(xPos, viewHeight, xPos, padding, gridPaint);

                // === 顶部刻度线 ===
                if (i % 6 == 0) {  // 主刻度线
                    canvas.drawLine(
                            xPos,
                            padding + tickLength * 2,
                            xPos,
                            padding,
                            curvePaint
                    );
                    // === 增益标签（顶部X轴） ===
                    canvas.drawText(
                            String.valueOf(12 - i), // 显示相对于中心的偏移值
                            xPos - this.textPaint.getTextSize()/4,
                            padding -20,
                            this.textPaint
                    );

                } else {  // 次刻度线
                    canvas.drawLine(
                            xPos,
                            padding + tickLength ,
                            xPos,
                            padding,
                            curvePaint
                    );

                }

                }
            }
            log("drawBack notiry");
            // These three need the padding, stepX and stepY just computed, so they must follow the
            // grid drawing.
            refreshBands();
            initCurvePoints();
            updateResponseCurve();
            // 通知等待线程
            "EqView".notifyAll();  // 唤醒所有等待"EqView"锁的线程

        }
    }
    /**
     * type 0 gives the number, 1 only the unit and 2 both; any other type gives an empty string.
     * Thousands use integer division, so 1607 gives "1K", "Hz" or "1kHz", while 467 gives "467",
     * "Hz" or "467Hz".
     */
    private static String formatFrequency(int freq, int type) {
        String result = "";
        if (freq < 1000) {
            if (type == 0) {
                result = freq + "";
            } else if (type == 1){
                result = "Hz";
            }else if (type == 2) {
                result = freq + "Hz";
            }
        } else {
            if (type == 0) {
                result = (freq / 1000) + "K";
            } else if (type == 1){
                result = "Hz";
            }else if (type == 2) {
                result = (freq / 1000) + "k" + "Hz";
            }
        }
        return result;
    }
    /**
     * Pins a coordinate into the plot area [padding, size - padding]; the draw thread uses these
     * two helpers for curve points outside the grid.
     */
    private float clampX(float x) {
        return (x > (viewWidth - padding)) ? (viewWidth - padding) :
                (x < padding) ? padding : x;
    }
    private float clampY(float y) {
        return (y > (viewHeight - padding)) ? (viewHeight - padding) :
                (y < padding) ? padding : y;
    }

    /**
     * Each band gets its grid frequency from Native.FREQUENCIES for its label and touch anchor.
     * The matching DEFAULT_FREQUENCIES entry becomes the frequency stored in its section.
     */
    private void initBands() {
        log("init all point");
        for (int i = 0; i < Native.FREQUENCIES.length; i++) {
            this.bands[i] = new EqBand(Native.FREQUENCIES[i], DEFAULT_FREQUENCIES[i]);
        }
    }
    /**
     * Puts every curve point on the -12 dB edge: the bottom axis in orientation 0, the left axis
     * otherwise. After a layout change the draw thread therefore animates the curve out from that
     * axis.
     */
    private void initCurvePoints() {
        if (orientation == 0) {
            float hGap = (stepX / 20);
            for (int i = 0; i < Native.getPointCount(); i++) {
                // Twenty points per frequency column, starting at the first grid line. With stepX
                // 100 and padding 70, point 40 sits at x = 70 + 100 + 5*40 = 370.
                currentCurve[i][0] = hGap*i+padding+ stepX;
                currentCurve[i][1] = viewHeight - padding;
            }
        }else {
            float wGap = (stepY / 20);
            for (int i = 0; i < Native.getPointCount(); i++) {
                currentCurve[i][0] = padding;
                currentCurve[i][1] = padding+wGap*i+stepY;
            }
        }
    }
    /**
     * Pulls the current response from Native and maps each point's dB value to screen coordinates
     * for the draw thread to animate toward.
     */
    private void updateResponseCurve() {
        Native.eq_get_freqresponse(frequencyResponse);
        if (orientation == 0) {
            float hGap = (stepX / 20);
            for (int i = 0; i < Native.getPointCount(); i++) {
                targetCurve[i][0] = hGap*i+padding+ stepX;
                // The dB value plus 12 gives rows up from the baseline. For 0 dB with stepY 20,
                // padding 70 and height 620, y = 620 - 70 - 240 = 310. Values beyond ±12 land
                // outside the grid and are drawn in red.
                targetCurve[i][1] = viewHeight - padding - (stepY * (frequencyResponse[i] + 12));
            }
        }else {
            float wGap = (stepY / 20);
            for (int i = 0; i < Native.getPointCount(); i++) {
                // Gain runs along x here: +6 dB with stepX 20 and padding 70 gives x = 70 + 20*18
                // = 430.
                targetCurve[i][0] = padding+ (stepX * (frequencyResponse[i] + 12));
                targetCurve[i][1] = padding+wGap*i+stepY;
            }
        }
    }

    /**
     * Clears every band's touched flag so a new stroke starts fresh.
     */
    private void resetTouches() {
        for (int i = 0; i < Native.FREQUENCIES.length; ++i) {
            bands[i].resetTouch();
        }
    }

    /**
     * Ends a freehand stroke. Each band that received a sample takes that sample as its new
     * frequency and gain, is pushed to Native and is reported to the listener with the first
     * argument true.
     */
    private void commitBands() {
        for (int band = 0; band < Native.FREQUENCIES.length; ++band) {
            // 把触摸位置应用到频段
            if (bands[band].isTouched) {
                bands[band].applyTouch();
                Native.eq_set_sect(band, bands[band].getFilterType(), bands[band].getFrequency(), bands[band].getGain(), bands[band].getQ());
                // 数据变化回调
                if (pointClickListener != null) {
                    pointClickListener.onBandChanged(true, band, bands[band].getSection());
                }
            }
        }
        // The curve is recomputed once after all bands are pushed, not once per band.
        updateResponseCurve();
        notifyDrawThread();
    }
    /**
     * Wakes the draw thread if it is waiting for changes; notifyAll requires holding the monitor,
     * hence the synchronized block.
     */
    private void notifyDrawThread() {
        synchronized ("EqView"){
            "EqView".notifyAll();  // 唤醒所有等待"EqView"锁的线程
        }
    }
    //选中
    private void selectBandAt(float x,float y) {
        // Hit-tests each band's 60 px box in index order and picks the first match. Nothing is
        // selected unless a listener is set, and dragSelectedBand relies on that.
        for (int i = 0; i < bands.length; i++) {
            if (bands[i].containsPoint(x, y) && pointClickListener!=null) {
                // 点击在矩形内
                isBandDragging = true;
                selectedBand = i;
                notifyDrawThread();
                pointClickListener.onBandChanged(false, selectedBand, bands[selectedBand].getSection());

                break;
            }
        }
    }

    /**
     * The listener receives the section object before setPosition moves the band and recomputes
     * its frequency and gain; the band is then pushed to Native.
     */
    private void dragSelectedBand(float x,float y) {
        pointClickListener.onBandSelected(bands[selectedBand].getSection());
        bands[selectedBand].setPosition(x, y);
        applyBand(bands[selectedBand]);
    }

    /**
     * Pushes under the selectedBand index, not the band's own, so callers must pass the selected
     * band.
     */
    private void applyBand(EqBand band) {
        Native.eq_set_sect(selectedBand, band.getFilterType(), band.getFrequency(), band.getGain(), band.getQ());
        updateResponseCurve();
        notifyDrawThread();
    }

    /**
     * Hands a stroke sample to one of the two bands whose grid lines bracket it. The lower band is
     * tried first, and the upper one only if the lower already holds a sample closer to its line.
     */
    private void adjustNearbyBands(float x, float y) {
        // Example: x = padding + 3.4*stepX gives 2.4, cast to 2, so bands 2 and 3 are tried. The
        // cast truncates toward zero, so a point just left of the first line still yields 0;
        // further left the result is negative and the sample is ignored.
        int prev = (int) bands[0].bandPositionAt(x, y);
        if (prev >= 0 && prev < Native.FREQUENCIES.length) {
            if (!bands[prev].tryTouch(x, y)) {
                int next = prev + 1;
                if (next < Native.FREQUENCIES.length) {
                    bands[next].tryTouch(x, y);
                }
            }
        }
    }

    /**
     * Handles each event under the "EqView" lock, so the draw thread never sees half-updated bands
     * or paths. Returning true keeps the rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();
        int action = event.getAction();
        synchronized ("EqView") {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 1. 先检查是否点击了控制点
                selectBandAt(touchX, touchY);
                // 2. 如果没点击控制点，才开始绘制曲线
                if (!isBandDragging) {
                    resetTouches();
                    adjustNearbyBands(touchX, touchY);
                    touchPath.reset();
                    lastTouchX = touchX;
                    lastTouchY = touchY;
                    touchPath.moveTo(lastTouchX, lastTouchY);
                    isDrawingCurve = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 1. 优先处理控制点拖动
                if (isBandDragging) {
                    // A drag updates only after the finger is at least 5 px (x plus y distance)
                    // from the band's point, so small jitter does not resend the band to Native.
                    if (bands[selectedBand].isFarFrom(touchX, touchY)) {
                        dragSelectedBand(touchX, touchY);
                    }
                } else {
                    // 2. 不在拖动控制点时才处理曲线绘制
                    float dx = Math.abs(touchX - lastTouchX);
                    float dy = Math.abs(touchY - lastTouchY);

                    // Samples closer than 3 px to the last one on both axes are skipped.
                    if (dx >= 3 || dy >= 3) {
                        // Uses the last sample as the control point and the midpoint as the end,
                        // which smooths the trail.
                        touchPath.quadTo(lastTouchX, lastTouchY, (touchX + lastTouchX) / 2, (touchY + lastTouchY) / 2);
                        lastTouchX = touchX;
                        lastTouchY = touchY;
                        adjustNearbyBands(lastTouchX, lastTouchY);
                        notifyDrawThread();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A final drag step applies the release point before dragging ends.
                if (isBandDragging) {
                    dragSelectedBand(touchX, touchY);
                    isBandDragging = false;
                } else {
                    isDrawingCurve = false;
                    // Because the commit happens only on release, Native is not touched during a
                    // freehand stroke.
                    commitBands();
                }
                break;
        }
        }
        return true;
    }
    /**
     * Holds one band's screen position and its section (the top-level EqBand). section.type stores the frequency,
     * section.index the filter type and section.freq the Q, as the getters show.
     */
    public class EqBand {
        /**
         * Hit box, a 60 px square centred on the point, updated by setPosX and setPosY.
         */
        private float bottom;
        private float top;
        private float right;
        private float left;
        private String label, gainText, freqLabel;
        /**
         * Grid frequency this band belongs to. It feeds freqLabel and the touch anchor and is kept
         * apart from section.type.
         */
        private int frequency = 0;
        /**
         * cachedX and cachedY hold the anchor from resolveBaseX, with 0 meaning not yet computed.
         * touchX and touchY hold the stroke sample kept by tryTouch.
         */
        private float cachedX, cachedY, touchX, touchY;
        private float posX = 0, posY = 0;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        private com.fensaro.eqview.EqBand section;
        /**
         * Set once a stroke sample is assigned during the current stroke; resetTouch clears it.
         */
        private boolean isTouched;


        public EqBand(int defaultFreq, int dafaultType) {
            this.frequency = defaultFreq;
            this.freqLabel = makeFreqLabel(this.frequency);
            this.section = new com.fensaro.eqview.EqBand();
            // Starts flat: 0 dB gain, filter type 1 and Q 10, using the field mapping described
            // above.
            section.gain = 0;
            section.index = 1;
            section.freq = 10;
            setFrequency(dafaultType);
        }
        //设置坐标
        public void setPosition(float x, float y) {
            // Turns a screen point into frequency and gain. The point is clamped first. The offset
            // along the frequency axis becomes an index into the interpolated table, 20 entries
            // per column, and the offset along the gain axis becomes rows above -12 dB.
            setPosY(y);
            setPosX(x);
            float intNU = 0;
            float floatPoint = 0;
            if (orientation == 0) {
                // 根据坐标，求频率索引和增益
                float roateNum = (float) (posX - padding - stepX) / stepX;
                // Example in orientation 0 with stepX 100, stepY 20, padding 70 and height 620: x
                // = 420 gives (420-70-100)/100 = 2.5 columns, so index 50; y = 250 gives
                // (620-250-70)/20 = 15 rows, so +3 dB.
                floatPoint = (viewHeight- posY-padding) / stepY;
                intNU = roateNum * 20;
            }else {
                // 根据坐标，求频率索引和增益
                floatPoint = (posY - padding - stepY) / stepY;
                intNU =floatPoint * 20;
                floatPoint = (posX-padding ) / stepX;
            }
            // Keeps the index inside the interpolated table.
            if (intNU<0) {intNU = 0;}else if (intNU>=Native.getPointCount()){intNU=Native.getPointCount()-1;}
            setFrequency(Native.getInterpolatedFreq((int)intNU));
            setGain(floatPoint);

        }

        public void applyTouch() {
            setPosition(touchX, touchY);
        }

        /**
         * Inverse of setPosition using the stored section. It finds the two grid frequencies
         * around section.type, interpolates linearly between their lines, places the gain, and
         * lets the setters clamp the result.
         */
        public void refreshFromSection() {
                 // 计算当前频率对应的虚线索引
            float percent = 0.0f;
                  int index = 0;
                   // 查找当前频率落在哪两条虚线之间
            for (int i = 0; i < 14; i++) {
                if (i >= 1 && section.type >= Native.FREQUENCIES[i - 1] && section.type <= Native.FREQUENCIES[i]) {
                    index = i;
                    percent = (float) (section.type - Native.FREQUENCIES[i - 1]) / (Native.FREQUENCIES[i] - Native.FREQUENCIES[i - 1]);
                    break;
                } else if (i == 0 && section.type < Native.FREQUENCIES[i]) {
                    // Below the first entry the point falls before the first line, where the
                    // setters clamp it. Above the last entry no branch matches, so index and
                    // percent stay 0, which also clamps to the first line.
                    index = 0;
                    percent = (section.type - 0.0f) / (Native.FREQUENCIES[0]);
                    break;
                }
            }
            if (orientation == 0) {
                setPosX(padding+(index + percent) * stepX);
                // Gain plus 12 gives rows above the bottom axis; 0 dB with stepY 20 sits 240 px
                // above it.
                setPosY(viewHeight-(Math.abs(section.gain+12))*stepY-padding);
            }else {
                setPosX(padding+ (section.gain+12) * stepX);
                // Frequency runs from top to bottom here, so index + percent is measured from the
                // top edge.
                setPosY(viewHeight-(14-(index + percent))*stepY-padding);
            }
            log(index+"currentX:"+ posX + "_"+posY+" freq:" +section.type+" percent:"+percent+" w_divide:" +stepX +" h_devide:" +stepY);
        }
        public int getFrequency() {
            return section.type;
        }

        public String getLabel() {
            return label;
        }

        public float getPosX() {
            return posX;
        }

        public float getPosY() {
            return posY;
        }

        public com.fensaro.eqview.EqBand getSection() {
            return section;
        }

        public int getFilterType() {
            return section.index;
        }

        public float getGain() {
            return section.gain;
        }

        public int getQ() {
            return section.freq;
        }

        /**
         * Position along the frequency axis in columns, with 0 at the first grid line. The
         * fraction is kept; adjustNearbyBands truncates it.
         */
        public float bandPositionAt(float x,float y) {
            return  orientation == 0? (x - padding - stepX) / stepX:(y - padding - stepY) / stepY;
        }

        public String getGainText() {
            return gainText;
        }

        /**
         * The right edge is exclusive and the bottom edge inclusive.
         */
        public boolean containsPoint(float touchX, float touchY) {
            return touchX >= left && touchX < right && touchY >= top && touchY <= bottom;
        }

        public void resetTouch() {
            this.isTouched = false;
        }

        public void setFrequency(int frequency) {
            section.type = frequency;
            label = makeFreqLabel(frequency);
        }

        /**
         * For example, 467 gives "467Hz" and 1607 gives "1.61kHz" with two decimals.
         */
        private String makeFreqLabel(int freq) {
            String label = "";
            if (freq < 1000) {
                label = freq + "";
                label += "Hz";
            } else {
                label = decimalFormat.format(freq / 1000.0f) + "kHz";
            }
            return label;
        }

        /**
         * Converts rows above -12 dB to dB: 15 becomes +3, and gainText becomes "3.00".
         */
        private void setGain(float gain) {
            section.gain = gain - 12;
            gainText = decimalFormat.format(section.gain);
        }

        /**
         * Clamps into the plot. In orientation 0 the lower bound is the first frequency line
         * rather than padding; in the other orientation x is gain and spans the full plot width.
         */
        public void setPosX(float posX) {
            this.posX = posX;
            // 超出范围时限制在边界内
            if (orientation == 0) {
                if (posX > viewWidth - padding) {
                    this.posX = viewWidth - padding;
                } else if (posX < padding + stepX) {
                    this.posX = padding + stepX;
                }
            }else {
                if (posX > viewWidth - padding) {
                    this.posX = viewWidth-padding;
                } else if (posX < padding) {
                    this.posX = padding;
                }
            }
            left = this.posX - 30;
            right = this.posX + 30;
        }

        /**
         * The clamp mirrors setPosX. In the second orientation the upper bound is the first
         * frequency line; in orientation 0, y is gain and spans the full plot height.
         */
        public void setPosY(float posY) {
            this.posY = posY;
            // 超出范围时限制在边界内
            if (orientation == 0) {
                if (posY > viewHeight - padding) {
                    this.posY = viewHeight - padding;
                } else if (posY < padding) {
                    this.posY = padding;
                }
            }else {
                if (posY > viewHeight - padding) {
                    this.posY = viewHeight - padding;
                } else if (posY <  padding+stepY) {
                    this.posY = padding+stepY;
                }
            }
            top = this.posY - 30;
            bottom = this.posY + 30;
        }

        /**
         * Copies field by field into this band's own section instead of keeping the caller's
         * object.
         */
        public void copySection(com.fensaro.eqview.EqBand section) {
            this.section.index = section.index;
            this.section.type = section.type;
            this.section.gain = section.gain;
            this.section.freq = section.freq;
        }

        public void setFilterType(int filterType) {
            this.section.index = filterType;
        }

        public void setQ(int q) {
            this.section.freq = q;
        }

        /**
         * Offers a stroke sample to this band. A first sample is always taken; a later one
         * replaces it only if it is no farther from the band's anchor along the frequency axis.
         * Returning false lets adjustNearbyBands try the next band.
         */
        public boolean tryTouch(float x, float y) {
            // 已被触摸时，只接受更靠近本频段位置的触摸点
            if (isTouched) {
                if (orientation == 0) {
                    float baseX = resolveBaseX();
                    if (Math.abs(x - baseX) > Math.abs(touchX - baseX)) {
                        return false;
                    }
                }else {
                    // In this orientation resolveBaseX returns the anchor's y coordinate.
                    float baseY = resolveBaseX();
                    if (Math.abs(y - baseY) > Math.abs(touchY - baseY)) {
                        return false;
                    }
                }
            }
            isTouched = true;

            touchX = x;
            touchY = y;

            log(freqLabel+" setTouch x y:"+x+"_"+y);

            return true;
        }

        /**
         * True when the Manhattan distance from the current point is at least 5 px.
         */
        private boolean isFarFrom(float x, float y) {
            return Math.abs(posX - x) + Math.abs(posY - y) >= 5;
        }

        /**
         * Returns the band's anchor on the frequency axis, computed from frequency with the same
         * interpolation as refreshFromSection. An exact grid frequency at entry k >= 1 stops at i
         * = k with percent 1, and entry 0 matches at i = 1 with percent 0, so both land on padding
         * + (k+1)*stepX in orientation 0.
         */
        private float resolveBaseX() {
            if (orientation == 0) {
                // Since 0 means not computed, a cached anchor is reused even if padding or the
                // steps change later.
                if (cachedX != 0) {
                    return cachedX;
                }
            }else {
                if (cachedY != 0) {
                    return cachedY;
                }
            }
            float percent = 0.0f;
            int index = 0;
            for (int i = 0; i < 14; i++) {
                if (i >= 1 && frequency >= Native.FREQUENCIES[i - 1] && frequency <= Native.FREQUENCIES[i]) {
                    index = i;
                    percent = (float) (frequency - Native.FREQUENCIES[i - 1]) / (Native.FREQUENCIES[i] - Native.FREQUENCIES[i - 1]);
                    break;
                } else if (i == 0 && frequency < Native.FREQUENCIES[i]) {
                    index = 0;
                    percent = (frequency - 0.0f) / (Native.FREQUENCIES[0]);
                    break;
                }
            }
            if (orientation == 0) {
                return cachedX = padding +(index + percent) * stepX;
            }else {
                return cachedY = viewHeight -(14 - (index + percent)) * stepY - padding;
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Starts one draw thread per surface lifetime; surfaceDestroyed clears the field so the
        // next surface gets a new thread.
        if(drawThread == null) {
            drawThread = new com.fensaro.eqview.EQView.DrawThread();
            drawThread.start();
        }
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The size comes from the view itself; the callback's width and height arguments are not
        // used.
        viewWidth = getWidth();
        viewHeight = getHeight();
        // Portrait stores Configuration.ORIENTATION_PORTRAIT, which is nonzero and selects the
        // frequency-along-y layout; anything else stores 0.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            setOrientation(Configuration.ORIENTATION_PORTRAIT);
        }else {
            setOrientation(0);
        }
        String msg = "surfaceChanged:"+viewWidth+"h:"+viewHeight;
        log(msg);
        // Rebuilds the background and all derived positions for the new size.
        drawBackground();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Blocks until the draw thread has exited, so it no longer uses the holder once the
        // surface is gone.
        if(drawThread != null) {
            drawThread.halt();
            drawThread = null;
        }
    }
    /**
     * 绘制线程：在背景上绘制响应曲线、触摸轨迹和各频段控制点。
     */
    private class DrawThread extends Thread {
        private boolean running = false;
        public DrawThread() {
            running = true;
        }
        /**
         * Each pass locks the canvas, repaints everything over the background bitmap and advances
         * the curve animation one step. While points are still moving it loops at about 30 ms per
         * frame; otherwise it waits on the "EqView" monitor until a change or halt wakes it.
         */
        @Override
        public void run() {
            boolean needRedraw = false;
            long now = System.currentTimeMillis();
            while (running) {
                Canvas canvas = null;
                try {
                    // The holder lock is taken before the "EqView" lock.
                    synchronized(holder) {
                        canvas = holder.lockCanvas();
                        synchronized ("EqView"){
                            // Nothing is drawn until drawBackground has produced the bitmap.
                            if (backgroundBitmap != null) {
                                //background
                                canvas.drawColor(0, PorterDuff.Mode.CLEAR);	//清除
                                canvas.drawBitmap(backgroundBitmap, 0, 0, null);
                                //处理帧率，
                                needRedraw = false;
                                curvePath.reset();//清空路径

                                if (orientation == 0) {
                                    curvePath.moveTo(currentCurve[0][0] , clampY(currentCurve[0][1]));
                                    boolean aboveTopLine = false;
                                    for (int i = 0; i < Native.getPointCount(); i++) {
                                        float diff = (float) currentCurve[i][1] - targetCurve[i][1];
                                        // Each frame moves an eighth of the remaining distance, at
                                        // least 3 px, and snaps once within 3 px. A gap of 80
                                        // becomes 70, then about 61, and so on until it snaps.
                                        float step = Math.abs(diff / 8);
                                        if (step < (float) 3) {
                                            step = (float) 3;
                                        }
                                        if (diff > 3) {//y轴越大，下移
                                            needRedraw = true;
                                            currentCurve[i][1] -= step;
                                        } else if (diff < -3) {
                                            needRedraw = true;
                                            currentCurve[i][1] += step;
                                        } else {
                                            currentCurve[i][1] = targetCurve[i][1];
                                        }
                                        // Points outside the grid are drawn at the clamped edge in
                                        // red. The path is split wherever the curve leaves or
                                        // re-enters the grid, each piece is drawn in its own
                                        // color, and each new piece starts at the previous point
                                        // so there is no gap.
                                        if (currentCurve[i][1] > viewHeight-padding||currentCurve[i][1] < padding) {
                                            if (i!=0 && !aboveTopLine) {//首次不用重复截断,记录起点更换颜色
                                                aboveTopLine = true;
                                                canvas.drawPath(curvePath,curvePaint);
                                                curvePath = new Path();
                                                curvePaint.setColor(Color.parseColor("#ff0000"));
                                                curvePath.moveTo(currentCurve[i-1][0], clampY(currentCurve[i-1][1]));
                                            }
                                            curvePath.lineTo(currentCurve[i][0] , clampY(currentCurve[i][1]));
                                        } else {
                                            if (aboveTopLine){
                                                aboveTopLine = false;
                                                canvas.drawPath(curvePath,curvePaint);
                                                curvePath = new Path();
                                                curvePaint.setColor(lineColor);
                                                curvePath.moveTo(currentCurve[i-1][0] , clampY(currentCurve[i-1][1]));
                                            }
                                            // Inside the grid the point is used unclamped.
                                            curvePath.lineTo(currentCurve[i][0] , currentCurve[i][1]);
                                        }
                                    }
                                }else {
                                    curvePath.moveTo(clampX(currentCurve[0][0]), currentCurve[0][1] );
                                    boolean aboveTopLine = false;
                                    for (int i = 0; i < Native.getPointCount(); i++) {
                                        float diff = (float) currentCurve[i][0] - targetCurve[i][0];
                                        float step = Math.abs(diff / 8);
                                        if (step < (float) 3) {
                                            step = (float) 3;
                                        }
                                        if (diff > 3) {
                                            needRedraw = true;
                                            currentCurve[i][0] -= step;
                                        } else if (diff < -3) {
                                            needRedraw = true;
                                            currentCurve[i][0] += step;
                                        } else {
                                            currentCurve[i][0] = targetCurve[i][0];
                                        }
                                        if (currentCurve[i][0] > viewWidth-padding||currentCurve[i][0] < padding) {
                                            if (i!=0 && !aboveTopLine) {//首次不用重复截断,记录起点更换颜色
                                                aboveTopLine = true;
                                                canvas.drawPath(curvePath,curvePaint);
                                                curvePath = new Path();
                                                curvePaint.setColor(Color.parseColor("#ff0000"));
                                                curvePath.moveTo(clampX(currentCurve[i-1][0]), currentCurve[i-1][1] );
                                            }
                                            curvePath.lineTo(clampX(currentCurve[i][0]), currentCurve[i][1]);
                                        } else {
                                            if (aboveTopLine){
                                                aboveTopLine = false;
                                                canvas.drawPath(curvePath,curvePaint);
                                                curvePath = new Path();
                                                curvePaint.setColor(lineColor);
                                                curvePath.moveTo(clampX(currentCurve[i-1][0]) , currentCurve[i-1][1]);
                                            }
                                            curvePath.lineTo(currentCurve[i][0] , currentCurve[i][1]);
                                        }
                                    }
                                }
                                // Restores the normal color, since the last piece may have been
                                // red, then draws the remaining path.
                                curvePaint.setColor(lineColor);
                                canvas.drawPath(curvePath,curvePaint);

                                //touch
                                if (isDrawingCurve ) {
                                    // Stroke trail plus a dot at the newest sample.
                                    canvas.drawPath(touchPath, curvePaint);
                                    canvas.drawCircle(lastTouchX, lastTouchY, pointRadius, pointFillPaint);
                                    canvas.drawCircle(lastTouchX, lastTouchY, pointRadius, pointStrokePaint);
                                }
                                // While dragging, shows the selected band's frequency label and
                                // gain at a fixed spot.
                                if (isBandDragging){
                                    if (orientation == 0) {
                                        canvas.drawText(
                                                bands[selectedBand].getLabel()+"_Gain:"+bands[selectedBand].getGainText(),
                                                150,
                                                50,
                                                textPaint);
                                    }else {
                                        canvas.drawText(
                                                bands[selectedBand].getLabel()+"_Gain:"+bands[selectedBand].getGainText(),
                                                100,
                                                120,
                                                textPaint);
                                    }

                                }

                                //bands
                                for (int i = 0; i < 14; i++) {
                                    // The selected band is skipped here and drawn last, slightly
                                    // larger, so it sits on top.
                                    if (i != selectedBand) {
                                        canvas.drawCircle(bands[i].getPosX(), bands[i].getPosY(), pointRadius, pointFillPaint);
                                        canvas.drawCircle(bands[i].getPosX(), bands[i].getPosY(), pointRadius, pointStrokePaint);
                                        // Numbers from 10 up have two digits and shift a full
                                        // radius left instead of half.
                                        if (i < 9) {
                                            canvas.drawText(
                                                    (i + 1) + "",
                                                    bands[i].getPosX() - pointRadius/2,
                                                    bands[i].getPosY() + pointRadius/2,
                                                    textPaint);
                                        }else {
                                            canvas.drawText(
                                                    (i + 1) + "",
                                                    bands[i].getPosX() - pointRadius,
                                                    bands[i].getPosY()+ pointRadius/2 ,
                                                    textPaint);
                                        }

                                    }
                                }

                                // 选中的点
                                canvas.drawCircle(bands[selectedBand].getPosX(), bands[selectedBand].getPosY(), pointRadius + 2, pointFillPaint);
                                canvas.drawCircle(bands[selectedBand].getPosX(), bands[selectedBand].getPosY(), pointRadius + 2, pointFillPaint);
                                // The frequency label goes just above the selected point.
                                canvas.drawText(
                                        bands[selectedBand].getLabel(),
                                        bands[selectedBand].getPosX(),
                                        bands[selectedBand].getPosY()- pointRadius,
                                        textPaint);
                                if (selectedBand < 9) {
                                    canvas.drawText(
                                            (selectedBand + 1) + "",
                                            bands[selectedBand].getPosX() - pointRadius/2,
                                            bands[selectedBand].getPosY() + pointRadius/2,
                                            textPaint);
                                }else {
                                    canvas.drawText(
                                            (selectedBand + 1) + "",
                                            bands[selectedBand].getPosX() - pointRadius,
                                            bands[selectedBand].getPosY()+ pointRadius/2 ,
                                            textPaint);
                                }
                            }

                        }


                    }
                } catch (Exception e){
                    e.printStackTrace();
                } finally {
                    if(holder != null && canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
                //控制帧率
                if (needRedraw) {
                    // Keeps at least 30 ms between animation frames; for example, a pass that took
                    // 12 ms sleeps for 18 ms.
                    long duration = System.currentTimeMillis() - now;
                    if (duration < 30L) {
                        try {
                            sleep((long) 30 - duration);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    now = System.currentTimeMillis();
                } else {
                    // Nothing is moving, so the thread waits until notifyDrawThread,
                    // drawBackground or halt calls notifyAll.
                    synchronized ("EqView"){
                        try {
                            // running is checked inside the lock that halt notifies under, so a
                            // halt just before the wait is not missed.
                            if (running) {
                                "EqView".wait();
                            }
                        } catch (InterruptedException e) {
                            log("stop draw thread interrupted...");
                            e.printStackTrace();
                        }
                    }
                }
            }

        }

        /**
         * Stops the loop, wakes a waiting thread and joins it. It must not be called from the draw
         * thread itself, because join would then wait on its own thread.
         */
        public void halt() {
            running = false;
            log("stop thread");
            boolean retry = true;
            // Wakes the thread if it is waiting, so it sees that running is false and leaves the
            // loop.
            synchronized ("EqView"){
                "EqView".notifyAll();
            }
            while (retry) {
                try {
                    this.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                retry = false;
            }
        }
    }
    private Paint outlinePaint;

    private DrawThread drawThread;

    private int getOrientation() {
        return orientation;
    }

    /**
     * Stores the mode only; drawBackground must run afterwards for the layout to follow it.
     */
    private void setOrientation(int orientation) {
        if (orientation != this.orientation) {
            this.orientation = orientation;
        }
    }

    /**
     * Applies settings from outside: copies them into the band, moves its point and pushes the
     * band to Native under bandNo. The drawn curve stays unchanged until refreshCurve is called.
     */
    public void copyBand(int bandNo, com.fensaro.eqview.EqBand section) {
        //change band ui
        this.bands[bandNo].copySection(section);
        this.bands[bandNo].refreshFromSection();
        //chagne native band setting
        Native.eq_set_sect(bandNo, this.bands[bandNo].getFilterType(), this.bands[bandNo].getFrequency(), this.bands[bandNo].getGain(), this.bands[bandNo].getQ());
    }
    /**
     * Sets a band's gain as the settings keep it, 0..24 with 12 for 0 dB, and pushes the band to
     * Native. The curve is not recomputed; refreshCurve does that.
     */
    public void setBandValue(int bandNo, int value) {
        com.fensaro.eqview.EqBand section = bands[bandNo].getSection();
        section.gain = value - 12;
        // The section is the band's own object, so copyBand copies it onto itself and in effect
        // only repositions and pushes the band; for example, value 18 gives +6 dB.
        copyBand(bandNo, section);
    }

    /**
     * Call after one or more copyBand or setBandValue calls to bring the drawn curve up to date.
     */
    public void refreshCurve() {
        updateResponseCurve();
        notifyDrawThread();
    }

    /**
     * Changes the selected band's filter type and pushes it; the curve is recomputed at once.
     */
    public void setEqFilterTyp(int filterTyp) {
        bands[selectedBand].setFilterType(filterTyp);
        applyBand(bands[selectedBand]);
    }

    public void setOnPointClickListener(EqBandListener listener) {
        this.pointClickListener = listener;
    }

    /**
     * Same as setEqFilterTyp, but for the selected band's Q.
     */
    public void setQFactor(int qFactor) {
        bands[selectedBand].setQ(qFactor);
        applyBand(bands[selectedBand]);
    }

    /**
     * Only changes which band is highlighted; nothing is sent to Native. id must be in 0..13.
     */
    public void setSelectMidpoint(int id) {
        selectedBand =id;
        notifyDrawThread();
    }
}
