/* Stand-in of the map SDK (com.baidu.mapapi): a renderer, a location device and a vendor's search
 * service cannot be had here; this plain stand-in lets the app's code run. */
package com.baidu.mapapi;

public class MapController {
	private final MapView view;

	MapController(MapView view) {
		this.view = view;
	}

	/** A null point leaves the centre where it is (the app passes null before any fix). */
	public void setCenter(GeoPoint point) {
		if (point != null) {
			view.moveTo(point, view.zoom);
		}
	}

	/** No animation here: the centre is set at once. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/** Levels 3 to 18. */
	public void setZoom(int level) {
		view.moveTo(view.center, Math.max(3, Math.min(18, level)));
	}

	/** Zooms in one level, keeping the map point under pixel (x, y) at that pixel. */
	public boolean zoomInFixing(int x, int y) {
		if (view.zoom >= 18) {
			return false;
		}
		Projection projection = view.getProjection();
		GeoPoint fixed = projection.fromPixels(x, y);
		view.zoom++;
		GeoPoint now = projection.fromPixels(x, y);
		view.moveTo(new GeoPoint(view.center.getLatitudeE6() + fixed.getLatitudeE6() - now.getLatitudeE6(),
				view.center.getLongitudeE6() + fixed.getLongitudeE6() - now.getLongitudeE6()), view.zoom);
		return true;
	}
}
