/*
 * Pages through one user's posts. GetDataTask(0) loads the first page and replaces the list, both
 * at start and on pull to refresh. GetDataTask with the wid of the last shown post appends the
 * next page when the footer button is tapped. After each load, curpagenum decides the footer: a
 * page of at least avgpage posts adds it, and a shorter page removes it. First pages use the small
 * spinner and later pages use the footer's loading view.
 */
package com.midelix.tutu.activity;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.midelix.tutu.Tutu;
import com.midelix.tutu.adapter.HomeListAdapter;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.bean.User;
import com.midelix.tutu.bean.Weibo;
import com.midelix.tutu.view.PullToRefreshListView;

import java.util.Date;
import java.util.List;

/**
 * A user's posts, newest first, with pull to refresh and a "more" footer after a full page.
 */
public class HomeActivity extends ListActivity {

	private User user;
	private HomeListAdapter listAdapter;

	// size of the last page loaded
	private int curpagenum;
	// page size
	private int avgpage = Tutu.avgpage;
	// "more" footer
	private boolean hasFooter;
	private View loadingLayout, loadingView;
	private Button showMoreButton;
	private ProgressBar layout_loading_small;

	// shown when there are no posts
	private View layout_no_result;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// The caller must pass the User under "user".
		user = (User) getIntent().getSerializableExtra("user");

		layout_loading_small = (ProgressBar) findViewById(R.id.layout_loading_small);
		layout_no_result = findViewById(R.id.layout_no_result);

		loadingLayout = LayoutInflater.from(HomeActivity.this).inflate(
				R.layout.loading, null);
		loadingView = loadingLayout.findViewById(R.id.view_loading);
		loadingView.setVisibility(View.GONE);
		showMoreButton = (Button) loadingLayout
				.findViewById(R.id.button_show_more);
		showMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The next page starts after the last post shown.
				List<Weibo> list = listAdapter.getList();
				// The last shown post's wid becomes endid. For example, a tap after ten posts
				// ending at wid 57 asks for the page after 57.
				new GetDataTask(list.get(list.size() - 1).getWid()).execute();
			}
		});

		listAdapter = new HomeListAdapter(this);
		setListAdapter(listAdapter);

		((PullToRefreshListView) getListView())
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						new GetDataTask(0).execute();
					}
				});
		new GetDataTask(0).execute();
	}

	/**
	 * Loads one page of posts. endid 0 asks for the first page, which replaces the list; any other
	 * endid appends the page after that post.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Weibo>> {

		private int endid;

		GetDataTask(int endid) {
			this.endid = endid;
		}

		@Override
		protected void onPreExecute() {
			if (endid == 0) {
				layout_loading_small.setVisibility(View.VISIBLE);
			} else {
				loadingView.setVisibility(View.VISIBLE);
				showMoreButton.setVisibility(View.GONE);
			}
		}

		@Override
		protected List<Weibo> doInBackground(Void... params) {
			List<Weibo> result = null;
			try {
				// The "0" argument is fixed. Any exception leaves result null.
				result = WSUser.getHome(user, "0", endid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Weibo> list) {
			// A failed load counts as an empty page. With avgpage 10, a page of 10 adds the
			// footer, while a page of 7, or a failure, removes it.
			curpagenum = list == null ? 0 : list.size();
			// hasFooter keeps the footer from being added twice and keeps the remove from running
			// when there is no footer.
			if (curpagenum >= avgpage && !hasFooter) {
				// a full page may have more after it
				getListView().addFooterView(loadingLayout);
				hasFooter = true;
			} else if (hasFooter && curpagenum < avgpage) {
				getListView().removeFooterView(loadingLayout);
				hasFooter = false;
			}
			// A failed first-page load keeps the posts already shown instead of clearing them.
			if (list != null) {
				if (endid == 0) {
					listAdapter.clear();
				}
				listAdapter.addAll(list);
			}
			listAdapter.notifyDataSetChanged();
			if (endid == 0) {
				((PullToRefreshListView) getListView()).onRefreshComplete(new Date()
						.toLocaleString());
				layout_loading_small.setVisibility(View.GONE);
			} else {
				loadingView.setVisibility(View.GONE);
				showMoreButton.setVisibility(View.VISIBLE);
			}
			// The empty view follows the adapter's total rather than the last page, so a failed
			// refresh over existing posts keeps it hidden.
			layout_no_result.setVisibility(listAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		}
	}

}
