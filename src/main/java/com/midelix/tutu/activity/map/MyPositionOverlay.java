/*
 * Draws the marker in the non-shadow pass only, at the pixel the map's projection gives for the
 * stored point.
 */
package com.midelix.tutu.activity.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

/**
 * Draws a marker with its bottom centre on one point of the map.
 */
public class MyPositionOverlay extends Overlay {

	private GeoPoint point;
	private Drawable marker;

	public MyPositionOverlay(GeoPoint point, Drawable marker) {
		this.point = point;
		this.marker = marker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		Point p = mapView.getProjection().toPixels(point, new Point());
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		// The bounds centre the marker horizontally and put its bottom edge on the point. A 20 by
		// 30 marker at pixel (100, 200) gets bounds (90, 170, 110, 200).
		marker.setBounds(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
		marker.draw(canvas);
	}
}
