/*
 * Stand-in for Baidu's location SDK (a device's location service, not served by any registry):
 * one fix, as LocationClient hands it on.
 */
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;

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
}
