/* Stand-in of the map SDK (com.baidu.mapapi): a renderer, a location device and a vendor's search
 * service cannot be had here; this plain stand-in lets the app's code run. */
package com.baidu.mapapi;

/** A point in millionths of a degree. */
public class GeoPoint {
	private final int latE6;
	private final int lonE6;

	public GeoPoint(int latE6, int lonE6) {
		this.latE6 = latE6;
		this.lonE6 = lonE6;
	}

	public int getLatitudeE6() {
		return latE6;
	}

	public int getLongitudeE6() {
		return lonE6;
	}
}
