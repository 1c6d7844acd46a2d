package com.fensaro.rotate.rotate.model;

/**
 * One tile of a mode grid: its title string, its icon and an id of the caller's choosing.
 */
public class ModeItem {
    private final int textRes;
    private final int iconRes;
    private final int id;

    /**
     * textRes and iconRes are resource ids. id is only stored and returned.
     */
    public ModeItem(int textRes, int iconRes, int id) {
        this.textRes = textRes;
        this.iconRes = iconRes;
        this.id = id;
    }

    public int getTextRes() {
        return textRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getId() {
        return id;
    }
}
