// Stand-in for the Baidu map SDK: shows the own position as a dot with its accuracy circle; a
// tap on the dot goes to dispatchTap.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {
	private static final int DOT_RADIUS = 8;
	private final MapView mapView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private volatile LocationData data;

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(LocationData data) {
		this.data = data;
		mapView.refresh();
	}

	protected boolean dispatchTap() {
		return false;
	}

	private Point position(LocationData d, MapView view) {
		return view.getProjection().toPixels(
				new GeoPoint((int) (d.latitude * 1e6), (int) (d.longitude * 1e6)), null);
	}

	@Override
	public void draw(Canvas canvas, MapView view, boolean shadow) {
		LocationData d = data;
		if (shadow || d == null) {
			return;
		}
		Point p = position(d, view);
		// 111 km per degree of latitude.
		float accuracy = (float) (d.accuracy / 111320.0 * view.getProjection().latScale());
		paint.setColor(Color.argb(0x40, 0x19, 0x76, 0xD2));
		canvas.drawCircle(p.x, p.y, accuracy, paint);
		paint.setColor(Color.rgb(0x19, 0x76, 0xD2));
		canvas.drawCircle(p.x, p.y, DOT_RADIUS, paint);
	}

	@Override
	boolean tap(int x, int y, MapView view) {
		LocationData d = data;
		if (d == null) {
			return false;
		}
		Point p = position(d, view);
		return Math.hypot(x - p.x, y - p.y) <= 3 * DOT_RADIUS && dispatchTap();
	}
}
