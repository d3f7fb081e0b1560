/*
 * Map overlay showing one taxi caller and, once known, the car's current position. Each setter
 * stores its value and calls populate, which rebuilds the item list from scratch and refreshes the
 * map. updateCaller also reframes the view through animateToCenter, which fits both points with
 * fitPoints. Caller coordinates are multiplied by 10 wherever a GeoPoint is built from them.
 */
package net.quatenex.taxiclient2.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.taxiclient2.R;
import net.quatenex.taxiclient2.entity.SyncCaller;
import net.quatenex.taxiclient2.view.MapView4Baidu;

/**
 * 叫车地点（车，叫车人）
 */
public class CallerItemizedOverlay4Baidu extends ItemizedOverlay<OverlayItem>{
	private SyncCaller caller;

    private final Drawable drawableOrdered;
    
    private final Drawable drawableCar;
    
    /** 车当前位置 */
    private GeoPoint carLocation;
    
    private final MapView4Baidu mapView;
	
	/**
	 * paramDrawable is the default marker, used for the caller unless both order flags are set.
	 * populate runs here with no car or caller, so the overlay starts empty.
	 */
	public CallerItemizedOverlay4Baidu(Context context, MapView4Baidu paramMapView,Drawable paramDrawable) {
		super(paramDrawable, paramMapView);
		this.mapView = paramMapView;
		drawableOrdered = context.getResources().getDrawable(R.drawable.icon_markc);
		drawableCar = context.getResources().getDrawable(R.drawable.icon_mark_taxi);
		populate();
	}
	
	/** 更新车的位置 */
	public void updateCarLocation(GeoPoint carLocation) {
		this.carLocation = carLocation;
		populate();
	}
	
	/**
	 * 刷新对象
	 * @param caller
	 */
	public void updateCaller(SyncCaller caller) {
		this.caller = caller;
		populate();
		// Recentering is skipped while the map is paused, and a zero coordinate is treated as having
		// no position.
		if(!mapView.isPaused() && caller != null && caller.getCallerLatitude() != 0 && caller.getCallerLongitude() != 0) {
			animateToCenter();
		}
	}
	
	public void animateTo() {
		if (caller != null && caller.getCallerLatitude() != 0 && caller.getCallerLongitude() != 0) {
			mapView.getController().animateTo(
					new GeoPoint(caller.getCallerLatitude()*10,caller.getCallerLongitude()*10));
		}
	}
	
	private void populate() {
		// size() is never negative, so the items are always cleared before the rebuild.
		if (size() >= 0) {
			this.removeAll();
		}
		
		if(carLocation != null) {
			OverlayItem localOverlayItem = new OverlayItem(carLocation, "车", "车");
			localOverlayItem.setMarker(drawableCar);
			boundCenterBottom(localOverlayItem);
			addItem(localOverlayItem);
		}
		
		if(caller != null) {
			OverlayItem overlayItem = new OverlayItem(new GeoPoint(caller.getCallerLatitude()*10,
					caller.getCallerLongitude()*10), "叫车人", "叫车人");
			// Only a caller whose isOrder and isOrdered are both true gets drawableOrdered;
			// otherwise the constructor's default drawable applies.
			if(caller.isOrder() && caller.isOrdered())
				overlayItem.setMarker(drawableOrdered);//电召单
			boundCenterBottom(overlayItem);
			addItem(overlayItem);
		}
		
		mapView.refresh();
	}
	
	/**
	 * 以叫车人和车为中心
	 */
	public void animateToCenter() {
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		
		if(carLocation != null) 
			points.add(carLocation);
		
		if(caller != null) 
			points.add(new GeoPoint(caller.getCallerLatitude()*10, caller.getCallerLongitude()*10));
		
		fitPoints(points);
	}
	
	private void fitPoints(List<GeoPoint> points) {

		// 计算出叫车人、车构造的坐标
		int maxlt = -90000000, minlt = 90000000;
		int minlon = 180000000, maxlon = -180000000;

		for (GeoPoint point : points) {
			maxlt = Math.max(maxlt, point.getLatitudeE6());
			minlon = Math.min(minlon, point.getLongitudeE6());
			minlt = Math.min(minlt, point.getLatitudeE6());
			maxlon = Math.max(maxlon, point.getLongitudeE6());
		}

		GeoPoint mapCenter = new GeoPoint((maxlt + minlt) / 2,
				(minlon + maxlon) / 2);
		
		// The 1.3 factor adds a 30% margin: points 1000 apart in latitude E6 give a zoom span of
		// 1300.
		int zoomToSpanLat = (int) (Math.abs(maxlt - minlt)*1.3);
		int zoomToSpanLon = (int) (Math.abs(maxlon - minlon)*1.3);

		MapController mMapController = mapView.getController();
		Log.d("taxiclient","zoomToSpan:"+zoomToSpanLat+","+zoomToSpanLon);
		mMapController.zoomToSpan(zoomToSpanLat,zoomToSpanLon);
		mMapController.animateTo(mapCenter);
	}
}
