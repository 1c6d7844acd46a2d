/*
 * Draws an optional background drawable with an arc over it whose sweep is progress/max of the
 * full sweep, and turns touch positions into progress by their angle around the view's centre.
 * Down and move update progress; a continuous knob reports each change at once, while any other
 * knob reports only the final value on release, just before onStopTrackingTouch. Setters that
 * affect the drawing call invalidate so the next onDraw shows them.
 */
package com.sz.fensaro.ewaylink.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round knob: a drag around its centre sets the progress over a 270 degree sweep that starts at
 * the lower left. Continuous knobs report every step while dragging; all report the release.
 */
public class Croller extends View {

    public interface OnProgressChangedListener {
        /** The progress changed under the finger. */
        void onProgressChanged(View croller, int progress);

        /** The finger left the knob. */
        void onStopTrackingTouch(View croller);
    }

    /**
     * drawArc and atan2 on y-down screen coordinates both measure clockwise from 3 o'clock, so
     * these constants serve for drawing and hit-testing alike.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP = 270f;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private Drawable backCircle;
    private boolean continuous;
    private int max = 100;
    private int progress;
    private OnProgressChangedListener listener;

    public Croller(Context context) {
        super(context);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.rgb(0x2A, 0xA9, 0xE0));
        // Eight density-independent pixels; onDraw also uses this width as the arc's inset.
        arcPaint.setStrokeWidth(8 * context.getResources().getDisplayMetrics().density);
    }

    public void setIsContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    public void setBackCircle_src(Drawable drawable) {
        backCircle = drawable;
        invalidate();
    }

    public void setMax(int max) {
        // progress is not clamped again here; only setProgress clamps.
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        // Example: 130 with max 100 becomes 100, and -5 becomes 0.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the stroke width keeps the thick stroke inside the view's edges.
        float inset = arcPaint.getStrokeWidth();
        arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (backCircle != null) {
            backCircle.setBounds(0, 0, getWidth(), getHeight());
            backCircle.draw(canvas);
        }
        // The guard avoids a division by zero when max is 0. Example: progress 50 of 100 draws a
        // 135 degree arc.
        if (max > 0) {
            canvas.drawArc(arcBounds, START_ANGLE, SWEEP * progress / max, false, arcPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int value = progressAt(event.getX(), event.getY());
                // Only a changed value redraws or notifies, so movement within one step sends
                // nothing.
                if (value != progress) {
                    setProgress(value);
                    if (continuous && listener != null) {
                        listener.onProgressChanged(this, progress);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    // ACTION_CANCEL counts as a release too, so a non-continuous knob still
                    // reports its value.
                    if (!continuous) {
                        listener.onProgressChanged(this, progress);
                    }
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                // Returning true for every action keeps the rest of the gesture coming to this
                // view.
                return true;
        }
    }

    /** The progress under a point: its angle from the start of the sweep, clamped to the sweep. */
    private int progressAt(float x, float y) {
        // Degrees in (-180, 180], clockwise from 3 o'clock because y grows downwards.
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // Adding 720 keeps the value positive before %. Example: a point straight above the centre
        // has angle -90, giving (-90 - 135 + 720) % 360 = 135, which is progress 50 with max 100.
        double fromStart = (angle - START_ANGLE + 720) % 360;
        if (fromStart > SWEEP) {
            // Points in the 90 degree gap snap to the nearer end; the gap's middle is 315.
            // Straight below the centre gives exactly 315, which is not greater, so it maps to the
            // full sweep.
            fromStart = fromStart > SWEEP + (360 - SWEEP) / 2 ? 0 : SWEEP;
        }
        // Rounds to the nearest step rather than truncating.
        return (int) Math.round(max * fromStart / SWEEP);
    }
}
