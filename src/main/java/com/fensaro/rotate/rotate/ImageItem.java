package com.fensaro.rotate.rotate;

import android.widget.ImageView;

/**
 * A button image together with the view id it stands for.
 */
public class ImageItem {
    private final int position;
    private final ImageView imageView;

    /**
     * Both fields are final; an item keeps its view and its id for life.
     */
    public ImageItem(int position, ImageView imageView) {
        this.position = position;
        this.imageView = imageView;
    }

    public int getPosition() {
        return position;
    }

    public ImageView getImageView() {
        return imageView;
    }
}
