/*
 * Builds a microblog post from one JSON object, including the forwarded post's id, author
 * nickname, text and image. The same object is passed to the User constructor, so the author's
 * fields come from its top-level keys. The post's own time and text come from the keys "wtime" and
 * "wtext". Each key has its own try, so a missing key logs a stack trace and leaves 0 or null.
 */
package com.midelix.tutu.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广场，用户微博历史
 */
public class Weibo implements Serializable {
    private static final long serialVersionUID = 986877396178940826L;

    private int wid;//微博的唯一编号(int)
    private User user;//微博的用户信息：
    private String time;//微博发表时间(string)
    private String text;//微博的内容(string)
    private String img;//微博照片(string)
    private int replynum;// 回复数量
    private int follownum;// 转发数量
    private String origin;//微博来源(string)
    private int twid;// 被转发的微博编号
    private String tnick;//被转发的微博发布者昵称
    private String ttext;//被转发的微博内容
    private String timg;// 被转发的微博图片地址

    public Weibo(JSONObject json) {
        super();
        this.user = new User(json);
        try {
            this.wid = json.getInt("wid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.time = json.getString("wtime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.text = json.getString("wtext");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.img = json.getString("img");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // follownum and replynum use their field names as keys, unlike Tip, which reads its
            // reply count from "comment_num".
            this.follownum = json.getInt("follownum");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.replynum = json.getInt("replynum");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.origin = json.getString("origin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The t-prefixed fields describe the forwarded post. When their keys are absent they
            // stay 0 or null, and each absence logs a stack trace.
            this.twid = json.getInt("twid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.tnick = json.getString("tnick");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.ttext = json.getString("ttext");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.timg = json.getString("timg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getWid() {
        return wid;
    }

    public User getUser() {
        return user;
    }

    public String getTime() {
        return time;
    }

    public String getText() {
        // Each literal "nbsp;" becomes one space, so "hi nbsp;there" gives "hi  there"; the stored
        // text is left unchanged.
        return text.replaceAll("nbsp;", " ");
    }

    public String getImg() {
        return img;
    }

    public String getOrigin() {
        return origin;
    }

    public int getFollownum() {
        return follownum;
    }

    public int getReplynum() {
        return replynum;
    }

    /**
     * Replaces the author that the constructor built from the post object.
     */
    public void setUser(User muser) {
        this.user = muser;
    }

    public int getTwid() {
        return twid;
    }

    public String getTnick() {
        return tnick;
    }

    public String getTtext() {
        return ttext;
    }

    public String getTimg() {
        return timg;
    }
}
