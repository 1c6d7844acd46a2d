/*
 * The border width, the overlay flag and both colours are read from the styled attributes once.
 * onDraw then fills a disc, clips the image to that disc and strokes the border last, so the
 * border always sits on top.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fensaro.eqview.Styleable;

/**
 * An image cut to a circle, on an optional fill colour and inside an optional border. With
 * civ_border_overlay the border is drawn over the image instead of around it.
 */
public class CircleImageView extends ImageView {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final boolean borderOverlay;
    private final int borderWidth;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.CircleImageView);
        borderWidth = a.getDimensionPixelSize(Styleable.CircleImageView_civ_border_width, 0);
        borderOverlay = a.getBoolean(Styleable.CircleImageView_civ_border_overlay, false);
        borderPaint.setColor(a.getColor(Styleable.CircleImageView_civ_border_color, Color.BLACK));
        fillPaint.setColor(a.getColor(Styleable.CircleImageView_civ_fill_color, Color.TRANSPARENT));
        // Every attribute must be read before the TypedArray is recycled.
        a.recycle();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // radius is the centre line of the stroke, inset by half the width so the stroke stays
        // inside the view. For a 100x80 view with an 8 px border: cx 50, cy 40, radius 40 - 4 =
        // 36, and the stroke spans 32 to 40.
        float radius = Math.min(cx, cy) - borderWidth / 2f;
        // Without overlay the image ends at the stroke's inner edge (32 in that example). With
        // overlay it reaches 36, and the inner half of the border covers it.
        float imageRadius = borderOverlay ? radius : radius - borderWidth / 2f;
        canvas.drawCircle(cx, cy, imageRadius, fillPaint);
        clip.reset();
        clip.addCircle(cx, cy, imageRadius, Path.Direction.CW);
        // save and restore keep the clip on the image only, so the border drawn afterwards is not
        // cut off.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        // A width of 0 draws no border at all.
        if (borderWidth > 0) {
            canvas.drawCircle(cx, cy, radius, borderPaint);
        }
    }
}
