/*
 * Holds user settings (location, refresh frequency and notification switches) read from a JSON
 * object, either at construction or later through converBean, and keeps the source JSON text in
 * the json field. The constructor reads each part in its own try block and tolerates missing keys,
 * while converBean reads strictly and stops at the first error. Both split the coord string into
 * longitude and latitude.
 */
package com.midelix.tutu.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Config implements Serializable {

	private static final long serialVersionUID = -499661025888721373L;

	private int province_id; // 省ID
	private int city_id; // 城市ID
	private String province_val; // 省值
	private String city_val; // 城市值
	/**
	 * lat and lon are derived from coord rather than read as their own keys.
	 */
	private double lat; // 纬度
	private double lon; // 经度
	private String coord; // 原始经纬度
	private int refresh_frequency; // 刷新频率
	private String refresh_frequency_text; // 刷新楼层说明
	private boolean is_notification; // 是否推送
	private boolean is_vibrate; // 是否震动
	private boolean is_chime; // 是否请求上微聊
	private boolean is_msg; // 是否私信
	private boolean is_reply; // 是否回复
	private boolean is_request; // 是否添加朋友
	private boolean is_unreadpm; // 是否回复查看
	/**
	 * Raw text of the JSON object last loaded, set by both the constructor and converBean.
	 */
	private String json;
	private int distances;

	/**
	 * Leaves every field at its Java default, for callers that fill the object through setters or
	 * converBean.
	 */
	public Config() {
	}

	/**
	 * Although declared to throw JSONException, every read here is wrapped, so failures only print
	 * a stack trace and leave the affected fields at their defaults.
	 */
	public Config(JSONObject json) throws JSONException {
		try {
			province_id = json.getInt("province_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			city_id = json.getInt("city_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			province_val = json.getString("province_val");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			city_val = json.getString("city_val");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			coord = json.getString("coord");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 分割经纬度
		try {
			// The coord text is longitude first: "116.4,39.9" gives lon 116.4 and lat 39.9. If
			// coord was never read it is null and split throws, and with fewer than two parts the
			// index fails; either way lat and lon stay 0.
			String[] coordArr = coord.split(",");
			lat = Double.parseDouble(coordArr[1]);
			lon = Double.parseDouble(coordArr[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The text is read only after the frequency succeeds, so a missing refresh_frequency
			// also leaves refresh_frequency_text null.
			refresh_frequency = json.getInt("refresh_frequency");
			refresh_frequency_text = json.getString("refresh_frequency_text");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			is_notification = json.getBoolean("is_notification");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			is_vibrate = json.getBoolean("is_vibrate");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// These five switches share one try, so a missing key leaves it and every later switch
			// false; is_notification and is_vibrate are read separately and are not affected.
			is_chime = json.getBoolean("is_chime");
			is_msg = json.getBoolean("is_msg");
			is_reply = json.getBoolean("is_reply");
			is_request = json.getBoolean("is_request");
			is_unreadpm = json.getBoolean("is_unreadpm");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			distances = json.getInt("distances");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			this.json = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Strict counterpart of the constructor for reloading an existing object: the first missing
	 * key or bad coord throws, and fields assigned before it keep their new values while the rest
	 * keep the old ones, so the object can be left partly updated.
	 */
	public void converBean(JSONObject json) throws JSONException {
		province_id = json.getInt("province_id");
		city_id = json.getInt("city_id");
		province_val = json.getString("province_val");
		city_val = json.getString("city_val");
		coord = json.getString("coord");
		// 分割经纬度
		String[] coordArr = coord.split(",");
		lat = Double.parseDouble(coordArr[1]);
		lon = Double.parseDouble(coordArr[0]);
		refresh_frequency = json.getInt("refresh_frequency");
		refresh_frequency_text = json.getString("refresh_frequency_text");
		is_notification = json.getBoolean("is_notification");
		is_vibrate = json.getBoolean("is_vibrate");
		is_chime = json.getBoolean("is_chime");
		is_msg = json.getBoolean("is_msg");
		is_reply = json.getBoolean("is_reply");
		is_request = json.getBoolean("is_request");
		is_unreadpm = json.getBoolean("is_unreadpm");
		distances = json.getInt("distances");
		// json is written last, so it only reflects the new object when every earlier read
		// succeeded.
		this.json = json.toString();
	}

	public int getProvince_id() {
		return province_id;
	}

	public void setProvince_id(int province_id) {
		this.province_id = province_id;
	}

	public int getCity_id() {
		return city_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public String getProvince_val() {
		return province_val;
	}

	public void setProvince_val(String province_val) {
		this.province_val = province_val;
	}

	public String getCity_val() {
		return city_val;
	}

	public void setCity_val(String city_val) {
		this.city_val = city_val;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public String getCoord() {
		return coord;
	}

	public void setCoord(String coord) {
		this.coord = coord;
	}

	public int getRefresh_frequency() {
		return refresh_frequency;
	}

	public void setRefresh_frequency(int refresh_frequency) {
		this.refresh_frequency = refresh_frequency;
	}

	public String getRefresh_frequency_text() {
		return refresh_frequency_text;
	}

	public void setRefresh_frequency_text(String refresh_frequency_text) {
		this.refresh_frequency_text = refresh_frequency_text;
	}

	public boolean isIs_notification() {
		return is_notification;
	}

	public void setIs_notification(boolean is_notification) {
		this.is_notification = is_notification;
	}

	public boolean isIs_vibrate() {
		return is_vibrate;
	}

	public void setIs_vibrate(boolean is_vibrate) {
		this.is_vibrate = is_vibrate;
	}

	public boolean isIs_chime() {
		return is_chime;
	}

	public void setIs_chime(boolean is_chime) {
		this.is_chime = is_chime;
	}

	public boolean isIs_msg() {
		return is_msg;
	}

	public void setIs_msg(boolean is_msg) {
		this.is_msg = is_msg;
	}

	public boolean isIs_reply() {
		return is_reply;
	}

	public void setIs_reply(boolean is_reply) {
		this.is_reply = is_reply;
	}

	public boolean isIs_request() {
		return is_request;
	}

	public void setIs_request(boolean is_request) {
		this.is_request = is_request;
	}

	public boolean isIs_unreadpm() {
		return is_unreadpm;
	}

	public void setIs_unreadpm(boolean is_unreadpm) {
		this.is_unreadpm = is_unreadpm;
	}

	public int getDistances() {
		return distances;
	}

	public void setDistances(int distances) {
		this.distances = distances;
	}
	
	@Override
	public String toString() {
		
		return null;
	}
}
