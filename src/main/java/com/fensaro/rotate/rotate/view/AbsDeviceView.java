/*
 * Base LinearLayout for device views: every constructor chains to the three-argument one, which
 * stores the context and then calls the abstract init.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class AbsDeviceView extends LinearLayout {
    public Context context;

    public AbsDeviceView(Context context) {
        this(context, null);
    }

    public AbsDeviceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsDeviceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // init runs inside this superclass constructor, before the subclass's own field
        // initializers and constructor body.
        init();
    }

    public abstract void init();

    public void setCheckBlePermissionListener(CheckBlePermissionListener checkBlePermissionListener) {
    }

    public interface CheckBlePermissionListener {
    }
}
