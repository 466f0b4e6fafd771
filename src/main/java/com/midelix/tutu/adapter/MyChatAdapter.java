/*
 * Binds each Message into a chat row showing the sender's avatar, nickname, time in parentheses
 * and body, and opens the sender's profile when the avatar is tapped. Recycled rows are reused,
 * but the child views are looked up on every bind. The avatar listener is replaced each time so
 * that it refers to the current message.
 */
package com.midelix.tutu.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.activity.user.MyChatActivity;
import com.midelix.tutu.activity.user.ProfileActivity;
import com.midelix.tutu.bean.Message;

public class MyChatAdapter extends BaseCacheListAdapter<Message> {
	/**
	 * The constructor casts its context to MyChatActivity, so any other kind of context fails
	 * there with ClassCastException.
	 */
	private MyChatActivity activity;
	private ProgressDialog pd;
	private LayoutInflater mInflater;
	private TutuApplication app;

	public MyChatAdapter(Context context,TutuApplication app) {
		super(context);
		mInflater = LayoutInflater.from(context);
		activity = (MyChatActivity) context;
		this.app = app;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_mymessage, null);
		}
		final Message msg = getItem(position);
		ImageView image_default_avatar = (ImageView)convertView.findViewById(R.id.image_default_avatar);
		// A null or empty avatar URL shows the bundled placeholder instead of going through the
		// image cache.
		if(!TextUtils.isEmpty(msg.getUser().getSavatar())) {
			setCacheImage(image_default_avatar, msg.getUser().getSavatar(), R.drawable.img_default_avatar_small);
		}else{
			image_default_avatar.setImageResource(R.drawable.img_default_avatar_small);
		}
		TextView text_user_name = (TextView)convertView.findViewById(R.id.text_user_name);
		text_user_name.setText(msg.getUser().getNickname());
		TextView text_time = (TextView)convertView.findViewById(R.id.text_time);
		// A time string t is shown as "(t)".
		text_time.setText("("+msg.getTime()+")");
		TextView text_user_message = (TextView)convertView.findViewById(R.id.text_user_message);
		text_user_message.setText(msg.getBody());
		
		// Set again on every bind, so a recycled row opens the profile of the message it now
		// shows.
		image_default_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ProfileActivity.class);
				intent.putExtra("user", msg.getUser());
				activity.startActivity(intent);
			}
		});	
		return convertView;
	}
}
