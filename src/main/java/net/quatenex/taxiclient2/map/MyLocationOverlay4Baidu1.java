package net.quatenex.taxiclient2.map;

import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.quatenex.taxiclient2.R;
import net.quatenex.taxiclient2.socket.TaxiClient;
import net.quatenex.taxiclient2.util.MapUtils;
import net.quatenex.taxiclient2.view.MapView4Baidu;

import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Overlay that shows one marker at the latest Baidu fix. It also keeps the latest fix in static
 * fields and decides when a heartbeat is sent to the server.
 */
public class MyLocationOverlay4Baidu1 extends ItemizedOverlay<OverlayItem> implements SensorEventListener, BDLocationListener
{
	private final Logger log = LoggerFactory.getLogger("taxiclient");
	
	private LocationData locationData;
	
	private LocationClient mLocationClient;
	
	private float orientation = 0.0f;
	private float accelerometerValues[] = new float[3];
	private float magneticFieldValues[] = new float[3];
	
	private final MapView4Baidu mapView;
	private final Handler handler;
	
	public MyLocationOverlay4Baidu1(MapView4Baidu mapView, LocationClient locationClient,
			Handler handler)
	{
		super(mapView.getContext().getResources()
				.getDrawable(R.drawable.icon_mark_taxi), mapView);
		
		this.mLocationClient = locationClient;
		this.handler = handler;
		this.mapView = mapView;
		
		// Registers itself with the location client; destroy() removes this registration.
		mLocationClient.registerLocationListener(this);
	}
	
	public void enableCompass()
	{
	}
	
	private BDLocation lastLoc4Orientation;
	
	/**
	 * Heading from movement. The first fix only becomes the reference. A later fix updates the
	 * heading only when it is at least 15 m from the reference, so small jitter while standing
	 * still does not swing it. The reference moves only when the heading is updated.
	 */
	private void calculateOrientation(BDLocation loc)
	{
		if (lastLoc4Orientation == null)
		{
			lastLoc4Orientation = loc;
		} else
		{
			float distance = MapUtils.getDistanceBetween(lastLoc4Orientation.getLatitude(),
					lastLoc4Orientation.getLongitude(), loc.getLatitude(), loc.getLongitude());
			
			if (distance >= 15)
			{
				orientation = MapUtils.getOrientation(lastLoc4Orientation.getLatitude(),
						lastLoc4Orientation.getLongitude(), loc.getLatitude(), loc.getLongitude());
				loc.setDerect(orientation);
				lastLoc4Orientation = loc;
			}
		}
	}
	
	/**
	 * Clears any previous marker so the overlay holds exactly one item.
	 */
	private void setData(LocationData data)
	{
		int size = this.size();
		if (size >= 0)
		{
			this.removeAll();
		}
		
		// GeoPoint takes microdegrees, e.g. 30.25 degrees becomes 30250000.
		OverlayItem item = new OverlayItem(new GeoPoint(
				(int) (data.latitude * 1e6), (int) (data.longitude * 1e6)), "司机", "司机");
		this.boundCenterBottom(item);
		this.addItem(item);
		
		mapView.refresh();
	}
	
	@SuppressWarnings("deprecation")
	public void onLocationChangedInner(BDLocation location, boolean animateTo,
			boolean sendHeart, boolean send)
	{
		if (location == null) return;
		
		geoPoint = new GeoPoint((int) (location.getLatitude() * 1e6),
				(int) (location.getLongitude() * 1e6));
		
		calculateOrientation(location);
		
		LocationData data = new LocationData();
		data.accuracy = location.getRadius();
		data.direction = orientation;
		data.latitude = location.getLatitude();
		data.longitude = location.getLongitude();
		data.satellitesNum = location.getSatelliteNumber();
		data.speed = location.getSpeed();
		
		// Listeners run on the calling thread, before the marker is redrawn.
		triggerLocationListeners(geoPoint);
		
		setData(data);
		encodedloc = location;
		
		// Locked because location50 and location50date are read and replaced as a pair.
		synchronized (this)
		{
			// The first fix handled always becomes the last sent point.
			if (location50 == null)
			{
				location50 = location;
				location50date = new Date();
				
				if (sendHeart)
				{
					TaxiClient.getInstance().sendHeartMessage();
				}
			} else
			{
				float distance = MapUtils.getDistanceBetween(location50.getLatitude(),
						location50.getLongitude(), location.getLatitude(), location.getLongitude());
				
				// A fix becomes the new sent point when send is set, when it is at least 50 m from
				// the last one, or when the last one is more than 5 minutes old. When sendHeart is
				// false, only the point and time are updated and nothing is sent.
				if (send || (!send && distance >= 50)
						|| (!send && location50date.before(DateUtils.addMinutes(new Date(), -5))))
				{
					location50 = location;
					location50date = new Date();
					
					if (sendHeart)
					{
						Log.e("taxiclient", "sendHeartMessage");
						TaxiClient.getInstance().sendHeartMessage();
					}
				}
			}
		}
		
		mapView.refresh();
		
		if (animateTo)
		{
			log.debug("center");
			// Grid drawing is turned off before the map is centered.
			TestGridOverlay4Baidu.setCanDraw(false);
			
			if (!mapView.isPaused())
			{
				// Message 1241 is posted to the handler through the animation call; centering is
				// skipped while the map is paused.
				mapView.getController().animateTo(geoPoint, Message.obtain(handler, 1241));
			}
		}
	}
	
	// 定定位到用户当前位置的回调类
	public interface MyLocationListener
	{
		void onLocationChanged(GeoPoint geoPoint);
	}
	
	/**
	 * Static, so listeners are shared by all instances and stay registered until they are removed.
	 */
	private static final List<MyLocationListener> locationListeners = Collections
			.synchronizedList(new ArrayList<MyLocationListener>());
	
	private void triggerLocationListeners(GeoPoint geoPoint)
	{
		List<MyLocationListener> snapshot;
		synchronized (locationListeners)
		{
			snapshot = new ArrayList<MyLocationListener>(locationListeners);
		}
		for (MyLocationListener l : snapshot)
		{
			l.onLocationChanged(geoPoint);
		}
	}
	
	public float getOrientation()
	{
		return orientation;
	}
	
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
			accelerometerValues = event.values;
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
		{
			magneticFieldValues = event.values;
		}
		
		calculateOrientation();
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		
	}
	
	/**
	 * Compass heading in degrees from the azimuth of the two sensor readings. Changes under 10
	 * degrees are ignored. This writes the same orientation field as the movement-based method.
	 */
	private void calculateOrientation()
	{
		float[] values = new float[3];
		float[] R = new float[9];
		if (!SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues))
		{
			return;
		}
		SensorManager.getOrientation(R, values);
		
		// 要经过一次数据格式的转换，转换为度
		float tmp = (float) Math.toDegrees(values[0]);
		
		Configuration configuration = mapView.getResources().getConfiguration();
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			
		}
		
		if (Math.abs(tmp - orientation) >= 10.0f)
		{
			orientation = tmp;
			log.debug("bb" + orientation);
		}
	}
	
	public static BDLocation getEncodedLoc()
	{
		return encodedloc;
	}
	
	public static GeoPoint getEncodedLocPoint()
	{
		return geoPoint;
	}
	
	private static volatile BDLocation encodedloc; // 最新采集到的位置
	private static volatile GeoPoint geoPoint; // 最新采集到的位置GeoPoint
	private static BDLocation location50; // 上次传给服务器的位置
	private static Date location50date; // 上次传给服务器的位置的时间
	
	public void destroy()
	{
		if (mLocationClient != null)
		{
			mLocationClient.unRegisterLocationListener(this);
		}
	}
	
	@Override
	public void onReceiveLocation(BDLocation location)
	{
		// Client callbacks never center the map and never force a send, but they allow a
		// heartbeat.
		onLocationChangedInner(location, false, true, false);
	}
	
	@Override
	public void onReceivePoi(BDLocation poiLocation)
	{
		
	}
	
	public static void registerLocationListener(MyLocationListener listener)
	{
		locationListeners.add(listener);
	}
	
	public static void unregisterLocationListener(MyLocationListener listener)
	{
		locationListeners.remove(listener);
	}
	
}
