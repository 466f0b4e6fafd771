/*
 * Loads the tips of the user passed in the "user" extra with a single request and lists them;
 * tapping a tip opens TipDetailActivity with that tip under "tip". UpdateTips shows the loading
 * view, fetches in the background, then either fills the adapter or shows an error toast.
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
import com.midelix.tutu.activity.TipDetailActivity;
import com.midelix.tutu.adapter.TipsAdapter;
import com.midelix.tutu.api.WSVenue;
import com.midelix.tutu.bean.Tip;
import com.midelix.tutu.bean.User;

import java.util.List;

import org.json.JSONException;

public class UserTipsActivity extends ListActivity{
	private User user;
	private View loadingView;
	private TipsAdapter tipsAdapter;
	private AsyncTask<Void, Void, List<Tip>> updateTips;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_tip);
	    user = (User)getIntent().getSerializableExtra("user");
	    loadingView = findViewById(R.id.view_loading);
	    
	    TextView title_text = (TextView)findViewById(R.id.title_text);
	    title_text.setText(user.getNickname());
	    
	    tipsAdapter = new TipsAdapter(this);
	    setListAdapter(tipsAdapter);
	    
	    updateTips = new UpdateTips();
	    updateTips.execute();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, TipDetailActivity.class);
		// The list has no header or footer, so the click position indexes the adapter directly.
		intent.putExtra("tip", tipsAdapter.getItem(position));
		startActivity(intent);
	}
	private class UpdateTips extends AsyncTask<Void, Void, List<Tip>> {

		@Override
		protected void onPreExecute() {
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Tip> doInBackground(Void... params) {
			try {				
				// Passes 0 as the second argument, and this is the only request made, so only what
				// it returns is ever shown.
				return WSVenue.getTipsByUid(user.getUid(), 0);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Tip> tips) {
			loadingView.setVisibility(View.GONE);
			if (tips == null) {
				Toast.makeText(UserTipsActivity.this, R.string.load_error,
						Toast.LENGTH_SHORT).show();
			} else {
				// Adds without clearing, which works because the task runs once per activity
				// instance, from onCreate.
				tipsAdapter.addAll(tips);
				tipsAdapter.notifyDataSetChanged(); 
			}
			super.onPostExecute(tips);
		}

	}
}
