/*
 * Builds a six-byte sub-channel command from the inherited per-channel sub settings, carrying
 * channel, volume and delay but no level; everything else comes from BalanceData.
 */
package com.fensaro.rotate.rotate.data.audio;

/**
 * Balance data whose sub command carries no level byte.
 */
public class CompactBalanceData extends BalanceData {
    private byte[] compactSubCommand;

    public CompactBalanceData() {
        super();
        compactSubCommand = new byte[]{0x5a, 0x46, 0x02, 0x00, 0x00, 0x00};
    }


    @Override
    public byte[] buildSubCommand(int channel) {
        // An out-of-range channel falls back to channel 0 instead of throwing.
        if (channel < 0 || channel >= subData.length) {
            channel = 0;
        }
        compactSubCommand[3] = (byte) subData[channel].getChannel();
        compactSubCommand[4] = (byte) subData[channel].getVolume();
        compactSubCommand[5] = (byte) subData[channel].getDelay();

        return compactSubCommand;
    }
}
