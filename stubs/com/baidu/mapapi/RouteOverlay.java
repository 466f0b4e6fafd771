/* Stand-in of the map SDK (com.baidu.mapapi): a renderer, a location device and a vendor's search
 * service cannot be had here; this plain stand-in lets the app's code run. */
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

/** Draws a route as the line from its start to its end. */
public class RouteOverlay extends Overlay {
	private MKRoute route;

	/**
	 * Both arguments are ignored, and no start or end marker is drawn as the SDK's overlay does.
	 */
	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	/** Number of points drawn. */
	public int size() {
		return route == null ? 0 : 2;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (route != null) {
			drawLine(canvas, mapView, route.getStart(), route.getEnd());
		}
	}

	static void drawLine(Canvas canvas, MapView mapView, GeoPoint start, GeoPoint end) {
		Point a = mapView.getProjection().toPixels(start, null);
		Point b = mapView.getProjection().toPixels(end, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xCC3060D0);
		paint.setStrokeWidth(6);
		canvas.drawLine(a.x, a.y, b.x, b.y, paint);
	}
}
