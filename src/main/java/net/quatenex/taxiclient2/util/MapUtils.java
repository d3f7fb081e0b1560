/*
 * Computes the distance and a compass bearing between two latitude/longitude points. The bearing
 * is built from three distance calls and the law of cosines, with a fallback when that maths gives
 * NaN.
 */
package net.quatenex.taxiclient2.util;

import android.location.Location;

public class MapUtils {
	private MapUtils() {
	}

	/**
	 * 
	 * 两点间距离
	 * 
	 * @return 距离(单位:米)
	 */
	public static float getDistanceBetween(double startLatitude,
			double startLongitude, double endLatitude, double endLongitude) {

		// Location.distanceBetween writes the distance in metres into element 0, the only slot
		// read here.
		float[] distanceToLast = new float[1];
		Location.distanceBetween(startLatitude, startLongitude, endLatitude,
				endLongitude, distanceToLast);

		return distanceToLast[0];
	}
	
	/**
	 * 
	 * 获取角度<br>
	 * 角度是指起点、终点和正北方向组成的夹角<br>
	 * <br>
	 * 	以A点为起点 ， B点是终点 
	 * <br>
	 * @return degree
	 */
	public static float getOrientation(double startLatitude,
			double startLongitude, double endLatitude, double endLongitude) {
		// 求 a 与 b 两点的正北航向夹角
		float disAB = getDistanceBetween(startLatitude, startLongitude, endLatitude, endLongitude);
		
		// 构造与正北方向,起始点构成的c点
		double clatitude = endLatitude;
		// C lies due north of the start. It reuses the end's latitude, or mirrors it north of the
		// start when the end lies further south, so the angle at A is measured from north.
		if (clatitude < startLatitude) {
			clatitude = startLatitude + (startLatitude - endLatitude);
		}
		double clongitude = startLongitude;
		
		float disAC = getDistanceBetween(startLatitude, startLongitude, clatitude, clongitude);
		float disBC = getDistanceBetween(clatitude, clongitude, endLatitude, endLongitude);
		
		// cosα = (b^2 + c^2 - a^2)/2bc
		double cosABC = (Math.pow(disAB, 2) + Math.pow(disAC, 2) - Math.pow(disBC, 2)) / (2 * disAB * disAC);
		
		// acos yields 0 to 180 degrees. It gives NaN when AB or AC is zero; for example, an end
		// due east at the same latitude makes AC zero.
		float deg = (float) Math.toDegrees(Math.acos(cosABC));

		if (endLongitude < clongitude) {
			deg = -deg;
		}
		// Western results are negated and then shifted into 0..360, so -45 becomes 315.
		deg = (360 + deg) % 360;
		if (!Float.isNaN(deg))
			return deg;

		// 用近似值代替
		if (endLongitude < clongitude) {
			return 270;
		} else {
			return 90;
		}
	}
}
