/*
 * Stand-in for the Baidu location SDK (a device): one position fix as LocationClient reports it.
 */
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String city;
	private final String addrStr;
	private final float radius;

	BDLocation(double latitude, double longitude, String city, String addrStr, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.addrStr = addrStr;
		this.radius = radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}

	/** Accuracy of the fix in metres. */
	public float getRadius() {
		return radius;
	}

	@Override
	public String toString() {
		return latitude + "," + longitude + " " + city + " " + addrStr;
	}
}
