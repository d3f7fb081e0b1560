package net.quatenex.taxiclient2.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import net.quatenex.taxiclient2.R;

/**
 * Overlay that draws lines every 10000 microdegrees (0.01 degrees) with their coordinate labels.
 */
public class TestGridOverlay4Baidu extends Overlay
{
	private Paint paint;
	private Paint paintText;
	private volatile static boolean canDraw = true;
	
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		// Draws only at zoom 13 or more, and only while canDraw is set; the location overlay
		// clears canDraw before centering.
		if (!shadow && canDraw)
		{
			if (mapView.getZoomLevel() < 13) return;
			
			if (paint == null)
			{
				paint = new Paint();
				paintText = new Paint();
				
				paint.setColor(mapView.getContext().getResources()
						.getColor(R.color.color_translucent));
				paintText.setColor(mapView.getContext().getResources()
						.getColor(R.color.color_green));
			}
			
			GeoPoint pt = null;
			
			pt = mapView.getProjection().fromPixels(0, 0);
			
			// Integer division cuts off the low digits, then one step is added, e.g. 120123456
			// becomes 120120000 and then 120130000. Lines step east until they pass the right
			// edge.
			GeoPoint vpt = new GeoPoint(pt.getLatitudeE6(), pt.getLongitudeE6() / 10000 * 10000 + 10000);
			while (true)
			{
				Point ppt = mapView.getProjection().toPixels(vpt, null);
				if (ppt.x >= canvas.getWidth())
				{
					break;
				}
				canvas.drawLine(ppt.x, ppt.y, ppt.x, canvas.getHeight(), paint);
				canvas.drawText("" + vpt.getLongitudeE6() * 1.0 / 1e6, ppt.x, canvas.getHeight() / 2, paintText);
				
				vpt = new GeoPoint(vpt.getLatitudeE6(), vpt.getLongitudeE6() + 10000);
			}
			
			// Lines step south by 10000 until they pass the bottom edge of the canvas.
			GeoPoint hpt = new GeoPoint(pt.getLatitudeE6() / 10000 * 10000, pt.getLongitudeE6());
			while (true)
			{
				Point ppt = mapView.getProjection().toPixels(hpt, null);
				if (ppt.y >= canvas.getHeight())
				{
					break;
				}
				canvas.drawLine(ppt.x, ppt.y, canvas.getWidth(), ppt.y, paint);
				canvas.drawText("" + hpt.getLatitudeE6() * 1.0 / 1e6, canvas.getWidth() / 2, ppt.y, paintText);
				
				hpt = new GeoPoint(hpt.getLatitudeE6() - 10000, hpt.getLongitudeE6());
			}
		}
	}
	
	public static boolean isCanDraw()
	{
		return canDraw;
	}
	
	public static void setCanDraw(boolean canDraw)
	{
		TestGridOverlay4Baidu.canDraw = canDraw;
	}
}
