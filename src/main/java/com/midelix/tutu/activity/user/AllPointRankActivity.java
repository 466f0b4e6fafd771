/*
 * Fetches a ranked list of users once, when the screen is created, and shows it; tapping a row
 * opens ProfileActivity for that user. A background task shows the loading view, calls
 * WSUser.getPointRankList, then hides the view and either refills the shared PointRankAdapter or
 * shows a load-error toast.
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
import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.adapter.PointRankAdapter;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.bean.User;

import java.util.List;

import org.json.JSONException;

public class AllPointRankActivity extends ListActivity {

	private PointRankAdapter listAdapter;
	private TutuApplication tutuApp;
	private View view_loading;
	private TextView toptitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rank_layout);

		tutuApp = (TutuApplication) getApplication();
		view_loading = findViewById(R.id.view_loading);

		// 初始化listadapter
		listAdapter = new PointRankAdapter(this, tutuApp);
		setListAdapter(listAdapter);

		// The list adapter is already set at this point, so onPostExecute can fill it. The call
		// runs off the UI thread.
		new GetAllPointRank().execute();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent it = new Intent(this, ProfileActivity.class);
		// The row's own User object goes in the "user" extra, so the profile opened is the one the
		// row shows.
		it.putExtra("user", listAdapter.getItem(position));
		startActivity(it);
	}

	private class GetAllPointRank extends AsyncTask<Void, Void, List<User>> {

		@Override
		protected void onPreExecute() {
			view_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<User> doInBackground(Void... params) {
			List<User> users = null;
			try {
				// Passes 0 as the second argument. FriendPointRankActivity is the same code except
				// that it passes 1.
				users = WSUser.getPointRankList(tutuApp.getCurrentUser(), 0);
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
			// Both catch blocks leave users null, so any failure of the call reaches this branch,
			// and rows already in the adapter stay.
			if (l == null) {
				Toast.makeText(AllPointRankActivity.this, R.string.load_error,
						Toast.LENGTH_SHORT).show();
			} else {
				listAdapter.clear();
				listAdapter.addAll(l);
				listAdapter.notifyDataSetChanged();
				super.onPostExecute(l);
			}

		}

	}
}
