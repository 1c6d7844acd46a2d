package com.fensaro.rotate.rotate;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    // Consumes every scroll event.
    @Override
    public boolean onScroll( MotionEvent e1,  MotionEvent e2, float distanceX, float distanceY) {
        // Returning true marks every scroll as handled, so nothing else reacts to it.
        return true;
    }

    // This method is called when a fling is detected
    @Override
    public boolean onFling( MotionEvent e1,  MotionEvent e2, float velocityX, float velocityY) {
        // Keeps the default fling behaviour, which reports the fling as not handled.
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
