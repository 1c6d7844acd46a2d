/*
 * getCount, getItem and getView all branch on whether items is null, so images is read only in
 * that case and must then be non-null. The selection set from outside shows up only when getView
 * next binds the tiles.
 */
package com.fensaro.rotate.rotate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensaro.rotate.rotate.model.ModeItem;
import com.fensaro.rotate.rotate5301.R;

import java.util.List;

/**
 * Tiles for a GridView: mode items with icon and title, or, when items is null, plain images.
 * The tile at the selected position is shown activated.
 */
public class GridAdapter extends BaseAdapter {
    private final Context context;
    private final List<ModeItem> items;
    private final int[] images;
    /**
     * Because -1 matches no position, no tile starts activated.
     */
    private int selectedPosition = -1;

    public GridAdapter(Context context, List<ModeItem> items, int[] images) {
        this.context = context;
        this.items = items;
        this.images = images;
    }

    /**
     * This only stores the position; tiles already on screen change when getView runs for them
     * again.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : images.length;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : images[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, and each branch below sets the text visibility
        // again, so an image tile built from a former text tile hides its caption.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
        ImageView image = view.findViewById(R.id.grid_item_image);
        TextView text = view.findViewById(R.id.grid_item_text);
        if (items != null) {
            image.setImageResource(items.get(position).getIconRes());
            text.setText(items.get(position).getTextRes());
            text.setVisibility(View.VISIBLE);
        } else {
            image.setImageResource(images[position]);
            text.setVisibility(View.GONE);
        }
        // This is set on every bind, so a recycled tile that was selected loses the activated look
        // when it shows another position.
        view.setActivated(position == selectedPosition);
        return view;
    }
}
