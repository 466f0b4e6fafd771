/* Stand-in of the map SDK (com.baidu.mapapi): a renderer, a location device and a vendor's search
 * service cannot be had here; this plain stand-in lets the app's code run. */
package com.baidu.mapapi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

/**
 * Answers each request from its input, posted to the main thread like the SDK's asynchronous
 * replies: an address is the point's "longitude,latitude" in degrees, a route is the straight
 * line from start to end. An address is an online lookup, as in the SDK: without a network
 * connection the reply is the network error (2) and no result.
 */
public class MKSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;
	private BMapManager manager;
	/**
	 * Stored and never read, so every route is the same straight line, while the SDK's policy
	 * chooses the kind of route.
	 */
	private int transitPolicy;
	private int drivingPolicy;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		this.manager = manager;
		return true;
	}

	public int setTransitPolicy(int policy) {
		transitPolicy = policy;
		return 0;
	}

	public int setDrivingPolicy(int policy) {
		drivingPolicy = policy;
		return 0;
	}

	/** A null point is not accepted (-1), since there is nothing to answer with. */
	public int reverseGeocode(final GeoPoint point) {
		if (point == null) {
			return -1;
		}
		NetworkInfo net = ((ConnectivityManager) manager.context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (net == null || !net.isConnected()) {
			handler.post(() -> listener.onGetAddrResult(null, 2));
			return 0;
		}
		final MKAddrInfo info = new MKAddrInfo();
		info.strAddr = String.format(Locale.US, "%.6f,%.6f", point.getLongitudeE6() / 1E6,
				point.getLatitudeE6() / 1E6);
		handler.post(() -> listener.onGetAddrResult(info, 0));
		return 0;
	}

	/**
	 * The cities are never read here, while the SDK uses them to place nodes given by name.
	 */
	public int drivingSearch(String startCity, final MKPlanNode start, String endCity, final MKPlanNode end) {
		final MKRoute route = route(start, end);
		handler.post(() -> listener.onGetDrivingRouteResult(route == null ? null
				: new MKDrivingRouteResult(start, new MKRoutePlan(route)), route == null ? 1 : 0));
		return 0;
	}

	public int walkingSearch(String startCity, final MKPlanNode start, String endCity, final MKPlanNode end) {
		final MKRoute route = route(start, end);
		handler.post(() -> listener.onGetWalkingRouteResult(route == null ? null
				: new MKWalkingRouteResult(start, new MKRoutePlan(route)), route == null ? 1 : 0));
		return 0;
	}

	public int transitSearch(String city, final MKPlanNode start, final MKPlanNode end) {
		final MKRoute route = route(start, end);
		handler.post(() -> listener.onGetTransitRouteResult(route == null ? null
				: new MKTransitRouteResult(start, new MKTransitRoutePlan(start.pt, end.pt)), route == null ? 1 : 0));
		return 0;
	}

	/** The straight line between the nodes; null when a node has no point. */
	private static MKRoute route(MKPlanNode start, MKPlanNode end) {
		return start.pt == null || end.pt == null ? null : new MKRoute(start.pt, end.pt);
	}
}
