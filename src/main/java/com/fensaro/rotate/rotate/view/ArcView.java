/*
 * Custom View that draws a half-circle gauge whose filled part follows a finger dragged along the
 * arc. onDraw records the view centre and radius, then draws the title, a 180-degree background
 * arc and a black arc sweeping progress degrees from the left end. onTouchEvent turns each
 * qualifying move into an angle, stores it in progress and title, and asks for a redraw. Touch
 * geometry therefore uses the centre and radius from the most recent draw.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ArcView extends View {
    Paint paint;
    String tag = "XQLOG";
    float centerX, centerY;
    int progress = 0;
    Rect textBounds;
    float radius = 0;
    String title = "强度 0";
    int textSize = 20;
    /**
     * Scales progress from 0..180 to 0..100 for the title; for example, 90 * 0.5556 = 50.
     */
    double ratio = 0.5555555555555556;

    public ArcView(Context context) {
        this(context, null);
    }

    public ArcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(4);
        textBounds = new Rect();
        paint.setTextSize(textSize);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制标题
        paint.getTextBounds(title, 0, title.length(), textBounds);
        canvas.drawText(title, getWidth() / 2 - textBounds.width() * 1f / 2, getHeight() / 2, paint);
        // centerX, centerY and radius are only set here, so touches before the first draw compare
        // against zeros.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        radius = centerX - 40;
        Paint paintBlue = new Paint();
        paintBlue.setStrokeWidth(40);
        paintBlue.setStyle(Paint.Style.STROKE);
        paintBlue.setAntiAlias(true);
        paintBlue.setColor(getResources().getColor(android.R.color.holo_blue_dark));
        paintBlue.setStrokeCap(Paint.Cap.ROUND);
        //startAngle 开始角度 放在 180度的 位置 其实就是y轴负方向为 -0，顺时针增加....
        // sweepAngle 扫过角度 0 - 180 ~~
        //useCenter 是否在中心画一个点 ，如果为true 是一种半径形式，false就是圆弧形式
        int viewSize = getWidth() / 2 - 40;
        // Starting at 180 degrees (the left end) and sweeping 180 clockwise draws the upper
        // half-circle; viewSize equals radius, both being half the width minus 40.
        canvas.drawArc(new RectF(getWidth() / 2 - viewSize, getWidth() / 2 - viewSize, getWidth() / 2 + viewSize, getWidth() / 2 + viewSize), 180, 180, false, paintBlue);
        Paint paintBlack = new Paint();
        paintBlack.setStrokeWidth(40);
        paintBlack.setStyle(Paint.Style.STROKE);
        paintBlack.setAntiAlias(true);
        paintBlack.setColor(getResources().getColor(android.R.color.black));
        paintBlack.setStrokeCap(Paint.Cap.ROUND);
        // Drawn over the blue arc with the same bounds, so progress 90 fills the left
        // quarter-circle up to the top.
        canvas.drawArc(new RectF(getWidth() / 2 - viewSize, getWidth() / 2 - viewSize, getWidth() / 2 + viewSize, getWidth() / 2 + viewSize), 180, progress, false, paintBlack);


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x_down = event.getX();
                float y_down = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                String msg = "tempY =" + y + "centerY=" + centerY;
                // Moves below the centre are ignored, except in a 20 px band on the left side that
                // sets progress to 0 so the gauge can be emptied.
                if ((y < centerY + 20 && x < centerX) || y < centerY) {
                    if ((y < centerY + 20 && y > centerY && x < centerX)) {
                        progress = 0;
                        String msg2 = "progress =" + progress;
                        title = "强度 " + 0;
                    } else {
                        float absX = Math.abs(x);
                        float absY = Math.abs(y);
                        double distance = Math.sqrt((centerX - absX) * (centerX - absX) + (centerY - absY) * (centerY - absY));
                        String radiusMsg = "radius =" + radius + "distance =" + distance;
                        String disMsg = "distance =" + (distance - radius);
                        // Only points within 10 px inside to 40 px outside the radius count; with
                        // radius 160, a distance strictly between 150 and 200 is accepted.
                        if ((distance - radius) < 40 && (distance - radius) > -10) {
                            float tempY = Math.abs(centerY - absY);
                            float tempX = Math.abs(centerX - absX);
                            double tanA = Math.atan(tempY / tempX);
                            // Example: equal x and y offsets up and to the left give atan 0.785,
                            // and 0.785 / 0.017 is about 46.2, so progress is 46 and the title
                            // shows round(46 * 0.5556) = 26. On the right half it is mirrored to
                            // 180 - 46.2 = 133.8, giving progress 133.
                            double angle = (tanA / 0.017);

                            if (x > centerX) {
                                angle = 180 - angle;
                            }
                            String angleMsg = "y=" + tempY + "x=" + tempX + "angle=" + angle;
                            progress = (int) angle;
                            // Anything past 179 is pinned to 180 so the gauge can be filled
                            // completely.
                            if (angle > 179) {
                                progress = 180;
                            }

                            String msgTemp = "progress =" + progress + "progress*(100/180)=" + (progress) * ratio;
                            title = "强度 " + (Math.round((progress) * ratio));
                            String msg3 = "mTitle=" + title;
                        } else {
                            //结束事件 不在弧线上
                            return true;
                        }
                    }
                } else {
                    //结束事件 正常情况 不在 y轴负方向
                    return true;
                }
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Returning true for every action, including ACTION_DOWN, keeps the rest of the gesture's
        // events coming to this view.
        return true;
    }


}
