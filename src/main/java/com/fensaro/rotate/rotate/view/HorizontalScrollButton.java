/*
 * Horizontal scroller whose only child must be a LinearLayout. On each layout, all but the last
 * child of that LinearLayout are given equal widths that fill the view. Each move event scrolls
 * right by one pixel, and at either scroll edge it also shifts the content one pixel left. The
 * shifted position is saved on the first shift and put back on release. setScroll jumps to the
 * left edge of an item by its index.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class HorizontalScrollButton extends HorizontalScrollView {
    /** 内部的LinearLayout  */
    private LinearLayout content;
    /**  子视图宽度系数   */
    private float widthRatio = 1;
    /**  用于回到初始位置的矩形  */
    private Rect originalBounds = new Rect();

    public HorizontalScrollButton(Context context) {
        super(context);
    }

    public HorizontalScrollButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            // The cast requires a LinearLayout child; with no child, content stays null and touch
            // handling is skipped.
            content = (LinearLayout) getChildAt(0);
        }
    }




    /**  动态改变LinearLayout中子视图的相关  宽度及左边距。   */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The last child is left out of the sizing. With width 1000, no padding and 5 children, 4
        // items each get (1000-40)/4 = 240 px times widthRatio, plus a 10 px left margin.
        int childCount = content.getChildCount() - 1;
        // 设置内部view的宽度大小
        for (int i = 0; i < childCount; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    (int) ((getWidth() - childCount * 10 - getPaddingLeft() - getPaddingRight()) / (childCount) * widthRatio)
                    ,  getHeight() );
            lp.leftMargin = 10;
            content.getChildAt(i).setLayoutParams(lp);
        }
    }

    

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (content != null) {
            handleTouch(ev);
        }
        return super.onTouchEvent(ev);
    }


    private void handleTouch( MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (hasMoved()) {
                    restoreLayout();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                    // Moves by one pixel to the right on every move event, whatever distance the
                    // finger travelled.
                    scrollBy(1, 0);
                    if (isAtScrollEdge()  ) {
                        // The bounds are saved only on the first edge shift, so restoreLayout
                        // returns to the position before any shifting.
                        if (originalBounds.isEmpty()) {
                            originalBounds.set(content.getLeft(), content.getTop(),
                                    content.getRight(), content.getBottom());
                        }
                        //            每次移动都把container左移1像素
                        content.layout(content.getLeft() - 1, content.getTop(),
                                content.getRight() - 1, content.getBottom());
                    }
                break;
            case MotionEvent.ACTION_DOWN:
                break;
            default:
        }
    }

    private boolean hasMoved() {
        return !originalBounds.isEmpty();
    }

    /**  判断视图是否到头   并且是否能够滚动  */
    private boolean isAtScrollEdge() {
        int x_scroll = getScrollX();
        int widthCE = content.getMeasuredWidth();
        // Content no wider than the view cannot scroll, so it never counts as at an edge.
        if ((widthCE - getWidth()) <= 0) return false;
        return x_scroll == 0 || x_scroll == (widthCE - getWidth());
    }

    private void restoreLayout() {
        //        动画过渡后强制固定位置。
        TranslateAnimation anim = new TranslateAnimation(content.getLeft(), originalBounds.left, 0, 0);
        anim.setDuration(50);
        content.startAnimation(anim);

        content.layout(originalBounds.left, originalBounds.top,
                originalBounds.right, originalBounds.bottom);
        // Clearing the bounds makes hasMoved false, so the next edge drag saves fresh bounds.
        originalBounds.setEmpty();
    }

    /**
     * value selects one of the items sized in onLayout, counting from 0.
     */
    public void setScroll(int value){
        // Same item width as in onLayout, but without widthRatio.
        int itemWidth = (getWidth() - (content.getChildCount()-1) *10 - getPaddingLeft()-getPaddingRight()) / (content.getChildCount()-1 );
        int offset = 0;
        for(int i = 0;i <content.getChildCount()-1;i++){
            if(value==i){
                // Scrolls to the item's left edge: value 2 gives scrollTo(2*itemWidth+30, 0).
                // Values outside 0 to childCount-2 leave the scroll unchanged.
                offset = value*itemWidth + (value+1)*10;
                this.scrollTo(offset, 0);
            }
        }
    }

}
