/*
 * Holds four integers read from the JSON keys chatrequest, replyrequest, friendrequest and
 * messagerequest.
 */
package com.midelix.tutu.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 顶部消息列表
 */
public class Notice {

    private int talk; // 是否请求上微聊
    private int reply; // 是否回复
    private int friend; // 是否添加朋友
    private int message; // 是否私信

    /**
     * Leaves all four values 0.
     */
    public Notice() {
    }

    public Notice(JSONObject json) {
        // One try covers all four reads, so a missing key leaves it and the later values 0.
        try {
            talk = json.getInt("chatrequest");
            reply = json.getInt("replyrequest");
            friend = json.getInt("friendrequest");
            message = json.getInt("messagerequest");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getTalk() {
        return talk;
    }

    public int getReply() {
        return reply;
    }

    public int getFriend() {
        return friend;
    }

    public int getMessage() {
        return message;
    }
}
