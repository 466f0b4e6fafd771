/*
 * Builds a comment, including its author as a User made from the same JSON object.
 */
package com.midelix.tutu.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群评论
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	private int cid;
	private User user;
	private String text;
	private String time;
	private String origin;

	public Comment(JSONObject json) {
		// All five reads share one try block, so the first missing key stops the rest and leaves
		// later fields null or 0; for example, no "text" key leaves text, time and origin null.
		try {
			cid = json.getInt("cid");
			user = new User(json);
			text = json.getString("text");
			time = json.getString("time");
			origin = json.getString("origin");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	public int getCid() {
		return cid;
	}

	public User getUser() {
		return user;
	}

	public String getText() {
		return text;
	}

	public String getTime() {
		return time;
	}

	public String getOrigin() {
		return origin;
	}
}
