/*
 * Shows the users listed for the venue passed in the "venue" extra, reusing the friend-list
 * layout. UpdateUserList fetches them through WSVenue.getComePlaceUserList and replaces the
 * adapter contents. Tapping an entry opens ProfileActivity for that user. The request runs once,
 * from onCreate.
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
import com.midelix.tutu.api.WSVenue;
import com.midelix.tutu.bean.User;
import com.midelix.tutu.bean.Venue;

import java.util.List;

import org.json.JSONException;

public class UserListActivity extends ListActivity {

	private Venue venue;
	private UserListAdapter listAdapter;
	private View loadingView;
	/**
	 * endid is never assigned here, so every request passes its default 0 as the second argument.
	 */
	private int endid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_friend);

		venue = (Venue) getIntent().getSerializableExtra("venue");
		TextView title_text = (TextView) findViewById(R.id.title);
		// The venue name becomes the title, and getVid() supplies the venue id for the request.
		title_text.setText(venue.getVenue());

		loadingView = findViewById(R.id.view_loading);
		listAdapter = new UserListAdapter(this);
		setListAdapter(listAdapter);
		new UpdateUserList().execute();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(UserListActivity.this, ProfileActivity.class);
		// The tapped user goes to ProfileActivity under the "user" key.
		intent.putExtra("user", listAdapter.getItem(position));
		startActivity(intent);
	}

	private class UpdateUserList extends AsyncTask<Void, Void, List<User>> {
		@Override
		protected void onPreExecute() {
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<User> doInBackground(Void... params) {
			try {
				return WSVenue.getComePlaceUserList(venue.getVid(), endid);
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
			// A null result means the request threw, and only a toast is shown; the list keeps
			// whatever it had.
			if (list == null) {
				Toast.makeText(UserListActivity.this, R.string.load_error,
						Toast.LENGTH_SHORT).show();
			} else {
				// Clears before adding, so the list holds only the latest result rather than
				// appending to older entries.
				listAdapter.clear();
				listAdapter.addAll(list);
				listAdapter.notifyDataSetChanged();
				super.onPostExecute(list);
			}
		}
	}
}
