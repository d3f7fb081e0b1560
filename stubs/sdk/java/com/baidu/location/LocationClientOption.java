// Stand-in for the Baidu location SDK: the settings of a LocationClient. The stand-in reads only
// the scan span; it always uses the GPS provider and finds no address or places, so the other
// settings change nothing here.
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	/** Milliseconds between fixes; under 1000 means a single fix. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setPriority(int priority) {
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	public void disableCache(boolean disabled) {
	}

	public void setPoiNumber(int poiNumber) {
	}

	public void setPoiDistance(float poiDistance) {
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
	}

	public void setProdName(String prodName) {
	}
}
