/*
 * Fills a venue header in an activity from a Venue: it finds the image, name, address, hours,
 * rating bar and map button by id, writes the venue's values into them, and wires the button to
 * open the map screen with that venue. The context and venue are kept in fields because the click
 * listener reads them later. The accessors only expose or replace view references.
 */
package com.midelix.tutu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.map.MapMarkerActivity;
import com.midelix.tutu.bean.Venue;
import com.midelix.tutu.util.ImageBuilder;

public class VenueHeadView {

	private Context curContext;
	private Venue curVenue;
	private ImageView venue_img;
	private TextView venue_name;
	private TextView venue_address;
	private TextView business_hours;
	private RatingBar venue_rating_bar;
	private Button venue_map_btn;

	
	
	public VenueHeadView(Activity activity, Venue venue) {
		curContext = activity;
		curVenue = venue;
		venue_img = (ImageView) activity.findViewById(R.id.venue_img);
		venue_name = (TextView) activity.findViewById(R.id.venue_name);
		venue_address = (TextView) activity.findViewById(R.id.venue_address);
		business_hours = (TextView) activity.findViewById(R.id.business_hours);
		venue_rating_bar = (RatingBar) activity
				.findViewById(R.id.venue_rating_bar);
		venue_map_btn = (Button) activity.findViewById(R.id.venue_map_btn);

		ImageBuilder.asyncImg(venue.getAvatar(), venue_img);
		venue_name.setText(venue.getVenue());
		// Address and hours are shown after fixed Chinese label prefixes and are concatenated
		// as-is, so a null field is shown as the text "null".
		venue_address.setText("地址：" + venue.getAddress());
		business_hours.setText("营业时间：" + venue.getShop_hours());
		venue_rating_bar.setNumStars(5);
		venue_rating_bar.setMax(100);
		// The star count and the max are set before the rating, so the rating is scaled against 5
		// stars of 20 progress steps each; a grade of 3.5 fills three and a half stars, which is
		// progress 70.
		venue_rating_bar.setRating(venue.getZh_grade());
		// Disabling the bar makes it display-only, so a tap cannot change the shown grade.
		venue_rating_bar.setEnabled(false);
		
		venue_map_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(curContext,MapMarkerActivity.class);
				// The whole Venue goes into the intent under the "venue" key, so Venue must be
				// Serializable or Parcelable, and the map screen reads it by that key.
				it.putExtra("venue", curVenue);
				curContext.startActivity(it);
			}
		});
	}

	public ImageView getVenue_img() {
		return venue_img;
	}

	public void setVenue_img(ImageView venue_img) {
		this.venue_img = venue_img;
	}

	public TextView getVenue_name() {
		return venue_name;
	}

	public void setVenue_name(TextView venue_name) {
		this.venue_name = venue_name;
	}

	public TextView getVenue_address() {
		return venue_address;
	}

	public void setVenue_address(TextView venue_address) {
		this.venue_address = venue_address;
	}

	public TextView getBusiness_hours() {
		return business_hours;
	}

	public void setBusiness_hours(TextView business_hours) {
		this.business_hours = business_hours;
	}

	public RatingBar getVenue_rating_bar() {
		return venue_rating_bar;
	}

	public void setVenue_rating_bar(RatingBar venue_rating_bar) {
		this.venue_rating_bar = venue_rating_bar;
	}
}
