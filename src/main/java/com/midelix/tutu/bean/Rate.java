/*
 * Holds four ratings read from JSON as strings, exactly as sent, with no numeric parsing.
 */
package com.midelix.tutu.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评分
 */
public class Rate implements Serializable {

    private static final long serialVersionUID = 1L;

    private String synth;// 综合评分
    private String envir;// 环境评分
    private String taste;// 味道评分
    private String server;// 服务评分

    public Rate(JSONObject json) {
        // Each rating has its own try, so a missing key leaves only that rating null.
        try {
            synth = json.getString("synth");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            envir = json.getString("envir");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            taste = json.getString("taste");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            server = json.getString("server");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers that need numbers must parse these strings themselves and handle null.
     */
    public String getSynth() {
        return synth;
    }

    public String getEnvir() {
        return envir;
    }

    public String getTaste() {
        return taste;
    }

    public String getServer() {
        return server;
    }

}
