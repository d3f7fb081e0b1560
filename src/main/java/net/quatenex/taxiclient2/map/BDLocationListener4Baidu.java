/*
 * Location listener that passes only the first fix it receives to onReceiveFirstLocation. It
 * ignores later fixes until reset re-arms it, and POI callbacks do nothing.
 */
package net.quatenex.taxiclient2.map;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

public abstract class BDLocationListener4Baidu implements BDLocationListener {
	private boolean isFirst = false;

	public void onReceiveLocation(BDLocation location) {
		if (!isFirst) {
			isFirst = true;
			onReceiveFirstLocation(location);
		}
	}

	public void onReceivePoi(BDLocation poiLocation) {

	}

	public abstract void onReceiveFirstLocation(BDLocation location);
	
	public void reset() {
		isFirst = false;
	}
}
