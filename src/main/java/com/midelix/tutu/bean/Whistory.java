/*
 * Holds a microblog count and a growing list of posts. The count is set separately, so getNum can
 * differ from getList().size(), as when User sets it from "num".
 */
package com.midelix.tutu.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 微博历史记录
 */
public class Whistory implements Serializable {
    private static final long serialVersionUID = 1L;

    private int num;//微博数量
    private List<Weibo> list = new ArrayList<Weibo>();

    public int getNum() {
        return num;
    }

    public List<Weibo> getList() {
        return list;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void addWeibo(Weibo weibo) {
        list.add(weibo);
    }
}
