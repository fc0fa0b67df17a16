/* Plain stand-in for the Baidu location SDK's BDLocation, which can't be had here: a fix with no device behind it (all zero). */
package com.baidu.location;

public class BDLocation {
	private double latitude, longitude;
	private float radius, direction;

	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public float getRadius() { return radius; }
	public float getDerect() { return direction; }
}
