/*
 * Shows each drawable id as the image of one grid cell, reusing recycled cells.
 */
package com.midelix.tutu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.midelix.tutu.activity.R;

/**
 * Grid of emoticons. Each item is a drawable id, shown by the cell's root ImageView.
 */
public class FacesAdapter extends BaseListAdapter<Integer> {

    private LayoutInflater layoutInflater;

    public FacesAdapter(Context context) {
        super(context);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = layoutInflater.inflate(R.layout.list_item_face, null);
        ((ImageView) convertView).setImageResource(getItem(position));
        return convertView;
    }
}
