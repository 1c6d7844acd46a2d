/*
 * Callback notified when a band is selected or its parameters change.
 */
package com.fensaro.eqview;

public interface EqBandListener {

    void onBandSelected(EqBand band);
    void onBandChanged(boolean addToList, int changeType, EqBand band);
}
