// Stand-in for the Baidu map SDK: map searches answered from the small list of places in the file
// baidu-places.tsv on the classpath. Results reach the listener on the main thread.
package com.baidu.mapapi.search;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MKSearch {
	private static final String PLACES = "baidu-places.tsv";
	private static final int ERROR_NOT_FOUND = 100;
	/** Places this near a point give its street and are listed with it. */
	private static final float NEAR_METRES = 1000;
	/** The nearest place within this distance gives a point's city. */
	private static final float CITY_METRES = 50000;

	private static List<Place> places;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return manager != null;
	}

	/** Every policy gives the same straight route here. */
	public int setDrivingPolicy(int policy) {
		return 0;
	}

	public int reverseGeocode(final GeoPoint point) {
		final List<Place> near = byDistance(point);
		MKAddrInfo info = null;
		if (!near.isEmpty() && near.get(0).distanceTo(point) <= CITY_METRES) {
			Place nearest = near.get(0);
			info = new MKAddrInfo();
			info.addressComponents = new MKAddressComponents();
			info.addressComponents.city = nearest.city;
			info.poiList = new ArrayList<MKPoiInfo>();
			for (Place p : near) {
				if (p.distanceTo(point) <= NEAR_METRES) {
					if (info.poiList.isEmpty()) {
						info.addressComponents.street = p.street;
						info.addressComponents.streetNumber = p.streetNumber;
					}
					info.poiList.add(p.toPoi());
				}
			}
		}
		final MKAddrInfo result = info;
		deliver(new Runnable() {
			@Override
			public void run() {
				listener.onGetAddrResult(result, result == null ? ERROR_NOT_FOUND : 0);
			}
		});
		return 0;
	}

	/** Places whose name or address holds the key, in the given city unless it is empty. */
	public int poiSearchInCity(String city, String key) {
		ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		for (Place p : places()) {
			boolean inCity = city == null || city.isEmpty() || p.city.contains(city) || city.contains(p.city);
			if (inCity && key != null && !key.isEmpty() && (p.name.contains(key) || p.address.contains(key))) {
				found.add(p.toPoi());
			}
		}
		final MKPoiResult result = found.isEmpty() ? null : new MKPoiResult(found);
		deliver(new Runnable() {
			@Override
			public void run() {
				listener.onGetPoiResult(result, 0, result == null ? ERROR_NOT_FOUND : 0);
			}
		});
		return 0;
	}

	/** One plan with one route, straight from start to end; the cities are not needed. */
	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		MKDrivingRouteResult route = null;
		if (start != null && start.pt != null && end != null && end.pt != null) {
			float[] metres = new float[1];
			Location.distanceBetween(start.pt.getLatitudeE6() / 1e6, start.pt.getLongitudeE6() / 1e6,
					end.pt.getLatitudeE6() / 1e6, end.pt.getLongitudeE6() / 1e6, metres);
			ArrayList<ArrayList<GeoPoint>> points = new ArrayList<ArrayList<GeoPoint>>();
			ArrayList<GeoPoint> line = new ArrayList<GeoPoint>();
			line.add(start.pt);
			line.add(end.pt);
			points.add(line);
			route = new MKDrivingRouteResult(Collections.singletonList(new MKRoutePlan(
					Collections.singletonList(new MKRoute(Math.round(metres[0]), points)))));
		}
		final MKDrivingRouteResult result = route;
		deliver(new Runnable() {
			@Override
			public void run() {
				listener.onGetDrivingRouteResult(result, result == null ? ERROR_NOT_FOUND : 0);
			}
		});
		return 0;
	}

	private void deliver(Runnable r) {
		if (listener != null) {
			handler.post(r);
		}
	}

	private static List<Place> byDistance(final GeoPoint point) {
		List<Place> sorted = new ArrayList<Place>(places());
		Collections.sort(sorted, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return Float.compare(a.distanceTo(point), b.distanceTo(point));
			}
		});
		return sorted;
	}

	private static synchronized List<Place> places() {
		if (places == null) {
			places = new ArrayList<Place>();
			InputStream in = MKSearch.class.getClassLoader().getResourceAsStream(PLACES);
			if (in == null) {
				Log.e("MKSearch", PLACES + " not found");
				return places;
			}
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
				String line;
				while ((line = reader.readLine()) != null) {
					if (!line.trim().isEmpty() && !line.startsWith("#")) {
						places.add(new Place(line.split("\t")));
					}
				}
			} catch (IOException e) {
				Log.e("MKSearch", "reading " + PLACES, e);
			}
		}
		return places;
	}

	/** A line of the places file: name, address, city, street, street number, latitude, longitude. */
	private static class Place {
		final String name, address, city, street, streetNumber;
		final double latitude, longitude;

		Place(String[] f) {
			name = f[0].trim();
			address = f[1].trim();
			city = f[2].trim();
			street = f[3].trim();
			streetNumber = f[4].trim();
			latitude = Double.parseDouble(f[5].trim());
			longitude = Double.parseDouble(f[6].trim());
		}

		float distanceTo(GeoPoint p) {
			float[] metres = new float[1];
			Location.distanceBetween(latitude, longitude, p.getLatitudeE6() / 1e6, p.getLongitudeE6() / 1e6, metres);
			return metres[0];
		}

		MKPoiInfo toPoi() {
			MKPoiInfo poi = new MKPoiInfo();
			poi.name = name;
			poi.address = address;
			poi.pt = new GeoPoint((int) Math.round(latitude * 1e6), (int) Math.round(longitude * 1e6));
			return poi;
		}
	}
}
