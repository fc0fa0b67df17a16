/*
 * Plain stand-in for the Baidu map SDK's MapController, which can't be had here: stores what it
 * is told in its MapView.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView map;

	MapController(MapView map) { this.map = map; }

	public void setCenter(GeoPoint p) { map.center = p; }
	/**
	 * Sets the centre at once; the SDK animates the move.
	 */
	public void animateTo(GeoPoint p) { map.center = p; }
	public void setZoom(int zoom) { map.zoom = zoom; }
	public void enableClick(boolean on) { map.clickEnabled = on; }
}
