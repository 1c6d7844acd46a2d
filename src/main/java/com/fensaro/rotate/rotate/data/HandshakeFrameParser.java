/*
 * Rebuilds frames that start with the sync byte 0xA5 and a length byte, checks their one-byte
 * checksum and passes good ones to handleFrame. Until the parser is enabled, frames are only
 * checked as a handshake. The first frame that MusicPlayback.isSpecialFrame accepts is parsed,
 * enables the parser, marks the audio chip ready and schedules value 0 for command 0. Once
 * enabled, each frame is treated as a command whose id is byte 2.
 */
package com.fensaro.rotate.rotate.data;

import com.fensaro.rotate.rotate.MusicPlayback;
import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

import java.util.Arrays;

public class HandshakeFrameParser extends FrameParser {
    public HandshakeFrameParser(ConnectionManager sink) {
		super(sink);
	}

	/**
     * <ul>
     * <li>0 for sync byte</li>
     * <li>1 for message length</li>
     * <li>2 for message data</li>
     * </ul>
     */
    private int state = 0;

    /** buffer of 4 bytes frame header */
    private byte[] header = new byte[]{0,0,0,0};

    private byte lastByte;

    private int index = 0;

    private byte[] buffer = new byte[256];

    /**
     * data len
     */
    public int dataLength = 0;

    private int checksum;
    
    @Override
    public void feed(byte[] sData, int len) {
        for (int i = 0; i < len; i++) {
            lastByte = (byte) (sData[i] & 0xFF);

            switch (state) {
                case 0 :
                    if (lastByte == (byte) 0xA5) {
                        header[state] = lastByte;
                        // This sum is replaced by the length byte in state 1, so the checksum
                        // covers the length and data bytes but not 0xA5.
                        checksum = lastByte;
                        state++;
                        break;
                    }

                    state = 0;// reset
                    break;
                case 1 :
                    header[state] = lastByte;
                    state++;
                    // Example: with L=6, dataLength is 5, data fills indices 1 to 3, and index 4
                    // holds the checksum. L of 0, 1 or 2 aborts the frame.
                    dataLength = (lastByte & 0xFF)-1;
                    checksum = lastByte;
                    LogUtils.debug("dataLen:"+dataLength);
                    if (dataLength > 1) {
                        buffer[0] = lastByte;
                        index = 1;// BYTE ready for read in
                    } else {
                        state = 0;
                    }
                    break;
                case 2 :
                	if (index != dataLength - 1) {// not the checksum
                		try {
                			buffer[index] = lastByte;
                			checksum += lastByte;
                			index++;
                		} catch (Exception e) {
                			LogUtils.debug("readIndex:" + index + " len:" + buffer.length + " data_len:"
                					+ dataLength);
                			e.printStackTrace();
                		}
                		
                	} else {// get the end
                		buffer[index] = lastByte;
                		LogUtils.debug(dataLength + "befor send data:" + LogUtils.toHex(buffer, dataLength)
                		+ " checksum:" + Integer.toHexString(checksum & 0xFF));
                		// The copy keeps the length byte at index 0 and the checksum at the end.
                		// With L=6, handleFrame receives 5 bytes, and byte 2 is the second data
                		// byte.
                		byte[] dataContent = Arrays.copyOf(buffer, dataLength);
                		// Both sides are cut to eight bits, so signed byte sums still compare
                		// correctly. Example: length 6 with data 10 20 30 sums to 0x66, which the
                		// final byte must equal.
                		if ((checksum & 0xff) == (lastByte & 0xff)) { //检查校验和
                		    handleFrame(dataContent);
                		} else {
                			LogUtils.debug(" ===wrong checksum" + (checksum & 0xff) + " : "
                			        + lastByte);
                		}
                		// The parser returns to hunting for 0xA5 whether or not the checksum
                		// matched.
                		state = 0;
                	}
                    break;
            }
        }
    }

    public void handleFrame(byte[] data) {
		// 检查命令帧中的数据
		if(isEnabled()) {
            // Frames of one or two bytes carry no command and are dropped.
            if (data != null && (data.length > 2)) {
                int command = data[2] & 0xff;
                DspDataManager.getInstance().getProcessor().parseData(command, data);
                // A three-byte frame, which has no byte 3, schedules 0xFF as its value.
                byte value = data.length > 3 ? data[3] : (byte) 0xFF;
                sink.scheduleValue(command, value);
            }
        } else {
            LogUtils.debug("握手bufStr："+ LogUtils.toHex(data));
            if (data != null && MusicPlayback.isSpecialFrame(data)) {
				DspDataManager.getInstance().getProcessor().parseData(data[2], data);
				setEnabled(true);
				DspDataManager.getInstance().setAudioChipReady(true);
				sink.scheduleValue(0, 0);
				LogUtils.debug("握手成功");
			}
        }
        
	}
}
