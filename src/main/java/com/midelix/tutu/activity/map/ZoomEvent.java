/*
 * Plain holder of one zoom step. It has setters only, so code outside the class can fill it but
 * not read it back.
 */
package com.midelix.tutu.activity.map;

/**
 * One zoom step of the map: when, to which level, and the direction (-1 out, 1 in).
 */
public class ZoomEvent {

	private long eventTime;
	private int zoomLevel;
	private int action;

	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}

	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	public void setAction(int action) {
		this.action = action;
	}
}
