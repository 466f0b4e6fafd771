/*
 * Lists message entries for the logged-in user from WSUser.getUnMessageList. Tapping an entry
 * opens MessagesViewActivity with that entry's user, which MessagesViewActivity requires as its
 * "user" extra. Loading starts in onCreate through doUpdate: the task shows the loading view,
 * fetches in the background, then either fills the adapter or shows the no-result view. Unlike the
 * chat list, this activity treats the "user" extra as optional.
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
import com.midelix.tutu.adapter.MyMessageAdapter;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.bean.Message;
import com.midelix.tutu.bean.User;

import java.util.List;

import org.json.JSONException;

public class MyMessageActivity extends ListActivity {
	private TutuApplication tutuApp;
	private MyMessageAdapter listAdapter;
	private User user;
	private View view_loading;
	private View layout_no_result;
	private TextView title_text;

	/**
	 * Results are added to the adapter's current contents, so each call appends rather than
	 * replaces.
	 */
	public void doUpdate() {
		new GetUnMessageList().execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_friend);
		tutuApp = (TutuApplication) getApplication();
		user = (User) getIntent().getSerializableExtra("user");
		view_loading = findViewById(R.id.view_loading);
		layout_no_result = findViewById(R.id.layout_no_result);
		title_text = (TextView) findViewById(R.id.title);
		// Without a "user" extra, falls back to tutuApp.getCurrentUser() for the title.
		if(user==null){
			user=tutuApp.getCurrentUser();
		}
		// user is still null when no one is logged in, and the title then keeps the text from the
		// layout.
		if(user!=null){
			title_text.setText(user.getNickname());
		}
		listAdapter = new MyMessageAdapter(this, tutuApp);
		setListAdapter(listAdapter);
		doUpdate();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, MessagesViewActivity.class);
		// No header view is added, so positions match adapter items directly.
		intent.putExtra("user", listAdapter.getItem(position).getUser());
		startActivity(intent);
	}

	private class GetUnMessageList extends AsyncTask<Void, Void, List<Message>> {

		@Override
		protected void onPreExecute() {
			view_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Message> doInBackground(Void... params) {
			try {
				return WSUser.getUnMessageList(tutuApp.getCurrentUser());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(List<Message> msgList) {
			view_loading.setVisibility(View.GONE);
			// A null from a caught exception and an empty list both show the no-result view.
			if (msgList == null || msgList.size() == 0) {
				layout_no_result.setVisibility(View.VISIBLE);
			} else {
				layout_no_result.setVisibility(View.GONE);
				listAdapter.addAll(msgList);
				listAdapter.notifyDataSetChanged();
				super.onPostExecute(msgList);
			}

		}
	}
}
