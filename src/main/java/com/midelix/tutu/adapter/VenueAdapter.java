/*
 * Binds Venue items into venue search result rows. Each row shows a category image, name, address,
 * the distance from Tutu.curLocation, an event marker when isstress is true and a different
 * background when isgroom is true.
 */
package com.midelix.tutu.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midelix.tutu.Tutu;
import com.midelix.tutu.activity.R;
import com.midelix.tutu.bean.Venue;
import com.midelix.tutu.util.LocationRange;

public class VenueAdapter extends BaseCacheListAdapter<Venue> {

	private LayoutInflater mInflater;
	private Activity activity;

	public VenueAdapter(Context context) {
		super(context);
		activity = (Activity) context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.list_item_venue_search, null);
		}

		Venue v = getItem(position);

		// Image loading sits in a try block, so an exception there is only printed and the row
		// still gets its text fields.
		try {
			ImageView image_place = (ImageView) rowView
					.findViewById(R.id.image_place);
			setCacheImage(image_place, v.getCate_avatar(),
					R.drawable.img_default_avatar_small);
			// set avatar
			if (!TextUtils.isEmpty(v.getCate_avatar())) {
				setCacheImage(image_place, v.getCate_avatar(),
						R.drawable.img_default_avatar_small);
			} else {
				image_place
						.setImageResource(R.drawable.img_default_avatar_small);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		TextView text_venue_name = (TextView) rowView
				.findViewById(R.id.text_venue_name);
		text_venue_name.setText(v.getVenue());
		TextView text_venue_addr = (TextView) rowView
				.findViewById(R.id.text_venue_addr);
		text_venue_addr.setText(v.getAddress());

		TextView dist_text = (TextView) rowView.findViewById(R.id.dist_text);
		// Distance is computed only when Tutu.curLocation is set. The call passes the current
		// latitude and longitude first, then the venue's map_y and map_x in that order.
		if (Tutu.curLocation != null) {
			dist_text.setVisibility(View.VISIBLE);
			dist_text.setText(LocationRange.getDistanceM(Tutu.curLocation
					.getLatitude(), Tutu.curLocation.getLongitude(), v
					.getMap_y(), v.getMap_x()));
		}

		TextView img_withevent = (TextView) rowView
				.findViewById(R.id.img_withevent);
		// The marker visibility and the background are each set in both branches, so reused rows
		// do not carry over the previous venue's state.
		if (v.isIsstress()) {
			img_withevent.setVisibility(View.VISIBLE);
		} else {
			img_withevent.setVisibility(View.GONE);
		}

		View venue_layout = rowView.findViewById(R.id.venue_layout);
		if (v.isIsgroom()) {
			venue_layout.setBackgroundResource(R.color.isgroom_color);
		} else {
			venue_layout.setBackgroundResource(R.drawable.list_item_selector);
		}

		return rowView;
	}

}
