/*
 * Binds badges to list rows: each row shows the badge image, loaded through the cached async
 * loader with the small default avatar as placeholder, and the badge count as text.
 */
package com.midelix.tutu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.bean.Badge;

public class BadgeAdapter extends BaseCacheListAdapter<Badge> {

    private LayoutInflater layoutInflater;
    private Context curContext;
    /**
     * When true, getView makes the count text visible; when false it leaves the text's visibility
     * as it already is.
     */
    private boolean isShow = false;

    public BadgeAdapter(Context context, boolean showBadgeNum) {
        super(context);
        this.curContext = context;
        this.isShow = showBadgeNum;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A view is inflated only when the list offers none to recycle; the image and count text
        // are set again for every item.
        if (convertView == null)
            convertView = layoutInflater.inflate(R.layout.list_item_badge, null);
        final Badge badge = getItem(position);
        ImageView badge_img = (ImageView) convertView.findViewById(R.id.badge_img);
        setCacheImage(badge_img, badge.getBadgeImg(), R.drawable.img_default_avatar_small);
        TextView badge_text = (TextView) convertView.findViewById(R.id.badge_text);
        badge_text.setText(String.valueOf(badge.getBadgeNum()));
        if(isShow)
            badge_text.setVisibility(View.VISIBLE);
        return convertView;
    }
}
