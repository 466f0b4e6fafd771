/*
 * Drives a Baidu map manager: it starts and stops location updates, reads the last location and
 * turns a location into a map point. Both constructors leave the manager started.
 * requestLocationUpdates restarts it before adding a listener, and removeUpdates removes the
 * listener before stopping it, so the two calls pair up around each period of updates.
 */
package com.midelix.tutu.location;

import android.app.Activity;
import android.location.Criteria;
import android.location.Location;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;

public class MyLocation {

	private BMapManager mBMapMan = null;

	/**
	 * Starts the given manager here; removeUpdates stops it and requestLocationUpdates starts it again.
	 */
	public MyLocation(BMapManager mBMapManager) {
		mBMapMan = mBMapManager;
		mBMapMan.start();
	}

	public MyLocation(Activity activity) {
		mBMapMan = new BMapManager(activity.getApplication());
		mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		mBMapMan.start();
	}

	public void requestLocationUpdates(LocationListener mLocationListener) {
		mBMapMan.start();
		mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
	}

	public void removeUpdates(LocationListener mLocationListener) {
		mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		mBMapMan.stop();
	}

	public Location getLocation() {
		return mBMapMan.getLocationManager().getLocationInfo();
	}

	public GeoPoint getPoint(Location location) {
		GeoPoint cenPoint = null;
		if (location != null) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			// GeoPoint takes microdegrees, so latitude 39.915 becomes 39915000; the int cast
			// truncates, and a null location gives a null point.
			cenPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		}
		return cenPoint;
	}

	public Criteria getCriteria() {
		Criteria criteria = new Criteria();
		// Fine accuracy at low power with cost allowed; nothing in this class consumes the result.
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setSpeedRequired(false);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		return criteria;
	}
}
