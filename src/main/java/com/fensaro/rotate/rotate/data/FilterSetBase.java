package com.fensaro.rotate.rotate.data;

import com.fensaro.rotate.rotate.data.audio.PlaceholderData;

/**
 * A base class to support filtering data for all devices.
 */
public abstract class FilterSetBase {
	/**
	 * Fixed at 8 and independent of the size of the filters array.
	 */
	private int count = 8;

	/**
	 * The total available filters to manage by the individual device.
	 */
	public PlaceholderData[] filters;

	/**
	 * Calls the abstract initFilters() from the constructor, so subclass field initializers have
	 * not run yet when it executes.
	 */
	public FilterSetBase() {
		initFilters();
	}

	public int getCount() {
		return count;
	}
	/**
	 * Init the <code>filters</code> and place every filter at specified index.
	 */
	public abstract void initFilters();

}
