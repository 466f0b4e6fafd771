/*
 * Shows each User's small avatar through the cache-backed base adapter's setCacheImage, with the
 * small default avatar as fallback.
 */
package com.midelix.tutu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.bean.User;

/**
 * Grid of users' small avatars; the cell's root is the ImageView.
 */
public class UserDiscoverImageAdapter extends BaseCacheListAdapter<User> {

    private LayoutInflater layoutInflater;

    public UserDiscoverImageAdapter(Context context) {
        super(context);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = layoutInflater.inflate(R.layout.list_item_user_image, null);
        // An empty or null savatar shows the default (setCacheImage checks that).
        setCacheImage((ImageView) convertView, getItem(position).getSavatar(),
                R.drawable.img_default_avatar_small);
        return convertView;
    }
}
