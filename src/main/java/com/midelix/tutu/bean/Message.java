/*
 * Builds a private message from one JSON object, with the sender made by User from that same
 * object.
 */
package com.midelix.tutu.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信 实体类
 */
public class Message implements Serializable {

    private static final long serialVersionUID = 1L;

    private User user;
    private String time;
    private String body;
    private int id;

    public Message(JSONObject json) {
        user = new User(json);
        // Id, time and body are read separately, so a missing key leaves only its own field at 0
        // or null.
        try {
            id = json.getInt("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            time = json.getString("time");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            body = json.getString("body");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public User getUser() {
        return user;
    }

    public String getTime() {
        return time;
    }

    public String getBody() {
        return body;
    }

    public int getId() {
        return id;
    }

}
