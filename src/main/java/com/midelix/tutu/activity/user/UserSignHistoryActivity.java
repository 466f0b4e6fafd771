/*
 * Shows the check-in history of the user passed in the "user" extra, loading it in batches from
 * WSVenue. GetSignList fetches the first batch with 0 as the cursor and replaces the list. Tapping
 * the footer stores the sid of the last row in endid, and MoreTask fetches the batch after it and
 * appends. Both tasks add or remove the footer by comparing the batch size with avgpage, tracked
 * by hasFooter.
 */
package com.midelix.tutu.activity.user;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midelix.tutu.Tutu;
import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.adapter.SignListAdapter;
import com.midelix.tutu.api.WSVenue;
import com.midelix.tutu.bean.Sign;
import com.midelix.tutu.bean.User;
import com.midelix.tutu.view.ListFooterView;

import java.util.List;

public class UserSignHistoryActivity extends ListActivity {
	private TutuApplication tutuApp;
	private User user;
	private View loadingView;
	private SignListAdapter listAdapter;
	private ListFooterView footerview;
	private boolean hasFooter;
	private int avgpage = Tutu.avgpage;
	/**
	 * Cursor for MoreTask: the sid of the last loaded row, set just before each request. The first
	 * load sends 0 instead.
	 */
	private int endid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_history);
		tutuApp = (TutuApplication) getApplication();
		// The intent must carry a "user" extra, because the title and both requests read it.
		user = (User) getIntent().getSerializableExtra("user");

		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(user.getNickname());

		loadingView = findViewById(R.id.view_loading);
		footerview = new ListFooterView(this);
		listAdapter = new SignListAdapter(this, tutuApp);
		setListAdapter(listAdapter);

		new GetSignList().execute();

	}

	/**
	 * Rows do nothing when tapped; the footer loads the page after the last check-in.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// There is no header here, so the footer sits right after the rows: 15 rows fill positions
		// 0–14 and the footer is 15. The count check keeps an empty list from reading a last row.
		if (position == listAdapter.getCount() && listAdapter.getCount() != 0) {
			endid = listAdapter.getItem(listAdapter.getCount() - 1).getSid();
			new MoreTask().execute();
		}
	}

	private class GetSignList extends AsyncTask<Void, Void, List<Sign>> {

		@Override
		protected void onPreExecute() {
			// A reload first detaches any footer, so the footer only returns if the new batch is
			// full.
			if (hasFooter) {
				getListView().removeFooterView(footerview);
				hasFooter = false;
			}
			loadingView.setVisibility(View.VISIBLE);

		}

		@Override
		protected List<Sign> doInBackground(Void... params) {
			List<Sign> signlist = null;
			try {
				signlist = WSVenue.getSignListByUid(user.getUid(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return signlist;
		}

		@Override
		protected void onPostExecute(List<Sign> signlist) {
			loadingView.setVisibility(View.GONE);
			if (signlist == null) {
				if (hasFooter) {
					getListView().removeFooterView(footerview);
					hasFooter = false;
				}
				Toast.makeText(UserSignHistoryActivity.this,
						R.string.load_error, Toast.LENGTH_SHORT).show();
			} else {
				// A batch of at least avgpage rows is taken to have more after it, so it gets the
				// footer; a shorter batch removes it.
				if (signlist.size() >= avgpage && hasFooter == false) {
					getListView().addFooterView(footerview);
					hasFooter = true;
				} else if (hasFooter && signlist.size() < avgpage) {
					getListView().removeFooterView(footerview);
					hasFooter = false;
				}

				// The first load replaces any rows already shown.
				listAdapter.clear();
				listAdapter.addAll(signlist);
				listAdapter.notifyDataSetChanged();
				super.onPostExecute(signlist);
			}
		}

	}

	private class MoreTask extends AsyncTask<Void, Void, List<Sign>> {

		@Override
		protected void onPreExecute() {
			footerview.setPBVisible();
		}

		@Override
		protected List<Sign> doInBackground(Void... params) {
			List<Sign> signlist = null;
			try {
				signlist = WSVenue.getSignListByUid(user.getUid(), endid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return signlist;
		}

		@Override
		protected void onPostExecute(List<Sign> signlist) {
			footerview.setPBGone();
			if (signlist == null) {
				if (hasFooter) {
					getListView().removeFooterView(footerview);
					hasFooter = false;
				}

				Toast.makeText(UserSignHistoryActivity.this,
						R.string.load_error, Toast.LENGTH_SHORT).show();
			} else {
				if (signlist.size() >= avgpage && hasFooter == false) {
					getListView().addFooterView(footerview);
					hasFooter = true;
				} else if (hasFooter && signlist.size() < avgpage) {
					getListView().removeFooterView(footerview);
					hasFooter = false;
				}

				// Appends after the existing rows; on failure the rows stay and the footer is
				// removed.
				listAdapter.addAll(signlist);
				listAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(signlist);
		}

	}

}
