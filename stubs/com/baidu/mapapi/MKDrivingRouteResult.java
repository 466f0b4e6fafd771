/* Stand-in of the map SDK (com.baidu.mapapi): a renderer, a location device and a vendor's search
 * service cannot be had here; this plain stand-in lets the app's code run. */
package com.baidu.mapapi;

import java.util.Collections;
import java.util.List;

public class MKDrivingRouteResult {
	private final MKPlanNode start;
	private final MKPlanNode end;
	private final List<MKRoutePlan> plans;

	MKDrivingRouteResult(MKPlanNode start, MKPlanNode end, MKRoutePlan plan) {
		this.start = start;
		this.end = end;
		plans = Collections.singletonList(plan);
	}

	public MKRoutePlan getPlan(int i) {
		return plans.get(i);
	}

	public int getNumPlan() {
		return plans.size();
	}

	public MKPlanNode getStart() {
		return start;
	}

	public MKPlanNode getEnd() {
		return end;
	}
}
