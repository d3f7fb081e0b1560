// Stand-in for the Baidu map SDK: moves and zooms its MapView. Moves are immediate, so a move's
// message is sent as soon as the map stands at the new centre.
package com.baidu.mapapi.map;

import android.os.Message;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.moveTo(point);
	}

	public void animateTo(GeoPoint point, Message done) {
		mapView.moveTo(point);
		if (done != null) {
			done.sendToTarget();
		}
	}

	public void setCenter(GeoPoint point) {
		mapView.moveTo(point);
	}

	public void setZoom(int level) {
		mapView.zoomTo(level);
	}

	public boolean zoomIn() {
		float before = mapView.getZoomLevel();
		mapView.zoomTo(before + 1);
		return mapView.getZoomLevel() != before;
	}

	public boolean zoomOut() {
		float before = mapView.getZoomLevel();
		mapView.zoomTo(before - 1);
		return mapView.getZoomLevel() != before;
	}

	/**
	 * Takes the largest zoom at which the spans (microdegrees) fit in the view; a view not laid out
	 * yet counts as 480 x 800. Zero spans leave the zoom as it is.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		if (latSpanE6 <= 0 && lonSpanE6 <= 0) {
			return;
		}
		int width = mapView.getWidth() > 0 ? mapView.getWidth() : 480;
		int height = mapView.getHeight() > 0 ? mapView.getHeight() : 800;
		int level = MapView.MAX_ZOOM;
		while (level > MapView.MIN_ZOOM
				&& (lonSpanE6 / 1e6 * Projection.lonScale(level) > width
				|| latSpanE6 / 1e6 * Projection.latScale(level, mapView.getMapCenter()) > height)) {
			level--;
		}
		mapView.zoomTo(level);
	}
}
