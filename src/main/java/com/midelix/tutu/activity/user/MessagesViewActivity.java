/*
 * Shows a private-message conversation between the logged-in user and the user passed in the
 * "user" extra, and lets the logged-in user send new messages. UpdateMessageTask fetches the
 * newest page (offset 0) and replaces the list contents. Tapping the list header starts
 * MoreMessageTask, which fetches the page before the first shown message and puts it in front of
 * the current ones. AddMessage posts the typed text and, on success, reruns UpdateMessageTask. All
 * three tasks share the adapter, the header view and endid, and they touch views only in their
 * UI-thread callbacks.
 */
package com.midelix.tutu.activity.user;

import android.app.ListActivity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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

public class MessagesViewActivity extends ListActivity {

	private TutuApplication tutuApp;
	private MessageViewAdapter listAdapter;
	private User user;
	private EditText edit_privatemessage;
	private Button button_send;

	private InputMethodManager imm;

	/**
	 * Added as the list's header, not a footer. While it is visible, an earlier page may exist,
	 * and a tap on list position 0 loads that page.
	 */
	private ListFooterView footerview;
	private View view_loading;
	private View no_message;
	/**
	 * Id of the first message in the adapter. onListItemClick writes it just before
	 * MoreMessageTask reads it in the background.
	 */
	private int endid;
	/**
	 * Page size: a fetch that returns at least this many messages is taken to mean more may exist.
	 */
	private int avgpage = Tutu.avgpage;
	private TextView message_view_title;
	private TextView header_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		setContentView(R.layout.messages_view);
		tutuApp = (TutuApplication) getApplication();
		// The extra is required, because its nickname and uid are used later without null checks.
		user = (User) getIntent().getSerializableExtra("user");
		footerview = new ListFooterView(this);
		view_loading = findViewById(R.id.view_loading);
		no_message = findViewById(R.id.no_message);
		no_message.setVisibility(View.GONE);
		message_view_title = (TextView) findViewById(R.id.message_view_title);
		message_view_title.setText(R.string.text_message);
		edit_privatemessage = (EditText) findViewById(R.id.edit_privatemessage);
		header_title = (TextView) findViewById(R.id.header_title);
		header_title.setText("正在与 " + user.getNickname() + " 发私信");
		button_send = (Button) findViewById(R.id.button_send);
		button_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(edit_privatemessage.getText().toString()))
					new AddMessage().execute();
				else
					Toast.makeText(MessagesViewActivity.this,
							R.string.text_private_message_input,
							Toast.LENGTH_SHORT).show();
			}
		});
		footerview.setVisibility(View.GONE);
		// Registered before setListAdapter, which older ListView versions require for header
		// views. It takes list position 0, so adapter item i sits at list position i+1.
		getListView().addHeaderView(footerview);
		listAdapter = new MessageViewAdapter(this, tutuApp);
		this.setListAdapter(listAdapter);
		new UpdateMessageTask().execute();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Position 0 is the header view. An empty adapter has no first id to page back from.
		if (position == 0 && listAdapter.getCount() != 0) {
			endid = listAdapter.getItem(0).getId();
			new MoreMessageTask().execute();
		}
	}

	private class AddMessage extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			// Keeping the button disabled until onPostExecute stops repeated taps from sending the
			// same text twice.
			button_send.setEnabled(false);
			button_send.setText("发送中...");
		}

		@Override
		protected String doInBackground(Void... params) {
			// Any exception leaves this at "0". onPostExecute treats that like any other reply
			// that is not "1": it shows an error toast and keeps the typed text.
			String code = "0";
			try {
				code = WSUser.addMessage(tutuApp.getCurrentUser(), user.getUid(),
						edit_privatemessage.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return code;
		}

		protected void onPostExecute(String code) {
			if ("1".equals(code)) {
				Toast.makeText(MessagesViewActivity.this,
						R.string.text_message_finish, Toast.LENGTH_SHORT)
						.show();
				// Reloads the newest page so the sent message appears. Clearing the input below is
				// done after doInBackground has already read it.
				new UpdateMessageTask().execute();
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				edit_privatemessage.setText("");
			} else {
				Toast.makeText(MessagesViewActivity.this,
						R.string.text_message_error, Toast.LENGTH_SHORT).show();
			}
			button_send.setEnabled(true);
			button_send.setText(R.string.text_reply_send);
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
				return WSUser.getMessageList(tutuApp.getCurrentUser(), user.getUid(),
						endid);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(List<Message> msgList) {
			footerview.setPBGone();
			if (msgList == null) {
				footerview.setVisibility(View.GONE);
				Toast.makeText(MessagesViewActivity.this,
						R.string.load_error, Toast.LENGTH_SHORT)
						.show();
			} else {
				// With an avgpage of 10, a page of 10 messages keeps the header shown for another
				// tap, while a page of 7 hides it.
				if (msgList.size() >= avgpage) {
					footerview.setVisibility(View.VISIBLE);
				} else {
					no_message.setVisibility(View.GONE);
					footerview.setVisibility(View.GONE);
				}
				// The shown messages are copied out before clear() so they can be re-added after
				// the fetched page. The result is the fetched page first, then the messages that
				// were already shown.
				ArrayList<Message> tmplist = new ArrayList<Message>();
				tmplist.addAll(listAdapter.getList());
				listAdapter.clear();
				listAdapter.addAll(msgList);
				listAdapter.addAll(tmplist);
				listAdapter.notifyDataSetChanged();
			}
			// Position 1 is the first adapter item just below the header. This runs on failure as
			// well as on success.
			getListView().setSelection(1);
			super.onPostExecute(msgList);
		}

	}

	private class UpdateMessageTask extends
			AsyncTask<Void, Void, List<Message>> {

		@Override
		protected void onPreExecute() {
			// Hidden while loading; onPostExecute decides again from the size of the result.
			footerview.setVisibility(View.GONE);
			view_loading.setVisibility(View.VISIBLE);

		}

		@Override
		protected List<Message> doInBackground(Void... params) {
			try {
				return WSUser.getMessageList(tutuApp.getCurrentUser(), user.getUid(),
						0);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(List<Message> msgList) {
			view_loading.setVisibility(View.GONE);
			// On a load error the adapter keeps whatever it showed before.
			if (msgList == null) {
				footerview.setVisibility(View.GONE);
				Toast.makeText(MessagesViewActivity.this,
						R.string.load_error, Toast.LENGTH_SHORT)
						.show();
			} else {
				if (msgList.size() >= avgpage) {
					footerview.setVisibility(View.VISIBLE);
					no_message.setVisibility(View.GONE);
				} else {
					// The empty-state view appears only when a successful fetch returns zero
					// messages, not on a load error.
					if (msgList.size() == 0) {
						no_message.setVisibility(View.VISIBLE);
					} else {
						no_message.setVisibility(View.GONE);
					}
					footerview.setVisibility(View.GONE);
				}
				listAdapter.clear();
				listAdapter.addAll(msgList);
				listAdapter.notifyDataSetChanged();
				super.onPostExecute(msgList);
			}
		}
	}
}
