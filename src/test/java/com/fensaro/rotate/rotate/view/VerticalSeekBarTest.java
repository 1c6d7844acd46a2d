package com.fensaro.rotate.rotate.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerticalSeekBarTest {

    private static void touch(VerticalSeekBar bar, int action, float y) {
        long now = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(now, now, action, 20f, y, 0));
    }

    @Test
    public void dragUpRaisesProgressWithStartAndStopAroundIt() {
        VerticalSeekBar bar = new VerticalSeekBar(RuntimeEnvironment.getApplication());
        bar.setMax(100);
        bar.layout(0, 0, 40, 400);
        final List<String> calls = new ArrayList<>();
        bar.setOnSeekBarChangeListener(new VerticalSeekBar.SeekBarChangeListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
                calls.add("progress " + progress + " " + fromUser);
            }

            @Override
            public void onStartDrag(VerticalSeekBar seekBar) {
                calls.add("start");
            }

            @Override
            public void onStopDrag(VerticalSeekBar seekBar) {
                calls.add("stop");
            }
        });

        touch(bar, MotionEvent.ACTION_DOWN, 300f);
        touch(bar, MotionEvent.ACTION_MOVE, 100f);
        touch(bar, MotionEvent.ACTION_UP, 100f);
        bar.setProgress(10);

        assertEquals(List.of("start", "progress 25 true", "progress 75 true", "stop", "progress 10 false"), calls);
        assertEquals(10, bar.getProgress());
    }
}
