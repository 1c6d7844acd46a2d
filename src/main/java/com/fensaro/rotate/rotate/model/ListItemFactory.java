/*
 * Abstract source of list rows: subclasses supply the header, the layout id and item views, and
 * the attach and detach hooks default to no-ops.
 */
package com.fensaro.rotate.rotate.model;

import android.view.View;
import android.view.ViewGroup;

public abstract class ListItemFactory {
    public abstract View createHeaderView();

    public abstract int getLayoutId();

    public abstract View createItemView(int pos, ViewGroup parent);

    public void onItemAttached(View itemView) {
    }

    public void onItemDetached(View itemView) {
    }
}
