package com.fensaro.rotate.rotate.data.audio;

import com.fensaro.rotate.rotate.MusicPlayback;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

/**
 * From head unit state
 */
public class BluetoothPlaybackData extends UnsignedByteBase {

    /**
     * Album title
     */
    private String album;
    /**
     * the playing position
     */
    private int position;
    /**
     * Music title
     */
    private String title;
    /**
     * the playback status
     */
    private int playbackStatus;
    /**
     * Artist
     */
    private String artist;
    /**
     * Music duration
     */
    private int duration;

    /**
     * Creates a empty data
     */
    public BluetoothPlaybackData() {
        playbackStatus = 0;
        title = "";
        artist = "";
        album = "";
        duration = 0;
        position = 0;
    }

    /**
     * Get Album title
     *
     * @return the album
     */
    public String getAlbum() {
        return album;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Get Music title
     *
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Get the playback status
     *
     * @return the playback status
     */
    public int getPlaybackStatus() {
        return playbackStatus;
    }

    /**
     * Get Current artist
     *
     * @return the artist
     */
    public String getArtist() {
        return artist;
    }

    /**
     * Get music duration
     *
     * @return the duration
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Parse cmd, byte 3 selects the content:
     * 4 -> duration and position
     * 5 -> title, artist or album text
     * 6 -> playback status
     *
     * @param data the received data
     */
    public void parse(byte[] data) {
        if (data == null) {
            return;
        }

        // Reads index 3 before any length check, so input shorter than 4 bytes throws.
        int flag = toUnsigned(data[3]);
        if (flag == 4) {
            //bluetooth playing -duration & position
            if (data.length < 12) {
                return;
            }
            //skip data whose byte 6 is 0xff
            if ((data[6] & 0xff) == 255) {
                return;
            }
            int d = 0;
            int c = 0;
            int b = 0;
            int a = 0;
            // Builds a big-endian 32-bit value from bytes 4..7 for duration and 8..11 for
            // position; the masks clear sign bits that Java extends from negative bytes, for
            // example 00 00 01 2c gives 300.
            d = ((data[4] << 24) & ~0);
            c = ((data[5] << 16) & 0xffffff);
            b = ((data[6] << 8) & 0xffff);
            a = toUnsigned(data[7]);
            long dur = d + c + b + a;
            d = ((data[8] << 24) & ~0);
            c = ((data[9] << 16) & 0xffffff);
            b = ((data[10] << 8) & 0xffff);
            a = toUnsigned(data[11]);
            long pos = d + c + b + a;
            setDuration((int) dur);
            setPosition((int) pos);
        } else if (flag == 5) {
            //text after byte 5; byte 4: 1 title, 2 artist, 3 album
            byte[] mValue = new byte[data.length - 5];
            for (int i = 0; i < mValue.length; i++) {
                mValue[i] = data[i + 5];
            }

            String strTitle = MusicPlayback.decodeString(mValue, "UTF-8");
            if (toUnsigned(data[4]) == 1) {

                setTitle(strTitle);
            } else if (toUnsigned(data[4]) == 2) {

                setArtist(strTitle);
            } else if (toUnsigned(data[4]) == 3) {

                setAlbum(strTitle);
            }
        } else if (flag == 6) {
            // Also needs at least 5 bytes; shorter frames throw.
            int state = toUnsigned(data[4]);
            setPlaybackStatus(state);

        }
    }

    /**
     * Sets album title
     *
     * @param album the new album title
     */
    public void setAlbum(String album) {
        this.album = album;
    }

    /**
     * Sets the playing position
     *
     * @param lpos the new position
     */
    public void setPosition(int lpos) {
        this.position = lpos;
    }

    /**
     * Sets title
     *
     * @param title the new title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets playbackStatus
     *
     * @param state the new playback status
     */
    public void setPlaybackStatus(int state) {
        LogUtils.debug("setBluetoothPlaybackStatus:" + state);
        this.playbackStatus = state;
    }


    /**
     * Sets artist
     *
     * @param artist the new artist
     */
    public void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * Sets duration
     *
     * @param duration the new duration
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }


}
