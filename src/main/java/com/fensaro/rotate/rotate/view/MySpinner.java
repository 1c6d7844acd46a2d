/*
 * Spinner whose setSelection also notifies the OnItemSelectedListener when asked to select the
 * position already selected, passing the selected view and item id. It also logs focus changes and
 * single-argument selections. The base selection logic still runs first in both overloads.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class MySpinner extends AppCompatSpinner {

    public MySpinner(Context context) {
        super(context);
    }

    public MySpinner(Context context, AttributeSet set) {
        super(context, set);
    }

    public MySpinner(Context context, AttributeSet set, int mode) {
        super(context, set, mode);
    }

    /**
     * Does nothing when no listener has been set.
     */
    private void notifyItemSelected(View view,int position,long id) {
        final AdapterView.OnItemSelectedListener listener = getOnItemSelectedListener();
        if (listener != null) {
            listener.onItemSelected(this, view, position, id);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        LogUtils.debug("gainFocus:"+gainFocus+" direction:"+((direction))+previouslyFocusedRect);
    }

    @Override
    public void setSelection(int position) {
        LogUtils.debug("position:"+position);
        // Compared before super.setSelection, since afterwards the current position equals the
        // requested one.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        // Called synchronously after super has applied the selection, so getSelectedView and
        // getSelectedItemId describe the repeated item.
        if(sameSelected) {
            notifyItemSelected(this.getSelectedView(),position,getSelectedItemId());
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (sameSelected) {
            // Direct selection to the currently selected
            // element, simulate a selection
            notifyItemSelected(this.getSelectedView(),position,getSelectedItemId());
        }
    }
}
