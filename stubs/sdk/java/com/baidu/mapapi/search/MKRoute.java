// Stand-in for the Baidu map SDK: one route of a route plan.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class MKRoute {
	private final int distance;
	private final ArrayList<ArrayList<GeoPoint>> points;

	MKRoute(int distance, ArrayList<ArrayList<GeoPoint>> points) {
		this.distance = distance;
		this.points = points;
	}

	/** Length in metres. */
	public int getDistance() {
		return distance;
	}

	public ArrayList<ArrayList<GeoPoint>> getArrayPoints() {
		return points;
	}
}
