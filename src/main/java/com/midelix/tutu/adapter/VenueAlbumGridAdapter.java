/*
 * Shows each Sign's img in a grid cell through the base adapter's setCacheImage, falling back to
 * the small default avatar.
 */
package com.midelix.tutu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.bean.Sign;

/**
 * Grid of check-in photos, one image per cell.
 */
public class VenueAlbumGridAdapter extends BaseCacheListAdapter<Sign> {

    private LayoutInflater layoutInflater;

    public VenueAlbumGridAdapter(Context context) {
        super(context);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = layoutInflater.inflate(R.layout.grid_item_album, null);
        // Unlike the user grid, the image is a child found by id, so the cell layout can wrap it
        // in other views.
        ImageView image_badge = (ImageView) convertView.findViewById(R.id.image_badge);
        setCacheImage(image_badge, getItem(position).getImg(), R.drawable.img_default_avatar_small);
        return convertView;
    }
}
