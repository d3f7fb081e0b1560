// Stand-in for the Baidu location SDK: takes fixes from Android's LocationManager (GPS provider)
// and hands them to its listeners on the main thread, one every scan span while started and one
// for each requestLocation. Coordinates are passed on unconverted.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private static final String TAG = "LocationClient";

	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;
	private volatile Location latest;

	private final LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			latest = location;
		}
	};

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			deliver();
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	private final Runnable once = new Runnable() {
		@Override
		public void run() {
			deliver();
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		try {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					Math.max(option.scanSpan, 0), 0, gpsListener, Looper.getMainLooper());
		} catch (RuntimeException e) {
			Log.e(TAG, "no GPS updates", e);
		}
		handler.postDelayed(scan, Math.max(option.scanSpan, 0));
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
		handler.removeCallbacks(once);
		locationManager.removeUpdates(gpsListener);
	}

	public boolean isStarted() {
		return started;
	}

	/** 0: a fix is on its way, 1: not started, 2: no listener. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		if (listeners.isEmpty()) {
			return 2;
		}
		handler.post(once);
		return 0;
	}

	/** Hands the newest GPS fix, if there is one, to every listener as its own copy. */
	private void deliver() {
		Location location = null;
		try {
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (RuntimeException e) {
			Log.e(TAG, "no last known location", e);
		}
		if (location == null) {
			location = latest;
		}
		if (location == null) {
			return;
		}
		BDLocation fix = new BDLocation();
		fix.setLatitude(location.getLatitude());
		fix.setLongitude(location.getLongitude());
		fix.radius = location.getAccuracy();
		fix.speed = location.getSpeed();
		fix.derect = location.getBearing();
		fix.satelliteNumber = location.getExtras() == null ? 0 : location.getExtras().getInt("satellites");
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(new BDLocation(fix));
		}
	}
}
