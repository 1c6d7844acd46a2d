/*
 * Draws the string resource R.string.setting one character at a time down the view instead of
 * across it, ignoring the TextView's own text when drawing. CJK characters and CJK or general
 * punctuation are drawn upright and stacked. Other characters are drawn along a vertical path, so
 * they appear turned sideways. The paint's text size comes from the TextView's text size at
 * construction. Drawing and measuring both use the width of 设 to size and centre the column.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fensaro.rotate.rotate5301.R;

/**
 * 描述：自定义单行单个字符的横竖切
 */
public class PortTextView extends TextView {
    private Paint paint = new Paint();
    private Rect textBounds;
    private Path path;
    private int textLength;
    private Context context;
    protected int backgroundColor;
    private String text;
    private float totalWidth=0f;
    private float lastCharWidth;


    public PortTextView(Context context) {
        this(context, null);
    }

    public PortTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public PortTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        text = context.getResources().getString(R.string.setting);
        textLength = text.length();
        boolean isChinese = isCjkChar(text.charAt(0));
        int pointLength=4;
        // textLength ends as a quarter of the string length, rounded down, and onMeasure sums only
        // that many leading characters; a 10-character string gives 2.
        this.textLength = this.textLength /pointLength;
        paint.setColor(Color.parseColor("#ffffff"));
        textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        this.applyStyle();
        path = new Path();
        // A straight line from (0,0) down to (0,500), along which non-CJK characters are laid out.
        path.lineTo(0, 500);
        this.context=context;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest for positive values: 7 dp at density
        // 1.5 gives 10.5 + 0.5 = 11 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    protected void applyStyle(){
        setBackgroundColor(this.backgroundColor);
        // Copies the text size resolved by the TextView constructor, including one set in XML,
        // into the paint used for drawing.
        paint.setTextSize(this.getTextSize());
    }

    public boolean isCjkChar(char c) {

        Character.UnicodeBlock unicodeBlock;
            unicodeBlock = Character.UnicodeBlock.of(c);
         return unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || unicodeBlock == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || unicodeBlock == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || unicodeBlock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect b = new Rect();
        paint.getTextBounds("设",0,1,b);
        // Computed in integer arithmetic: a 60 px wide view and a 20 px wide 设 give 20, used as
        // the left offset for upright characters.
        float y = (this.getWidth() - b.width()) / 2;
        float x = y;
        float totalW= 0f;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            StringBuffer buffer = new StringBuffer();
            float w = paint.measureText(text, i, i + 1);
            buffer.append(c);
            // 中文字符竖排绘制，其余字符沿竖直路径绘制
            if(isCjkChar(c)){
                // Adding the width before drawing makes totalW the baseline, so each upright
                // character sits inside the band it has just claimed.
                totalW+=w;
                String s = buffer.toString();
                canvas.drawText(s, x, totalW, paint);
            }else {
                String s = buffer.toString();
                // hOffset totalW places the glyph that far down the line. A vOffset of -x - 2
                // moves it to the above side of the downward path, about x + 2 px right of the
                // left edge.
                canvas.drawTextOnPath(s, path, totalW, -x - 2, paint);
                // Here the width is added after drawing, because on a path the offset marks where
                // the glyph starts.
                totalW+=w;
            }

        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        Rect r = new Rect();
        paint.getTextBounds("设",0,1,r);
        // Width is fixed to twice the width of 设, whatever the parent offers.
        float width1 = r.width() * 2;
        totalWidth = 0f;
        for (int i=0;i<this.textLength;i++){
            lastCharWidth = paint.measureText(this.text, i, i + 1);
            totalWidth+=lastCharWidth;
        }
        // The summed pixel widths are passed through dpToPx, so a 100 px sum at density 2 gives a
        // height of 200.
        int i = dpToPx(context, totalWidth);
        setMeasuredDimension((int) width1,i);
    }


}
