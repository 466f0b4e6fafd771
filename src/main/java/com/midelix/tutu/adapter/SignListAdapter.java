/*
 * Fills a feed of check-ins (Sign items) using the list_item_feed layout. Each row shows the
 * poster's avatar and nickname, the venue name, the post text converted by
 * TextUtil.getTextWithImage, the time and an optional photo. Tapping the nickname opens
 * ProfileActivity with the user as an intent extra, and tapping the venue name opens VenueActivity
 * with the venue. Child views are looked up once per inflated row and kept in a ViewHolder stored
 * as the row's tag.
 */
package com.midelix.tutu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.activity.user.ProfileActivity;
import com.midelix.tutu.activity.venue.VenueActivity;
import com.midelix.tutu.api.WSVenue;
import com.midelix.tutu.bean.Sign;
import com.midelix.tutu.util.TextUtil;

public class SignListAdapter extends BaseCacheListAdapter<Sign> {

	private LayoutInflater mInflater;
	private Activity activity;
	private TextView curlikebutton;
	private TutuApplication app;

	public SignListAdapter(Context context, TutuApplication app) {
		super(context);
		// The context is cast to Activity because the row listeners start activities from it; a
		// non-Activity Context throws ClassCastException here.
		activity = (Activity) context;
		mInflater = LayoutInflater.from(context);
		this.app = app;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Only a freshly inflated row gets a new ViewHolder. A recycled row returns the one saved
		// by setTag, so the findViewById lookups run once per row view rather than on every bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_feed, null);
			holder = new ViewHolder();

			holder.image_default_avatar = (ImageView) convertView
					.findViewById(R.id.image_default_avatar);
			holder.text_user_name = (TextView) convertView
					.findViewById(R.id.text_user_name);
			holder.text_at = (TextView) convertView.findViewById(R.id.text_at);
			holder.text_location_name = (TextView) convertView
					.findViewById(R.id.text_location_name);
			holder.text_post_body = (TextView) convertView
					.findViewById(R.id.text_post_body);
			holder.text_create_on = (TextView) convertView
					.findViewById(R.id.text_create_on);
			holder.like_button = (TextView) convertView
					.findViewById(R.id.like_button);
			holder.reply_button = (TextView) convertView
					.findViewById(R.id.reply_button);
			holder.image_checkin_view = (ImageView) convertView
					.findViewById(R.id.image_checkin_view);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Sign sign = getItem(position);

		// TextUtils.isEmpty is true for both null and ""; in that case the default avatar is set
		// directly, so a reused row drops the previous poster's picture.
		if (!TextUtils.isEmpty(sign.getUser().getSavatar())) {
			setCacheImage(holder.image_default_avatar, sign.getUser()
					.getSavatar(), R.drawable.img_default_avatar_small);
		} else {
			holder.image_default_avatar
					.setImageResource(R.drawable.img_default_avatar_small);
		}
		holder.text_user_name.setText(sign.getUser().getNickname());

		// The listener calls getItem(position) when tapped rather than using the sign bound now,
		// so it sends whatever item sits at that position at click time.
		holder.text_user_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ProfileActivity.class);
				intent.putExtra("user", getItem(position).getUser());
				activity.startActivity(intent);
			}
		});

		holder.text_at.setVisibility(View.VISIBLE);
		holder.text_location_name.setText(sign.getVenue().getVenue());
		holder.text_location_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, VenueActivity.class);
				intent.putExtra("venue", getItem(position).getVenue());
				activity.startActivity(intent);
			}
		});

		holder.text_post_body.setText(TextUtil.getTextWithImage(activity,
				sign.getText()));
		holder.text_create_on.setText(sign.getTime());

		// Visibility is set in both branches because rows are reused. Only an image value equal to
		// "" hides the photo; any other value is loaded with the large default drawable as
		// placeholder.
		if (!"".equals(sign.getImg())) {
			holder.image_checkin_view.setVisibility(View.VISIBLE);
			setCacheImage(holder.image_checkin_view, sign.getImg(),
					R.drawable.img_default_avatar_large);
		} else {
			holder.image_checkin_view.setVisibility(View.GONE);
		}

		// The like and reply buttons from the feed layout are hidden on every row of this list.
		holder.like_button.setVisibility(View.GONE);
		holder.reply_button.setVisibility(View.GONE);

		return convertView;
	}

	/**
	 * Holds the child views of one inflated row, so getView can rebind them without searching the
	 * view tree again.
	 */
	private static class ViewHolder {
		ImageView image_default_avatar;
		TextView text_user_name;
		TextView text_at;
		TextView text_location_name;
		TextView text_post_body;
		TextView text_create_on;
		TextView like_button;
		TextView reply_button;
		ImageView image_checkin_view;
	}

	private class UpdateLike extends AsyncTask<Sign, Void, String> {

		@Override
		protected void onPreExecute() {
			curlikebutton.setBackgroundResource(R.drawable.btn_like_pressed);
		}

		@Override
		protected String doInBackground(Sign... params) {
			String result = "0";
			try {
				result = WSVenue.addSignInRecommend(app.getCurrentUser(),
						params[0].getSid());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!"0".equals(result)) {
				curlikebutton.setBackgroundResource(R.drawable.btn_ilike);
				curlikebutton.setText(result);
			} else {
				curlikebutton.setBackgroundResource(R.drawable.btn_nolike);
				Toast.makeText(activity, R.string.net_timeout_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
