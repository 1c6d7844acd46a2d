/*
 * Rebuilds frames from a byte stream; each frame starts with the sync pair 0xFF 0xAA and a length
 * byte L. The state field keeps the parser's place between calls, so one frame may span several
 * feed calls. Each complete frame is copied out as L bytes, starting with the length byte itself,
 * and passed to the sink's handleIncoming. A 0xFF 0xAA pair seen inside the payload is taken as
 * the start of a new frame and drops the partial one. The running checksum is only written to the
 * log.
 */
package com.fensaro.rotate.rotate.data;

import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

import java.util.Arrays;

public class ChecksumFrameParser extends FrameParser {
    public ChecksumFrameParser(ConnectionManager sink) {
		super(sink);
	}

	/**
     * <ul>
     * <li>0 for sync 1st byte</li>
     * <li>1 for sync 2nd byte</li>
     * <li>2 for message length</li>
     * <li>3 for message data/li>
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
    private boolean prevSync = false;
    
    private int frameId = 0;

    @Override
    public void feed(byte[] sData, int len) {
        // Example: FF AA 04 10 20 30 gives L=4 and stores 04 at index 0, and 10 and 20 at indices
        // 1 and 2. The 30 at index 3 is taken as the last byte, so the sink receives 04 10 20 30.
        for (int i = 0; i < len; i++) {
            lastByte = (byte) (sData[i] & 0xFF);

            switch (state) {
                case 0 :
                    if (lastByte == (byte) 0xFF) {
                        header[state] = lastByte;
                        state++;
                        break;
                    }

                    state = 0;// reset
                    break;
                case 1 :
                    if (lastByte == (byte) 0xAA) {
                        header[state] = lastByte;
                        state++;
                        break;
                    }
                    // A repeated 0xFF keeps waiting for 0xAA, so FF FF AA still syncs.
                    if (lastByte == (byte) 0xFF) {// double check
                        state = 1;
                        break;
                    }
                    state = 0;// reset
                    break;
                case 2 :
                    header[state] = lastByte;
                    state++;
                    dataLength = (lastByte & 0xFF);
                    checksum = dataLength;

                    // A zero length carries nothing, so the parser goes back to hunting for 0xFF.
                    if (dataLength > 0) {
                        buffer[0] = lastByte;
                        index = 1;// BYTE ready for read in
                    } else {
                        state = 0;
                    }
                    break;
                case 3 :
                    if (index != dataLength - 1) {// not the checksum
                        try {
                            buffer[index] = lastByte;
                            checksum += lastByte;
                            index++;
                            // prevSync remembers a 0xFF so that the next byte can be checked for
                            // 0xAA.
                            if(lastByte == (byte)0xFF) {
                            	prevSync = true;
                            } else if(prevSync && (lastByte == (byte)0xAA)) {
                            	LogUtils.debug(frameId+" error data:" + LogUtils.toHex(buffer, index));
                            	// Jumping to state 2 makes the byte after the embedded pair the
                            	// new frame's length.
                            	state = 2;
                            	break;
                            } else {
                            	prevSync = false;
                            }
                        } catch (Exception e) {
                            LogUtils.debug("readIndex:" + index + " len:" + buffer.length + " data_len:"
                                       + dataLength);
                            e.printStackTrace();
                        }

                    } else {// get the end
                        buffer[index] = lastByte;
                        checksum += lastByte;
                        LogUtils.debug(dataLength + "befor send data:" + LogUtils.toHex(buffer, dataLength)
                                   + " checksum:" + Integer.toHexString(checksum & 0xFF));
                        byte[] dataContent = Arrays.copyOf(buffer, dataLength);
                        // The last byte is checked against the same embedded-sync rule before the
                        // frame is delivered.
                        if(lastByte == (byte)0xAA && prevSync) {
                        	LogUtils.debug(frameId+" error data:" + LogUtils.toHex(buffer, dataLength));
                        	state = 2;
                        } else {
                        	sink.handleIncoming(dataContent);
                        	state = 0;
                        }
                    }
                    break;
            }
        }
    }
}
