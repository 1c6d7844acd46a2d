/*
 * Holds one radio band's preset slots as two parallel arrays of length depositCount, one for
 * frequencies and one for statuses, together with frequency limits, a threshold and a mode.
 * setDeposit writes a frequency and also moves the selection to that slot, which the getSelected
 * getters then read. setStatus with status 1 clears the other slots. The array getters return the
 * live arrays, so changes made through them show up here.
 */
package com.fensaro.rotate.rotate.model;

import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class RadioBand {
    private String name = "";
    private int number = 0;
    private int depositCount = 0;
    private int minFreq = 10800;
    private int maxFreq = 8750;
    private int threshold=5;

    private int[] deposits; //各台位频率
    private int[] statuses; //各台位状态
    /**
     * Starts at 0. If depositCount is 0, getSelectedDeposit and getSelectedStatus throw
     * ArrayIndexOutOfBoundsException.
     */
    private int selectedIndex;
    private int mode;

    public RadioBand(String name, int number, int depositCount) {
        this.name = name;
        this.number = number;
        this.depositCount = depositCount;
        deposits = new int[depositCount];
        statuses=new int[depositCount];
    }

    public int getSelectedDeposit() {
        return deposits[selectedIndex];
    }

    public int getThreshold() {
        return threshold;
    }

    public int[] getDeposits() {
        return deposits;
    }

    public int[] getStatuses() {
        return statuses;
    }

    public int getMinFreq() {
        return minFreq;
    }

    public int getMaxFreq() {
        return maxFreq;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public int getSelectedStatus() {
        return statuses[selectedIndex];
    }

    public int getMode() {
        return mode;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /**
     * index must be within 0 to depositCount - 1. The selection moves before the write, so it
     * changes even if the write then throws.
     */
    public void setDeposit(int index, int deposit) {
        LogUtils.debug(index + "===:====" +deposit);
        this.selectedIndex=index;
        deposits[index] = deposit;
    }

    /**
     * Example: with {0,1,0}, setStatus(2,1) gives {0,0,1}. Any status other than 1 touches only
     * its own slot.
     */
    public void setStatus(int index, int status) {
        LogUtils.debug("===setIndex_status:"+index +":"+status);
        statuses[index]=status;
        if(status == 1){
            for (int i=0;i< statuses.length;i++){
                if(i == index){
                    continue;
                }
                statuses[i] =0;
            }
        }

    }

    public void setMinFreq(int minFreq) {
        this.minFreq = minFreq;
    }

    public void setMaxFreq(int maxFreq) {
        this.maxFreq = maxFreq;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        // The label reads RadioData, not RadioBand.
        return "RadioData{" +
                "radio_name='" + name + '\'' +
                ", radio_name_number=" + number +
                ", Number_of_deposits=" + depositCount +
                '}';
    }
}
