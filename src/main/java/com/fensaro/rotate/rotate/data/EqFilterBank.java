/*
 * Collects EqFilter objects and sums their dB responses into one 600-point curve. update
 * recalculates every filter, and only when at least one changed does it zero the sum and add each
 * response back. After a true return, the combined curve equals the sum of all current filter
 * responses.
 */
package com.fensaro.rotate.rotate.data;

import com.sz.fensaro.blutoothlibrary.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class EqFilterBank {
    private List<EqFilter> filters;
    private float[] combined;

    public EqFilterBank() {
        this.combined = new float[600];
        this.filters = new ArrayList<>();
        this.clear();
    }

    public void addFilter(EqFilter filter) {
        this.filters.add(filter);
    }

    /**
     * Adds to the existing sum, so calling it outside update without clearing first counts a
     * filter twice.
     */
    public void accumulate(EqFilter filter) {
        for (int i = 0; i < 600; i++)
            this.combined[i] += filter.getResponse(i);
    }

    public float getCombinedResponse(int i) {
        return this.combined[i];
    }


    public void clear() {
        for (int i = 0; i < 600; i++)
            this.combined[i] = 0F;
    }

    public boolean update() {

        boolean result = false;
        // Every filter is recalculated with no early exit, so each one's changed flag gets
        // cleared.
        for (int i = 0; i < this.filters.size(); i++) {
            if (this.filters.get(i).recalculate()) {
                result = true;
            }
        }

        LogUtils.debug("data list size:" + this.filters.size() + " changed:" + result);

        // If no filter changed, the previous combined curve is kept as is.
        if (!result) {
            return false;
        }

        // The sum must be zeroed first because accumulate only adds.
        this.clear();

        for (int i = 0; i < this.filters.size(); i++) {
            // Flags a filter whose first point is negative infinity, for example from log10 of
            // zero. That filter is still added to the sum.
            if (this.filters.get(i).getResponse(0) == Float.NEGATIVE_INFINITY) {
                LogUtils.debug(i + " ===: " + this.filters.get(i).getResponse(0));
            }
            this.accumulate(this.filters.get(i));
        }

        return true;
    }

}
