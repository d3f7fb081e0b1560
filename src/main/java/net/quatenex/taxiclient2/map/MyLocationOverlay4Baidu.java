/*
 * Shows the device's own position and heading on the map, and acts as the LocationClient listener
 * it registers with. Each fix goes through onLocationChangedInner, which converts it to an E6
 * GeoPoint, updates the heading, notifies the static MyLocationListener list, pushes LocationData
 * to the overlay and decides whether to ask TaxiClient for a heartbeat. Accelerometer and magnetic
 * sensor events also set the heading, through the same orientation field. The last fix, its point
 * and the heartbeat anchor are static, so all instances share them.
 */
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
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.quatenex.taxiclient2.socket.TaxiClient;
import net.quatenex.taxiclient2.util.MapUtils;
import net.quatenex.taxiclient2.view.MapView4Baidu;

import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定位图标效果。
 */
public class MyLocationOverlay4Baidu extends MyLocationOverlay implements SensorEventListener, BDLocationListener {
	/** handler引用 */
	private final Handler handler;
	
	/** 地图mapView */
	private final MapView4Baidu mapView;
	
	private LocationClient mLocationClient;
	
	private final Logger log = LoggerFactory.getLogger("taxiclient");

	/** 上一个发送心跳的位置 */
	private static BDLocation location50;

	private static Date location50date;
	
	/**
	 * Static and synchronized, so listeners registered from anywhere receive the fixes of every
	 * instance.
	 */
	private static final List<MyLocationListener> locationListeners = Collections
			.synchronizedList(new ArrayList<MyLocationListener>());

	/**角度*/
	private float orientation = 0;
	/**加速度传感器*/
	private float[]accelerometerValues = new float[3];
	/**地磁场传感器*/
	private float[]magneticFieldValues = new float[3];
	/**记录更新方向用的坐标*/
	private BDLocation lastLoc4Orientation;

	public MyLocationOverlay4Baidu(MapView4Baidu paramMapView,
			LocationClient mLocationClient,
			Handler handler){
		super(paramMapView);
		if (paramMapView == null) {
			throw new IllegalArgumentException("mapView is null");
		}
		this.mLocationClient = mLocationClient;
		this.handler = handler;
		this.mapView = paramMapView;
		
		// The overlay registers itself here, so destroy must be called to detach it from the
		// client.
		mLocationClient.registerLocationListener(this);
	}
	
	/**
	 * The first fix becomes the anchor. Later fixes change the heading only once they are at least
	 * 15 m from it, and then become the new anchor. Example: a fix 10 m away keeps the heading,
	 * while one 20 m away recomputes it.
	 */
	private void calculateOrientation(BDLocation loc){
		// 计算方向
		if(lastLoc4Orientation == null)
			lastLoc4Orientation = loc;
		else {
			float crossTrackDistance = MapUtils.getDistanceBetween(lastLoc4Orientation.getLatitude(),
					lastLoc4Orientation.getLongitude(),loc.getLatitude(), loc.getLongitude());
				
			// 距离超过15米则修改方向
			if(crossTrackDistance >= 15){
				orientation = MapUtils.getOrientation(lastLoc4Orientation.getLatitude(),
						lastLoc4Orientation.getLongitude(), loc.getLatitude(),
						loc.getLongitude());
				loc.setDerect(orientation);
	
				// 记录新的坐标
				lastLoc4Orientation = loc;
			}
		}
	}
	
	public void onLocationChangedInner(BDLocation loc, boolean isFirstLoc,
			boolean autoSendHeatMessage,boolean outDis) {
		if (loc != null) {
			// Degrees are scaled by 1E6 and truncated, so latitude 30.5 becomes 30500000.
			geoPoint = new GeoPoint((int)(loc.getLatitude() * 1E6),
					(int)(loc.getLongitude() * 1E6));
			
			// 计算方向
			calculateOrientation(loc);
			LocationData locData = new LocationData();
			locData.accuracy = loc.getRadius();
			locData.direction = orientation;
			locData.latitude = loc.getLatitude();
			locData.longitude = loc.getLongitude();
			locData.satellitesNum =  loc.getSatelliteNumber();
			locData.speed=loc.getSpeed();
			// 更新到接口
			triggerLocationListeners(geoPoint);
			//更新到地图
			setData(locData);
			
			encodedloc = loc;
			synchronized (this) {
			    // 一开始位置为空时发送心跳
				if(location50==null){
				    location50 = loc;
				    location50date = new Date();
				    if(autoSendHeatMessage){
						TaxiClient.getInstance().sendHeartMessage();
					}
				}else {
				    float d = MapUtils.getDistanceBetween(
						    location50.getLatitude(), 
						    location50.getLongitude(), 
						    loc.getLatitude(), 
						    loc.getLongitude());
				    
					//需要发送心跳
				    if(outDis||(!outDis&&d>=50)||(!outDis&&location50date.before(DateUtils.addMinutes(new Date(), -5))))
					{
						location50 = loc;
						location50date = new Date();
						if(autoSendHeatMessage){
							Log.e("taxiclient","sendHeartMessage");
							TaxiClient.getInstance().sendHeartMessage();
						}
					}
				}
		    }
			mapView.refresh();
			// 需要时移动到定位点
			if (isFirstLoc) {
				log.debug("center");
				// On the first fix, this calls TestGridOverlay4Baidu.setCanDraw(false) and pans to
				// the fix with message 1241 for handler. There is no pan while the map is paused.
				TestGridOverlay4Baidu.setCanDraw(false);
				if (!mapView.isPaused()) {
					mapView.getController().animateTo(geoPoint,
							Message.obtain(handler, 1241));
				}
			}
		}
	}

	private void triggerLocationListeners(GeoPoint point) {
		// Iterates over a copy so a listener can unregister itself during the callback.
		for (MyLocationListener locationListener : new ArrayList<MyLocationListener>(locationListeners)) {
			locationListener.onLocationChanged(point);
		}
	}

	@Override
	protected boolean dispatchTap() {
		log.error("-------------------dispatchTap");
		return false;
	}

	/**
	 * 获得GPS设备的角度
	 * @return
	 */
	public float getOrientation(){
		return orientation;
	}
	
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			accelerometerValues = event.values;
		}else if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
			magneticFieldValues = event.values;
		}
		
		// An update from either sensor recomputes the azimuth from the latest pair of readings.
		calculateOrientation();
	}
	
	private void calculateOrientation() {
		float[] values = new float[3];
		float[] R = new float[9];
		if (!SensorManager.getRotationMatrix(R, null, accelerometerValues,
				magneticFieldValues)) {
			// getRotationMatrix returns false when the readings give no matrix, and the heading is
			// then left unchanged.
			return;
		}
		SensorManager.getOrientation(R, values);
		values[0] = (float) Math.toDegrees(values[0]);
		Configuration cfg = mapView.getResources().getConfiguration();
		
		if(cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		}
		
		// Changes under 10 degrees are ignored, so small sensor noise does not move the heading.
		if(Math.abs(values[0] - orientation) >= 10){
			orientation = values[0];
			log.debug("bb"+orientation);
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	/**
	 * Written by each fix from any instance and read through the static getters below.
	 */
	private static volatile BDLocation encodedloc;
	
	private static volatile GeoPoint geoPoint;
	
	/**
	 * 获得编译的位置
	 */
	public static BDLocation getEncodedLoc() {
		return encodedloc;
	}
	
	public static GeoPoint getEncodedLocPoint(){
		return geoPoint;
	}
	
	public void destroy() {
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(this);
		}
	}
	
	@Override
	public void onReceiveLocation(BDLocation loc) {
		// Fixes from the client never recenter the map, may always send heartbeats, and never
		// force one.
		onLocationChangedInner(loc, false,  true,false);
	}
	
	public void onReceivePoi(BDLocation poiLocation) {
	}
	
	public static interface MyLocationListener {
		void onLocationChanged(GeoPoint myLocation);
	}
	
	public static void registerLocationListener(MyLocationListener locationListener) {
		locationListeners.add(locationListener);
	}
	
	public static void unregisterLocationListener(MyLocationListener locationListener) {
		locationListeners.remove(locationListener);
	}
}
