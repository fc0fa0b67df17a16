/*
 * Plain stand-in for the Baidu map SDK's MapView, which can't be had here: a FrameLayout that
 * draws no map but keeps its centre, zoom and the views added at geo points (laid out by the
 * alignment as FrameLayout gravity, not projected).
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapView extends FrameLayout {

	GeoPoint center;
	int zoom;
	boolean clickEnabled, builtInZoomControls;
	private final MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() { return controller; }
	public GeoPoint getMapCenter() { return center; }
	public int getZoomLevel() { return zoom; }
	public void setBuiltInZoomControls(boolean on) { builtInZoomControls = on; }
	public void refresh() { invalidate(); }
	public void onPause() {}
	public void onResume() {}
	public void destroy() {}

	/** A child placed at a geo point; alignment says which point of the child sits there. */
	public static class LayoutParams extends FrameLayout.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		public GeoPoint point;
		public int align;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height, alignment);
			this.point = point;
			align = alignment;
		}
	}
}
