// Stand-in for the Baidu map SDK: a city of the offline map catalogue.
package com.baidu.mapapi.map;

public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	/** Package size in bytes. */
	public int size;
}
