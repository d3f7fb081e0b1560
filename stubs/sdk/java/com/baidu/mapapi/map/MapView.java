// Stand-in for the Baidu map SDK: the map view. It shows no map tiles; it keeps the centre, zoom
// and traffic flag, draws its overlays through its Projection and pans when dragged.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends View {
	static final int MIN_ZOOM = 3;
	static final int MAX_ZOOM = 19;
	private static final String KEY_CENTER = "com.baidu.mapapi.map.MapView.center";
	private static final String KEY_ZOOM = "com.baidu.mapapi.map.MapView.zoom";

	private volatile GeoPoint center = new GeoPoint(39915000, 116404000);
	private volatile float zoom = 12;
	private volatile boolean traffic;
	private boolean builtInZoomControls = true;
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastX, lastY;
	private boolean dragged;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public float getZoomLevel() {
		return zoom;
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public void setTraffic(boolean on) {
		traffic = on;
		postInvalidate();
	}

	public boolean isTraffic() {
		return traffic;
	}

	public void refresh() {
		postInvalidate();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
	}

	public void onSaveInstanceState(Bundle out) {
		out.putIntArray(KEY_CENTER, new int[] { center.getLatitudeE6(), center.getLongitudeE6() });
		out.putFloat(KEY_ZOOM, zoom);
	}

	public void onRestoreInstanceState(Bundle in) {
		int[] c = in == null ? null : in.getIntArray(KEY_CENTER);
		if (c != null) {
			moveTo(new GeoPoint(c[0], c[1]));
			zoomTo(in.getFloat(KEY_ZOOM, zoom));
		}
	}

	void moveTo(GeoPoint p) {
		center = p;
		postInvalidate();
	}

	void zoomTo(float level) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
		if (traffic) {
			labelPaint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
			labelPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
			canvas.drawText("实时路况", 8, getHeight() - 8 - labelPaint.descent(), labelPaint);
		}
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	/** Drags pan the map; a touch that does not move is a tap offered to the overlays. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - lastX;
			float dy = event.getY() - lastY;
			if (dx != 0 || dy != 0) {
				dragged = true;
				moveTo(new GeoPoint(
						center.getLatitudeE6() + (int) Math.round(dy / projection.latScale() * 1e6),
						center.getLongitudeE6() - (int) Math.round(dx / projection.lonScale() * 1e6)));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				for (Overlay overlay : overlays) {
					if (overlay.tap((int) event.getX(), (int) event.getY(), this)) {
						break;
					}
				}
			}
			break;
		default:
			break;
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}
}
