/*
 * Turns a standard SeekBar on its side. Measuring and sizing swap width and height, and drawing
 * rotates the canvas, so the bar's left end lands at the bottom. Touch is handled here instead of
 * by SeekBar: the y position becomes progress, and a dragging flag makes changes during a touch
 * reach the listener as user changes.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and dragged vertically: the top is the maximum, the bottom zero.
 */
public class VerticalSeekBar extends SeekBar {

    public interface SeekBarChangeListener {
        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

        void onStartDrag(VerticalSeekBar seekBar);

        void onStopDrag(VerticalSeekBar seekBar);
    }

    /**
     * Kept for the drag start and stop callbacks, which onTouchEvent reports itself.
     */
    private SeekBarChangeListener listener;
    /**
     * True from ACTION_DOWN until UP or CANCEL. setProgressAt calls setProgress, which SeekBar
     * reports as not from the user, so this flag marks those changes as user ones.
     */
    private boolean dragging;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSeekBarChangeListener(SeekBarChangeListener l) {
        listener = l;
        // null clears SeekBar's listener too. The tracking callbacks stay empty because
        // onTouchEvent never calls super, so SeekBar never starts tracking.
        super.setOnSeekBarChangeListener(l == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                l.onProgressChanged(VerticalSeekBar.this, progress, fromUser || dragging);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapped sizes make SeekBar lay its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with swapped specs, then swaps the result back: a 40 x 300 slot is measured as
        // 300 x 40 and reported as 40 x 300.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 and shifting by -height maps the bar's x to the distance from the
        // bottom. x = 0 lands at the bottom edge and x = height at the top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Runs the swapped size update again after each change, so the thumb is placed for the new
        // progress in the rotated layout.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar takes no touches.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                if (listener != null) {
                    listener.onStartDrag(this);
                }
                // A press also jumps straight to the touched position.
                setProgressAt(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                setProgressAt(event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The final position is set before dragging is cleared, so the last change still
                // counts as from the user.
                setProgressAt(event.getY());
                dragging = false;
                if (listener != null) {
                    listener.onStopDrag(this);
                }
                break;
            default:
                break;
        }
        // The event is always consumed, and SeekBar's own touch handling never runs.
        return true;
    }

    private void setProgressAt(float y) {
        // Skipped at height 0, which would divide by zero.
        if (getHeight() > 0) {
            // y counts from the top. With height 200, y 50 and max 100: (200 - 50) / 200 = 0.75,
            // so progress is 75. A touch above the view clamps to the maximum and one below it to
            // 0.
            float fromBottom = Math.max(0f, Math.min(1f, (getHeight() - y) / getHeight()));
            setProgress(Math.round(getMax() * fromBottom));
        }
    }
}
