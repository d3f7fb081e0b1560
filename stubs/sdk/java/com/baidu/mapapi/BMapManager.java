// Stand-in for the Baidu map SDK: the map engine handle. It keeps the key it was started with;
// there is no engine behind it.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private String key;

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		this.key = key;
		return true;
	}

	public void destroy() {
		key = null;
	}
}
