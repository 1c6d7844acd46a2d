/*
 * Draws an animated bar spectrum with a faded reflection, driven only by a single volume level.
 * onMeasure sizes the bars from the view width, setvolume and setMAS_VOLUME set the level and its
 * ceiling, and a handler loop keeps invalidating the view while setSpectrumSwitch is on. Each
 * onDraw puts the canvas and fresh paints into fields. drawBars then calls drawBar for each column
 * that fits, which stacks a random number of segments above a baseline at two-thirds of the height
 * and mirrors them below it.
 */
package com.sz.fensaro.ewaylink.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class MusicDanceView extends View {

    /**
     * Shared by every instance: the last non-zero measured size, reused when a measure pass
     * reports 0x0.
     */
    public static int lastWidth = 0;
    public static int lastHeight = 0;
    Paint mirrorPaint;
    int viewWidth;
    int viewHeight;
    Canvas canvas;
    Paint barPaint;
    int barWidth;
    int barGap;
    /**
     * Sets the bar width (viewWidth / barCount) and, through peaks, how many columns can be drawn.
     */
    private int barCount = 40;
    private int maxVolume = 10;
    public boolean spectrumSwitch = false;
    public double volume = 0;
    /**
     * Redraws every 200 ms and reschedules itself while the spectrum switch is on, so the loop
     * runs until the switch is turned off or message 0 is removed.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MusicDanceView.this.postInvalidate();
            if (spectrumSwitch) {
                sendEmptyMessageDelayed(0, 200);
            }
        }

    };

    /**
     * One slot per drawn column, since drawBars covers indices 0 to barCount - 2.
     */
    int peaks[] = new int[barCount - 1];
    String[] colors = {"#03FC6C", "#02FD27", "#1BFE01", "#80FD02", "#C5FE01", "#FCE903",
            "#FDA502", "#FD6602", "#FD3A02", "#FF1300"};

    public MusicDanceView(Context context) {
        super(context);
    }

    public MusicDanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void drawBar(int i) {
        int
                scaledVolumeHeight = 0,
                left = (barWidth + barGap) * i;
        // Each segment is barWidth / 2 tall and is stepped by 3/4 of barWidth, which leaves a
        // barWidth / 4 gap; with barWidth 20 the step is 15.
        int realBarHeight = (barWidth / 4 + barWidth / 2);
        // The number of segment steps between the top and the baseline; with viewHeight 300 and
        // step 15 that is 200 / 15 = 13.
        int maxBarHeight = viewHeight * 2 / 3 / realBarHeight;
        // A random fraction of volume/maxVolume of the upper two-thirds, counted in steps. With
        // viewHeight 300, volume 5, maxVolume 10 and a random 0.6, this gives 300*2*0.3/3 = 60, so
        // 60 / 15 = 4 segments.
        scaledVolumeHeight = (int) (viewHeight * 2 * (Math.random() * (volume / maxVolume)) / 3) / realBarHeight;
        if (volume <= 0 || !spectrumSwitch) {
            // idle: only the base bar and its reflection
            barPaint.setColor(Color.parseColor(colors[0]));
            canvas.drawRect(left, viewHeight * 2 / 3 - (barWidth / 2), left + barWidth, viewHeight * 2 / 3, barPaint);
            mirrorPaint.setColor(Color.parseColor(colors[0]));
            mirrorPaint.setAlpha(140);
            canvas.drawRect(left, viewHeight * 2 / 3 - (barWidth / 2) + 30, left + barWidth, viewHeight * 2 / 3 + 30, mirrorPaint);
            return;
        }

        for (int j = 0; j < (scaledVolumeHeight); j++) {
            // Chooses colors[k] for the tenth of the full height that the segment is in; j 4 of 13
            // gives 0.31, so colors[3]. A ratio of 0.9 or more, including above 1 when volume
            // exceeds maxVolume, takes the last color.
            float per = (float) j / maxBarHeight;
            if (per < 0.1) {
                barPaint.setColor(Color.parseColor(colors[0]));
                mirrorPaint.setColor(Color.parseColor(colors[0]));
            } else if (per < 0.2) {
                barPaint.setColor(Color.parseColor(colors[1]));
                mirrorPaint.setColor(Color.parseColor(colors[1]));
            } else if (per < 0.3) {
                barPaint.setColor(Color.parseColor(colors[2]));
                mirrorPaint.setColor(Color.parseColor(colors[2]));
            } else if (per < 0.4) {
                barPaint.setColor(Color.parseColor(colors[3]));
                mirrorPaint.setColor(Color.parseColor(colors[3]));
            } else if (per < 0.5) {
                barPaint.setColor(Color.parseColor(colors[4]));
                mirrorPaint.setColor(Color.parseColor(colors[4]));
            } else if (per < 0.6) {
                barPaint.setColor(Color.parseColor(colors[5]));
                mirrorPaint.setColor(Color.parseColor(colors[5]));
            } else if (per < 0.7) {
                barPaint.setColor(Color.parseColor(colors[6]));
                mirrorPaint.setColor(Color.parseColor(colors[6]));
            } else if (per < 0.8) {
                barPaint.setColor(Color.parseColor(colors[7]));
                mirrorPaint.setColor(Color.parseColor(colors[7]));
            } else if (per < 0.9) {
                barPaint.setColor(Color.parseColor(colors[8]));
                mirrorPaint.setColor(Color.parseColor(colors[8]));
            } else {
                barPaint.setColor(Color.parseColor(colors[9]));
                mirrorPaint.setColor(Color.parseColor(colors[9]));
            }

            canvas.drawRect(left, viewHeight * 2 / 3 - j * realBarHeight - (barWidth / 2),
                    left + barWidth, viewHeight * 2 / 3 - j * realBarHeight, barPaint);

            // The reflection fades by start per segment. With viewHeight 300 and step 15, start is
            // 100 / 15 - 2 = 4, so the alphas run 150, 146, 142 and so on.
            int start = (viewHeight / 3) / realBarHeight - 2;
            int end = 150 - start * j;
            mirrorPaint.setAlpha(end);
            // The mirror segment sits j steps below the baseline, shifted down by a further 30 px.
            canvas.drawRect(left, j * realBarHeight - (barWidth / 2) + viewHeight * 2 / 3 + 30,
                    left + barWidth, j * realBarHeight + viewHeight * 2 / 3 + 30, mirrorPaint);

        }

        // Each column's peak rises at once to the new height but falls by only one step per frame.
        if (scaledVolumeHeight >= peaks[i]) {
            peaks[i] = scaledVolumeHeight;
        } else {
            peaks[i]--;
        }

    }

    private void drawBars() {
        for (int i = 0; i <= barCount - 2; i++) {
            // Skips the columns whose right edge, including the gap, would pass viewWidth. With a
            // width of 800 (bar 20, gap 2), only i up to 35 are drawn.
            if ((barWidth + barGap) * (i + 1) <= viewWidth) {
                drawBar(i);
            }
        }
    }

    private void stopRefresh() {
        refreshHandler.removeMessages(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (spectrumSwitch) {
            startRefresh();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRefresh();
        super.onDetachedFromWindow();
    }

    public void startRefresh() {
        // Clearing pending messages first keeps a single chain of delayed messages, even when this
        // is called while the loop is already running.
        refreshHandler.removeMessages(0);
        refreshHandler.sendEmptyMessage(0);
    }

    public boolean getSpectrumSwitch() {
        return spectrumSwitch;
    }

    public double getVolume() {
        return volume;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        barPaint = new Paint();
        mirrorPaint = new Paint();
        // drawBar draws through this field, so it works only during onDraw.
        this.canvas = canvas;
        barPaint.setColor(Color.BLUE);
        mirrorPaint.setColor(Color.BLUE);
        drawBars();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);


        // Falls back to the shared last size so that bars are not computed from a zero width.
        if (viewHeight == 0 && viewWidth == 0) {
            viewWidth = lastWidth;
            viewHeight = lastHeight;
        } else {
            lastWidth = viewWidth;
            lastHeight = viewHeight;
        }

        // Gap is a tenth of a bar; width 800 gives barWidth 20 and barGap 2.
        barGap = viewWidth / barCount / 10;
        barWidth = viewWidth / barCount;

    }

    public void setMAS_VOLUME(int volume) {
        // Divided by 4, like the level in setvolume, so volume/maxVolume keeps the ratio of the
        // raw inputs; this is integer division.
        this.maxVolume = volume / 4;
    }

    public void setSpectrumSwitch(boolean isOpen) {
        LogUtils.debug("====setSpectrumSwitch==" + isOpen);

        // Returns early on an unchanged value so the loop is not restarted or cancelled again.
        if (spectrumSwitch == isOpen) {
            return;
        }
        spectrumSwitch = isOpen;
        if (spectrumSwitch) {
            startRefresh();
        } else {
            stopRefresh();
        }
    }

    public void setvolume(double volume) {
        this.volume = volume / 4;
        // A small positive input would otherwise fall below 1 after the division; it is raised to
        // 1 so it still counts as sound.
        if (this.volume < 1 && this.volume > 0) {
            this.volume = 1;
        }

        // While the switch is off, each volume update only triggers a single redraw, and drawBar
        // then draws just the idle bar.
        if (!spectrumSwitch) {
            startRefresh();
        }

    }

}
