/*
 * Shows a private chat with the user passed in the "user" extra. It loads the newest page when the
 * screen starts and again whenever the REFRESH_CHAT broadcast arrives. Sending runs AddMessage,
 * which reloads the newest page on success. The ListFooterView is added as the list's header, so
 * tapping list position 0 runs MoreMessageTask, which places an older page above the messages
 * already shown. All three tasks share listAdapter, that header and no_message, and they update
 * them on the UI thread in onPostExecute.
 */
package com.midelix.tutu.activity.user;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midelix.tutu.Tutu;
import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.adapter.MessageViewAdapter;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.bean.Message;
import com.midelix.tutu.bean.User;
import com.midelix.tutu.view.ListFooterView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TalkActivity extends ListActivity {
	/**
	 * Page size. A load that returns at least this many messages is taken to mean that older ones
	 * may exist, so the load-more header is shown.
	 */
	private int   				avgpage		   = Tutu.avgpage;

	private MessageViewAdapter     listAdapter;
	private TutuApplication        tutuApp;
	private ListFooterView         footerview;
	private View				   no_message;
	private InputMethodManager     imm;
	private User     			   user;
	private TextView 			   message_view_title;
	private TextView 			   header_title;
	private TextView 			   text_no_result;
	private EditText 			   edit_privatemessage;
	private Button   			   button_send;
	/**
	 * Id of the first adapter item. It is set just before MoreMessageTask runs and sent as the
	 * paging argument; UpdateMessageTask sends 0 in its place.
	 */
	private int 	 			   endid;
	private View 				   view_loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		setContentView(R.layout.messages_view);
		//注册广播 收到时刷新聊天内容
		registerReceiver(mRefreshChatReceiver, new IntentFilter("com.midelix.tutu.android.intent.action.REFRESH_CHAT"));

		tutuApp = (TutuApplication) getApplication();

		// The extra must be present, because its nickname is read a few lines below without a null
		// check.
		user = (User) getIntent().getSerializableExtra("user");
		footerview     			    = new ListFooterView(this);
		view_loading    			= findViewById(R.id.view_loading);
		no_message      			= findViewById(R.id.no_message);
		no_message.setVisibility(View.GONE);
		message_view_title      	= (TextView) findViewById(R.id.message_view_title);
		message_view_title.setText(R.string.text_talk);
		edit_privatemessage     	= (EditText) findViewById(R.id.edit_privatemessage);
		edit_privatemessage.setHint(R.string.text_private_talk_input);
		header_title            	= (TextView) findViewById(R.id.header_title);
		header_title.setText("正在与 "+user.getNickname()+" 聊天");
		text_no_result              = (TextView) findViewById(R.id.text_no_result);
		text_no_result.setText(R.string.content_no_talks);
		button_send             	= (Button) findViewById(R.id.button_send);
		button_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(edit_privatemessage.getText().toString())){
					new AddMessage().execute();
				}else{
					Toast.makeText(TalkActivity.this, R.string.text_private_talk_input, Toast.LENGTH_SHORT).show();
				}
			}
		});
		footerview.setVisibility(View.GONE);
		// As a header view it takes list position 0, ahead of every adapter item.
		getListView().addHeaderView(footerview);
		listAdapter = new MessageViewAdapter(this,tutuApp);
		setListAdapter(listAdapter);
		new UpdateMessageTask().execute();
	}

	//收到刷新聊天的广播时刷新聊天页面内容
	private BroadcastReceiver mRefreshChatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			new UpdateMessageTask().execute();
		}
	};

	public void refreshChatMsg(){
		new UpdateMessageTask().execute();
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		// Position 0 is the header. Adapter item 0 is the topmost message, and its id becomes
		// endid. An empty adapter has no id to use, so the tap is ignored.
		if(position==0&&listAdapter.getCount()!=0){
			endid = listAdapter.getItem(0).getId();
			new MoreMessageTask().execute();
		}
	}

	//发送聊天信息
	private class AddMessage extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			// The button stays disabled until onPostExecute, which enables it again for every
			// result.
			button_send.setEnabled(false);
			button_send.setText("发送中...");
		}

		@Override
		protected String doInBackground(Void... params) {
			String msg = null;
			try {
				msg = WSUser.addChat(tutuApp.getCurrentUser(), user.getUid(), edit_privatemessage.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
				// An exception is mapped to "0", so it shows the same error toast as a returned
				// "0".
				msg = "0";
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {
			if("0".equals(msg)){
				Toast.makeText(TalkActivity.this, R.string.text_talk_error, Toast.LENGTH_SHORT).show();
			}else if("1".equals(msg)){
				Toast.makeText(TalkActivity.this, R.string.text_talk_finish, Toast.LENGTH_SHORT).show();
				new UpdateMessageTask().execute();
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				edit_privatemessage.setText("");
			}else{
				Toast.makeText(TalkActivity.this, "发送有误", Toast.LENGTH_SHORT).show();
			}
			Log.d("AddMessage", "msg:" + msg);
			button_send.setEnabled(true);
			button_send.setText(R.string.text_reply_send);
		}
	}



	private class UpdateMessageTask extends AsyncTask<Void, Void, List<Message>> {

		@Override
		protected void onPreExecute() {
			footerview.setVisibility(View.GONE);
			view_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Message> doInBackground(Void... params) {
			try {
				return WSUser.getUserChatList(tutuApp.getCurrentUser(), user.getUid(),0);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Message> msg) {
			view_loading.setVisibility(View.GONE);
			if (msg == null) {
				footerview.setVisibility(View.GONE);
				// On failure the current list is left as it is.
				Toast.makeText(TalkActivity.this, R.string.load_error, Toast.LENGTH_SHORT).show();
			} else {
				// Example with avgpage 20: 20 messages show the header, 5 messages hide it, and 0
				// messages hide it and show no_message.
				if (msg.size() >= avgpage) {
					footerview.setVisibility(View.VISIBLE);
					no_message.setVisibility(View.GONE);
				} else {
					if (msg.size()==0) {
						no_message.setVisibility(View.VISIBLE);
					} else {
						no_message.setVisibility(View.GONE);
					}
					footerview.setVisibility(View.GONE);
				}
				// The newest page replaces the whole list, so older pages fetched earlier are
				// dropped on each refresh.
				listAdapter.clear();
				listAdapter.addAll(msg);
				listAdapter.notifyDataSetChanged();
				super.onPostExecute(msg);
			}
		}
	}

	private class MoreMessageTask extends AsyncTask<Void, Void, List<Message>> {
		@Override
		protected void onPreExecute() {
			footerview.setPBVisible();
		}

		@Override
		protected List<Message> doInBackground(Void... params) {
			try {
				return WSUser.getUserChatList(tutuApp.getCurrentUser(), user.getUid(), endid);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Message> msg) {
			footerview.setPBGone();
			if (msg == null) {
				footerview.setVisibility(View.GONE);
				Toast.makeText(TalkActivity.this, R.string.load_error, Toast.LENGTH_SHORT).show();
			} else {
				if (msg.size() >= avgpage) {
					no_message.setVisibility(View.GONE);
					footerview.setVisibility(View.VISIBLE);
				} else {
					no_message.setVisibility(View.GONE);
					footerview.setVisibility(View.GONE);
				}
				// The current items are copied before clear so they can be appended again after
				// the older page. The result is the older messages first, then the ones already
				// shown.
				ArrayList<Message> tmplist = new ArrayList<Message>();
				tmplist.addAll(listAdapter.getList());
				listAdapter.clear();
				listAdapter.addAll(msg);
				listAdapter.addAll(tmplist);
				listAdapter.notifyDataSetChanged();
			}
			// This runs even on failure. Position 1 is the first message, just below the header.
			getListView().setSelection(1);
			super.onPostExecute(msg);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mRefreshChatReceiver);
	}
}
