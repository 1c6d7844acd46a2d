/*
 * Holds six sound settings that parse fills from fixed offsets 3 to 8 of a received frame, each
 * read through toUnsigned, or that setters change one at a time. Getters return whatever was
 * stored last; until then every value is zero except sound mode, which starts at 1.
 */
package com.fensaro.rotate.rotate.data.audio;

/**
 * 声音基本类
 */
public class SoundParamData extends UnsignedByteBase {
    /**
     * the sound mode
     */
    private int soundMode;
    /**
     * the speaker index
     */
    private int speakerIndex;
    /**
     * 调节音量loud
     */
    private int loudness;

    private int subwoofer;

    private int surround;

    private int effect;

    public SoundParamData() {
        soundMode = 1;
        subwoofer = 0;
        effect = 0;
        surround = 0;
        loudness = 0;
        speakerIndex = 0;
    }

    public int getSoundMode() {
        return this.soundMode;
    }

    public int getSubwoofer() {
        return this.subwoofer;
    }

    public int getEffect() {
        return this.effect;
    }

    public int getSurround() {
        return this.surround;
    }

    /**
     * @return Returns the loudness.
     */
    public int getLoudness() {
        return loudness;
    }

    public int getSpeakerIndex() {
        return speakerIndex;
    }

    /**
     * @param datas the received data, bytes 3 to 8
     */
    public void parse(byte[] datas) {
        // Frames of nine bytes or fewer are dropped whole, so no field is half-updated; reading
        // index 8 needs a length of at least 9.
        if (datas == null || datas.length <= 8) {
            return;
        }
        // Offsets map in order: 3 mode, 4 speaker, 5 loudness, 6 surround, 7 effect, 8 subwoofer;
        // surround is read before effect.
        setSoundMode(toUnsigned(datas[3]));
        setSpeakerIndex(toUnsigned(datas[4]));
        setLoudness(toUnsigned(datas[5]));
        setSurround(toUnsigned(datas[6]));
        setEffect(toUnsigned(datas[7]));
        setSubwoofer(toUnsigned(datas[8]));

    }


    /**
     * Sets the sound mode.
     *
     * @param m the new sound mode
     */
    public void setSoundMode(int m) {
        this.soundMode = m;
    }

    public void setSubwoofer(int subwoofer) {
        this.subwoofer = subwoofer;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }

    public void setSurround(int surround) {
        this.surround = surround;
    }

    /**
     * Sets loudness.
     *
     * @param loudness the new loudness
     */
    public void setLoudness(int loudness) {
        this.loudness = loudness;
    }

    public void setSpeakerIndex(int index) {
        this.speakerIndex = index;
    }


}
