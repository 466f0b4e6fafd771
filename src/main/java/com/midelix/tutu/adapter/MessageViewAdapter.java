/*
 * Binds each Message into a conversation row with a speaker label, the body and the time, reusing
 * recycled row views but looking up the child views again on each bind.
 */
package com.midelix.tutu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.bean.Message;

public class MessageViewAdapter extends BaseCacheListAdapter<Message> {
	private TutuApplication app;
	private LayoutInflater layoutInflater;
	
	public MessageViewAdapter(Context context,TutuApplication app) {
		super(context);
		layoutInflater = LayoutInflater.from(context);
		this.app = app;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message message = getItem(position);
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item_messageview, null);
		}
		TextView text_nickname = (TextView)convertView.findViewById(R.id.text_nickname);
		// A sender whose nickname equals the current user's nickname gets a fixed first-person
		// label. Any other sender is shown as the nickname plus a full-width colon, e.g. "nick：".
		if(app.getCurrentUser().getNickname().equals(message.getUser().getNickname())){
			text_nickname.setText("我：");
		}else{
			text_nickname.setText(message.getUser().getNickname()+"：");
		}
		TextView text_post_body = (TextView)convertView.findViewById(R.id.text_post_body);
		text_post_body.setText(message.getBody());
		TextView text_create_on = (TextView)convertView.findViewById(R.id.text_create_on);
		text_create_on.setText(message.getTime());
		return convertView;
	}
}
