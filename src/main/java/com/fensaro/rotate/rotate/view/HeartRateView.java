/*
 * Custom view that draws a polyline with rounded corners through a fixed-size window of sample
 * values. Each value is used directly as a y pixel, and points are evenly spaced in x. setData
 * pushes one value in at the end and drops the oldest, and initView fills the window with random
 * values so something shows at once. Touch events go to a GestureDetector whose listener handles
 * nothing.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.fensaro.rotate.rotate5301.R;

import java.util.Random;

public class HeartRateView extends View {
    private final static String TAG = HeartRateView.class.getSimpleName();

    private GestureDetector gestureDetector;
    private Paint linePaint;

    /**
     * The window holds sampleRows*sampleCols + sampleCols values, 15 with these sizes.
     */
    private int sampleRows = 2;
    private int sampleCols = 5;
    private int []samples;
    private int []shiftBuffer;
    private int sampleCount;

    /**
     * this(context, null) already runs initView twice through the chained constructors; this third
     * call replaces the path, paint and random samples again. This constructor also creates
     * gestureDetector again, which onTouchEvent uses.
     */
    public HeartRateView(Context context) {
        this(context,null);
        initView(context,null);
        gestureDetector = new GestureDetector(context, new HeartRateGestureListener());
    }
    /**
     * Every callback either does nothing or returns false, so no gesture has an effect.
     */
    class HeartRateGestureListener implements GestureDetector.OnGestureListener{

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }
    }
    public HeartRateView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
        // Runs after the three-argument constructor's initView, so the path, paint and random
        // samples are built a second time.
        initView(context,attrs);
    }

    public HeartRateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context,attrs);
        gestureDetector = new GestureDetector(context, new HeartRateGestureListener());
    }
    private Path linePath;

    private void initView(Context context, AttributeSet attrs) {
        linePath = new Path();
        linePaint = new Paint();
        linePaint.setColor(context.getResources().getColor(R.color.color_ap3768));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(3);
        linePaint.setStyle(Paint.Style.STROKE);
        //圆角效果
        CornerPathEffect effects = new CornerPathEffect(20);
        linePaint.setPathEffect(effects);

        //初始化数据
        sampleCount = sampleRows*sampleCols;
        // shiftBuffer has the same length and serves only as scratch space in setData.
        samples = new int[sampleCount+sampleCols];
        shiftBuffer = new int[sampleCount+sampleCols];

        Random random = new Random();
        // Twenty pushes into a 15-slot window: the first five are shifted out, leaving values
        // i+nextInt(130) for i from 5 to 19, so between 5 and 148.
        for (int i = 0;i<20;i++){
            setData(i+random.nextInt(130));
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // The width is split into 9 integer gaps (width 900 gives 100 px), so index 9 lands near
        // the right edge and indices 10 to 14 fall beyond it.
        int width = getWidth()/(sampleRows*sampleCols-1);
        linePath.reset();
        // The line starts at the left middle before the first sample point.
        linePath.moveTo(0,getHeight()/2);
        for (int i = 0;i<samples.length;i++){
            linePath.lineTo(width*i,samples[i]);
        }
        canvas.drawPath(linePath,linePaint);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning true claims the whole gesture, so the detector receives the move and up events
        // too.
        return true;
    }

    /**
     * Shifts the window left by one and stores value in the last slot. For example [a,b,c] with v
     * becomes [b,c,v].
     */
    public void setData(int value){
        for (int i=0;i<samples.length;i++){
            if(i<samples.length-1)
                shiftBuffer[i] = samples[i+1];
            else
                shiftBuffer[i] = value;
        }
        for (int i=0;i<shiftBuffer.length;i++){
            samples[i] = shiftBuffer[i];
        }

    }
}
