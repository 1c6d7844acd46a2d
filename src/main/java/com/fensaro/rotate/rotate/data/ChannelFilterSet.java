/*
 * Builds one device's filter objects: a high-pass and a low-pass PFData, a band table and speaker
 * delay settings, each made through a protected factory method from the device type. The
 * constructor then gathers every band's filter, then the low-pass filter, then the high-pass
 * filter, into one EqFilterBank in that order.
 */
package com.fensaro.rotate.rotate.data;

import com.fensaro.rotate.rotate.data.audio.EqData;
import com.fensaro.rotate.rotate.data.audio.SpeakDelayManager.SpeakDelayData;
import com.fensaro.rotate.rotate.data.equalizer5864.BandTable;

public class ChannelFilterSet {
	private int deviceType;
	private PFData highFilter;
	private PFData lowFilter;
	private EqData bandInfo;
	private EqFilterBank labelList;
	private SpeakDelayData settings;
	
	public ChannelFilterSet(int deviceType) {
		this.deviceType = deviceType;
		highFilter = createPFData(this.deviceType, PFData.PFTYPE.PFTYPE_H);
		lowFilter = createPFData(this.deviceType, PFData.PFTYPE.PFTYPE_L);
		bandInfo = createBandInfo(this.deviceType);
		
		labelList = new EqFilterBank();
		int fineSize = bandInfo.getBandCount();

		// Band filters fill positions 0 to count-1, so with 10 bands the low-pass filter lands at
		// 10 and the high-pass at 11.
		for(int i = 0; i < fineSize; i++) {
			labelList.addFilter(bandInfo.getBand(i).getFilter());
		}
		labelList.addFilter(((PFData)lowFilter).getDsp());
		labelList.addFilter(((PFData)highFilter).getDsp());
		settings = createSettings(this.deviceType);
	}
	
	/**
	 * Runs from the constructor, so an override executes before any field of the overriding
	 * subclass is assigned.
	 */
	protected EqData createBandInfo(int deviceType) {
		return new BandTable(deviceType);
	}
	
	protected PFData createPFData(int deviceType, PFData.PFTYPE type) {
		return new PFData(deviceType, type);
	}
	
	protected SpeakDelayData createSettings(int deviceType) {
		return new SpeakDelayData(deviceType);
	}
	
	public void onDeviceTypeChanged(int deviceType) {
		
	}
	
	public EqData getBandInfo() {
		return bandInfo;
	}
	
	public EqFilterBank getLabelList() {
		return labelList;
	}
	
	public PFData getHighFilter() {
		return highFilter;
	}
	
	public PFData getLowFilter() {
		return lowFilter;
	}

	public SpeakDelayData getSettings() {
		return settings;
	}
}
