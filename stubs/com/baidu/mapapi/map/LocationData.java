/* Plain stand-in for the Baidu map SDK's LocationData, which can't be had here: the fields MapDemo uses. */
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude, longitude;
	public float accuracy, direction;
}
