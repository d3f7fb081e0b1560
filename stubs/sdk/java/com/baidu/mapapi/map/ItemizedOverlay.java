// Stand-in for the Baidu map SDK: an overlay of markers, each drawn at its item's point.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new CopyOnWriteArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
	}

	public int size() {
		return items.size();
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public boolean removeAll() {
		boolean had = !items.isEmpty();
		items.clear();
		return had;
	}

	/** Sets the item's marker bounds so that the marker's bottom centre sits on the point. */
	public void boundCenterBottom(OverlayItem item) {
		Drawable d = markerOf(item);
		if (d != null) {
			int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 32;
			int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 32;
			d.setBounds(-w / 2, -h, w - w / 2, 0);
		}
	}

	private Drawable markerOf(OverlayItem item) {
		return item.marker != null ? item.marker : defaultMarker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		for (Item item : items) {
			Drawable d = markerOf(item);
			if (d != null) {
				Point p = mapView.getProjection().toPixels(item.point, null);
				canvas.save();
				canvas.translate(p.x, p.y);
				d.draw(canvas);
				canvas.restore();
			}
		}
	}
}
