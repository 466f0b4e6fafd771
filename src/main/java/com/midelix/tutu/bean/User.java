/*
 * Parses a user profile from JSON, including optional nested lists of check-ins, microblog posts,
 * friends and photos, and keeps the raw text of the object. Every key is read in its own try with
 * an empty catch, so missing or mistyped keys leave defaults silently, unlike Sign, Tip, Venue and
 * Weibo, which log them. The nested lists recurse. Each check-in and photo becomes a Sign, which
 * builds a User and a Venue from the same element. Each friend becomes a User that parses its own
 * nested lists.
 */
package com.midelix.tutu.bean;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {
    private static final long serialVersionUID = -5546312428439301576L;

    private String sessionid;
    private String uid;//用户唯一编号
    private String nickname;//昵称
    private String bavatar;//大头像地址
    private String savatar;//小头像地址
    private String bio;//用户的签名
    private int point;//  用户当前的泡果数量    (绿果)
    private String areap;//用户当前所在的省名称
    private String areac;//用户当前所在的城市名称
    private String areacodep;// 省编码
    private String areacodec; // 城市编码 
    private int badge;//用户被授予的徽章数量
    private int todaypoint;// 今日的泡果数
    private int tips;//提示数量
    private int isfriend;//0表示不是TUTU的好友，1表示是TUTU的好友
    private boolean isme;//是否是请求的用户自己，true表示是请求用户自己，false表示不是，
    private String coord;//坐标点:"经度,纬度"
    private double mLon, mLat;//经度  纬度
    private History history;//签到历史列表
    private Album photos;//拍照列表信息：
    private Whistory weibohistory;//微博历史列表信息：
    private Friend friend;//好友列表
    /**
     * Raw text of the source object, set at the end of the constructor and returned by getJson.
     */
    private String json;

    public User(JSONObject json) {
        super();
        try {
            this.sessionid = json.getString("session");
        } catch (JSONException e) {
        }
        try {
            this.uid = json.getString("uid");
        } catch (JSONException e) {
        }
        try {
            this.nickname = json.getString("nickname");
        } catch (JSONException e) {
        }
        try {
            this.bavatar = json.getString("avatar");
        } catch (JSONException e) {
        }
        try {
            this.savatar = json.getString("avatars");
        } catch (JSONException e) {
        }
        try {
            this.bio = json.getString("bio");
        } catch (JSONException e) {
        }
        try {
            this.areap = json.getString("areap");
        } catch (JSONException e) {
        }
        try {
            this.areac = json.getString("areac");
        } catch (JSONException e) {
        }
        try {
            this.badge = json.getInt("badge");
        } catch (JSONException e) {
        }
        try {
            this.point = json.getInt("point");
        } catch (JSONException e) {
        }
        try {
            this.tips = json.getInt("tips");
        } catch (JSONException e) {
        }
        try {
            this.isfriend = json.getInt("isfriend");
        } catch (JSONException e) {
        }
        try {
            this.isme = json.getBoolean("isme");
        } catch (JSONException e) {
        }
        try {
            // coord is "lon,lat", so "116.4,39.9" gives mLon 116.4 and mLat 39.9. An empty value,
            // one without a comma or a non-number leaves 0 from there on.
            this.coord = json.getString("coord");
            String[] loc = coord.split(",");
            this.mLon = Double.parseDouble(loc[0]);
            this.mLat = Double.parseDouble(loc[1]);
        } catch (Exception e) {
        }
        try {
            this.todaypoint = json.getInt("todaypoint");
        } catch (JSONException e) {
        }
        try {
            // history, weibohistory, friend and photos are each created before their key is read,
            // so they are never null after construction, only empty when the key is missing.
            history = new History();
            JSONObject jo = json.getJSONObject("history");
            // num comes from the server's count, not from the array size. If "num" is missing, the
            // exception skips the array and the list stays empty. An element that is not an object
            // stops the loop but keeps the entries already added.
            history.setNum(jo.getInt("num"));
            JSONArray ja = jo.getJSONArray("signs");
            for (int i = 0; i < ja.length(); i++) {
                history.addSign(new Sign(ja.getJSONObject(i)));
            }
        } catch (JSONException e) {
        }

        try {
            weibohistory = new Whistory();
            JSONObject jo = json.getJSONObject("miniblog");
            weibohistory.setNum(jo.getInt("num"));
            JSONArray ja = jo.getJSONArray("weibo");
            for (int i = 0; i < ja.length(); i++) {
                weibohistory.addWeibo(new Weibo(ja.getJSONObject(i)));
            }
        } catch (JSONException e) {
        }

        try {
            // Friend entries are full User objects parsed from the inner "friend" array, so a
            // friend that carries its own "friend" key is parsed recursively in the same way.
            friend = new Friend();
            JSONObject jo = json.getJSONObject("friend");
            friend.setNum(jo.getInt("num"));
            JSONArray ja = jo.getJSONArray("friend");
            for (int i = 0; i < ja.length(); i++) {
                friend.addFriend(new User(ja.getJSONObject(i)));
            }
        } catch (JSONException e) {
        }

        try {
            photos = new Album();
            JSONObject jo = json.getJSONObject("photos");
            // Unlike the blocks above, num is read first but set only after the array is found, so
            // a missing "photos" array leaves the album count unset too.
            int num = jo.getInt("num");
            JSONArray ja = jo.getJSONArray("photos");
            photos.setNum(num);
            for (int i = 0; i < ja.length(); i++) {
                photos.addPhoto(new Sign(ja.getJSONObject(i)));
            }
        } catch (JSONException e) {
        }
        // Kept as text so that getJson can return the whole source object, including keys this
        // class does not map.
        this.json = json.toString();

    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getBavatar() {
        return bavatar;
    }

    public String getSavatar() {
        return savatar;
    }

    public String getBio() {
        return bio;
    }

    public int getPoint() {
        return point;
    }

    public String getAreap() {
        return areap;
    }

    public String getAreac() {
        return areac;
    }

    public String getAreacodep() {
        return areacodep;
    }

    public String getAreacodec() {
        return areacodec;
    }

    public int getBadge() {
        return badge;
    }

    public int getTodaypoint() {
        return todaypoint;
    }

    public double getmLat() {
        return mLat;
    }

    /**
     * Overwrites the value parsed from coord; coord itself is not updated, so getCoord may
     * disagree afterwards.
     */
    public void setmLat(double mLat) {
        this.mLat = mLat;
    }

    public double getmLon() {
        return mLon;
    }

    public void setmLon(double mLon) {
        this.mLon = mLon;
    }

    public String getCoord() {
        return coord;
    }

    public History getHistory() {
        return history;
    }

    public Whistory getWeibohistory() {
        return weibohistory;
    }

    public Album getPhotos() {
        return photos;
    }

    public Friend getFriend() {
        return friend;
    }

    /**
     * Returns the raw int read from "isfriend", or 0 when the key was missing.
     */
    public int isIsfriend() {
        return isfriend;
    }

    public int getTips() {
        return tips;
    }

    public boolean isIsme() {
        return isme;
    }

    public String getJson() {
        return json;
    }


    @Override
    public String toString() {
        // Concatenates uid and nickname into JSON-shaped text. A null field appears as the word
        // null inside quotes, e.g. {"UserID":"null","NickName":"a"}.
        return "{\"UserID\":\"" + uid + "\",\"NickName\":\"" + nickname + "\"}";
    }
}
