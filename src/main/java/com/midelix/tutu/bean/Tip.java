/*
 * Builds a tip from one flat JSON object and passes that same object to the User and Venue
 * constructors, so all three read keys side by side. Two counts come from keys named unlike their
 * fields: recommendnum from "commend_num" and replynum from "comment_num". Venue also reads
 * "comment_num" into its own comment count. A missing key logs a stack trace and leaves 0 or null
 * without stopping the other keys.
 */
package com.midelix.tutu.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Tip implements Serializable {
    private static final long serialVersionUID = -1742686163084352901L;

    private int sid;//提示的编号(int)
    private User user;//提示发布者用户信息：
    private String text; //提示内容(string)
    private Venue venue;//提示所属场地信息
    private String time;//提示发布时间(string)
    private String origin;//提示的来源(string)
    private int recommendnum;//提示被推荐的数量(int)
    private int replynum;//提示被回复的数量(int)

    /**
     * No read depends on another, and each sits in its own try, so the blocks can be reordered
     * freely.
     */
    public Tip(JSONObject json) {
        super();
        this.user = new User(json);
        this.venue = new Venue(json);

        try {
            this.sid = json.getInt("sid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.text = json.getString("text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.time = json.getString("time");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.origin = json.getString("origin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The key is spelled "commend_num"; the "comment_num" read below is a separate key.
            this.recommendnum = json.getInt("commend_num");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.replynum = json.getInt("comment_num");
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

    public String getText() {
        return text;
    }

    public Venue getVenue() {
        return venue;
    }

    public String getTime() {
        return time;
    }

    public int getRecommendnum() {
        return recommendnum;
    }

    public int getReplynum() {
        return replynum;
    }

    public String getOrigin() {
        return origin;
    }
}
