/*
 * Builds an event from a JSON object; only the start time, end time and expiry flag can be changed
 * afterwards.
 */
package com.midelix.tutu.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动实体类
 */
public class Event implements Serializable {

	private static final long serialVersionUID = 1L;

	private int eid; // 活动ID
	private String title; // 活动标题
	private String body; // 活动内容
	private int badge; // 活动徽章情况
	private String time; // 活动时间
	private String startime; // 开始时间
	private String endtime; // 结束时间
	private boolean isout; // 是否过期

	public Event(JSONObject json) {
		try {
			// All reads share one try, so the first missing key leaves it and every later field
			// null, 0 or false.
			eid = json.getInt("eid");
			title = json.getString("title");
			body = json.getString("body");
			badge = json.getInt("badge");
			time = json.getString("time");
			startime = json.getString("start");
			// The JSON keys "start" and "end" fill startime and endtime.
			endtime = json.getString("end");
			// parseBoolean yields true only for the text "true" in any letter case; any other text
			// gives false.
			isout = Boolean.parseBoolean(json.getString("isout"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getEid() {
		return eid;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public int getBadge() {
		return badge;
	}

	public String getTime() {
		return time;
	}

	public String getStartime() {
		return startime;
	}
	
	public void setStartime(String startime) {
		this.startime = startime;
	}
	
	public String getEndtime() {
		return endtime;
	}
	
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	
	public boolean isIsout() {
		return isout;
	}
	
	public void setIsout(boolean isout) {
		this.isout = isout;
	}
	
}
