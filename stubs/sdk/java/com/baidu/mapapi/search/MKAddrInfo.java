// Stand-in for the Baidu map SDK: the result of reverse geocoding a point.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKAddrInfo {
	public MKAddressComponents addressComponents;
	/** Places near the point, nearest first. */
	public ArrayList<MKPoiInfo> poiList;
}
