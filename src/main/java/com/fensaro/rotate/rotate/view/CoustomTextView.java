/*
 * A TextView that adds no behaviour: each constructor passes null attributes or a zero style
 * attribute to the next, ending in the TextView constructor.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CoustomTextView extends TextView {

    public CoustomTextView(Context context) {
        this(context, null);
    }

    public CoustomTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
