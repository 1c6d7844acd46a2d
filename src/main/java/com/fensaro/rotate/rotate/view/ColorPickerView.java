/*
 * Draws a colour wheel from a caller-supplied colour array, a disc in the middle filled with the
 * current pick, and a white pin marking the cursor. Touches are measured from the view centre, and
 * their angle picks an interpolated colour that is stored in the centre paint and reported through
 * ColorPickerListener. The pin position in cursorX/cursorY comes from touches, setColor or
 * setCircleX/Y. The pin is pulled into the ring when drawn, and it is shown only for some sound
 * parameter values, which are read from DspDataManager on each draw.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.audio.SoundParamData;

public class ColorPickerView extends View {
    public interface ColorPickerListener {
        void onColorChanged(int alpha,int color_r,int color_g,int color_b);
        void onColorSelected(int color_in_int);
        void onRelease();
    }

    private Paint  rgbPaint;
    private Paint centerPaint;
    /**
     * These are public static, so every instance shares them; centerRadius is fixed at class load
     * from pin_size (4 * 20 = 80) and does not follow later changes.
     */
    public static int  pin_size= 20;
    public static int width = 300;
    public static int height = 300;
    private ColorPickerListener listener;
    private boolean centerRegion;
    public int innerCursorRadius = 100;
    private float cursorX=(width)*2/3;
    private float cursorY=0;
    private static final int centerRadius = pin_size * 4;
    private boolean centerDown;

    private int[] mColors;


    public ColorPickerView(Context c, final ColorPickerListener listener, int color,int[] colors) {
        super(c);
        this.listener = listener;
        mColors = colors;
        // The gradient is centred at the origin because onDraw moves the origin to the view
        // centre; null positions spread the colours evenly around it.
        SweepGradient s = new SweepGradient(0, 0, colors, null);

        rgbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rgbPaint.setShader(s);
        rgbPaint.setStyle(Paint.Style.STROKE);
        // With the default width, a 300-wide stroke on the radius-150 circle drawn in onDraw
        // covers radius 0 to 300, so the wheel is a full disc.
        rgbPaint.setStrokeWidth(width);

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(6666);
        centerPaint.setStrokeWidth(3);

        pointPaint = new Paint();
        pointPaint.setColor(-1);
        pointPaint.setStrokeWidth(5);
        pointPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * For example, start 0, end 255 and ratio 0.5 give 0 + round(127.5) = 128.
     */
    private int interpolate(int start, int end, float ratio) {
        return start + Math.round(ratio * (end - start));
    }

    public void selectColorAt(float y, float x) {
        float angle = (float) Math.atan2(y, x);
        // need to turn angle [-PI ... PI] into unit [0....1]
        float unit = angle / 6.283185F;
        // For example, straight up gives atan2 = -PI/2 and unit -0.25, which becomes 0.75.
        if (unit < 0) {
            unit += 1;
        }
        // colorAt fires onColorChanged first, so listeners get the separate channels before the
        // packed colour.
        centerPaint.setColor(colorAt(mColors,unit));
        listener.onColorSelected(centerPaint.getColor());
        invalidate();
    }

    /**
     * n colours make n-1 equal segments; for example, 7 colours and unit 0.25 give p = 1.5 and i =
     * 1, which is halfway between colors[1] and colors[2]. At exactly 0 or 1 an end colour is
     * returned without calling onColorChanged.
     */
    private int colorAt(int[] colors,float unit) {
        int colors_count = colors.length - 1;
        if (unit <= 0) {
            return colors[0];
        }
        if (unit >= 1) {
            return colors[colors_count];
        }
        float p = unit * (colors_count);
        int i = (int) p;
        p -= i;

        // now p is just the fractional part [0...1) and i is the index
        int c0 = colors[i];
        int c1 = colors[i + 1];
        int a = interpolate(Color.alpha(c0), Color.alpha(c1), p);
        int r = interpolate(Color.red  (c0), Color.red  (c1), p);
        int g = interpolate(Color.green(c0), Color.green(c1), p);
        int b = interpolate(Color.blue (c0), Color.blue (c1), p);
        listener.onColorChanged(a,r,g,b);
        return Color.argb(a, r, g, b);
    }
    /**
     * The pin is hidden when loudness, surround and effect are all 0 or all 255; any other mix
     * shows it.
     */
    public boolean getPointShow(){
        SoundParamData s= DspDataManager.getInstance().getProcessor().getSoundParamData();
        if((s.getLoudness()==0&&s.getSurround()==0&&s.getEffect()==0)||(s.getLoudness()==255&&s.getSurround()==255&&s.getEffect()==255)){
            return false;
        }else {
            return true;
        }

    }
    private Paint pointPaint;
    @Override
    protected void onDraw(Canvas canvas) {
        float r = width - rgbPaint.getStrokeWidth()*0.5f;

        canvas.translate(width, width);
        canvas.drawOval(new RectF(-r, -r, r, r), rgbPaint);
        canvas.drawCircle(0, 0, centerRadius, centerPaint);
        if (centerDown) {
            // setAlpha changes the paint's colour, so the colour is saved here and restored,
            // together with the FILL style, after the halo is drawn.
            int color = centerPaint.getColor();
            centerPaint.setStyle(Paint.Style.STROKE);
            if (centerRegion) {
                centerPaint.setAlpha(0xFF);
            } else {
                centerPaint.setAlpha(0x80);
            }
            canvas.drawCircle(0, 0,
                    centerRadius + centerPaint.getStrokeWidth(),
                    centerPaint);

            centerPaint.setStyle(Paint.Style.FILL);
            centerPaint.setColor(color );
        }
        if(getPointShow()){

            float sda =cursorX*cursorX+cursorY*cursorY;
            float d= (float) Math.sqrt(sda);
            float pin_x=0;
            float pin_y=0;

            // Inside the band from the centre disc edge (80) to 290 the pin follows the cursor
            // exactly.
            if(d< width -pin_size/2&&d>pin_size*4){
                pin_x=cursorX;
                pin_y=cursorY;
                canvas.drawCircle(pin_x,pin_y,pin_size,pointPaint);
            }else {
                // outside the ring the pin is pulled back onto its inner or outer edge
                if(cursorY!=0&&cursorX!=0){
                    // Scaling by radius / d keeps the direction: a cursor at (300, 400) has d =
                    // 500, so the pin goes to (168, 224) on radius 280; the enclosing check keeps
                    // d non-zero.
                    if(d> width -pin_size/2){
                        pin_x=cursorX* (width -pin_size)/d;
                        pin_y=cursorY*(width -pin_size)/d;
                    }else if(d<pin_size*4){
                        pin_x=cursorX*innerCursorRadius/d;
                        pin_y=cursorY*innerCursorRadius/d;
                    }
                }
                canvas.drawCircle(pin_x,pin_y,pin_size,pointPaint);
            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view measures twice the static size (600 x 600 by default), which puts the wheel's
        // centre at (width, height).
        setMeasuredDimension(width*2, height*2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return true;
        }
        cursorX = (event.getX() - width);
        cursorY = (event.getY() - height);
        float cX = event.getX() - width;
        float cY = event.getY() - height;
        boolean inCenter = Math.sqrt(cX * cX + cY * cY) <= centerRadius;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                float x_loc=event.getRawX();
                float y_loc=event.getRawY();

                // A press that starts in the centre disc shows the halo without picking a colour;
                // later MOVE events still pick by angle.
                centerDown = inCenter;
                if (centerDown) {
                    centerRegion = true;
                    invalidate();
                } else {
                    selectColorAt(cY, cX);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                selectColorAt(cY, cX);
                break;
            case MotionEvent.ACTION_UP:
                listener.onRelease();
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Takes centre-relative pixels and does not redraw, so follow it with setCrenovate or another
     * invalidating call.
     */
    public void setCircleX(int x) {
        cursorX=x;
    }

    public void setCircleY(int y) {
        cursorY=y;
    }
    /**
     * Only the hue is used, negated, converted to radians and placed on radius 150; for example,
     * hue 90 puts the pin at (0, -150), above the centre. The listener is not called.
     */
    public void setColor(int color_vaule) {
        float[] color_hsv = new float[]{0f, 0f, 1f};
        Color.colorToHSV(color_vaule, color_hsv);
        float radian=(float) Math.toRadians(-color_hsv[0]);
        float r = width - rgbPaint.getStrokeWidth()*0.5f;
        cursorX=(float) ((r)*Math.cos(radian));
        cursorY=(float) ((r)*Math.sin(radian));
        centerPaint.setColor(color_vaule);

        invalidate();
    }
    public void setCrenovate(){
        invalidate();
    }

}
