// Stand-in for the Baidu location SDK: one position fix (degrees, metres, metres per second).
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;
	float radius;
	float speed;
	float derect;
	int satelliteNumber;

	public BDLocation() {
	}

	BDLocation(BDLocation other) {
		latitude = other.latitude;
		longitude = other.longitude;
		radius = other.radius;
		speed = other.speed;
		derect = other.derect;
		satelliteNumber = other.satelliteNumber;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return radius;
	}

	public float getSpeed() {
		return speed;
	}

	/** Heading in degrees. */
	public float getDerect() {
		return derect;
	}

	public void setDerect(float derect) {
		this.derect = derect;
	}

	public int getSatelliteNumber() {
		return satelliteNumber;
	}
}
