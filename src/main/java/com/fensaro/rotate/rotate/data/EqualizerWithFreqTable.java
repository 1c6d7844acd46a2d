/*
 * Holds the base 20-band equalizer and decodes the device packets that EqSettings does not claim.
 * init() sets the shared gain centre and fills nine presets from the two static tables.
 * parseData() first offers each packet to super.parseData() and reaches its own switch only when
 * that returns false. The switch keys on the size argument and, for size 6, on the command byte at
 * packet[4]. From there data goes into a preset, the balance data, the gain matrix, the helper
 * index or DspDataManager. Subclasses replace only init(), so they inherit this decoding.
 */
package com.fensaro.rotate.rotate.data;

import com.fensaro.rotate.rotate.data.audio.EqData;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class EqualizerWithFreqTable extends EqSettings {

    /**
     * Each row holds 20 real gains followed by zeros; init() passes the whole row to bands
     * built from the 20-entry frequencyTable.
     */
    private static final int[][] gainPresets = new int[][]{
            new int[]{12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            new int[]{14, 15, 17, 18, 18, 15, 11, 9, 10, 12, 12, 12, 13, 13, 14, 14, 15, 16, 15, 14, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            new int[]{11, 10, 9, 10, 11, 12, 13, 14, 14, 15, 15, 15, 16, 15, 14, 13, 12, 11, 12, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            new int[]{13, 14, 15, 16, 15, 14, 13, 12, 10, 11, 12, 12, 13, 14, 13, 14, 14, 15, 14, 13, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            new int[]{11, 11, 11, 12, 12, 12, 11, 10, 11, 12, 12, 12, 11, 10, 11, 13, 14, 14, 13, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            new int[]{12, 13, 13, 13, 14, 13, 12, 12, 12, 12, 12, 12, 12, 12, 12, 13, 14, 15, 14, 13, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            new int[]{14, 15, 16, 17, 16, 15, 14, 12, 10, 11, 11, 11, 12, 13, 14, 15, 16, 16, 15, 14, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            new int[]{12, 13, 14, 15, 15, 16, 15, 14, 13, 12, 11, 10, 11, 12, 13, 14, 15, 16, 14, 13, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
    };
    /**
     * Twenty ascending centre frequencies in Hz, used for every preset built in init(). Unlike the
     * other tables here, it is not final.
     */
    private static int[] frequencyTable = new int[]{
            31, 50, 62, 100, 125, 180, 250, 300, 500, 800,
            1000, 1500, 2000, 3000, 4000, 6000, 8000, 12000, 14000, 16000
    };

    @Override
    public void init() {
        LogUtils.debug("init.." + this);

        // Sets the shared static EqData.gainCenter (gains 0..24, 0 dB at 12) that the screens
        // read; whichever class runs init() last decides its value.
        int rounding = 24;
        EqData.gainCenter = rounding;

        // Slots 0 to 7 take one gain row each, and slot 8 starts from row 0, whose first 20 gains
        // are all 12.
        presets = new EqData[9];
        for (int i = 0; i < 8; i++) {
            presets[i] = new EqData(i);
            presets[i].initBands(frequencyTable);
            presets[i].setGains(gainPresets[i]);
        }
        presets[8] = new EqData(8);
        presets[8].initBands(frequencyTable);
        presets[8].setGains(gainPresets[0]);
    }

    @Override
    public boolean parseData(int size, byte[] packet) {
        // A packet the parent decodes stops here, so a command handled there never reaches the
        // cases below.
        if (super.parseData(size, packet)) {
            return true;
        }

        switch (size) {
            // A 10-byte packet reports a status in packet[4]. Only when packet[3] equals 7 is that
            // byte also taken, as a signed value, as the selected index.
            case 10:
                LogUtils.info("bluetooth status:" + packet[4]);
                if (packet[3] == 7)
                    DspDataManager.getInstance().setSelectedIndex(packet[4]);
                break;
            case 6:
                // Every size-6 packet pins both balance limits to 14 before it is decoded. As a
                // result, the offsets subtracted in case 2 come to 14 / 2 = 7.
                if (getBalanceData().getMaxLevel() != 14)
                    getBalanceData().setMaxLevel(14);
                if (getBalanceData().getMaxSubLevel() != 14)
                    getBalanceData().setMaxSubLevel(14);
                // The command byte is read unsigned, so a value above 127 falls to the default
                // case. Every case reads packet[5], so these packets are expected to hold at least
                // six bytes.
                switch (toUnsigned(packet[4])) {
                    case 0:
                        int ch = toUnsigned(packet[5]);
                        setCurrentMode(ch);
                        break;
                    case 1:
                        clearSelection(0);
                        // The band index is taken signed: a byte of 200 becomes -56 and fails the
                        // range check below. leftSeekBar keeps that value even when no gain is
                        // written.
                        leftSeekBar = packet[5];
                        // Bytes 6 and 7 carry a frequency, which is only logged. Only the gain in
                        // byte 8 is stored, and always into preset 0.
                        if (packet.length > 8) {
                            LogUtils.info("== set freq:" + packet[5] + ":" + toUnsigned16(packet[6], packet[7]) +
                                    " gain:" + packet[8]);
                            if (leftSeekBar >= 0 && leftSeekBar < getPreset(0).getBands().length)
                                getPreset(0).getBands()[leftSeekBar].setGain(toUnsigned(packet[8]));
                        }
                        break;
                    case 2:
                        if (DspDataManager.isSupportedChip(toUnsigned(packet[3]))) {
                            LogUtils.debug("getAK7604BalanceData update channel:" + packet[5] + " " + packet[6]);
                            // Chips of the 40 family hand the whole packet to onChannelData. Other
                            // supported chips write bytes 5 to 7 into the gain-matrix row named by
                            // byte 5, so column 0 always equals the row number.
                            if (DspDataManager.isChip40Family()) {
                                onChannelData(packet);
                            } else {
                                int row = toUnsigned(packet[5]);
                                // Guards against a short packet, a row past the matrix and a row
                                // too narrow for three columns. The row is read unsigned, so it
                                // cannot be negative.
                                if (packet.length > 7 && row < getGainMatrix().length
                                        && getGainMatrix()[row].length > 2) {
                                    getGainMatrix()[row][0] = toUnsigned(packet[5]);
                                    getGainMatrix()[row][1] = toUnsigned(packet[6]);
                                    getGainMatrix()[row][2] = toUnsigned(packet[7]);
                                }
                            }
                        } else {
                            // Raw bytes are centred on half the limit. With the limit of 14, a
                            // byte of 10 gives balance 10 - 7 = 3, and a byte of 0 gives -7.
                            getBalanceData().setBalance(toUnsigned(packet[5]) - getBalanceData().getMaxLevel() / 2);
                            getBalanceData().setFade(toUnsigned(packet[6]) - getBalanceData().getMaxSubLevel() / 2);
                        }
                        break;
                    case 3:
                        // For supported chips the position is read from byte 5.
                        if (DspDataManager.isSupportedChip(toUnsigned(packet[3])))
                            getBalanceData().setPosition(toUnsigned(packet[5]));
                        else
                            setHelperIndex(toUnsigned(packet[5]));
                        break;
                    case 8:
                        LogUtils.debug("init eq:");
                        onEqBandData(packet);
                        break;
                    // Command 9 reaches onChannelData for every chip, while command 2 reaches it
                    // only for the 40 family.
                    case 9:
                        onChannelData(packet);
                        break;
                    case 7:
                        // Unsupported chips ignore command 7. Supported chips parse helper data,
                        // or, when isChipSupported() is false, take byte 5 as a signed helper
                        // index.
                        if (DspDataManager.isSupportedChip(toUnsigned(packet[3]))) {
                            if (DspDataManager.isChipSupported())
                                onHelperData(packet);
                            else
                                setHelperIndex(packet[5]);
                        }
                        break;
                    case 6:
                        // Line out is switched on only for a byte of exactly 1; any other value
                        // switches it off.
                        if (DspDataManager.isSupportedChip(toUnsigned(packet[3])))
                            DspDataManager.getInstance().setLineOut(packet[5] == 1);
                        break;
                    case 4:
                        // Bass boost data is parsed from the whole packet, and only for supported
                        // chips.
                        if (DspDataManager.isSupportedChip(toUnsigned(packet[3])))
                            getBassBoostData().parseData(packet);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Reached for every size, including sizes no case handles, so the caller cannot tell an
        // ignored packet from a decoded one.
        return true;
    }


}
