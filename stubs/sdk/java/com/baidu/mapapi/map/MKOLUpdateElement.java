// Stand-in for the Baidu map SDK: the state of one city's offline map.
package com.baidu.mapapi.map;

public class MKOLUpdateElement {
	static final int DOWNLOADING = 1;
	static final int WAITING = 2;
	static final int PAUSED = 3;
	static final int FINISHED = 4;

	public int cityID;
	public String cityName;
	/** Percent downloaded, 0 to 100. */
	public int ratio;
	public int status;
	/** Package size in bytes. */
	public int serversize;
}
