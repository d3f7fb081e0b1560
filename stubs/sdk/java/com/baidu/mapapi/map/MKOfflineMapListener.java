// Stand-in for the Baidu map SDK: reports offline map events (type 0: download progress of the
// city whose id is state).
package com.baidu.mapapi.map;

public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}
