package com.midelix.tutu.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VenueCate1 implements Serializable {
    private static final long serialVersionUID = 1L;

    private int i;//分类唯一编号

    private int p;//上级分类编号

    private String n;//分类名称  简体

    private String m;//分类图标

    private List<VenueCate1> types;//子分类

    /**
     * All keys share one try, so a mistyped key stops the rest: if "p" is not an int, then n, m
     * and types are not read. types stays null when the key is absent, but is an empty list when
     * the array is empty.
     */
    public VenueCate1(JSONObject json) {
        super();
        try {
            if (json.has("i")) {
                i = json.getInt("i");
            }
            if (json.has("p")) {
                p = json.getInt("p");
            }
            if (json.has("n")) {
                n = json.getString("n");
            }
            if (json.has("m")) {
                m = json.getString("m");
            }
            if (json.has("types")) {
                types = new ArrayList<VenueCate1>();
                JSONArray ja = json.getJSONArray("types");
                // This loop index hides the field i, so inside the loop i is the position, not the
                // field.
                for (int i = 0; i < ja.length(); i++) {
                    types.add(new VenueCate1(ja.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getI() {
        return i;
    }

    public int getP() {
        return p;
    }

    public String getN() {
        return n;
    }

    public String getM() {
        return m;
    }

    public List<VenueCate1> getTypes() {
        return types;
    }

}
