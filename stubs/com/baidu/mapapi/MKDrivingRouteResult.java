/* Stand-in of the map SDK (com.baidu.mapapi): a renderer, a location device and a vendor's search
 * service cannot be had here; this plain stand-in lets the app's code run. */
package com.baidu.mapapi;

public class MKDrivingRouteResult {
	private final MKPlanNode start;
	private final MKRoutePlan plan;

	MKDrivingRouteResult(MKPlanNode start, MKRoutePlan plan) {
		this.start = start;
		this.plan = plan;
	}

	/** The one plan. */
	public MKRoutePlan getPlan(int i) {
		// Any index gives this plan; the SDK's result holds a list of plans.
		return plan;
	}

	public MKPlanNode getStart() {
		return start;
	}
}
