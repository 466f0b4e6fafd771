/* Stand-in of the map SDK (com.baidu.mapapi): a renderer, a location device and a vendor's search
 * service cannot be had here; this plain stand-in lets the app's code run. */
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;

/** Draws a transit plan as the line from its start to its end. */
public class TransitOverlay extends Overlay {
	private MKTransitRoutePlan plan;

	public TransitOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKTransitRoutePlan plan) {
		this.plan = plan;
	}

	/** Number of points drawn. */
	public int size() {
		return plan == null ? 0 : 2;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (plan != null) {
			RouteOverlay.drawLine(canvas, mapView, plan.getStart(), plan.getEnd());
		}
	}
}
