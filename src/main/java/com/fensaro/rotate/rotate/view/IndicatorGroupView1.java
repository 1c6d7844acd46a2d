/*
 * Stacks a horizontal LinearLayout of item views under an optional bottom-aligned indicator view,
 * all inside one FrameLayout. The indicator slides by changing its left margin. Items go in
 * through addItemView and are read back by position. The indicator must be added through
 * addIndicatorView before moveIndicator is called, since that call sets the layout params and
 * width that moving relies on.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class IndicatorGroupView1 extends FrameLayout {

    // 滚动条
    private View indicatorView;
    // 滚动条参数
    private FrameLayout.LayoutParams indicatorParams;

    /**
     * Added in the constructor as the first child, so an indicator added later is drawn above the
     * items.
     */
    private LinearLayout itemContainer;

    private int indicatorWidth;

    public IndicatorGroupView1(Context context) {
        this(context, null);
    }

    public IndicatorGroupView1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorGroupView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemContainer = new LinearLayout(context);
        addView(itemContainer);
    }

    /**
     * 外界添加指示器视图
     */
    public void addIndicatorView(View indicatorView, int width) {
        if (indicatorView == null) {
            return;
        }
        this.indicatorView = indicatorView;
        this.indicatorWidth = width;
        addView(this.indicatorView);
        // FrameLayout.addView gives a child that has no params default FrameLayout params, which
        // makes this cast hold. They are edited in place here and reapplied by moveIndicator.
        indicatorParams = (FrameLayout.LayoutParams) this.indicatorView.getLayoutParams();
        indicatorParams.gravity = Gravity.BOTTOM;
        indicatorParams.width = width;
    }

    /**
     * 添加选项
     */
    public void addItemView(View itemView) {
        itemContainer.addView(itemView);
    }

    public View getItemView(int position) {
        // Returns null for a position outside the container's children.
        return itemContainer.getChildAt(position);
    }

    /**
     * 移动指示器
     *
     * @param position             将要选中索引位置
     * @param positionOffsetPixels 下次位置偏移像素
     */
    public void moveIndicator(int position, float positionOffsetPixels) {
        // The cast truncates the sum before multiplying, so position 1 with offset 0.6 and width
        // 100 gives (int)1.6 = 1 and a margin of 100.
        int x = (int) (position + positionOffsetPixels) * indicatorWidth;
        indicatorParams.leftMargin = x;
        indicatorView.setLayoutParams(indicatorParams);
    }
}
