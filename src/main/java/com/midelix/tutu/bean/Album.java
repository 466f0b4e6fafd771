/*
 * Serializable holder of a photo count and the photos, as Sign entries in the order they were
 * added.
 */
package com.midelix.tutu.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册：带照片的签到
 */
public class Album implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * num is stored as set and is not kept equal to the list size.
     */
    private int num;//照片数量
    /**
     * getPhotos returns this list itself, so callers can change it directly.
     */
    private List<Sign> photos = new ArrayList<Sign>();

    public int getNum() {
        return num;
    }

    public List<Sign> getPhotos() {
        return photos;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void addPhoto(Sign photo) {
        photos.add(photo);
    }
}
