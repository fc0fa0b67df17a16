/* Plain stand-in for the Baidu map SDK's MyLocationOverlay, which can't be had here: keeps its data, draws nothing. */
package com.baidu.mapapi.map;

public class MyLocationOverlay {
	LocationData data;

	public void setData(LocationData data) { this.data = data; }
}
