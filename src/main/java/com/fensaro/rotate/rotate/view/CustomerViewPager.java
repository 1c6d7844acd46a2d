/*
 * A ViewPager whose swiping can be switched off. While noScroll is true, which is the default,
 * both touch hooks return false, so the pager neither takes touches from its children nor moves
 * pages by dragging.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomerViewPager extends ViewPager {

    public CustomerViewPager(Context context) {
        this(context, null);
    }

    private boolean noScroll = true;

    public CustomerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(event);
    }

    /**
     * Passing false returns touches to the normal ViewPager handling.
     */
    public void setPagerViewNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }
}
