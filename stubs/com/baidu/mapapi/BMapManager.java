/* Stand-in of the map SDK (com.baidu.mapapi): a renderer, a location device and a vendor's search
 * service cannot be had here; this plain stand-in lets the app's code run. */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	final Context context;
	boolean started;
	private MKLocationManager locationManager;

	public BMapManager(Context context) {
		this.context = context;
	}

	/** The key is not checked. */
	public boolean init(String key, MKGeneralListener listener) {
		// In this stub the listener is never called, unlike the SDK, which reports network and key
		// permission errors to it.
		return true;
	}

	public boolean start() {
		if (!started) {
			started = true;
			if (locationManager != null) {
				locationManager.resume();
			}
		}
		return true;
	}

	public boolean stop() {
		started = false;
		return true;
	}

	public void destroy() {
		stop();
		if (locationManager != null) {
			locationManager.removeAll();
		}
	}

	public MKLocationManager getLocationManager() {
		if (locationManager == null) {
			locationManager = new MKLocationManager(this);
		}
		return locationManager;
	}
}
