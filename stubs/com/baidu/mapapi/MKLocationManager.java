/* Stand-in of the map SDK (com.baidu.mapapi): a renderer, a location device and a vendor's search
 * service cannot be had here; this plain stand-in lets the app's code run. */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

/** Hands on the fixes of Android's LocationManager (GPS and network) while its BMapManager runs. */
public class MKLocationManager {
	private final BMapManager manager;
	private final Map<LocationListener, android.location.LocationListener> listeners =
			new LinkedHashMap<LocationListener, android.location.LocationListener>();

	MKLocationManager(BMapManager manager) {
		this.manager = manager;
	}

	public void requestLocationUpdates(final LocationListener l) {
		removeUpdates(l);
		android.location.LocationListener forward = location -> {
			if (manager.started) {
				l.onLocationChanged(location);
			}
		};
		listeners.put(l, forward);
		request(system(manager.context), forward);
		Location last = getLocationInfo();
		if (last != null && manager.started) {
			l.onLocationChanged(last);
		}
	}

	public void removeUpdates(LocationListener l) {
		android.location.LocationListener forward = listeners.remove(l);
		if (forward != null) {
			system(manager.context).removeUpdates(forward);
		}
	}

	public Location getLocationInfo() {
		return lastKnown(system(manager.context));
	}

	/** On start after a stop: the registered listeners get the last known fix. */
	void resume() {
		Location last = getLocationInfo();
		if (last != null) {
			for (LocationListener l : listeners.keySet().toArray(new LocationListener[0])) {
				l.onLocationChanged(last);
			}
		}
	}

	void removeAll() {
		for (LocationListener l : listeners.keySet().toArray(new LocationListener[0])) {
			removeUpdates(l);
		}
	}

	static LocationManager system(Context context) {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	static void request(LocationManager lm, android.location.LocationListener l) {
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, l, Looper.getMainLooper());
		lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, l, Looper.getMainLooper());
	}

	/** The newer of the GPS and network last known locations, or null. */
	static Location lastKnown(LocationManager lm) {
		Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location net = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (gps == null || (net != null && net.getTime() > gps.getTime())) {
			return net;
		}
		return gps;
	}
}
