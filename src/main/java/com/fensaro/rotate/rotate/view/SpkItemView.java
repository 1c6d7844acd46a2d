/*
 * Supplies the spk_item layout to BaseItemView and looks up three text views in it. The setters
 * write the text exactly as given, with no formatting, and rely on the fields that initViews
 * fills, so they work only after initViews has run.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fensaro.rotate.rotate5301.R;

/**
 * The delay, gain and phase of one speaker channel, shown under its picture.
 */
public class SpkItemView extends BaseItemView {
    private TextView delayText;
    private TextView gainText;
    private TextView parseText;

    public SpkItemView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.spk_item;
    }

    @Override
    public void initViews() {
        delayText = itemView.findViewById(R.id.spk_item_delay);
        gainText = itemView.findViewById(R.id.spk_item_gain);
        parseText = itemView.findViewById(R.id.spk_item_parse);
    }

    /**
     * Clicks on the item do nothing.
     */
    @Override
    public void onClick(View view) {
    }

    public void setDelayText(String text) {
        delayText.setText(text);
    }

    public void setGainText(String text) {
        gainText.setText(text);
    }

    public void setParseText(String text) {
        parseText.setText(text);
    }
}
