/*
 * Keeps the layout square: it takes the width spec for both sides and then measures its children
 * with exact specs of that size.
 */
package com.sz.fensaro.ewaylink.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class SquaFrameLayout extends FrameLayout {
    public SquaFrameLayout(Context context) {
        super(context);
    }

    public SquaFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquaFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions come from widthMeasureSpec, so heightMeasureSpec is ignored.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, widthMeasureSpec));

        int childWidthSize = getMeasuredWidth();

// 高度和宽度一样

        int childHeightSize = getMeasuredHeight();

    heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize,

            MeasureSpec.EXACTLY);

        widthMeasureSpec= MeasureSpec.makeMeasureSpec(childWidthSize,
                MeasureSpec.EXACTLY);
        LogUtils.debug("width:" + childWidthSize);
        // The children are laid out inside the square, since both specs are now EXACTLY.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
