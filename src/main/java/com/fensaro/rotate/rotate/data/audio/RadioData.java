/*
 * Tracks radio tuner state decoded from device replies: AM and FM band descriptions, the current
 * band, the tuned frequency, and the mode, band, volume and step settings. parseRadioData switches
 * on byte 3: 0 rebuilds the band list with AM bands before FM ones, 1 stores one preset of a band
 * and makes that band current, 2 sets the frequency, 3 sets mode, band and volume, and 4 sets the
 * step mode. The progress methods convert between frequency and slider position, using the current
 * band once the list is filled and the default span otherwise.
 */
package com.fensaro.rotate.rotate.data.audio;

import com.fensaro.rotate.rotate.model.RadioBand;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class RadioData extends UnsignedByteBase {
    /**
     * Fallback span while no bands are known: 8750 to 10800 in steps of 5 gives a range of 410
     * positions.
     */
    private int defaultHighFreq = 10800;
    private int defaultLowFreq = 8750;
    private int freqStep = 5;
    private int currentFreq = 0;
    private int amCount = 0;
    private int fmCount = 0;
    private int mode = 0;
    private int band = 0;
    private int volume = 0;


    private int currentIndex = 0;
    /**
     * Presets returned only while the band list is empty; valid indices are 0 to 5.
     */
    private int presetFreqs[] = {8750, 9000, 9800, 10600, 10800, 8750};
    private List<RadioBand> channels = new ArrayList<>();

    private int stepMode = 1;

    /**
     * Mode of the current band, set by setCurrentIndex; parseRadioData gives FM bands 0 and AM
     * bands 1, so isFm is true for 0.
     */
    private int channelType=0;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setBand(int band) {
        this.band = band;
    }

    public void setStepMode(int stepMode) {
        this.stepMode = stepMode;
    }

    public int getAmCount() {
        return amCount;
    }

    public int getCurrentFreq() {
        return currentFreq;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getFreqProgress() {
        int progress = progressOf(currentFreq);
        return progress;
    }

    public int getFmCount() {
        return fmCount;
    }

    /**
     * With bands loaded, this returns the current band's getMinFreq, filled from bytes 13-14 for
     * AM and 9-10 for FM, while getLowFreq returns its getMaxFreq.
     */
    public int getHighFreq() {
        if (channels.size() == 0) {
            return defaultHighFreq;
        }
        return channels.get(currentIndex).getMinFreq();
    }

    public int getLowFreq() {
        if (channels.size() == 0) {
            return defaultLowFreq;
        }
        return channels.get(currentIndex).getMaxFreq();
    }

    public int getMode() {
        return mode;
    }

    public List<RadioBand> getChannels() {
        return channels;
    }

    public int getVolume() {
        return volume;
    }

    /**
     * Inverse of progressOf: with no bands, position 10 gives 8750 + 5 * 10 = 8800; with bands, it
     * starts at the current band's getMaxFreq and steps by its threshold.
     */
    public int setFreqForIndex(int index) {
        if (channels.size() == 0) {
            setCurrentFreq(defaultLowFreq + freqStep * index);
            return defaultLowFreq + freqStep * index;

        }
        setCurrentFreq(channels.get(currentIndex).getMaxFreq() + channels.get(currentIndex).getThreshold() * index);
        LogUtils.debug(currentFreq+":"+index);
        return currentFreq;
    }
    public int progressOf(int freq) {
        LogUtils.verbose("get radaio freq progress:"+freq);
        if (channels.size() == 0) {
            // Integer division drops the remainder, so 8803 maps to position 10, just like 8800.
            return (freq - defaultLowFreq) / freqStep;
        }
        return (freq - channels.get(currentIndex).getMaxFreq()) / (channels.get(currentIndex).getThreshold());
    }

    public int getProgressRange() {
        if (channels.size() == 0) {
            return ((defaultHighFreq - defaultLowFreq) / freqStep);
        }
        return ((channels.get(currentIndex).getMinFreq() - channels.get(currentIndex).getMaxFreq()) / channels.get(currentIndex).getThreshold());
    }

    public int getBand() {
        return band;
    }

    public int getPresetFreq(int i) {
        if (channels.size() == 0) {
            return presetFreqs[i];
        }
        return channels.get(currentIndex).getDeposits()[i];
    }

    public int getStepMode() {
        return stepMode;
    }

    public boolean isFm() {
        return channelType==0;
    }

    public void parseRadioData(byte[] data) {
        // Byte 4 packs both counts: 0x23 means 2 AM bands, then 3 FM bands, so AM sits at indices
        // 0-1 and FM at 2-4, the split that subtype 1 searches by. The list is cleared, but
        // currentIndex is not reset.
        if (toUnsigned(data[3]) == 0) {
            channels.clear();
            setAmCount((toUnsigned(data[4]) & 0xf0) >> 4);
            setFmCount(toUnsigned(data[4]) & 0x0f);
            for (int i = 0; i < ((toUnsigned(data[4]) & 0xf0) >> 4); i++) {

                // Every AM band gets the same byte 5, range bytes 11-14 and step byte 16; only its
                // number, i + 1, differs. FM bands below likewise share bytes 6 to 10 and 15.
                RadioBand item = new RadioBand("AM", i + 1, toUnsigned(data[5]));
                item.setMode(1);
                item.setMinFreq(toUnsigned16(data[13],data[14]));
                item.setMaxFreq(toUnsigned16(data[11],data[12]));
                item.setThreshold(toUnsigned(data[16]));
                channels.add(item);
            }
            for (int i = 0; i < (toUnsigned(data[4]) & 0xf); i++) {

                RadioBand item = new RadioBand("FM", i + 1, toUnsigned(data[6]));
                item.setMinFreq( toUnsigned16(data[9],data[10]));
                item.setMaxFreq(toUnsigned16(data[7],data[8]));
                item.setThreshold(toUnsigned(data[15]));
                item.setMode(0);
                channels.add(item);
            }
            int amCount = getAmCount();
            int fmCount = getFmCount();
            // The first and last bands are logged only when the list is not empty.
            LogUtils.debug("AM TOTAL:" + amCount + " " +
                    "FMTotal:" + fmCount + (channels.isEmpty() ? "" : channels.get(0) + " " + channels.get(channels.size() - 1)));

        } else if (toUnsigned(data[3]) == 1) {
            // A nonzero high nibble of byte 4 names an AM band number, looked for among the first
            // getAmCount entries; otherwise a nonzero low nibble names an FM band among the rest.
            // Byte 5 is a one-based preset slot, so slot 1 goes to index 0, with its status in
            // byte 6 and its frequency in bytes 7-8.
            if (((toUnsigned(data[4]) & 0xf0) >> 4) != 0) {
                for (int i = 0; i < getAmCount(); i++) {
                    if (((toUnsigned(data[4]) & 0xf0) >> 4) == channels.get(i).getNumber()) {
                        channels.get(i).setDeposit(toUnsigned(data[5]) - 1,toUnsigned16(data[7],data[8]));
                        //设置预存频点状态
                        channels.get(i).setStatus(toUnsigned(data[5])-1,toUnsigned(data[6]));
                        setCurrentIndex(i);
                    }
                }
            } else {
                if (((toUnsigned(data[4]) & 0x0f)) != 0) {
                    for (int i = getAmCount(); i < channels.size(); i++) {
                        if (((toUnsigned(data[4]) & 0x0f)) == channels.get(i).getNumber()) {
                            channels.get(i).setDeposit(toUnsigned(data[5]) - 1, toUnsigned16(data[7],data[8]));
                            //设置预存频点状态
                            channels.get(i).setStatus(toUnsigned(data[5])-1,toUnsigned(data[6]));
                            setCurrentIndex(i);
                        }
                    }
                }
            }
        } else if (toUnsigned(data[3]) == 2) {

            setCurrentFreq(toUnsigned16(data[4], data[5]));

        } else if (toUnsigned(data[3]) == 3) {
            setMode(toUnsigned(data[5]));
            setBand(toUnsigned(data[4]));
            setVolume(toUnsigned(data[6]));
        } else if (toUnsigned(data[3]) == 4) {
            setStepMode(toUnsigned(data[4]));

        }
    }

    public void setAmCount(int amCount) {
        this.amCount = amCount;
    }

    public void setCurrentFreq(int currentFreq) {
        this.currentFreq = currentFreq;
        LogUtils.debug("== set current freq:" + currentFreq+" is fm?"+channelType+":"+(channelType==0));

    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        // An out-of-range index is still stored, but only a valid one updates channelType and may
        // retune to the selected preset.
        if (currentIndex >= 0&&currentIndex<channels.size()) {
            this.channelType = channels.get(currentIndex).getMode();
            if (channels.get(currentIndex).getSelectedStatus() == 1) {
                //状态为1时将所选预存频点设为当前频率
                setCurrentFreq(channels.get(currentIndex).getSelectedDeposit());

            }
        }
        LogUtils.debug(" ==current list:"+currentIndex+" type:"+channelType+" isfm?"+(channelType==0));
    }

    public void setFmCount(int fmCount) {
        this.fmCount = fmCount;
    }
}
