/*
 * Shows the current user's signs in a pull-to-refresh list that pages forward by sign id. onCreate
 * sends anyone without a current user to LoginActivity; otherwise it wires the list and starts the
 * first GetDataTask. Each GetDataTask fetches one page for endid: 0 means start over and clear,
 * and a non-zero value means append after that sign. Pull-to-refresh resets endid to 0, and
 * tapping the footer sets it to the last loaded sid. The field list is kept in step with the
 * adapter so that row positions can be mapped back to a Sign.
 */
package com.midelix.tutu.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.midelix.tutu.Tutu;
import com.midelix.tutu.activity.user.LoginActivity;
import com.midelix.tutu.activity.user.ProfileActivity;
import com.midelix.tutu.adapter.SignListAdapter;
import com.midelix.tutu.api.WSVenue;
import com.midelix.tutu.bean.Sign;
import com.midelix.tutu.bean.User;
import com.midelix.tutu.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SignListActivity extends ListActivity {

	private TutuApplication tutuApp;
	private User user;
	/**
	 * Mirrors the adapter contents in the same order; long-click and footer-click lookups and the
	 * empty check read this list, not the adapter.
	 */
	private ArrayList<Sign> list = new ArrayList<Sign>();
	private SignListAdapter listAdapter;

	// 结束点id
	private int endid = 0;
	// 当前页数
	private int curpagenum;
	// 平均页数
	private int avgpage = Tutu.avgpage;
	// 流动加载
	private boolean hasFooter, refresh;
	private View loadingLayout, loadingView;
	private Button showMoreButton;
	private View headloadingLayout;
	private ProgressBar layout_loading_small;

	// 无数据时提示界面
	private View layout_no_result;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		tutuApp = (TutuApplication) getApplication();
		user = tutuApp.getCurrentUser();
		if (user == null) {
			Intent intent = new Intent(SignListActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
			return;
		}

		layout_loading_small = (ProgressBar) findViewById(R.id.layout_loading_small);

		layout_no_result = findViewById(R.id.layout_no_result);

		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Position 0 and position list.size() + 1 are treated as the non-item rows (header
				// and footer), so they get no menu; e.g. with 3 signs, rows 1 to 3 are signs and
				// row 4 is the footer.
				if (position == 0 || position == list.size() + 1) {

				} else {
					ArrayList<String> func = new ArrayList<String>();
					func.add("赞");
					func.add("查看所有回复");
					// Row positions are one ahead of list indexes because of the header row, hence
					// position - 1.
					func.add("查看" + list.get(position - 1).getUser().getNickname()+ "的资料");
					func.add("查看地点");
					String[] ways = new String[func.size()];
					new AlertDialog.Builder(SignListActivity.this)
							.setTitle("选项")
							.setItems(func.toArray(ways),
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
											switch (which) {
											// Only the third option, the profile view, performs an
											// action; choosing any other option just closes the
											// dialog.
											case 2:
												Intent intent = new Intent(
														SignListActivity.this,ProfileActivity.class);
												Bundle bundle = new Bundle();
												bundle.putSerializable(
														"user",
														list.get(position - 1)
																.getUser());
												intent.putExtras(bundle);
												startActivity(intent);
												break;
											default:
												break;
											}
										}
									}).create().show();
				}
				return true;
			}

		});

		loadingLayout = LayoutInflater.from(SignListActivity.this).inflate(
				R.layout.loading, null);// 装载进度布局文件
		loadingView = loadingLayout.findViewById(R.id.view_loading);// 转圈
		showMoreButton = (Button) loadingLayout
				.findViewById(R.id.button_show_more);// 加载更多
		headloadingLayout = findViewById(R.id.layout_loading_small);


		listAdapter = new SignListAdapter(this, tutuApp);
		setListAdapter(listAdapter);

		((PullToRefreshListView) getListView())
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						refresh = true;
						// Resetting endid makes GetDataTask.onPreExecute clear both the adapter
						// and list before the fresh first page arrives.
						endid = 0;
						new GetDataTask().execute();
					}
				});
		new GetDataTask().execute();

	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		// Tapping the footer row loads the next page: endid becomes the sid of the last loaded
		// sign, and the results are appended because onPreExecute only clears when endid is 0.
		if (position == (list.size() + 1) && list.size() != 0) {
			endid = list.get(list.size() - 1).getSid();
			refresh = true;
			new GetDataTask().execute();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		}
		return false;
	}

	private class GetDataTask extends AsyncTask<Void, Void, List<Sign>> {

		@Override
		protected void onPreExecute() {
			layout_loading_small.setVisibility(View.VISIBLE);
			// Only a first-page load (endid 0) discards the existing rows; paging keeps them so
			// the new page is appended.
			if (endid == 0) {
				listAdapter.clear(); // 清空适配器里面的数据
				list.clear();
			}
			listAdapter.notifyDataSetChanged(); // 通知UI线程数据变更
		}

		@Override
		protected List<Sign> doInBackground(Void... params) {
			List<Sign> result = null;
			try {
				// user is non-null here because onCreate returns before starting any task when
				// there is no current user. Any exception is swallowed and returns null, which
				// onPostExecute reports as a load error.
				result = WSVenue.getSignListByUid(user.getUid(), endid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Sign> list) {
			// A null result counts as a page of 0. A full page suggests more data: e.g. if avgpage
			// were 10, a page of 10 adds the show-more footer once, and a later page of 7 removes
			// it. hasFooter stops the footer from being added twice.
			curpagenum = list == null ? 0 : list.size();
			if (curpagenum >= avgpage && !hasFooter) {
				// 当前页数不小于平均页数且尚未添加footer时添加
				getListView().addFooterView(loadingLayout);
				hasFooter = true;
			} else if (hasFooter && curpagenum < avgpage) {
				// 如果当前页数小于平均页数且拥有footer
				getListView().removeFooterView(loadingLayout);
				hasFooter = false;
			}
			if (list != null) {
				listAdapter.addAll(list);
				// The parameter shadows the field, so the outer instance is named explicitly to
				// append to the mirrored list.
				SignListActivity.this.list.addAll(list);
			} else {
				Toast.makeText(SignListActivity.this, R.string.load_error, Toast.LENGTH_SHORT).show();
			}
			listAdapter.notifyDataSetChanged();
			((PullToRefreshListView) getListView()).onRefreshComplete(new Date()
					.toLocaleString());
			layout_loading_small.setVisibility(View.GONE);
			// The no-result view depends on the total accumulated rows, not on this page, so an
			// empty later page keeps existing rows visible.
			if(SignListActivity.this.list.isEmpty())
			{
				layout_no_result.setVisibility(View.VISIBLE);
			}
			else
			{
				layout_no_result.setVisibility(View.GONE);
			}

			super.onPostExecute(list);
		}
	}

}
