/*
 * Horizontal scroll view that polls its scroll position every scrollCheckDelay ms after each
 * finger lift, until two readings match. It then tells the listener that scrolling stopped and
 * whether it rests at the left edge, the right edge or between them. onTouchEvent seeds
 * lastScrollX and the content width. The scrollChecker runnable compares against lastScrollX and
 * reposts itself while a fling is still moving.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ScrollViewCustom extends HorizontalScrollView {

    private ScrollStopListener scrollStopListener;
    /**
     * Delay in milliseconds between two scroll position checks.
     */
    private int scrollCheckDelay = 100;
    private int contentWidth = 0;

    public ScrollViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Runnable scrollChecker = new Runnable() {

        public void run() {
            int newScrollX = getScrollX();
            // Equal readings one delay apart mean scrolling has settled.
            if (lastScrollX - newScrollX == 0) {


                // Without a listener the polling ends here without reporting.
                if(scrollStopListener == null) {
                    return;
                }

                scrollStopListener.onScrollStopped();
                //被动停止
                Rect outRect = new Rect();
                getDrawingRect(outRect);


                if(getScrollX() == 0) {

                    scrollStopListener.onLeftEdge();
                }else if( (getPaddingLeft()+contentWidth+getPaddingRight()) == outRect.right){

                    scrollStopListener.onRightEdge();
                }else {
                    scrollStopListener.onMiddle();
                }

            } else {
                lastScrollX = getScrollX();
                postDelayed(scrollChecker, scrollCheckDelay);
            }


        }
    };


    /** A lifted finger starts the polling; a fling goes on until two readings match. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Requires a child; its width is read at lift time and used for the right-edge test.
            contentWidth = getChildAt(0).getWidth();
            lastScrollX = getScrollX();
            postDelayed(scrollChecker, scrollCheckDelay);
        }
        return super.onTouchEvent(ev);
    }

    public void setOnScrollStopListner(ScrollStopListener scrollStopListener) {
        this.scrollStopListener = scrollStopListener;
    }


    private int lastScrollX;

    public interface ScrollStopListener {
        void onScrollStopped();
        void onRightEdge();
        void onLeftEdge();
        void onMiddle();

    }
}
