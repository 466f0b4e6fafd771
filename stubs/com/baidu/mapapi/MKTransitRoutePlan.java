/* Stand-in of the map SDK (com.baidu.mapapi): a renderer, a location device and a vendor's search
 * service cannot be had here; this plain stand-in lets the app's code run. */
package com.baidu.mapapi;

public class MKTransitRoutePlan {
	private final GeoPoint start;
	private final GeoPoint end;
	private final int distance;

	MKTransitRoutePlan(GeoPoint start, GeoPoint end, int distance) {
		this.start = start;
		this.end = end;
		this.distance = distance;
	}

	public GeoPoint getStart() {
		return start;
	}

	public GeoPoint getEnd() {
		return end;
	}

	/** Metres. */
	public int getDistance() {
		return distance;
	}
}
