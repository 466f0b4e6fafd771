/* Stand-in of the map SDK (com.baidu.mapapi): a renderer, a location device and a vendor's search
 * service cannot be had here; this plain stand-in lets the app's code run. */
package com.baidu.mapapi;

import android.graphics.Point;

/**
 * Plain projection: the view's centre is the map centre; one degree is 256 * 2^zoom / 360
 * pixels, x growing with longitude and y falling with latitude.
 */
public class Projection {
	private final MapView view;

	Projection(MapView view) {
		this.view = view;
	}

	private double pixelsPerDegree() {
		// Degrees map linearly to pixels on both axes, with no Mercator stretch of latitude as in
		// the SDK's map.
		return 256 * Math.pow(2, view.zoom) / 360;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double s = pixelsPerDegree() / 1E6;
		out.x = view.getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - view.center.getLongitudeE6()) * s);
		out.y = view.getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - view.center.getLatitudeE6()) * s);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double s = 1E6 / pixelsPerDegree();
		int lat = view.center.getLatitudeE6() - (int) Math.round((y - view.getHeight() / 2) * s);
		int lon = view.center.getLongitudeE6() + (int) Math.round((x - view.getWidth() / 2) * s);
		return new GeoPoint(lat, lon);
	}
}
