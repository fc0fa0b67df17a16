/* Plain stand-in for the Baidu map SDK's GeoPoint, which can't be had here: latitude, longitude in microdegrees. */
package com.baidu.platform.comapi.basestruct;

public class GeoPoint {
	private int lat, lon;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		lat = latitudeE6;
		lon = longitudeE6;
	}

	public int getLatitudeE6() { return lat; }
	public int getLongitudeE6() { return lon; }
}
