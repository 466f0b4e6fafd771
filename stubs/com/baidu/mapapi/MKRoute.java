/* Stand-in of the map SDK (com.baidu.mapapi): a renderer, a location device and a vendor's search
 * service cannot be had here; this plain stand-in lets the app's code run. */
package com.baidu.mapapi;

/** A route: the straight line from its start to its end. */
public class MKRoute {
	/**
	 * Only the two ends here; the SDK's route also holds its steps and distance.
	 */
	private final GeoPoint start;
	private final GeoPoint end;

	MKRoute(GeoPoint start, GeoPoint end) {
		this.start = start;
		this.end = end;
	}

	public GeoPoint getStart() {
		return start;
	}

	public GeoPoint getEnd() {
		return end;
	}
}
