/*
 * SurfaceView that plots a gain-versus-frequency filter chart for the HlpData held by
 * DspDataManager's processor. surfaceChanged computes every size from the surface dimensions and
 * calls drawBackground, which renders the grid and labels once into gridBitmap and then calls
 * redraw. redraw locks the surface, copies the grid and draws one or more response curves,
 * shifting a cursor x along a log-frequency axis. The public setters change currentData or the
 * processor's helper index and redraw at once. Nothing is drawn while viewWidth is still 0, that
 * is, before the first surfaceChanged.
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

import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.audio.HlpData;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

/**
 * hlp滤波器
 */

public class HLPView extends SurfaceView implements SurfaceHolder.Callback {

    private int marginLeft = 0;
    private int marginRight = 0;
    private int viewHeight = 0;
    private int viewWidth = 0;
    /**
     * Vertical pixel gap between two of the 11 horizontal grid rows.
     */
    private float lineLength = 0;//竖放
    /**
     * Pixels per frequency decade: the plot width between the margins holds three decades, 20 Hz
     * to 20 kHz.
     */
    private float columnWidth  = 0;//横放
    /**
     * Half a row; scales each downward step of a curve's slope.
     */
    private float amplitude = 0; //振幅
    /**
     * Running x while a curve is built. It is shared by successive drawHlpCurve calls, and each
     * call resets it.
     */
    private float cursorX =0;
    /**
     * Right plot edge; slopes stop once they pass it.
     */
    private float rightX =0;
    /**
     * Bottom plot edge; slopes stop once they fall below it.
     */
    private float bottomY =0; //最底部y位置
    /**
     * True when the width is more than twice the height; adds the unit to the 500 Hz label.
     */
    private boolean wideLayout;
    /**
     * y of the flat part of every curve, five rows below margin_top.
     */
    private float lineStart = 0;  // 主线
    private SurfaceHolder holder;
    /**
     * One label per grid row from top to bottom; every other entry is blank, so only 10 dB steps
     * get text.
     */
    private static final String[] axisLabels = {
            "20", "","10","", "0", "", "-10","", "-20", "","-30"
    };
    private int margin_top;
    private int margin_bottom;
    private Paint textPaint;
    private Paint yellowPaint;
    private Paint purplePaint;
    private Paint greenPaint;
    private Paint activePaint;
    private Bitmap gridBitmap;//背景图
    private Path path;
    private HlpData currentData;//当前所处hlp

    /**
     * Frequencies of the vertical grid lines, nine per decade from 20 Hz to 20 kHz.
     */
    private int [] frequencies = new int[]{20,30,40,50,60,70,80,90,100,200,300,400,500,600,700,800,900,1000,2000,3000,4000,5000,
            6000,7000,8000,9000,10000,20000};

    /**
     * Subtracting it makes 20 Hz map to zero offset in frequencyToX.
     */
    private double log10Two = Math.log10(2);

    public HLPView(Context context) {
        this(context,null);
    }

    public HLPView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public HLPView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        // Read here so the view has data before the surface exists; surfaceChanged reads it again.
        currentData = DspDataManager.getInstance().getProcessor().getHlpData();
        // Fixed pixel margins around the plot; the left and bottom ones leave room for axis
        // labels.
        margin_top = 65;
        margin_bottom = 50;
        this.marginLeft = 100;
        this.marginRight = 45;

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(35);

        yellowPaint = new Paint();
        yellowPaint.setStrokeWidth(4);
        yellowPaint.setColor(context.getResources().getColor(R.color.coloryellow));
        yellowPaint.setStyle(Paint.Style.STROKE);
        yellowPaint.setTextSize(35);

        purplePaint = new Paint();
        purplePaint.setStrokeWidth(4);
        purplePaint.setColor(context.getResources().getColor(R.color.colorpurple));
        purplePaint.setStyle(Paint.Style.STROKE);
        purplePaint.setTextSize(35);

        greenPaint = new Paint();
        greenPaint.setStrokeWidth(4);
        greenPaint.setColor(context.getResources().getColor(R.color.colorgreen));
        greenPaint.setStyle(Paint.Style.STROKE);
        greenPaint.setTextSize(35);

        // Default color for the current curve until redraw assigns a helper's color.
        activePaint = yellowPaint;

        path = new Path();

        holder = getHolder();
        // Translucent format lets the areas cleared to transparent show the views behind.
        holder.setFormat(PixelFormat.TRANSLUCENT);
        // Without this callback surfaceChanged never runs, and no sizes or drawing happen.
        holder.addCallback(this);
    }


    private void drawBackground() {
        LogUtils.debug("start drawBackGround width:"+viewWidth);
        // Bitmap.createBitmap rejects a zero width, so the grid waits until the surface size is
        // known.
        if(viewWidth==0){
            return;
        }
        LogUtils.debug("drawBackGround start:");
        gridBitmap = Bitmap.createBitmap(viewWidth,viewHeight, Bitmap.Config.ARGB_8888);
        gridBitmap.eraseColor(Color.argb(0,0,0,0));
        Canvas canvas = new Canvas(gridBitmap);

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//清屏
        //draw  db
        String units = "Gain";
        canvas.drawText(units, 5, 35, textPaint);
        //dB轴   Yax
        for (int i = 0; i < 11; i++) {
            // Row i sits at margin_top + i*lineLength, so row 10 lands exactly on height -
            // margin_bottom.
            int y = (int) (margin_top + i * lineLength);
            int x1 =  marginLeft;
            int x2 =  viewWidth -marginRight;
            canvas.drawLine(x1, y, x2, y, textPaint);
            canvas.drawText(axisLabels[i], 10, y+15,textPaint);
        }
        canvas.drawText("[dB]", 5, viewHeight -5,textPaint);
        //Hz轴  X ax

        canvas.drawLine( marginLeft,margin_top, marginLeft,viewHeight - margin_bottom, textPaint);

        for (int i = 0;i<frequencies.length;i++){
            int hz = frequencies[i];
            float x = frequencyToX(hz);
            canvas.drawLine(x, margin_top, x, viewHeight - margin_bottom, textPaint);
            // Reduces a frequency to a leading value by dividing by 10 until it is 10 or less. For
            // example 2000 gives 200, then 20, then 2, and 1000 gives 100, then 10. Only 2, 5 and
            // 10 get a label, so 20, 50, 100, 200, 500, 1K, 2K, 5K, 10K and 20K are labeled.
            int mode = frequencies[i]/10;
            while (true){
                if(mode>10){
                    mode/=10;
                }else{
                    break;
                }
            }

            if(mode==2||mode==5||mode==10){
                // 1000 Hz and above print in thousands with a K suffix, using integer division.
                String axLable = (frequencies[i]>=1000?(frequencies[i]/1000)+"K":frequencies[i]+"");
                if(wideLayout){
                    if(frequencies[i]==500){
                        axLable+=" [Hz]";
                    }
                }
                // Moved 20 px left so the text sits roughly under its grid line.
                canvas.drawText(axLable, x-20, viewHeight - 5,textPaint);
            }
        }
        // Draws the curves over the newly built grid.
        redraw();
    }

    /**
     * Draws one channel onto the locked canvas. When isActive, a flat line at lineStart starts at
     * the offset x of getFreq and bends downward to the right at a rate set by getHlpType; type 0
     * gives a flat line to the right edge. When isBypassed, a second flat run goes from that start
     * to the x of getHighFreq and bends downward to the left at a rate set by getHType. Otherwise
     * a flat line runs from the left edge up to the start.
     */
    private void drawHlpCurve(HlpData hlpData,Canvas canvas,Paint paint){
        path.reset();
        float llpStartX = frequencyToOffsetX(hlpData.getFreq());
        cursorX = llpStartX;
        float y = lineStart;
        if(hlpData.isActive()){
            //先画低通部分
            LogUtils.debug("==Lp startx:"+cursorX+" marginLeft:"+marginLeft);
            if(cursorX<marginLeft) {
                path.moveTo(marginLeft, y);
            }else{
                path.moveTo(cursorX, y);
            }
            // Horizontal step per point: a larger type gives a smaller step, so the slope is
            // steeper. With columnWidth 300 and type 2 the step is 300/104, about 2.9 px. For type
            // 0 this float division gives infinity, but the value is then unused.
            float offset = columnWidth/(hlpData.getHlpType()*52);
            if(hlpData.getHlpType()!=0){
                for (int j = 0;j<157;j++){
                    cursorX = cursorX + offset;

                    // Each step drops by amplitude*(1-cos(j/100)). j only reaches 156, just under
                    // pi/2, so the drop per step grows from 0 toward one amplitude. At j=100 it is
                    // about 0.46 amplitude.
                    y = (float) (y + amplitude*(1-Math.cos(j/100.0)));
                    // Points still inside the left label margin only move the pen, so nothing is
                    // drawn there.
                    if(cursorX<marginLeft){
                        path.moveTo(cursorX,y);
                        LogUtils.debug("1move to :"+cursorX+"_"+y);
                    }else{
                        path.lineTo(cursorX,y);
                    }
                    if(y>bottomY || cursorX>rightX){
                        break;
                    }
                }
            }else{
                path.lineTo(viewWidth-marginRight,y);
            }
            LogUtils.debug("llpStartx:"+llpStartX+" startx:"+cursorX);
            canvas.drawPath(path,paint);
        }else{
            // With no first section, the fallback flat line below runs from the left edge to the
            // right edge.
            llpStartX = viewWidth-marginRight;
        }

        if(hlpData.isBypassed()){
            //再画高通部分
            LogUtils.debug("draw hlp:");
            float highFreq = frequencyToX(hlpData.getHighFreq());
            path.reset();
            // The path was reset above, so the second section starts a new stroke at the first
            // section's start x.
            path.moveTo(llpStartX,lineStart);
            path.lineTo(highFreq,lineStart);
            float offset = columnWidth/(hlpData.getHType()*52);
            cursorX = highFreq;
            float y1 = lineStart;
            if(hlpData.getHType()!=0){
                for (int j = 0;j<157;j++){
                    cursorX = cursorX - offset;

                    y1 = (float) (y1 + amplitude*(1-Math.cos(j/100.0)));
                    // Mirror of the first section: points right of the plot only move the pen, and
                    // the loop stops past the left edge or below the bottom.
                    if(cursorX>rightX){
                        path.moveTo(cursorX,y1);
                    }else{
                        path.lineTo(cursorX,y1);
                    }
                    if(y1>bottomY || cursorX<marginLeft){
                        break;
                    }
                }
            }else{
                path.lineTo(marginLeft,y1);
            }
            LogUtils.debug("hlpStartx:"+highFreq+" startx:"+cursorX);
            canvas.drawPath(path,paint);
        }else{
            // Drawn only when the start lies inside the plot; otherwise there is no segment left
            // of it.
            if(llpStartX>marginLeft) {
                canvas.drawLine(marginLeft, lineStart,
                        llpStartX  , lineStart, paint);
            }

        }
    }

    /**
     * Log axis: x = marginLeft + columnWidth*log10(f/20). 20 Hz gives marginLeft, and 20000 Hz
     * gives marginLeft + 3*columnWidth, the right edge. frequency/10 is integer division, so 25 Hz
     * maps like 20 Hz, and values under 10 give log10(0), which is negative infinity.
     */
    private float frequencyToX(int frequency) {
        double X = (columnWidth)  * (Math.log10(frequency/10)- log10Two)+ marginLeft;
        return (float)X;
    }

    /**
     * Same formula but subtracting marginLeft, so the result lies 2*marginLeft px left of
     * frequencyToX for the same frequency.
     */
    private float frequencyToOffsetX(int frequency) {
        double X = (columnWidth)  * (Math.log10(frequency/10)- log10Two)- marginLeft;
        return (float)X;
    }

    private void redraw(){
        LogUtils.debug("updateView width:"+viewWidth);
        if(viewWidth==0){
            return;
        }
        Canvas canvas = holder.lockCanvas();
        if(canvas==null){
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//清屏
        if(gridBitmap!=null) {
            canvas.drawBitmap(gridBitmap, 0, 0, null);
        }

        // The x of the current frequency, moved a sixth of a decade left for speak type 2 and
        // right otherwise. With columnWidth 300 that is 50 px.
        float hlpCursorX = frequencyToX(currentData.getFreq());
        if(currentData.getSpeakType()==2){
            hlpCursorX-=columnWidth/6;
        }else{
            hlpCursorX+=columnWidth/6;
        }

        path.reset();
        float y = lineStart;
        // Chips in the 40 family draw through drawHlpCurve; other chips use the inline drawing in
        // the else branch.
        if(DspDataManager.isChip40Family()) {
            if(DspDataManager.isChip56Family()) {
                // Each of helpers 0 to 2 whose speak type differs from the current one is drawn in
                // its own color. The helper that matches gives its color to activePaint, and
                // currentData is drawn last in that color, on top. If none match, activePaint
                // keeps its earlier value.
                HlpData frontLeft = DspDataManager.getInstance().getProcessor().getHelper(0);
                if(frontLeft.getSpeakType()!= currentData.getSpeakType()){
                    drawHlpCurve(frontLeft,canvas,yellowPaint);
                }else{
                    activePaint = yellowPaint;
                }
                HlpData rear = DspDataManager.getInstance().getProcessor().getHelper(1);
                if(rear.getSpeakType()!= currentData.getSpeakType()){
                    drawHlpCurve(rear,canvas,purplePaint);
                }else{
                    activePaint = purplePaint;
                }
                HlpData frontRight = DspDataManager.getInstance().getProcessor().getHelper(2);
                if(frontRight.getSpeakType()!= currentData.getSpeakType()){
                    drawHlpCurve(frontRight,canvas,greenPaint);
                }else{
                    activePaint = greenPaint;
                }
                drawHlpCurve(currentData, canvas, activePaint);
            }else{
                drawHlpCurve(currentData,canvas,yellowPaint);
            }
        }else {
            // Inline form: speak type 2 runs flat from the left edge to the cursor, then slopes
            // down to the right. Any other type runs flat from the right edge to the cursor, then
            // slopes down to the left. Type 0 draws one flat line across the whole plot.
            if (currentData.getHlpType() != 0) {
                if (currentData.getSpeakType() == 2) {
                    if (hlpCursorX > marginLeft) {
                        path.moveTo(marginLeft, y);
                        path.lineTo(hlpCursorX, y);
                    }
                    float offset = columnWidth / (currentData.getHlpType() * 52);
                    for (int j = 0; j < 157; j++) {
                        hlpCursorX = hlpCursorX + offset;
                        y = (float) (y + amplitude * (1 - Math.cos(j / 100.0)));
                        if (hlpCursorX < marginLeft) {
                            path.moveTo(hlpCursorX, y);
                        } else {
                            path.lineTo(hlpCursorX, y);
                        }
                        if (y > bottomY || hlpCursorX > rightX) {
                            break;
                        }
                    }
                } else {
                    if (hlpCursorX < rightX) {
                        path.moveTo(rightX, y);
                        path.lineTo(hlpCursorX, y);
                    }
                    float offset = columnWidth / (currentData.getHlpType() * 52);
                    float y1 = lineStart;
                    for (int j = 0; j < 157; j++) {
                        hlpCursorX = hlpCursorX - offset;
                        y1 = (float) (y1 + amplitude * (1 - Math.cos(j / 100.0)));
                        if (hlpCursorX > rightX) {
                            path.moveTo(hlpCursorX, y1);
                        } else {
                            path.lineTo(hlpCursorX, y1);
                        }
                        if (y1 > bottomY || hlpCursorX < marginLeft) {
                            break;
                        }
                    }
                }
            } else {
                path.moveTo(marginLeft, y);
                path.lineTo(viewWidth - marginRight, y);
            }
            canvas.drawPath(path, yellowPaint);
        }
        // Posts the frame and releases the canvas locked above; every path that returns after a
        // successful lock passes through here.
        holder.unlockCanvasAndPost(canvas);
    }

    /**
     * Re-reads the processor's current entry, picking up changes made to the data elsewhere.
     */
    public void reloadData(){
        currentData = DspDataManager.getInstance().getProcessor().getHlpData();
        redraw();
    }

    public void onSpeakTypeChange(){
        currentData = DspDataManager.getInstance().getProcessor().getHlpData();
        LogUtils.debug("speakTypeChange:"+currentData);
        redraw();
    }

    /**
     * Changes the shared HlpData object in place, so other holders of that object see the new
     * frequency too.
     */
    public void setHlpHz(int hz){
        currentData.setFreq(hz);
        redraw();
    }

    public void setHlptype(int type){
        currentData.setHlpType(type);
        redraw();
    }

    /**
     * Changes which entry the processor reports as current, then re-reads it so currentData
     * follows the new speak type.
     */
    public void setSpeakType(int speakType){
        DspDataManager.getInstance().getProcessor().setHelperIndex(speakType);
        currentData = DspDataManager.getInstance().getProcessor().getHlpData();
        LogUtils.debug("setSpeakType:"+currentData);
        redraw();
    }


    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        // With height 615: (615-50-65)/10 gives 50 px rows, amplitude 25, lineStart 5*50+65 = 315
        // and bottomY 565.
        lineLength  = ((height-margin_bottom-margin_top)/10f);
        // Integer division happens before the assignment to float. Width 1045 gives (1045-145)/3 =
        // 300.
        columnWidth = ((width-marginLeft-marginRight)/3);
        amplitude = lineLength/2f;
        wideLayout = width>height+height;
        lineStart = lineLength*5;//主线位置
        lineStart += margin_top;
        cursorX = marginLeft;
        rightX = width - marginRight;
        bottomY = height - margin_bottom;
        LogUtils.debug("surfaceChanged:"+width+"h:"+height+" height_space:"+lineLength);
        currentData = DspDataManager.getInstance().getProcessor().getHlpData();
        // Also ends in redraw, so a size change both rebuilds the grid and redraws the curves.
        drawBackground();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }
}
