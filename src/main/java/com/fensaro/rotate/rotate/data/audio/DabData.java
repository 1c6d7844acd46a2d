/*
 * Holds the last known state of a DAB receiver, decoded from incoming byte packets. parseStatus
 * fills the numeric fields from a fixed-layout status packet. parseDabPacket reads byte 3 and then
 * updates the title, the highlight or the progress. Both parsers write straight into the fields
 * that the getters read, so each getter returns whatever the latest packet of its kind left there.
 * highlight and progress start at -1 and every other number starts at zero.
 */
package com.fensaro.rotate.rotate.data.audio;

import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class DabData extends UnsignedByteBase {
    private String title;
    private int type;
    private int channel;
    private int signal;
    private int quality;
    private int errorRate;
    private int playStatus;
    private int playFlags;
    private long timestamp;
    private int highlight;
    private int progress;

    public DabData() {
        this.type = 0;
        this.channel = 0;
        this.signal = 0;
        this.quality = 0;
        this.errorRate = 0;
        this.playStatus = 0;
        this.playFlags = 0;
        this.timestamp = 0L;
        // -1 marks highlight and progress as not yet received; a title packet also sets progress
        // back to -1.
        this.highlight = -1;
        this.progress = -1;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setErrorRate(int errorRate) {
        this.errorRate = errorRate;
    }

    public int getSignal() {
        return this.signal;
    }

    public int getChannel() {
        return this.channel;
    }

    public int getHighlight() {
        return this.highlight;
    }

    public int getProgress() {
        return this.progress;
    }

    public String getTitle() {
        // title stays null until the first title packet arrives, so callers get "" rather than
        // null.
        return this.title == null ? "" : this.title;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getType() {
        return this.type;
    }

    public int getPlayStatus() {
        return this.playStatus;
    }

    public int getPlayFlags() {
        return this.playFlags;
    }

    public int getQuality() {
        return this.quality;
    }

    public int getErrorRate() {
        return this.errorRate;
    }

    public void reset(int newValue) {
    }

    public void parseDabPacket(byte[] data) {
        LogUtils.debug("start parse dab data:" + data.length);
        // Packets of three bytes or fewer are ignored. Byte 3 is the packet kind, and kinds other
        // than 1, 2 and 3 change nothing.
        if (data.length > 3) {
            int i = 0;
            switch (UnsignedByteBase.toUnsigned(data[3])) {
                case 1:
                    setProgress(-1);
                    // The payload runs from byte 4 up to the second-to-last byte and is read in
                    // two passes: the first counts the kept bytes so the second can fill an array
                    // of exactly that size.
                    int len = 0;
                    // keep only printable ASCII, the last byte is not part of the title
                    for (int i2 = 4; i2 < data.length - 1; i2++) {
                        // Java bytes are signed, so any byte of 0x80 or more is negative and fails
                        // the first test; for example 'A', 0x0A, 0xC3, 'B' yields "AB".
                        if (data[i2] >= 32 && data[i2] < Byte.MAX_VALUE) {
                            len++;
                        }
                    }
                    byte[] bytes = new byte[len];
                    for (int i3 = 4; i3 < data.length - 1; i3++) {
                        if (data[i3] >= 32 && data[i3] < Byte.MAX_VALUE) {
                            bytes[i] = data[i3];
                            i++;
                        }
                    }
                    // Only bytes 32 to 126 survive, so the default charset decodes them as one
                    // character per byte.
                    this.title = len > 0 ? new String(bytes) : "";
                    LogUtils.debug("get dab title UTF8:" + this.title);
                    LogUtils.debug("get dab title assc:" + new String(bytes));
                    return;
                case 2:
                    // Highlight and progress each take one unsigned byte at index 4, so both range
                    // from 0 to 255.
                    setHighlight(UnsignedByteBase.toUnsigned(data[4]));
                    LogUtils.debug("get dab hightlight:" + getHighlight());
                    return;
                case 3:
                    setProgress(UnsignedByteBase.toUnsigned(data[4]));
                    LogUtils.debug("getDab_progress:" + getProgress());
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Each field is a big-endian pair; for example data[4]=0x01 and data[5]=0x2C give channel
     * 0x012C, which is 300. If byte 6 is 0xFF, the whole packet is skipped and every field keeps
     * its value. The packet needs at least 14 bytes, and at least 18 once it is longer than 14.
     */
    public void parseStatus(byte[] data) {
        if ((data[6] & 255) != 255) {
            int channel_old = getChannel();
            // The byte is sign-extended, shifted, then masked to 16 bits, which leaves just its 8
            // bits as the high byte: 0x81 becomes 0x8100.
            int channel_new = ((data[4] << 8) & 65535) + UnsignedByteBase.toUnsigned(data[5]);
            setType(UnsignedByteBase.toUnsigned(data[3]));
            setChannel(((data[4] << 8) & 65535) + UnsignedByteBase.toUnsigned(data[5]));
            setSignal(((data[6] << 8) & 65535) + UnsignedByteBase.toUnsigned(data[7]));
            setQuality(((data[8] << 8) & 65535) + UnsignedByteBase.toUnsigned(data[9]));
            setErrorRate(((data[10] << 8) & 65535) + UnsignedByteBase.toUnsigned(data[11]));
            setPlayStatus(UnsignedByteBase.toUnsigned(data[12]));
            setPlayFlags(UnsignedByteBase.toUnsigned(data[13]));
            if (data.length > 14) {
                // Bytes 14 to 17 form a big-endian 32-bit value, weighted 2^24, 2^16, 2^8 and 1.
                setTimestamp(UnsignedByteBase.toUnsigned(data[14]) * 16777216 + UnsignedByteBase.toUnsigned(data[15]) * 65536 + UnsignedByteBase.toUnsigned(data[16]) * 256 + UnsignedByteBase.toUnsigned(data[17]));
            }
        }
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setHighlight(int highlight) {
        this.highlight = highlight;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
        LogUtils.debug("setPlayStatus:" + playStatus);
    }

    public void setPlayFlags(int playFlags) {
        this.playFlags = playFlags;
    }
}
