/*
 * Converts microdegree coordinates between plain GPS and Baidu's coordinate system, and wraps
 * Baidu map searches as blocking calls. Conversion asks an HTTP service. Each success stores the
 * offset between the two systems in a shared volatile delta, which later calls fall back on when
 * the service fails. Each search is posted to the UI thread, and the calling thread waits on a
 * shared AtomicReference until BaiduSearchListener stores a result or the timeout ends. Every
 * public search is static synchronized, so searches and conversions all take the class lock and
 * queue behind one another.
 */
package net.quatenex.taxiclient2.util;

import android.app.Activity;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import net.quatenex.taxiclient2.dto.Delta;
import net.quatenex.taxiclient2.entity.Distance;

import org.apache.commons.lang.StringUtils;
import org.apache.mina.util.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduMapUtils {
	/**
	 * Offset added to GPS microdegrees to get Baidu ones; it starts from a built-in value and is
	 * replaced whenever a conversion succeeds.
	 */
	private static volatile Delta delta = new Delta(4080, 11230);
	/**
	 * Set only by calculteDelta; while it is null, getLastCalculatedDelta falls back to delta.
	 */
	private static volatile Delta lastCalcultedDelta = null;
	private static final String BAIDU_GPS_CONVERT_URL = "http://api.map.baidu.com/ag/coord/convert?from=0&to=4&x={x}&y={y}";
	private static final long BAIDU_TIMEOUT = 3000;

	private BaiduMapUtils() {
	}

	/**
	 * Replaces the Delta object as a whole instead of changing its fields.
	 */
	private static synchronized void updateDelta(int deltaLatitude,
			int deltaLongitude) {
		Log.d("mapUtils", "update delta:" + deltaLatitude + ","
				+ deltaLongitude);
		delta = new Delta(deltaLatitude, deltaLongitude);
	}

	/**
	 * Asks the service first. Offline, lat 39900000 with the initial delta (4080, 11230) falls
	 * back to 39904080.
	 */
	public static GeoPoint convertFromGpsToBaiduGps(int latitude, int longitude) {
		GeoPoint point = convertFromGpsToBaiduGpsIfErrorNull(latitude,
				longitude);
		if (point == null) {
			point = new GeoPoint(delta.getDeltaLatitude() + latitude,
					delta.getDeltaLongitude() + longitude);
		}
		return point;
	}

	private static GeoPoint convertFromGpsToBaiduGpsIfErrorNull(int latitude,
			int longitude) {
		// Service parameters are in degrees, so microdegrees are scaled: latitude 39900000 becomes
		// about 39.9 as y.
		String url = BAIDU_GPS_CONVERT_URL.replace("{x}",
				String.valueOf(longitude * 1E-6)).replace("{y}",
				String.valueOf(latitude * 1E-6));
		String result = null;
		try {
			// The class lock puts this request in the same queue as the synchronized searches and
			// updateDelta.
			synchronized (BaiduMapUtils.class) {
				result = HttpUtils.requestURL(url, 5000, 5000);
			}
		} catch (IOException e) {
			// An IOException, an empty body, a nonzero error code or bad JSON all give null, so
			// the caller uses the stored delta.
			return null;
		}
		if (StringUtils.isEmpty(result)) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(result);
			String errorCode = obj.getString("error");
			if ("0".equals(errorCode)) {
				// the service returns Base64-encoded coordinates
				String x = obj.getString("x");
				String y = obj.getString("y");
				// Each decoded value is read as decimal degrees and truncated to microdegrees; for
				// example, a decoded 116.5 gives 116500000.
				int baiduLongitude = (int) (Double
						.valueOf(com.fenbeto.taxioncall.communication.util.StringUtils.newString(
								Base64.decodeBase64(com.fenbeto.taxioncall.communication.util.StringUtils.getBytes(x,
										"iso-8859-1")), "ISO-8859-1")) * 1E6);
				int baiduLatitude = (int) (Double
						.valueOf(com.fenbeto.taxioncall.communication.util.StringUtils.newString(
								Base64.decodeBase64(com.fenbeto.taxioncall.communication.util.StringUtils.getBytes(y,
										"iso-8859-1")), "ISO-8859-1")) * 1E6);
				// Each successful conversion also refreshes the shared fallback offset.
				updateDelta(baiduLatitude - latitude, baiduLongitude - longitude);
				return new GeoPoint(baiduLatitude, baiduLongitude);
			} else {
				Log.e("taxiclient", "\u9519\u8bef\uff1a" + result);
				return null;
			}
		} catch (JSONException e) {
			Log.e("taxiclient", "resultStr:" + result, e);
			return null;
		}
	}

	/**
	 * Treats the input as GPS, converts it forward, and subtracts that forward offset. Example:
	 * input 39904080 converting to 39908160 gives offset 4080 and result 39900000. A successful
	 * request also updates the shared delta.
	 */
	public static GeoPoint convertFromBaiduGpsToGps(int latitude, int longitude) {
		GeoPoint p2 = convertFromGpsToBaiduGpsIfErrorNull(latitude, longitude);
		if (p2 == null) {
			return new GeoPoint(latitude - delta.getDeltaLatitude(), longitude
					- delta.getDeltaLongitude());
		} else {
			int deltaLatitude = p2.getLatitudeE6() - latitude;
			int deltaLongitude = p2.getLongitudeE6() - longitude;
			return new GeoPoint(latitude - deltaLatitude, longitude
					- deltaLongitude);
		}
	}

	/**
	 * Same request and decoding as the conversion, but stores the result only in
	 * lastCalcultedDelta and leaves delta alone.
	 */
	public static void calculteDelta(int latitude, int longitude) {
		String url = BAIDU_GPS_CONVERT_URL.replace("{x}",
				String.valueOf(longitude * 1E-6)).replace("{y}",
				String.valueOf(latitude * 1E-6));
		String result = null;
		// Preset to the current delta, so any failed request leaves the current offset as the last
		// calculated one.
		lastCalcultedDelta = delta;
		try {
			synchronized (BaiduMapUtils.class) {
				result = HttpUtils.requestURL(url, 5000, 5000);
			}
		} catch (IOException e) {
			return;
		}
		if (StringUtils.isEmpty(result)) {
			return;
		}

		try {
			JSONObject obj = new JSONObject(result);
			String errorCode = obj.getString("error");
			if ("0".equals(errorCode)) {
				String x = obj.getString("x");
				String y = obj.getString("y");
				int baiduLongitude = (int) (Double
						.valueOf(com.fenbeto.taxioncall.communication.util.StringUtils.newString(
								Base64.decodeBase64(com.fenbeto.taxioncall.communication.util.StringUtils.getBytes(x,
										"iso-8859-1")), "ISO-8859-1")) * 1E6);
				int baiduLatitude = (int) (Double
						.valueOf(com.fenbeto.taxioncall.communication.util.StringUtils.newString(
								Base64.decodeBase64(com.fenbeto.taxioncall.communication.util.StringUtils.getBytes(y,
										"iso-8859-1")), "ISO-8859-1")) * 1E6);
				lastCalcultedDelta = new Delta(baiduLatitude - latitude,
						baiduLongitude - longitude);
			} else {
				Log.e("taxiclient", "\u9519\u8bef\uff1a" + result);
				return;
			}
		} catch (JSONException e) {
			Log.e("taxiclient", "resultStr:" + result, e);
			return;
		}
	}

	public static Delta getLastCalculatedDelta() {
		if (lastCalcultedDelta == null)
			return delta;
		else
			return lastCalcultedDelta;
	}

	/**
	 * Builds a text from street plus street number, then the first POI name with a fixed suffix.
	 * Returns an empty string on timeout or when no result came.
	 */
	public static synchronized String getAddressname(final BMapManager bMapManager, Activity activity,final GeoPoint point) {
		MKAddrInfo result = getAddressnameOriginal(bMapManager, activity,point);
		if (result == null) {
			return "";
		}
		StringBuilder str = new StringBuilder();
		if (result.addressComponents != null
				&& !StringUtils.isEmpty(result.addressComponents.street)) {
			str.append(result.addressComponents.street);
			if (!StringUtils.isEmpty(result.addressComponents.streetNumber)) {
				str.append(result.addressComponents.streetNumber);
			}
		}
		if (result.poiList != null && !result.poiList.isEmpty()) {
			String name = result.poiList.get(0).name;
			if (!StringUtils.isEmpty(name)) {
				str.append(name).append("\u65c1\u8fb9\u3002");
			}
		}
		String addressName = str.toString();
		return addressName;
	}

	/**
	 * Returns null when the callback delivers no result within 3 seconds.
	 */
	public static synchronized MKAddrInfo getAddressnameOriginal(final BMapManager bMapManager,
			Activity activity, final GeoPoint point) {
		final AtomicReference<Object> bag = new AtomicReference<Object>();
		// Holding bag's monitor while posting means the listener's notifyAll cannot run until wait
		// releases it, so the wake-up cannot be missed.
		synchronized (bag) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					MKSearch mMKSearch = new MKSearch();
					mMKSearch.init(bMapManager, new BaiduSearchListener(bag));
					mMKSearch.reverseGeocode(point);
				}
			});
			try {
				// If the wait times out or is interrupted, bag.get() still returns whatever was
				// set, possibly null; the interrupt flag is restored for the caller.
				bag.wait(3000);
			} catch (InterruptedException e1) {
				Thread.currentThread().interrupt();
			}
			MKAddrInfo addr = (MKAddrInfo) bag.get();
			return addr;
		}
	}

	/**
	 * Returns a Distance of 0 with no route for identical points or when no route exists, and null
	 * on timeout or a null search result.
	 */
	public static synchronized Distance getDistance(final BMapManager bMapManager,
			Activity activity, final GeoPoint startPoint, final GeoPoint endPoint) {

		if (startPoint.getLatitudeE6() == endPoint.getLatitudeE6()
				&& startPoint.getLongitudeE6() == endPoint.getLongitudeE6()) {
			return new Distance(0, 0, null);
		}
		final AtomicReference<Object> bag = new AtomicReference<Object>();
		synchronized (bag) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					MKSearch mMKSearch = new MKSearch();
					mMKSearch.init(bMapManager, new BaiduSearchListener(bag));
					MKPlanNode start = new MKPlanNode();
					start.pt = startPoint;
					MKPlanNode end = new MKPlanNode();
					end.pt = endPoint;
					mMKSearch.setDrivingPolicy(0);
					mMKSearch.drivingSearch(null, start, null, end);
				}
			});
			try {
				bag.wait(3000);
			} catch (InterruptedException e1) {
				Thread.currentThread().interrupt();
			}
			Distance d = (Distance) bag.get();
			return d;
		}
	}

	/**
	 * Searches with an empty city name and waits up to 10 seconds; the result is null if nothing
	 * arrives.
	 */
	public static synchronized MKPoiResult poiSearchInCity(final BMapManager bMapManager,
			Activity activity, final String addressName) {
		final AtomicReference<Object> bag = new AtomicReference<Object>();
		synchronized (bag) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					MKSearch mMKSearch = new MKSearch();
					mMKSearch.init(bMapManager, new BaiduSearchListener(bag));
					mMKSearch.poiSearchInCity("", addressName);
				}
			});
			try {
				bag.wait(10000);
			} catch (InterruptedException e1) {
				Thread.currentThread().interrupt();
			}
			return (MKPoiResult) bag.get();
		}
	}

	/**
	 * Uses the same driving search as getDistance with a 10-second wait, and returns only the
	 * first route of the first plan, or null.
	 */
	public static synchronized MKRoute drivingSearch(final BMapManager bMapManager,
			Activity activity, final GeoPoint startPoint, final GeoPoint endPoint) {
		final AtomicReference<Object> bag = new AtomicReference<Object>();
		synchronized (bag) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					MKSearch mMKSearch = new MKSearch();
					mMKSearch.init(bMapManager, new BaiduSearchListener(bag));
					MKPlanNode start = new MKPlanNode();
					start.pt = startPoint;
					MKPlanNode end = new MKPlanNode();
					end.pt = endPoint;
					mMKSearch.setDrivingPolicy(0);
					mMKSearch.drivingSearch(null, start, null, end);
				}
			});
			try {
				bag.wait(10000);
			} catch (InterruptedException e1) {
				Thread.currentThread().interrupt();
			}
			Distance d = (Distance) bag.get();
			return d == null ? null : (MKRoute) d.getRoute();
		}
	}
	/**
	 * Bridges Baidu's async callbacks to the waiting thread: each handled callback stores its
	 * result in bag and then wakes all waiters. Walking, transit, bus and suggestion callbacks are
	 * empty, so those searches would only end by timeout.
	 */
	public static class BaiduSearchListener implements MKSearchListener {
		private final AtomicReference<Object> bag;
		public BaiduSearchListener(AtomicReference<Object> bag){
			this.bag = bag;
		}
		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
			Log.d("taxiclient", "\u83b7\u5f97\u5730\u5740\u56de\u8c03\u51fd\u6570");
			if (result == null) {
				synchronized (bag) {
					bag.notifyAll();
				}
			} else {
				// The value is set before notifying, so the woken thread reads it once it gets the
				// lock back.
				bag.set(result);
				synchronized (bag) {
					bag.notifyAll();
				}
			}
		}
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result,
				int iError) {
		}
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result,
				int iError) {
		}
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result,
				int iError) {
			Log.d("taxiclient", "\u83b7\u5f97\u9a7e\u8f66\u8def\u7ebf(\u8ba1\u7b97\u8ddd\u79bb)\u56de\u8c03\u51fd\u6570");
			if (result == null) {
				Log.e("taxiclient", "\u83b7\u5f97\u9a7e\u8f66\u8def\u7ebf(\u8ba1\u7b97\u8ddd\u79bb)\u56de\u8c03\u51fd\u6570\u5f02\u5e38\u7ed3\u675f,result==null");
				synchronized (bag) {
					bag.notifyAll();
				}
			} else {
				try {
					int num = result.getNumPlan();
					// An answer with no plan or no route still wakes the caller, with a zero
					// Distance instead of null.
					if (num > 0 && result.getPlan(0).getNumRoutes() > 0) {
						int d1 = result.getPlan(0).getRoute(0).getDistance();
						Distance distance = new Distance(d1, 0, result.getPlan(
								0).getRoute(0));
						bag.set(distance);
						synchronized (bag) {
							bag.notifyAll();
						}
					} else {
						Log.e("taxiclient","\u83b7\u5f97\u9a7e\u8f66\u8def\u7ebf(\u8ba1\u7b97\u8ddd\u79bb)\u56de\u8c03\u51fd\u6570\u5f02\u5e38\u7ed3\u675f");
						bag.set(new Distance(0,0,null));
						synchronized (bag) {
							bag.notifyAll();
						}
					}
				} catch (Exception e) {
					Log.e("taxiclient", "", e);
				}
			}
		}
		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int iError) {
			Log.d("taxiclient", "\u83b7\u5f97POI\u56de\u8c03\u51fd\u6570");
			if (result == null) {
				synchronized (bag) {
					bag.notifyAll();
				}
			} else {
				try {
					bag.set(result);
					synchronized(bag){
						bag.notifyAll();
					}
				} catch (Exception e) {
					Log.e("taxiclient", "", e);
				}
			}
		}
		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		}
		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {
		}
		@Override
		public void onGetSuggestionResult(MKSuggestionResult result, int iError) {
		}
	}
}
