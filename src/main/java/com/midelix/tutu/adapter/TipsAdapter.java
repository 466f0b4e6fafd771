/*
 * Binds Tip items into list_item_tip rows whose content depends on the hosting activity, checked
 * with instanceof on each bind. Every row shows the tip text, its time, and like and reply counts.
 * The location or author name becomes a link that starts VenueActivity or ProfileActivity, with
 * the venue or user as an extra.
 */
package com.midelix.tutu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.user.ProfileActivity;
import com.midelix.tutu.activity.user.UserTipsActivity;
import com.midelix.tutu.activity.venue.VenueActivity;
import com.midelix.tutu.activity.venue.VenueTipsActivity;
import com.midelix.tutu.bean.Tip;

/**
 * This adapter lists tips: a user's tips show their venue, a venue's tips
 * show their author.
 */
public class TipsAdapter extends BaseCacheListAdapter<Tip> {

	private LayoutInflater inflater;
	private Context context;

	public TipsAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_tip, null);
		}

		final Tip tip = getItem(position);

		// Only one of the two name fields is filled, chosen by the context's type; under any other
		// host activity, neither name is set and no link is attached.
		if (context instanceof UserTipsActivity) {
			TextView text_location_name = (TextView) convertView
					.findViewById(R.id.text_location_name);
			text_location_name.setText(tip.getVenue().getVenue());
			text_location_name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, VenueActivity.class);
					intent.putExtra("venue", tip.getVenue());
					context.startActivity(intent);
				}
			});

		} else if (context instanceof VenueTipsActivity) {
			TextView text_user_name = (TextView) convertView
					.findViewById(R.id.text_user_name);
			text_user_name.setText(tip.getUser().getNickname());
			text_user_name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ProfileActivity.class);
					intent.putExtra("user", tip.getUser());
					context.startActivity(intent);
				}
			});
		}

		TextView text_post_body = (TextView) convertView
				.findViewById(R.id.text_post_body);
		text_post_body.setText(tip.getText());

		TextView text_create_on = (TextView) convertView
				.findViewById(R.id.text_create_on);
		text_create_on.setText(tip.getTime());

		TextView like_button = (TextView) convertView
				.findViewById(R.id.like_button);
		// A count of 0 shows the empty-state background and clears the text. For example,
		// recommendnum 3 shows btn_ilike with "3", and recommendnum 0 shows btn_nolike with no
		// text.
		if (tip.getRecommendnum() != 0) {
			like_button.setBackgroundResource(R.drawable.btn_ilike);
			like_button.setText(String.valueOf(tip.getRecommendnum()));
		} else {
			like_button.setBackgroundResource(R.drawable.btn_nolike);
			like_button.setText(null);
		}

		TextView reply_button = (TextView) convertView
				.findViewById(R.id.reply_button);
		// Replies follow the same rule: replynum 2 gives btn_reply with "2", and replynum 0 gives
		// btn_noreply with the text cleared, so a recycled row never keeps an old count.
		if (tip.getReplynum() != 0) {
			reply_button.setBackgroundResource(R.drawable.btn_reply);
			reply_button.setText(String.valueOf(tip.getReplynum()));
		} else {
			reply_button.setBackgroundResource(R.drawable.btn_noreply);
			reply_button.setText(null);
		}

		return convertView;
	}

}
