/*
 * Serializable holder of a check-in count and the check-ins, as Sign entries in the order they
 * were added.
 */
package com.midelix.tutu.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 签到历史记录
 */
public class History implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * num is stored as set and is not kept equal to the list size.
     */
    private int num;//签到数量
    /**
     * getSigns returns this list itself, so callers can change it directly.
     */
    private List<Sign> signs = new ArrayList<Sign>();

    public int getNum() {
        return num;
    }

    public List<Sign> getSigns() {
        return signs;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void addSign(Sign sign) {
        signs.add(sign);
    }
}
