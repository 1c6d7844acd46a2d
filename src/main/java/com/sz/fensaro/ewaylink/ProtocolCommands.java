/*
 * Supplies fixed byte frames to send to the device, a builder that wraps any payload in the same
 * framed layout with a one-byte checksum, and checks for incoming text commands and framed
 * replies. parseCommand turns an AT-style text command into an integer mode whose values 1 to 12
 * line up with the positions in RemoteNotificationManager's mode name table. matchesHeader tests
 * whether a received frame carries HEADER where buildFrame places the payload.
 */
package com.sz.fensaro.ewaylink;

import com.sz.fensaro.blutoothlibrary.util.LogUtils;

/**
 * 协议命令类，处理了一些和系统相关的指令判断
 */
public class ProtocolCommands {

    public static final byte[] FRAME_IDLE_1;
    public static final byte[] FRAME_IDLE_2;
    public static final byte[] FRAME_CODE_0;
    public static final byte[] FRAME_CODE_2;
    public static final byte[] FRAME_CODE_3;
    public static final byte[] FRAME_CODE_5;
    public static final byte[] FRAME_CODE_6;
    public static final byte[] FRAME_CODE_7;
    public static final byte[] FRAME_CODE_8;
    public static final byte[] FRAME_CODE_10;
    public static final byte[] FRAME_CODE_9;
    public static final byte[] FRAME_CODE_49;
    public static final byte[] FRAME_CODE_51;

    public static final byte[] QUERY_FRAME_1 = new byte[]{(byte) 170, (byte) 85, (byte) 1, (byte) 255, (byte) 255, (byte) 255, (byte) 255};
    public static final byte[] QUERY_FRAME_2 = new byte[]{(byte) 170, (byte) 85, (byte) 2, (byte) 255, (byte) 255, (byte) 255, (byte) 255};
    public static final byte[] HEADER = {(byte) 65, (byte) 83, (byte) 79, (byte) 75};
    /**
     * Static fields are set in textual order, so HEADER must stay declared above this line for the
     * frame to be built from it during class loading.
     */
    public static final byte[] PREFIXED_HEADER = buildFrame(HEADER);

    // Frame layout: 0xFF 0xAA, length + 1, payload, low byte of (length + 1 + payload sum)
    public static byte[] buildFrame(byte[] data) {
        // Four bytes longer than the payload: two lead bytes, the length byte and the checksum.
        byte[] frame = new byte[data.length + 4];
        frame[0] = -1;
        frame[1] = -86;
        frame[2] = (byte) (data.length + 1);
        // Example: payload {1, 2} gives length byte 3 and checksum 3 + 1 + 2 = 6. Bytes are
        // signed, so a payload byte above 127 adds a negative value; masking with 255 keeps the
        // low eight bits either way. Payloads longer than 254 bytes make the length byte wrap.
        int checksum = frame[2];
        for (int i = 0; i < data.length; i++) {
            frame[i + 3] = data[i];
            checksum += data[i];
        }
        frame[data.length + 3] = (byte) (checksum & 255);
        return frame;
    }

    static {
        FRAME_CODE_0 = new byte[]{-1, 85, 3, 2, 0, 1, -6};
        FRAME_CODE_2 = new byte[]{-1, 85, 3, 2, 2, 1, -8};
        FRAME_CODE_3 = new byte[]{-1, 85, 3, 2, 3, 1, -9};
        FRAME_CODE_5 = new byte[]{-1, 85, 3, 2, 5, 1, -11};
        FRAME_CODE_6 = new byte[]{-1, 85, 3, 2, 6, 1, -12};
        FRAME_CODE_7 = new byte[]{-1, 85, 3, 2, 7, 1, -13};
        FRAME_CODE_8 = new byte[]{-1, 85, 3, 2, 8, 1, -14};
        FRAME_CODE_10 = new byte[]{-1, 85, 3, 2, 10, 1, -16};
        FRAME_CODE_9 = new byte[]{-1, 85, 3, 2, 9, 1, -15};
        FRAME_CODE_49 = new byte[]{-1, 85, 3, 2, 49, 1, -55};
        FRAME_CODE_51 = new byte[]{-1, 85, 3, 2, 51, 1, -57};
        FRAME_IDLE_1 = new byte[]{(byte) -1, (byte) 85, (byte) 3, (byte) 2, (byte) 1, (byte) 1, (byte) -7};
        FRAME_IDLE_2 = new byte[]{(byte) -1, (byte) 85, (byte) 3, (byte) 2, (byte) 1, (byte) 1, (byte) -7};
    }

    /**
     * Matches are exact and case-sensitive, except the ACCOFF check, which accepts any text
     * starting with that prefix. Unknown text gives -1, and null throws NullPointerException at
     * the first equals call. Mute, unmute, play and pause map to 13 to 16, beyond the mode name
     * table.
     */
    public static int parseCommand(String cmd) {
        int mode = -1;
        if (cmd.equals("AT+IDLE")) {
            mode = 3;
        } else if (cmd.equals("AT+RADIO")) {
            mode = 4;
        } else if (cmd.equals("AT+USB")) {
            mode = 6;
        } else if (cmd.equals("AT+SD")) {
            mode = 5;
        } else if (cmd.equals("AT+AUX")) {
            mode = 1;
        } else if (cmd.equals("AT+BLUETOOTH")) {
            mode = 2;
        } else if (cmd.equals("AT+MUTE")) {
            mode = 16;
        } else if (cmd.equals("AT+NOMUTE")) {
            mode = 13;
        } else if (cmd.equals("AT+PLAY")) {
            mode = 14;
        } else if (cmd.equals("AT+PAUSE")) {
            mode = 15;
        } else if (cmd.equals("AT+DISC")) {
            mode = 7;
        } else if (cmd.equals("AT+DAB")) {
            mode = 8;
        } else if (cmd.equals("AT+TV")) {
            mode = 9;
        } else if (cmd.equals("AT+IPOD")) {
            mode = 10;
        } else if (cmd.equals("AT+PHONE")) {
            mode = 11;
        } else if (cmd.startsWith("AT+ACCOFF")) {
            mode = 12;
        }
        LogUtils.debug("paramString:" + cmd + "=" + mode);
        return mode;
    }

    public static boolean matchesHeader(byte[] data) {
        boolean matches = false;
        // Requires at least eight bytes, so at least one byte follows the header, then compares
        // data[3] to data[6] with HEADER; shorter input returns false without comparing.
        if (data.length > HEADER.length + 3) {
            matches = true;
            for (int i = 0; i < HEADER.length; i++) {
                if (data[i + 3] != HEADER[i]) {
                    return false;
                }
            }
        }
        return matches;
    }

    public static boolean isXiafeihangCommand(String str) {
        // Exact, case-sensitive comparison; null input throws NullPointerException.
        return str.equals("AT+XIAFEIHANG");
    }
}
