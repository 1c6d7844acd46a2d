/*
 * Keeps the equalizer presets and volume limits for one device kind and fills them from device
 * frames. init sets the output flags, the shared gain center and nine presets. parseData lets the
 * base parser try each frame first; otherwise it reads frame type 10 for a selected index, and
 * frame type 6 for sub-commands chosen by byte 4. The static eqTable rows back presets 0 to 7 and
 * are rewritten in place by sub-command 5, so every instance sees the changes.
 */
package com.fensaro.rotate.rotate.data;

import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class EqDataController extends DspProcessor {

    /**
     * Band steps handed to initBands for every preset. There are ten entries, the same count that
     * sub-command 5 writes into each eqTable row.
     */
    private static int[] gainSteps = {
            100,
            200,
            500,
            1000,
            1500,
            2500,
            10000,
            12500,
            15000,
            17500
    };
    private static final int[][] eqTable={
            {12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,12,12, 12, 12, 12,12, 12, 12, 12, 0,0,0,0,0,0,0,0,0,0,0},
            {12, 12, 12, 16, 16, 16, 12, 14, 15, 16, 12,12, 13, 13, 14, 14, 15, 16, 15, 14, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {15, 13, 12, 10, 8, 8, 10, 12, 13, 14, 15,15, 16, 15, 14, 13, 12, 11, 12, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {12, 20, 20, 16, 12, 12, 12, 12, 14, 14, 12,12, 13, 14, 13, 14, 14, 15, 14, 13, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {10, 12, 12, 14, 14, 12, 12, 12, 14, 14, 12,12, 11, 10, 11, 13, 14, 14, 13, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {10, 12, 14, 16, 10, 10, 12, 12, 16, 16, 12,12, 12, 12, 12, 13, 14, 15, 14, 13, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {14, 15, 16, 17, 16, 15, 14, 12, 10, 11, 11,11, 12, 13, 14, 15, 16, 16, 15, 14, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {12, 13, 14, 15, 15, 16, 15, 14, 13, 12, 11,10, 11, 12, 13, 14,15, 16, 14, 13, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
    };

    @Override
    public void init() {
        // Of the sixteen flags, only positions 3 and 13 are set to 1.
        outputFlags[0] = 0;
        outputFlags[1] = 0;
        outputFlags[2] = 0;
        outputFlags[3] = 1;
        outputFlags[4] = 0;
        outputFlags[5] = 0;
        outputFlags[6] = 0;
        outputFlags[7] = 0;
        outputFlags[8] = 0;
        outputFlags[9] = 0;
        outputFlags[10] = 0;
        outputFlags[11] = 0;
        outputFlags[12] = 0;
        outputFlags[13] = 1;
        outputFlags[14] = 0;
        outputFlags[15] = 0;

        LogUtils.debug("init.." + this);
        // gainCenter is static on EqData, so this also changes it for every other EqData user.
        // Whichever controller's init runs last decides the value.
        com.fensaro.rotate.rotate.data.audio.EqData.gainCenter = 24;
        presets = new com.fensaro.rotate.rotate.data.audio.EqData[9];
        // The loop stops at length-1, so it builds presets 0 to 7 without gains; those get gains
        // only when sub-command 5 arrives. Preset 8 is built separately and seeded from
        // eqTable[0].
        for (int i = 0; i < presets.length-1; i++) {
            presets[i] = new com.fensaro.rotate.rotate.data.audio.EqData(i);
            presets[i].initBands(gainSteps);
        }
        presets[8] = new com.fensaro.rotate.rotate.data.audio.EqData(8);
        presets[8].initBands(gainSteps);
        presets[8].setGains(eqTable[0]);
    }

    @Override
    public boolean parseData(int dataType, byte[] data) {
        // A true from the base parser means the frame is handled, and nothing below runs.
        if (super.parseData(dataType, data)) {
            return true;
        }

        if (dataType == 10) {
            String carInfo = "" + data[4];
            // A selected index is taken from byte 4 only when byte 3 is 7.
            if (data[3] == 7) {
                DspDataManager.getInstance().setSelectedIndex(data[4]);
            }
        } else if (dataType == 6) {
            // byte 4 holds the sub-command
            if(toUnsigned(data[4]) == 10){
                LogUtils.info("init vol max..");
                if(data.length>=8){
                    setMainVolumeMax(data[5] & 0xff);
                    setLowVolumeMax(data[6] & 0xff);
                    setHighVolumeMax(data[7] & 0xff);
                }
            }else if(toUnsigned(data[4]) == 1){
                leftSeekBar = data[5] & 0xff;
                LogUtils.info( toUnsigned(data[8])+"== set freq:"+data[5]+":"+toUnsigned16(data[6], data[7])+" gain:"+data[8]);
                // leftSeekBar is masked to 0..255, so only the upper bound against preset 0's band
                // count can fail. A band index out of range is ignored.
                if (leftSeekBar >= 0 && leftSeekBar < getPreset(0).getBands().length ) {
                    getPreset(0).getBands()[leftSeekBar].setGain(toUnsigned(data[8]));
                }
            }else if(toUnsigned(data[4]) == 2){
                LogUtils.info("setVoleHead:"+LogUtils.toHex(data));
                if(data.length>=6){
                    setLowVolume(data[5]);
                }

            }else if(toUnsigned(data[4]) == 3){
                LogUtils.info("setVolBack:"+LogUtils.toHex(data));
                if(data.length>=6){
                    setHighVolume(data[5]);
                }
            }
            else if(toUnsigned(data[4]) == 5){
                LogUtils.info("INIT DATA EQ :"+data.length+"  :"+LogUtils.toHex(data));
                // Needs 16 bytes: the row index at byte 5 plus ten gains at bytes 6..15. For
                // example, byte 5 = 2 writes data[6..15] into eqTable[2][0..9], and then all eight
                // rows are pushed again into presets 0 to 7.
                if(data.length>=16 && data[5] >= 0 && data[5] < eqTable.length){
                    for(int i=0;i<10;i++){
                        eqTable[data[5]][i] = data[i+6]&0xff;
                    }

                    for (int i = 0; i < 8; i++) {
                        presets[i].setGains(eqTable[i]);
                    }

                }
            }
            else  if(toUnsigned(data[4])==6){
                LogUtils.info("DATA_MOD_MEM len:."+data.length+"_"+LogUtils.toHex(data));
                if(data.length>=6){
                    // Line out is switched on only when byte 5 is exactly 1.
                    DspDataManager.getInstance().setLineOut(data[5] == 1  );
                }

            }else if (toUnsigned(data[4]) == 0) {
                setCurrentMode(toUnsigned(data[5]));
            }
        }
        // Every frame is reported handled, even an unknown type or sub-command.
        return true;
    }
}
