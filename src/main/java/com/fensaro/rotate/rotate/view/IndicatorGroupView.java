/*
 * Frame that stacks a horizontal LinearLayout of items with an optional indicator view pinned to
 * the bottom. moveIndicator places the indicator by setting its left margin to a whole number of
 * indicator widths and shows it. setRemoveAllViews clears the items but keeps the indicator.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fensaro.rotate.rotate5301.R;

/**
 * 指示器
 * 有指示线和子项
 */

public class IndicatorGroupView extends FrameLayout {

    private LinearLayout itemContainer;
    private View indicator;
    /**  指示线的宽度  */
    private int indicatorWidth;
    private LayoutParams indicatorParams  ;

    public IndicatorGroupView(Context context) {
        this(context,null);
    }

    public IndicatorGroupView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public IndicatorGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemContainer = new LinearLayout(context);
        addView(itemContainer);
    }

    public void setIndicator(View view,int width){
        if(view==null) return;
        indicator = view;
        indicatorWidth = width;
        addView(indicator);
        // The params are captured only once, from the first indicator; width 0 keeps it hidden
        // until moveIndicator. Later calls add the new view but keep that first params object.
        if(indicatorParams==null) {
            indicatorParams = (LayoutParams) indicator.getLayoutParams();
            indicatorParams.gravity = Gravity.BOTTOM;
            indicatorParams.width = 0;
        }
    }

    public void addItem(View view){
        itemContainer.addView(view);
    }

    public View getItemAt(int index){
        return itemContainer.getChildAt(index);
    }

    public void moveIndicator(int position, float positionOffset) {
        if(indicatorParams!=null) {
            // The sum is cast before multiplying. Position 1 with offset 0.6 gives (int)1.6 = 1,
            // so the margin is one indicatorWidth and the indicator jumps by whole steps rather
            // than sliding.
            indicatorParams.leftMargin = (int)(position+positionOffset)*indicatorWidth;
            indicatorParams.width = indicatorWidth;
            indicator.setLayoutParams(indicatorParams);
            // The indicator gets its color only on the first move; until then it keeps whatever
            // background it had.
            indicator.setBackgroundColor(getResources().getColor(R.color.color_deep__blue));
        }
    }

    public void setRemoveAllViews(){
        if(itemContainer!=null){
            itemContainer.removeAllViews();
        }
    }
}
