/*
 * Keeps the items in one ArrayList used by getCount, getItem and getList, so subclasses only
 * supply getView.
 */
package com.midelix.tutu.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the items of a list or grid adapter. clear and addAll only change the list; callers call
 * notifyDataSetChanged themselves.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    /**
     * getList returns this list itself, so changes made through it act directly on the adapter's
     * data.
     */
    private List<T> list = new ArrayList<T>();

    // Subclasses keep what they need of the context themselves.
    public BaseListAdapter(Context context) {
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids change when items shift.
        return position;
    }

    public void clear() {
        list.clear();
    }

    public void addAll(List<T> items) {
        list.addAll(items);
    }

    public List<T> getList() {
        return list;
    }
}
