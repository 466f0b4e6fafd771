package com.midelix.tutu.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VenueCate1 implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;//分类唯一编号

    private int parentId;//上级分类编号

    private String name;//分类名称  简体

    private String icon;//分类图标

    private List<VenueCate1> types;//子分类

    /**
     * All keys share one try, so a mistyped key stops the rest: if "p" is not an int, then name, icon
     * and types are not read. types stays null when the key is absent, but is an empty list when
     * the array is empty.
     */
    public VenueCate1(JSONObject json) {
        super();
        try {
            if (json.has("i")) {
                id = json.getInt("i");
            }
            if (json.has("p")) {
                parentId = json.getInt("p");
            }
            if (json.has("n")) {
                name = json.getString("n");
            }
            if (json.has("m")) {
                icon = json.getString("m");
            }
            if (json.has("types")) {
                types = new ArrayList<VenueCate1>();
                JSONArray ja = json.getJSONArray("types");
                for (int i = 0; i < ja.length(); i++) {
                    types.add(new VenueCate1(ja.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public List<VenueCate1> getTypes() {
        return types;
    }

}
