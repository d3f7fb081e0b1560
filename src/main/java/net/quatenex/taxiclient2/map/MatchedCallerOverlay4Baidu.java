/*
 * Overlay that holds car, caller and destination points, though populate draws only the caller
 * marker. updateLocations stores all three and sets show, after which updateCarLocation only
 * refreshes the map. animateToCenter fits the view around the car and caller, and clear drops the
 * caller and destination.
 */
package net.quatenex.taxiclient2.map;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.taxiclient2.R;

/**
 * 显示移动的车的位置与叫车人的位置
 */
public class MatchedCallerOverlay4Baidu extends ItemizedOverlay<OverlayItem> {
	private final MapView mapView;
	
	/** 是否显示目的地图标 */
	private final boolean showDestination;
	
	/**
	 * Stays false until the first updateLocations call and is never reset by clear. Until then,
	 * car updates trigger no refresh.
	 */
	private volatile boolean show = false;

	/** 车当前位置 */
	private volatile GeoPoint carPoint;
	
	/** 叫车人位置 */
	private volatile GeoPoint callerPoint;
	
	/** 目的地位置 */
	private volatile GeoPoint destinationPoint;
	
	public MatchedCallerOverlay4Baidu(MapView paramMapView) {
		super(paramMapView.getContext().getResources().getDrawable(R.drawable.icon_marka), paramMapView);
		// Always false, since this is the only constructor.
		this.showDestination = false;
		this.mapView = paramMapView;
	}

	/** 更新车的相对位置 */
	public void updateCarLocation(GeoPoint carLocation) {
		this.carPoint = carLocation;
		if (this.show) {
			// 更新车的位置
			mapView.refresh();
		}
	}
	
	public void updateLocations(final GeoPoint carLocation, final GeoPoint callerLocation,
			GeoPoint destinationLocation) {
		this.carPoint = carLocation;
		this.callerPoint = callerLocation;
		this.destinationPoint = destinationLocation;
		this.show = true;
		populate();
	}
	
	public void animateToCenter() {
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		if (carPoint != null) {
			points.add(carPoint);
		}
		if (callerPoint != null) {
			points.add(callerPoint);
		}
		if (destinationPoint != null) {
		}
		fitPoints(points);
	}

	private void fitPoints(List<GeoPoint> points) {
		// 计算出车、叫车人构造的坐标
		int maxlt = -90000000, minlt = 90000000;
		int minlon = 180000000, maxlon = -180000000;

		for (GeoPoint point : points) {
			maxlt = Math.max(maxlt, point.getLatitudeE6());
			minlon = Math.min(minlon, point.getLongitudeE6());
			minlt = Math.min(minlt, point.getLatitudeE6());
			maxlon = Math.max(maxlon, point.getLongitudeE6());
		}

		GeoPoint mapCenter = new GeoPoint((maxlt + minlt) / 2, (minlon + maxlon) / 2);

		// Adds a 30% margin around the box: a car and caller 2000 apart in longitude E6 give a
		// span of 2600.
		int zoomToSpanLat = (int) (Math.abs(maxlt - minlt) * 1.3);
		int zoomToSpanLon = (int) (Math.abs(maxlon - minlon) * 1.3);

		MapController mMapController = mapView.getController();
		mMapController.zoomToSpan(zoomToSpanLat, zoomToSpanLon);
		mMapController.animateTo(mapCenter);
	}
	
	private void populate() {
		if (size() > 0) {
			this.removeAll();
		}
		OverlayItem localOverlayItem;
		if (callerPoint != null) {
			localOverlayItem = new OverlayItem(callerPoint, "叫车人", "叫车人");
			boundCenterBottom(localOverlayItem);
			addItem(localOverlayItem);
		}
		mapView.refresh();
	}

	/**
	 * 清除内容
	 */
	public void clear() {
		// carPoint is kept, so a later animateToCenter still fits the view around the car alone.
		this.callerPoint = null;
		this.destinationPoint = null;
		if (this.size() > 0) {
			this.removeAll();
			mapView.refresh();
		}
	}
	
	public boolean isHasCallerPoint() {
		return this.callerPoint!=null;
	}
}
