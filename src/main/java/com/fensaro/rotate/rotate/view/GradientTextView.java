/*
 * Text view that, while selected, fills its glyphs with a horizontal gradient from startColor to
 * endColor across the full view width, and otherwise fills them with one flat color. onDraw picks
 * the shader, sets it on the widget's own TextPaint and only then calls the base drawing, so the
 * base class draws with that shader.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class GradientTextView extends androidx.appcompat.widget.AppCompatTextView {

    private int startColor = Color.parseColor("#207df6");
    private int endColor = Color.parseColor("#fd3972");
    /**
     * Opaque white acts as an "unset" marker: the first unselected draw replaces it with the
     * text's default color, and later draws keep that value.
     */
    private int defaultColor = 0xffffffff;

    public GradientTextView(Context context) {
        super(context);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Shader textShader;
        LogUtils.debug(isSelected()+" isselect:"+getText());
        TextPaint mPaint;
        if(isSelected()){
            mPaint = getPaint();
            textShader = new android.graphics.LinearGradient(0, 0, getWidth(), 0,
                    startColor, endColor, Shader.TileMode.CLAMP);
        }else {
            if(defaultColor==0xffffffff){
                defaultColor = getTextColors().getDefaultColor();
            }
            mPaint = getPaint();
            // Equal start and end colors give a solid fill. Setting it also replaces any gradient
            // left on the shared paint by an earlier selected draw.
            textShader = new LinearGradient(0,0,getWidth(),0,defaultColor,defaultColor, Shader.TileMode.CLAMP);
        }
        // Must happen before super.onDraw, which draws the text with this same paint.
        mPaint.setShader(textShader);
        super.onDraw(canvas);
    }
}
