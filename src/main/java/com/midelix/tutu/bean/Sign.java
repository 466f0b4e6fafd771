/*
 * Turns one check-in JSON object into a serializable value holding the user, the venue and the
 * check-in fields. The same flat object is passed to the User and Venue constructors, so those
 * classes read their keys from it too. For example, "avatar" fills both the user's large avatar
 * and the venue's avatar. Each key has its own try, so a missing or mistyped key only logs a stack
 * trace and leaves that field at 0 or null while the rest still load.
 */
package com.midelix.tutu.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广场，用户签到历史
 */
public class Sign implements Serializable {
    private static final long serialVersionUID = 986877396178940826L;

    private int sid;//签到的唯一编号(int)
    private User user;//签到的用户信息：
    private Venue venue;//签到的场地信息
    private String time;//签到时间(string)
    private String text;//签到心情(string)
    private String img;//签到照片(string)
    private String origin;//签到来源(string)

    /**
     * Static accessor for the serialization id; it has no link to the check-in's own data.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public Sign(JSONObject json) {
        super();
        this.user = new User(json);
        this.venue = new Venue(json);

        try {
            this.sid = json.getInt("sid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.time = json.getString("time");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.text = json.getString("text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.img = json.getString("img");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.origin = json.getString("origin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getSid() {
        return sid;
    }

    public User getUser() {
        return user;
    }

    public Venue getVenue() {
        return venue;
    }

    public String getTime() {
        return time;
    }

    public String getText() {
        // An absent "text" reads as empty. The pattern has no regex metacharacters, so it
        // matches literally: "a nbsp;b" becomes "a  b".
        return text == null ? "" : text.replaceAll("nbsp;", " ");
    }

    public String getImg() {
        return img;
    }

    public String getOrigin() {
        return origin;
    }

    /**
     * Replaces the User built in the constructor; the venue parsed from the same object is kept.
     */
    public void setUser(User muser) {
        this.user = muser;
    }

}
