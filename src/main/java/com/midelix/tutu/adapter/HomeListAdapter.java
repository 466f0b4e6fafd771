/*
 * Renders each Weibo post of the feed into a list row, reusing inflated rows through a ViewHolder
 * kept as the view's tag. For every position it fills in the author's avatar and nickname, the
 * post text with inline images, the time, the like and reply counters, an optional attached
 * picture and, for a forwarded post, a nested block with the original text and picture. Tapping
 * the avatar or the name opens the author's profile, and tapping the like button opens the forward
 * screen for that post. Remote pictures go through the inherited setCacheImage with a placeholder
 * drawable.
 */
package com.midelix.tutu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.user.ForwardWeiboActivity;
import com.midelix.tutu.activity.user.ProfileActivity;
import com.midelix.tutu.bean.Weibo;
import com.midelix.tutu.util.TextUtil;

public class HomeListAdapter extends BaseCacheListAdapter<Weibo> {
	private LayoutInflater mInflater;
	/**
	 * The constructor's context cast to Activity so that click handlers can start activities;
	 * passing a non-Activity context fails in the constructor with ClassCastException.
	 */
	private Activity activity;

	public HomeListAdapter(Context context) {
		super(context);
		activity = (Activity) context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row looks up its child views. A recycled row reuses the holder
		// in its tag and still shows the previous post, so every view below must be reset on each
		// call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_feed, null);
			holder = new ViewHolder();
			holder.image_default_avatar = (ImageView) convertView
					.findViewById(R.id.image_default_avatar);
			holder.text_user_name = (TextView) convertView
					.findViewById(R.id.text_user_name);
			holder.text_said = (TextView) convertView
					.findViewById(R.id.text_said);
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
			holder.root_layout = convertView
					.findViewById(R.id.root_layout);
			holder.text_root_post_body = (TextView) convertView
					.findViewById(R.id.text_root_post_body);
			holder.image_root_checkin_view = (ImageView) convertView
					.findViewById(R.id.image_root_checkin_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Weibo weibo = getItem(position);
		// A null or empty small-avatar URL shows the bundled placeholder directly instead of going
		// through the image cache.
		if (!TextUtils.isEmpty(weibo.getUser().getSavatar())) {
			setCacheImage(holder.image_default_avatar, weibo.getUser()
					.getSavatar(), R.drawable.img_default_avatar_small);
		} else {
			holder.image_default_avatar
					.setImageResource(R.drawable.img_default_avatar_small);
		}
		// Listeners are attached again on every bind so that the captured weibo matches the
		// current position even when the row is recycled.
		holder.image_default_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ProfileActivity.class);
				intent.putExtra("user", weibo.getUser());
				activity.startActivity(intent);
			}
		});
		holder.text_user_name.setText(weibo.getUser().getNickname());
		holder.text_user_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ProfileActivity.class);
				intent.putExtra("user", weibo.getUser());
				activity.startActivity(intent);
			}
		});

		holder.text_said.setVisibility(View.VISIBLE);
		holder.text_post_body.setText(TextUtil.getTextWithImage(activity, weibo
				.getText()));
		holder.text_create_on.setText(weibo.getTime());
		// A zero count gets the empty background and no text; any other count, e.g. 5, gets the
		// filled background and the text "5". The reply button below follows the same rule.
		if (weibo.getFollownum() != 0) {
			holder.like_button.setBackgroundResource(R.drawable.btn_ilike);
			holder.like_button.setText(String.valueOf(weibo.getFollownum()));
		} else {
			holder.like_button.setBackgroundResource(R.drawable.btn_nolike);
			holder.like_button.setText(null);
		}
		if (weibo.getReplynum() != 0) {
			holder.reply_button.setBackgroundResource(R.drawable.btn_reply);
			holder.reply_button.setText(String.valueOf(weibo.getReplynum()));
		} else {
			holder.reply_button.setBackgroundResource(R.drawable.btn_noreply);
			holder.reply_button.setText(null);
		}

		holder.like_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						ForwardWeiboActivity.class);
				intent.putExtra("weibo", weibo);
				activity.startActivity(intent);
			}
		});

		// The picture is shown whenever getImg is anything other than the empty string. Otherwise
		// it is hidden explicitly, because a recycled row may still show the picture of an earlier
		// post.
		if (!"".equals(weibo.getImg())) {
			holder.image_checkin_view.setVisibility(View.VISIBLE);
			setCacheImage(holder.image_checkin_view, weibo.getImg(),
					R.drawable.img_default_avatar_large);
		} else {
			holder.image_checkin_view.setVisibility(View.GONE);
		}
		// A nonzero getTwid marks a forwarded post. The nested block shows "@", the original
		// nickname, a full-width colon and the original text, e.g. "@nick：text", passed through
		// the same image-text conversion.
		if (weibo.getTwid() != 0) {
			holder.root_layout.setVisibility(View.VISIBLE);
			holder.text_root_post_body.setText(TextUtil.getTextWithImage(
					activity, "@" + weibo.getTnick() + "：" + weibo.getTtext()));
			if(!"".equals(weibo.getTimg())){
				holder.image_root_checkin_view.setVisibility(View.VISIBLE);
				setCacheImage(holder.image_root_checkin_view, weibo.getTimg(),
						R.drawable.img_default_avatar_large);
			}else{
				holder.image_root_checkin_view.setVisibility(View.GONE);
			}
		} else {
			holder.root_layout.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public void clear() {
		super.clear();
	}

	/**
	 * Holds the row's child views so that findViewById runs once per inflated row rather than on
	 * every bind.
	 */
	private static class ViewHolder {
		View root_layout;
		TextView text_root_post_body;
		ImageView image_root_checkin_view;
		ImageView image_default_avatar;
		ImageView image_checkin_view;
		TextView text_user_name;
		TextView text_said;
		TextView text_post_body;
		TextView text_create_on;
		TextView like_button;
		TextView reply_button;
	}

}
