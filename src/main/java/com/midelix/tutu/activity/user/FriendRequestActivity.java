/*
 * Loads the current user's pending friend requests into a list and opens ProfileActivity for a
 * tapped entry. doUpdate stores the refresh flag and starts GetFriendRequest. The task reads that
 * flag in the background when it calls WSUser.getUserRequestList. It then either fills the
 * FriendRequestAdapter or shows the no-result layout.
 */
package com.midelix.tutu.activity.user;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.adapter.FriendRequestAdapter;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.bean.User;

import java.util.List;

import org.json.JSONException;

/**
 * 好友请求
 */
public class FriendRequestActivity extends ListActivity {

	private FriendRequestAdapter listAdapter;
	private TutuApplication tutuApp;
	private View view_loading;
	private View layout_no_result;
	private TextView title_text;

	private User user;
	/**
	 * Set by doUpdate just before each task starts, and read by that task's background call. Two
	 * overlapping updates would both see the flag of the later call.
	 */
	private boolean isrefresh = false;

	/**
	 * Each call starts a new task. Results replace the adapter contents rather than adding to
	 * them.
	 */
	public void doUpdate(boolean b) {
		this.isrefresh = b;
		new GetFriendRequest().execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_friend);

		tutuApp = (TutuApplication) getApplication();
		user = (User) getIntent().getSerializableExtra("user");

		view_loading = findViewById(R.id.view_loading);
		layout_no_result = findViewById(R.id.layout_no_result);
		title_text = (TextView) findViewById(R.id.title);
		title_text.setText(R.string.text_notification_new_request);

		// 初始化listadapter
		listAdapter = new FriendRequestAdapter(this, tutuApp);
		setListAdapter(listAdapter);

		// The first load passes true as the refresh flag.
		doUpdate(true);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent it = new Intent(this, ProfileActivity.class);
		it.putExtra("user", listAdapter.getItem(position));
		startActivity(it);
	}

	private class GetFriendRequest extends AsyncTask<Void, Void, List<User>> {

		@Override
		protected void onPreExecute() {
			view_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<User> doInBackground(Void... params) {
			List<User> users = null;
			try {
				users = WSUser.getUserRequestList(tutuApp.getCurrentUser(),
						isrefresh);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return users;
		}

		@Override
		protected void onPostExecute(List<User> l) {
			view_loading.setVisibility(View.GONE);
			// A failed call (null) and an empty reply are handled the same way. Both clear the
			// adapter and show the no-result layout, so stale requests never stay visible.
			if (l != null && l.size() != 0) {
				layout_no_result.setVisibility(View.GONE);
				listAdapter.clear();
				listAdapter.addAll(l);
				listAdapter.notifyDataSetChanged();
			} else {
				layout_no_result.setVisibility(View.VISIBLE);
				listAdapter.clear();
			}
			super.onPostExecute(l);
		}

	}

}
