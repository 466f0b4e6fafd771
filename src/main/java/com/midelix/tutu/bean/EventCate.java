/*
 * Builds an event category with its id, name and first event, the last parsed as a nested Event.
 */
package com.midelix.tutu.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动类别列表
 */
public class EventCate implements Serializable {

    private static final long serialVersionUID = 1L;

    private int cateId; // 类别ID
    private String cateName; // 类别名称
    private Event cateFirstEvent; // 类别信息

    public EventCate(JSONObject json) {
        try {
            // Because both reads share a try, a missing "cateid" also leaves cateName null.
            cateId = json.getInt("cateid");
            cateName = json.getString("catename");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // A missing or non-object "firstevent" leaves cateFirstEvent null, so callers must
            // check before use; id and name still load.
            cateFirstEvent = new Event(json.getJSONObject("firstevent"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public int getCateId() {
        return cateId;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public Event getCateFirstEvent() {
        return cateFirstEvent;
    }

    public void setCateFirstEvent(Event cateFirstEvent) {
        this.cateFirstEvent = cateFirstEvent;
    }

}
