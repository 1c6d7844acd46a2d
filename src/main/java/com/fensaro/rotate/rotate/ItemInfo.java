package com.fensaro.rotate.rotate;

/**
 * One track in a list: the phone's own tracks (MusicPlayback.loadSongs) or a medium on the device.
 * For the phone's tracks level is the duration in ms, note the album, url the artist, length the
 * media id and delay the album id.
 */
public class ItemInfo {
    /**
     * level is an int, which holds durations in ms up to about 24.8 days.
     */
    private int level;
    private String title;
    private String note;
    private String url;
    private String path;
    private long length;
    private long delay;
    /**
     * A new item is disabled until setEnabled(true). Numbers start at 0 and strings at null.
     */
    private boolean enabled;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public long getLength() {
        return length;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
