/*
 * Extends the Baidu map view to report zoom and pan changes to listeners and to skip refreshes
 * while paused. Touch handling only records whether a gesture is in progress. computeScroll, which
 * runs on each scroll pass, compares the current zoom and center with the last values it saw and
 * calls the listeners. The pause flag is set by onPause and cleared by onResume, and it is
 * volatile so a read on another thread sees the latest write.
 */
package net.quatenex.taxiclient2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 
 * 百度地图自定义控件
 * 
 */
public class MapView4Baidu extends MapView {
	private OnZoomChangeListener zoomChangeListener;
	private OnPanChangeListener panChangeListener;
	/**
	 * True from any touch event other than ACTION_UP until the next ACTION_UP; read by
	 * computeScroll.
	 */
	private boolean isTouched = false;
	private GeoPoint lastCenterPos;
	private float lastZoom;
	/**
	 * Starts true, so refresh does nothing until the first onResume.
	 */
	private volatile boolean isPaused = true;

	public MapView4Baidu(Context context) {
		super(context);
		lastCenterPos = getMapCenter();
		lastZoom = getZoomLevel();
	}

	/**
	 * Unlike the one-argument constructor, this leaves lastZoom at 0 and lastCenterPos null, so
	 * the first computeScroll compares against zoom 0 and passes null as the old center.
	 */
	public MapView4Baidu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView4Baidu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置缩放级别监听器
	 * 
	 * @param onZoomChangeListener
	 */
	public void setOnZoomChangeListener(OnZoomChangeListener onZoomChangeListener) {
		this.zoomChangeListener = onZoomChangeListener;
	}

	/**
	 * 设置平移监听器
	 * 
	 * @param panChangeListener
	 */
	public void setOnPanChangeListener(OnPanChangeListener panChangeListener) {
		this.panChangeListener = panChangeListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			isTouched = false;
		} else {
			isTouched = true;
		}
		// Exceptions from the base map's touch handling are logged and swallowed, and the event is
		// then reported as not consumed.
		try {
			ret = super.onTouchEvent(event);
		} catch (Exception e) {
			Log.e("taxiclient", "", e);
		}
		return ret;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (getZoomLevel() != lastZoom) {
			if (zoomChangeListener != null) {
				zoomChangeListener.onZoomChange(MapView4Baidu.this, getZoomLevel(), lastZoom);
			}
			// Updated even with no listener attached, so a listener set later only sees changes
			// after this point.
			lastZoom = getZoomLevel();
		}

		// Fires when the center moved or whenever no touch is active, so during idle passes a pan
		// is reported even with an unchanged center.
		if (!getMapCenter().equals(lastCenterPos) || !isTouched) {
			if (panChangeListener != null) {
				panChangeListener.onPanChange(MapView4Baidu.this, getMapCenter(),
						lastCenterPos);
			}
			lastCenterPos = getMapCenter();
		}
	}

	@Override
	public void onPause() {
		isPaused = true;
		super.onPause();
	}
	
	public boolean isPaused() {
		return isPaused;
	}
	

	@Override
	public void onResume() {
		isPaused = false;
		super.onResume();
	}
	
	@Override
	public void refresh() {
		if (!isPaused()) {
			super.refresh();
		}
	}

	public interface OnZoomChangeListener {
		void onZoomChange(MapView mapView, float zoomNew, float zoomOld);
	}

	public interface OnPanChangeListener {
		void onPanChange(MapView mapView, GeoPoint centerNew, GeoPoint centerOld);
	}

}
