/*
 * Binds User items into list_item_user rows that show the avatar and nickname, with no click
 * handling.
 */
package com.midelix.tutu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.bean.User;

public class UserListAdapter extends BaseCacheListAdapter<User> {

	private LayoutInflater mInflater;

	public UserListAdapter(Context context) {
		super(context);

		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no view is passed in for reuse; both fields are rewritten on
		// every call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_user, null);
		}

		User user = getItem(position);

		// When savatar is null or empty, the default drawable is set directly rather than loaded
		// through setCacheImage, which also clears the picture a recycled row was showing.
		ImageView image_default_avatar = (ImageView) convertView
				.findViewById(R.id.image_default_avatar);

		// set avatar
		if (!TextUtils.isEmpty(user.getSavatar())) {
			setCacheImage(image_default_avatar, user.getSavatar(),
					R.drawable.img_default_avatar_small);
		} else {
			image_default_avatar
					.setImageResource(R.drawable.img_default_avatar_small);
		}

		TextView text_user_name = (TextView) convertView
				.findViewById(R.id.text_user_name);
		text_user_name.setText(user.getNickname());

		return convertView;
	}

}
