package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A device list that takes the full height of its rows, so two of them share one scrolling page.
 */
public class BTListView extends ListView {
    public BTListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large height makes the ListView measure every row. The shift keeps
        // the size within the 30 bits a MeasureSpec holds.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
