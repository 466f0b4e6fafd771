/*
 * Shows the friend list of the user passed in the "user" extra, fetched once in the background
 * through WSUser.getFriendList. Tapping a friend opens ProfileActivity with that friend as its
 * "user" extra. A loading view is shown while the request runs, and a load error toast appears if
 * it fails.
 */
package com.midelix.tutu.activity.user;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.adapter.UserListAdapter;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.bean.User;

import java.util.List;

import org.json.JSONException;

/**
 * @description 用户的好友列表
 * */
public class UserFriendsActivity extends ListActivity {

	private User user;
	private UserListAdapter listAdapter;
	private View loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_friend);

		user = (User) getIntent().getSerializableExtra("user");
		TextView title_text = (TextView) findViewById(R.id.title);
		// The title is set only for a non-null user. The background request still calls
		// user.getUid().
		if (user != null) {
			title_text.setText(user.getNickname());
		}

		loadingView = findViewById(R.id.view_loading);
		listAdapter = new UserListAdapter(this);
		setListAdapter(listAdapter);
		new GetFriendList().execute();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(UserFriendsActivity.this, ProfileActivity.class);
		// Passes the tapped adapter item under the same "user" key this activity reads.
		intent.putExtra("user", listAdapter.getItem(position));
		startActivity(intent);
	}

	private class GetFriendList extends AsyncTask<Void, Void, List<User>> {
		@Override
		protected void onPreExecute() {
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<User> doInBackground(Void... arg0) {
			try {
				return WSUser.getFriendList(user.getUid());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<User> list) {
			loadingView.setVisibility(View.GONE);
			// A null result means the request threw, so load_error is shown; an empty list just
			// leaves the list blank.
			if (list == null) {
				Toast.makeText(UserFriendsActivity.this, R.string.load_error, Toast.LENGTH_SHORT).show();
			} else {
				// Appends without clearing; the adapter is new from onCreate and this task runs
				// once, so it holds only this result.
				listAdapter.addAll(list);
				listAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(list);
		}
	}

}
