// Stand-in for the Baidu map SDK: converts between map points and view pixels, linear around the
// map centre (256 * 2^zoom pixels round the world, latitude stretched as on a Mercator map).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/** Pixels per degree of longitude at the given zoom. */
	static double lonScale(float zoom) {
		return 256 * Math.pow(2, zoom) / 360;
	}

	/** Pixels per degree of latitude at the given zoom and centre latitude. */
	static double latScale(float zoom, GeoPoint center) {
		return lonScale(zoom) / Math.cos(Math.toRadians(center.getLatitudeE6() / 1e6));
	}

	double lonScale() {
		return lonScale(mapView.getZoomLevel());
	}

	double latScale() {
		return latScale(mapView.getZoomLevel(), mapView.getMapCenter());
	}

	public Point toPixels(GeoPoint point, Point out) {
		GeoPoint c = mapView.getMapCenter();
		if (out == null) {
			out = new Point();
		}
		out.x = (int) Math.round(mapView.getWidth() / 2.0
				+ (point.getLongitudeE6() - c.getLongitudeE6()) / 1e6 * lonScale());
		out.y = (int) Math.round(mapView.getHeight() / 2.0
				- (point.getLatitudeE6() - c.getLatitudeE6()) / 1e6 * latScale());
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = mapView.getMapCenter();
		double lon = c.getLongitudeE6() / 1e6 + (x - mapView.getWidth() / 2.0) / lonScale();
		double lat = c.getLatitudeE6() / 1e6 - (y - mapView.getHeight() / 2.0) / latScale();
		return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
	}
}
