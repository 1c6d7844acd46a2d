/*
 * Holds the last reported audio and playback state of the connected unit in static fields, reached
 * through one shared instance so every reader sees the same values. reset restores defaults, with
 * -1 meaning not yet reported for the source, track index and loudness. Two fields also serve as
 * shared maximums and the reserved value supplies two mode bits, so one setter can change more
 * than one getter's result.
 */
package com.sz.fensaro.ewaylink;

public class DeviceState {
    private static int lastSource;
    private static int playState;
    private static int trackIndex;
    private static int eqMode;
    private static int balance;
    private static int fader;
    private static int bass;
    private static int treble;
    private static int loudness;
    private static int volumeLevel;
    /** Status byte 7: bit 0 is the tone mode, bit 1 the fader mode. */
    private static int reserved;
    /**
     * Runs once when INSTANCE is built at class load, before any getter can be called.
     */
    private DeviceState() {
        reset();
    }

    public static DeviceState INSTANCE = new DeviceState();

    public static DeviceState getInstance() {
        return INSTANCE;
    }

    public int getBass() {
        return DeviceState.bass;
    }

    public int getBalance() {
        return DeviceState.balance;
    }

    public int getVolumeLevel() {
        return volumeLevel;
    }

    public int getTreble() {
        return DeviceState.treble;
    }

    public int getFader() {
        return DeviceState.fader;
    }

    public int getEqMode() {
        return DeviceState.eqMode;
    }

    public int getLoudness() {
        return DeviceState.loudness;
    }

    public int getTrackIndex() {
        return DeviceState.trackIndex;
    }

    public int getLastSource() {
        return DeviceState.lastSource;
    }

    public int getPlayState() {
        return DeviceState.playState;
    }

    /**
     * Leaves reserved untouched, so the tone and fader mode bits keep their last values;
     * afterwards getToneMax returns 0 and getBalanceFaderMax returns -1 until new status is set.
     */
    public void reset() {
        lastSource = -1;
        playState = 0;
        trackIndex = -1;
        eqMode = 0;
        balance = 0;
        fader = 0;
        bass = 0;
        treble = 0;
        loudness = -1;
        volumeLevel = 0;
    }

    public void setBass(int myBass) {
        DeviceState.bass = myBass;
    }

    public void setBalance(int myBalance) {
        DeviceState.balance = myBalance;
    }

    /**
     * Also changes getToneMax, which reads the same field.
     */
    public void setVolumeLevel(int myVolumeLevel) {
        DeviceState.volumeLevel = myVolumeLevel;
    }

    public void setTreble(int myTreble) {
        DeviceState.treble = myTreble;
    }

    public void setFader(int myFader) {
        DeviceState.fader = myFader;
    }

    /**
     * Only bits 0 and 1 are read back.
     */
    public void setReserved(int myReserved) {
        DeviceState.reserved = myReserved;
    }

    /** 0 while bass and treble may be stepped. */
    public int getToneMode() {
        // Example: reserved 2 (binary 10) gives tone mode 0 and fader mode 1.
        return reserved & 1;
    }

    /** 1 while the fader and loudness may be changed. */
    public int getFaderMode() {
        return (reserved >> 1) & 1;
    }

    /** Bass and treble share this maximum, status byte 13. */
    public int getToneMax() {
        // Reads the volumeLevel field, so setVolumeLevel also sets this value.
        return volumeLevel;
    }

    /** Balance and fader share this maximum, status byte 5. */
    public int getBalanceFaderMax() {
        // Reads the trackIndex field, so setTrackIndex also sets it and reset makes it -1.
        return trackIndex;
    }

    public void setEqMode(int myEqMode) {
        DeviceState.eqMode = myEqMode;
    }

    public void setLoudness(int myLoudness) {
        DeviceState.loudness = myLoudness;
    }

    public void setTrackIndex(int myTrackIndex) {
        DeviceState.trackIndex = myTrackIndex;
    }

    public void setLastSource(int myLastSource) {
        DeviceState.lastSource = myLastSource;
    }

    public void setPlayState(int myPlayState) {
        DeviceState.playState = myPlayState;
    }
}
