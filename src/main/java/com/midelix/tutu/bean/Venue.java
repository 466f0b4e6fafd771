/*
 * Parses a venue from one JSON object: identity, contact details, category, three grades,
 * coordinates, visit and review counts, an optional mayor and a photo album, plus the object's raw
 * text. Each key has its own try, and a missing or mistyped key prints a stack trace and leaves
 * that field at 0, false or null. Sign and Tip pass their whole object here, so when both a User
 * and a Venue are built from one object, they read the same keys.
 */
package com.midelix.tutu.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Venue implements Serializable {
    private static final long serialVersionUID = 1L;

    private int vid;//场地唯一编号
    private String venue;//场地名称
    private String address;//地址
    private String tel;// 电话
    private String shop_hours;// 营业时间
    private boolean isstress; //true表示是庄
    private boolean isgroom; //true表示是紫主
    private String avatar;//大头像地址
    private String cate_avatar;//活动底部小图标
    private String atmosphere;//氛围
    private String special;//特色
    private int cateid;//分类编号
    private String catename;//分类名称
    private float hj_grade;//环境分值
    private float fw_grade;//服务分值
    private float zh_grade;//综合分值
    private double map_x, map_y;//纬度  经度
    private int come_num; // 到访人数
    private int tips;//提示数
    private int wants; //想去的人数
    private int comments;//点评数量
    private User mayor;//最少访问一次的用户为场地拥有者
    private Album photos;
    /**
     * Raw text of the source object, captured at the end of the constructor.
     */
    private String json;

    /**
     * Several fields map to keys with other names: address from "addr", tips from "tip_num",
     * comments from "comment_num" and wants from "want_num". No read depends on another, so the
     * blocks can be reordered.
     */
    public Venue(JSONObject json) {
        super();
        try {
            this.vid = json.getInt("vid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // getBoolean also accepts the strings "true" and "false", ignoring case; any other
            // value throws and leaves false.
            this.isstress = json.getBoolean("isstress");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.isgroom = json.getBoolean("isgroom");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.venue = json.getString("venue");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.avatar = json.getString("avatar");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.cate_avatar = json.getString("cate_avatar");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.address = json.getString("addr");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.tel = json.getString("tel");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.shop_hours = json.getString("shop_hours");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.cateid = json.getInt("cateid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.catename = json.getString("catename");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Grades are read as strings: an empty string gives 0, while "4.5" gives 4.5. Text
            // that is not a number raises NumberFormatException, which this catch does not cover,
            // so that exception leaves the constructor.
            if (!TextUtils.isEmpty(json.getString("hj_grade"))) {
                this.hj_grade = Float.parseFloat(json.getString("hj_grade"));
            } else {
                this.hj_grade = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same rule as hj_grade: empty gives 0, and non-numeric text throws out of the
        // constructor.
        try {
            if (!TextUtils.isEmpty(json.getString("fw_grade"))) {
                this.fw_grade = Float.parseFloat(json.getString("fw_grade"));
            } else {
                this.fw_grade = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The same empty-or-number rule applies to the overall grade.
        try {
            if (!TextUtils.isEmpty(json.getString("zh_grade"))) {
                this.zh_grade = Float.parseFloat(json.getString("zh_grade"));
            } else {
                this.zh_grade = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // map_x takes the first number and map_y the second, so "116.4,39.9" gives map_x
            // 116.4. An empty value, one without a comma or a non-number leaves 0 from there on.
            String[] sp = json.getString("coord").split(",");
            this.map_x = Double.parseDouble(sp[0]);
            this.map_y = Double.parseDouble(sp[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // getInt converts a numeric string as well, and truncates a fraction, so 3.7 gives 3.
            this.come_num = json.getInt("come_num");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // mayor stays null when the key is missing or is not an object. When it is present, it
            // is a full User, and its own nested lists are parsed too.
            this.mayor = new User(json.getJSONObject("mayor"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The album is created before its key is read, so getPhotos never returns null. Each
            // photo entry is a Sign built from its element. num is read first but set only once
            // the "photos" array is found.
            photos = new Album();
            JSONObject jo = json.getJSONObject("photos");
            int num = jo.getInt("num");
            JSONArray ja = jo.getJSONArray("photos");
            photos.setNum(num);
            for (int i = 0; i < ja.length(); i++) {
                photos.addPhoto(new Sign(ja.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The key here is "tip_num", while User reads its tip count from "tips".
            this.tips = json.getInt("tip_num");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Tip reads this same "comment_num" key into its reply count when both parse one
            // object.
            this.comments = json.getInt("comment_num");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.wants = json.getInt("want_num");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.special = json.getString("special");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.atmosphere = json.getString("atmosphere");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.json = json.toString();
    }

    public int getVid() {
        return vid;
    }

    public String getVenue() {
        return venue;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAddress() {
        return address;
    }

    public String getShop_hours() {
        return shop_hours;
    }

    public String getTel() {
        return tel;
    }

    public int getCateid() {
        return cateid;
    }

    public String getCatename() {
        return catename;
    }

    public double getMap_x() {
        return map_x;
    }

    public double getMap_y() {
        return map_y;
    }

    public float getHj_grade() {
        return hj_grade;
    }

    public float getFw_grade() {
        return fw_grade;
    }

    public float getZh_grade() {
        return zh_grade;
    }

    public int getCome_num() {
        return come_num;
    }

    public int getComments() {
        return comments;
    }

    public User getMayor() {
        return mayor;
    }

    public Album getPhotos() {
        return photos;
    }

    public int getTips() {
        return tips;
    }

    public int getWants() {
        return wants;
    }

    /**
     * Returns the stored raw text, not a fresh serialization of the fields.
     */
    public String getJson() {
        return json;
    }

    public String getSpecial() {
        return special;
    }


    public boolean isIsstress() {
        return isstress;
    }


    public boolean isIsgroom() {
        return isgroom;
    }

    public String getCate_avatar() {
        return cate_avatar;
    }


    public String getAtmosphere() {
        return atmosphere;
    }

}
