/*
 * Adds command 6 handling on top of EqSettings parsing, used only when the parent parser returns
 * false. Byte 4 selects a sub-command, and the bytes from offset 5 update the Q values, DSP
 * parameters, channel settings, 3D switch or one band. Every path returns true. The packet must be
 * long enough for the chosen case, or indexing throws ArrayIndexOutOfBoundsException.
 */
package com.fensaro.rotate.rotate.data;

import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class EqResponseHandler extends EqSettings {
    @Override
    public void init() {
        LogUtils.debug("init.." + this);
    }

    @Override
    public boolean parseData(int cmd, byte[] packet) {

        if (super.parseData(cmd, packet)) {
            return true;
        }

        if (cmd == 6) {
            // Unknown sub-commands are ignored but still report true. Case 1 breaks out of the
            // switch to the band update below.
            switch (toUnsigned(packet[4])) {
                default:
                    return true;
                case 5:
                    set3dSwitch(toUnsigned(packet[5]));
                    return true;
                case 0:
                    setAllQValues(toUnsigned(packet[5]));
                    return true;
                case 3:
                    // Values are read row by row, three bytes per row. For example, i = 1, j = 2
                    // reads byte 10.
                    for (int i = 0; i < channelSettings.length; i++)
                        for (int j = 0; j < channelSettings[i].length; j++)
                            channelSettings[i][j] = toUnsigned(packet[5 + i * 3 + j]);
                    return true;
                case 2:
                    // Bytes 5 to 8 fill DSP parameters 0 to 3, and byte 9 sets the DSP switch.
                    getDspParams()[0] = toUnsigned(packet[5]);
                    getDspParams()[1] = toUnsigned(packet[6]);
                    getDspParams()[2] = toUnsigned(packet[7]);
                    getDspParams()[3] = toUnsigned(packet[8]);
                    setDspSwitch(toUnsigned(packet[9]));
                    return true;
                case 1:
                    break;
            }

            // Band update: byte 5 is the band index, bytes 6 and 7 the 16-bit frequency, then
            // gain, Q and type from bytes 8, 9 and 10, so the packet needs at least 11 bytes.
            int i = toUnsigned(packet[5]);
            setBandFrequency(i, toUnsigned16(packet[6], packet[7]));
            setBandGain(i, toUnsigned(packet[8]));
            setBandQ(i, toUnsigned(packet[9]));
            setBandType(i, toUnsigned(packet[10]));
            return true;

        }

        return true;
    }
}
