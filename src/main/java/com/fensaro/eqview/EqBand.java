/*
 * Plain holder for one equalizer band's index, type, frequency and gain.
 */
package com.fensaro.eqview;

public class EqBand {
    public int index;
    public int type;
    public int freq;
    public float gain;
}
