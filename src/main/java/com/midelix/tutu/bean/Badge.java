/*
 * Builds a badge record from a JSON object and exposes it through getters, with setters for only
 * some fields. Each key is read in its own try block, so a missing or mistyped key just prints a
 * stack trace and leaves that one field at its default while the rest still load.
 */
package com.midelix.tutu.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 徽章实体类
 */
public class Badge implements Serializable {

	private static final long serialVersionUID = -2486708365913105393L;

	private int badgeId;
	private int eventId;
	private String badgeImg;
	private String badgeName;
	private String badgeVenue;
	/**
	 * Price, count and exchange count start at 0, which is what callers see when the matching key
	 * is absent.
	 */
	private int badgePrice = 0;
	private int badgeNum = 0;
	/**
	 * No JSON key is read for this field; it stays 0 until setExchangeNum is called.
	 */
	private int exchangeNum = 0;
	/**
	 * These four flags are kept as the raw integers from the JSON, with 0 when the key is missing.
	 */
	private int issend;
	private int isuse;
	private int isdown;
	private int isout;
	/**
	 * Times are stored as the strings the JSON gives, without parsing.
	 */
	private String startime; // 开始时间
	private String endtime; // 结束时间

	public Badge(JSONObject json) {
		try {
			badgeId = json.getInt("bid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			eventId = json.getInt("eid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			badgeImg = json.getString("img");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			badgeName = json.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			badgeVenue = json.getString("venue");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			badgePrice = json.getInt("price");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			badgeNum = json.getInt("num");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			issend = json.getInt("issend");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			isuse = json.getInt("isuse");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			isdown = json.getInt("isdown");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			isout = json.getInt("isout");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			startime = json.getString("startime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			endtime = json.getString("endtime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getBadgeId() {
		return badgeId;
	}

	public int getEventId() {
		return eventId;
	}

	/**
	 * Only id, image, name, count, price and exchange count have setters; event id, venue, flags
	 * and times can be set only by the constructor.
	 */
	public void setBadgeId(int badgeId) {
		this.badgeId = badgeId;
	}

	public String getBadgeImg() {
		return badgeImg;
	}

	public void setBadgeImg(String badgeImg) {
		this.badgeImg = badgeImg;
	}

	public String getBadgeName() {
		return badgeName;
	}

	public void setBadgeName(String badgeName) {
		this.badgeName = badgeName;
	}

	public int getBadgeNum() {
		return badgeNum;
	}

	public void setBadgeNum(int badgeNum) {
		this.badgeNum = badgeNum;
	}

	public int getBadgePrice() {
		return badgePrice;
	}

	public void setBadgePrice(int badgePrice) {
		this.badgePrice = badgePrice;
	}

	public int getExchangeNum() {
		return exchangeNum;
	}

	public void setExchangeNum(int exchangeNum) {
		this.exchangeNum = exchangeNum;
	}

	public int getIssend() {
		return issend;
	}

	public int getIsuse() {
		return isuse;
	}

	public String getBadgeVenue() {
		return badgeVenue;
	}

	public int getIsdown() {
		return isdown;
	}

	public int getIsout() {
		return isout;
	}

	public String getStartime() {
		return startime;
	}

	public String getEndtime() {
		return endtime;
	}

}
