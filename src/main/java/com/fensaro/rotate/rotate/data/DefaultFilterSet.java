package com.fensaro.rotate.rotate.data;

import com.fensaro.rotate.rotate.data.audio.PlaceholderData;

/**
 * Fills the filter slots with placeholders only.
 */
public class DefaultFilterSet extends FilterSetBase {
    
    public DefaultFilterSet() {
        super();
    }

    @Override
    public void initFilters() {
        // The array size is 4, while getCount() still reports 8.
        filters = new PlaceholderData[4];
        for (int i = 0; i < filters.length; i++) {
            filters[i] = new PlaceholderData();
        }
    }

}
