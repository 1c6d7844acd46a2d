/*
 * Supplies the default filter set by filling the filters array with eight new PlaceholderData
 * entries.
 */
package com.fensaro.rotate.rotate.data;

import com.fensaro.rotate.rotate.data.audio.PlaceholderData;

public class DefaultFilterSet extends FilterSetBase {
    
    public DefaultFilterSet() {
        super();
    }

    /**
     * Called from the FilterSetBase constructor.
     */
    @Override
    public void initFilters() {
        // The array size matches the 8 that getCount() reports.
        filters = new PlaceholderData[8];
        for (int i = 0; i < filters.length; i++) {
            filters[i] = new PlaceholderData();
        }
    }

}
