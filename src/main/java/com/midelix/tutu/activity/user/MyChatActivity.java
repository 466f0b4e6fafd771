/*
 * Lists chat entries for the logged-in user, fetched on creation by GetUnMessageList through
 * WSUser.getUnChatList. Tapping an entry opens TalkActivity for that entry's user. The "user"
 * extra only supplies the title; the fetch always uses tutuApp.getCurrentUser().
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
import com.midelix.tutu.adapter.MyChatAdapter;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.bean.Message;
import com.midelix.tutu.bean.User;

import java.util.List;

import org.json.JSONException;

public class MyChatActivity extends ListActivity{
	private TutuApplication tutuApp;
	private MyChatAdapter listAdapter;
	private User user;
	private View view_loading;
	private View layout_no_result;
	private TextView title_text;

	/**
	 * Each call starts a new task, and its results are added to what the adapter already holds
	 * without clearing it first.
	 */
	public void doUpdate() {
		new GetUnMessageList().execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_friend);
		tutuApp=(TutuApplication) getApplication();
		user=(User) getIntent().getSerializableExtra("user");
		view_loading=findViewById(R.id.view_loading);
		layout_no_result=findViewById(R.id.layout_no_result);
		title_text=(TextView) findViewById(R.id.title);
		// There is no null check, so the activity needs a "user" extra.
		title_text.setText(user.getNickname());
		listAdapter=new MyChatAdapter(this, tutuApp);
		setListAdapter(listAdapter);
		doUpdate();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent=new Intent(this, TalkActivity.class);
		// The list has no header view, so the click position maps straight to the adapter item.
		intent.putExtra("user", listAdapter.getItem(position).getUser());
		startActivity(intent);
	}
	
	private class GetUnMessageList extends AsyncTask<Void, Void, List<Message>> {

		@Override
		protected void onPreExecute(){
			view_loading.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected List<Message> doInBackground(Void... params) {
			try {
				return WSUser.getUnChatList(tutuApp.getCurrentUser());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(List<Message> msgList) {
			view_loading.setVisibility(View.GONE);
			// A load error, which is caught and returned as null, and an empty result both end
			// here and show the same no-result view.
			if(msgList==null || msgList.size()==0){
				layout_no_result.setVisibility(View.VISIBLE);
			}else {
				layout_no_result.setVisibility(View.GONE);
				listAdapter.addAll(msgList);
				listAdapter.notifyDataSetChanged();
				super.onPostExecute(msgList);
			}
			
		}

	}
}
