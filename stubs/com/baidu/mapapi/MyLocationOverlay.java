/* Stand-in of the map SDK (com.baidu.mapapi): a renderer, a location device and a vendor's search
 * service cannot be had here; this plain stand-in lets the app's code run. */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

/** Draws a dot at the device's location, followed through Android's LocationManager. */
public class MyLocationOverlay extends Overlay {
	private final Context context;
	private final MapView mapView;
	private Location last;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
		this.mapView = mapView;
	}

	public boolean enableMyLocation() {
		LocationManager lm = MKLocationManager.system(context);
		last = MKLocationManager.lastKnown(lm);
		MKLocationManager.request(lm, location -> {
			last = location;
			mapView.invalidate();
		});
		return true;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (last != null) {
			Point p = mapView.getProjection().toPixels(new GeoPoint((int) (last.getLatitude() * 1E6),
					(int) (last.getLongitude() * 1E6)), null);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xFF2F7FE0);
			canvas.drawCircle(p.x, p.y, 8, paint);
		}
	}
}
