/*
 * Map overlay holding at most one caller marker. updateCaller stores the caller, rebuilds the
 * single item through populate, and pans to it unless the map is paused or a coordinate is zero.
 * It never draws a car and pans without changing zoom.
 */
package net.quatenex.taxiclient2.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import net.quatenex.taxiclient2.R;
import net.quatenex.taxiclient2.entity.SyncCaller;
import net.quatenex.taxiclient2.view.MapView4Baidu;

public class CallersItemizedOverlay4Baidu extends ItemizedOverlay<OverlayItem> {

	private SyncCaller caller;
	
    private final Drawable drawableOrdered;
    
    private final MapView4Baidu mapView;
    
    private Context context;
	
	public CallersItemizedOverlay4Baidu(Context context, MapView4Baidu paramMapView,Drawable paramDrawable) {
		super(paramDrawable, paramMapView);
		this.mapView = paramMapView;
		drawableOrdered = context.getResources().getDrawable(R.drawable.icon_markc);
		this.context = context;
		populate();
	}
	
	/**
	 * 刷新对象
	 * @param caller
	 */
	public void updateCaller(SyncCaller caller) {
		this.caller = caller;
		populate();
		// Recentering is skipped while the map is paused, and a zero coordinate means no position.
		if(!mapView.isPaused() && caller != null && caller.getCallerLatitude() != 0 && caller.getCallerLongitude() != 0) {
			mapView.getController().animateTo(
					new GeoPoint(caller.getCallerLatitude()*10,caller.getCallerLongitude()*10));
		}
	}
	
	public void animateTo() {
		if (caller != null && caller.getCallerLatitude() != 0 && caller.getCallerLongitude() != 0) {
			mapView.getController().animateTo(
					new GeoPoint(caller.getCallerLatitude()*10,caller.getCallerLongitude()*10));
		}
	}
	
	private void populate() {
		// The size check is always true, so every rebuild starts from an empty item list.
		if (size() >= 0) {
			this.removeAll();
		}
		// A null caller still refreshes the map, so a marker drawn earlier disappears.
		if(caller==null){
			mapView.refresh();
			return;
		}
		OverlayItem localOverlayItem = new OverlayItem(new GeoPoint(caller.getCallerLatitude()*10,
				caller.getCallerLongitude()*10), "叫车人", "叫车人");
		// Both order flags must be true for the ordered icon; otherwise the default drawable from
		// the constructor is used.
		if(caller.isOrder()&&caller.isOrdered()){
			localOverlayItem.setMarker(drawableOrdered);//电召单
		}
		boundCenterBottom(localOverlayItem);
		addItem(localOverlayItem);
		mapView.refresh();
	}
}
