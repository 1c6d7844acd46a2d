/*
 * Draws a vertical scale of tick lines, labelled from +n down to -n, into an off-screen bitmap the
 * size of the graduation drawable. The constructor sets up the paints and an empty canvas.
 * getGraduationBitmap redraws only when the requested range changes; otherwise it returns the
 * cached bitmap.
 */
package com.sz.fensaro.ewaylink.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class  GraduationView {


    private int width = 100;
    private int height = 800;
    /**
     * Half-range drawn last. It starts at 0, so a first call with max 1 (half-range 0) returns the
     * still-blank bitmap.
     */
    private int currentMax;
    private int lineStartX = width / 2;
    private Canvas canvas;
    private Paint clearPaint;
    private Paint linePaint;
    private Paint textPaint;
    private Bitmap bitmap;

    public GraduationView(Context context) {
        //step 1: 得到 bitamp
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.graduation);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        lineStartX = width * 3 / 4;
        LogUtils.debugTagged("GraduationView", "width:" + width + " Height:" + height);
        int alpha = 255;
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(Color.argb(alpha, 216, 216, 216));
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        textPaint = new Paint();
        textPaint.setColor(Color.argb(alpha, 153, 153, 153));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(20);
        //step 2:初始化原始bitmap
        initBitmap();
    }

    private void initBitmap() {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    public Bitmap getGraduationBitmap(int max) {
        // Half the requested max becomes the top label, so max 10 gives labels 5 down to -5. Zero
        // or a negative max falls back to 7.
        int value_max = max / 2;
        if(max <= 0){
            value_max = 7;
        }
        LogUtils.debug("getGraduation_bitmap max:" + max + " value_max:" + value_max);
        //如果没变化,直接返回缓存
        if (currentMax == value_max) {
            return bitmap;
        }
        currentMax = value_max;
        // A new bitmap and canvas are made on every change, so a bitmap returned earlier keeps its
        // old drawing.
        initBitmap();
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawPaint(clearPaint);
        int startY = 12;
        int endY = height - 12;
        //绘制刻度尺上的线
        int height_line = (endY - startY) / Math.max(value_max * 2, 1);
        //绘图线起始点Y坐标
        int sY = startY;
        //绘图线终点Y坐标
        int eY = sY;
        for (int i = value_max; i >= 0 - value_max; i--) {

            canvas.drawText(i + "", 0, eY + 12, textPaint);
            canvas.drawLine(lineStartX, eY, width, eY, linePaint);
            eY = eY + height_line;
        }
        return bitmap;
    }


}
