/*
 * Gives shared access to one filter set and one provider instance, creating each on first request.
 * The device code comes from the current channel in AppSettings.
 */
package com.fensaro.rotate.rotate.data;

import com.sz.fensaro.ewaylink.AppSettings;

public class DspFilterProvider {
    private static FilterSetBase filterSet;
    private static DspFilterProvider instance = null;

    static {
        Math.log10(2.0);
    }

    private DspFilterProvider() {
    }

    /**
     * Every call after the first returns the same DefaultFilterSet.
     */
    public static FilterSetBase getFilterSet() {
        if (filterSet == null) {
            filterSet = new DefaultFilterSet();
        }
        return filterSet;
    }

    public static DspFilterProvider getInstance() {
        if (instance == null) {
            instance = new DspFilterProvider();
        }
        return instance;
    }

    public int getDeviceCode() {
        return AppSettings.getInstance().getCurrentChannel();
    }

}
