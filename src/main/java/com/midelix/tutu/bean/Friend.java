/*
 * Serializable holder of a friend count and the friends, as User entries in the order they were
 * added.
 */
package com.midelix.tutu.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表
 */
public class Friend implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * num is stored as set and is not kept equal to the list size.
     */
    private int num;//好友数量
    /**
     * getFriends returns this list itself, so callers can change it directly.
     */
    private List<User> friends = new ArrayList<User>();

    public int getNum() {
        return num;
    }

    public List<User> getFriends() {
        return friends;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void addFriend(User friend) {
        friends.add(friend);
    }
}
