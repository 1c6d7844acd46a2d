/*
 * Adapter for a list of ItemInfo rows that highlights the selected row in blue. The row is
 * selected either by matching an id against getLength() or by its position. Each setter clears the
 * other mode, so at most one of them is active. Each row shows getUrl() as its name and getPath()
 * on a second line, which is hidden for enabled items.
 */
package com.fensaro.rotate.rotate.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensaro.rotate.rotate.ItemInfo;
import com.fensaro.rotate.rotate5301.R;

import java.util.List;

public class MusicListAdapter extends BaseAdapter {

    /**
     * -1 means no selection by id; it is compared against each item's getLength().
     */
    private long selectedId = -1;
    private List<ItemInfo> songs;
    private int selectedPosition = -1;
    private final Context context;

    public MusicListAdapter(Context context, List<ItemInfo> songs) {
        this.context = context;
        this.songs = songs;
    }

    /**
     * Resets the position so that only the id mode applies.
     */
    public void setSelectedId(long ids) {
        this.selectedId = ids;
        selectedPosition = -1;
    }

    public void setSelectedPosition(int ids) {
        selectedPosition = ids;
        selectedId = -1;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int i) {
        return songs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MusicViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.music_list_item, null);
            holder = new MusicViewHolder();
            ImageView imageview = view.findViewById(R.id.filetype);
            holder.nameView = view.findViewById(R.id.filename);
            holder.albumView = view.findViewById(R.id.albumname);
            view.setTag(holder);
        } else {
            holder = (MusicViewHolder) view.getTag();
        }
        // Example: with selectedId 42, rows whose getLength() is 42 turn blue and all others are
        // reset, which undoes highlights left on reused views. When both modes are -1, neither
        // block runs and a reused row keeps its old background.
        if (selectedId != -1) {
            if (songs.get(i).getLength() != selectedId) {
                view.setBackgroundResource(0);
                holder.nameView.setSelected(false);
            } else {
                view.setBackgroundResource(R.color.colorBlue);
                holder.nameView.setSelected(true);
            }
        }
        if (selectedPosition != -1) {
            if (i != selectedPosition) {
                view.setBackgroundResource(0);
                holder.nameView.setSelected(false);
            } else {
                view.setBackgroundResource(R.color.colorBlue);
                holder.nameView.setSelected(true);
            }
        }

        // The album view is hidden for enabled items and shown for the others.
        if (songs.get(i).isEnabled()) {
            holder.albumView.setVisibility(View.GONE);
        } else {
            holder.albumView.setVisibility(View.VISIBLE);
        }

        //显示信息
        holder.nameView.setText(songs.get(i).getUrl());
        holder.albumView.setText(songs.get(i).getPath());

        return view;
    }

    class MusicViewHolder {
        TextView nameView;
        TextView albumView;
    }

}
