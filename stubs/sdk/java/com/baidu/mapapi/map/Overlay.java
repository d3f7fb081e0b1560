// Stand-in for the Baidu map SDK: something drawn on a MapView.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** A tap at view pixel (x, y); true when this overlay took it. */
	boolean tap(int x, int y, MapView mapView) {
		return false;
	}
}
