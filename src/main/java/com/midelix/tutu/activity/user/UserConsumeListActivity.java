/*
 * For the venue passed in the extras, lists its events and the current user's badges, which are
 * fetched by two background tasks started at the end of onCreate. Tapping an event opens
 * ConsumeDetailActivity with both the venue and that event. Tapping the badge title opens
 * UserExchangeBadgeActivity for the current user. The badge section is shown only when at least
 * one badge is returned.
 */
package com.midelix.tutu.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.adapter.BadgeAdapter;
import com.midelix.tutu.adapter.EventAdapter;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.api.WSVenue;
import com.midelix.tutu.bean.Badge;
import com.midelix.tutu.bean.Event;
import com.midelix.tutu.bean.Venue;

import java.util.List;

import org.json.JSONException;

public class UserConsumeListActivity extends Activity{
	private ListView consume_list;
	private View loadingView;
	private EventAdapter listAdapter;
	private TutuApplication tutuApp;
	private LinearLayout user_badge_layout;
	private RelativeLayout user_badge_title_layout;
	private GridView user_badge_list;
	private BadgeAdapter badgeAdapter;
	private Venue venue;
	private View layout_no_result;
	private TextView text_no_result;
	private TextView top_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_consume_list);
		
		tutuApp = (TutuApplication) getApplication();
		// The extras must be present. The venue's events are listed and it is forwarded to the
		// detail screen.
		venue = (Venue) getIntent().getExtras().getSerializable("venue");
		
		top_title = (TextView) findViewById(R.id.title);
		consume_list = (ListView) findViewById(R.id.consume_list);
		loadingView = findViewById(R.id.view_loading);
		layout_no_result = findViewById(R.id.layout_no_result);
		text_no_result = (TextView) findViewById(R.id.text_no_result);
		
		user_badge_layout = (LinearLayout) findViewById(R.id.user_badge_layout);
		user_badge_title_layout = (RelativeLayout) findViewById(R.id.user_badge_title_layout);
		user_badge_list = (GridView) findViewById(R.id.user_badge_list);
		badgeAdapter = new BadgeAdapter(UserConsumeListActivity.this, true);
		user_badge_list.setAdapter(badgeAdapter);
		
		
		
		user_badge_title_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent_userbadge = new Intent(UserConsumeListActivity.this, UserExchangeBadgeActivity.class);
				intent_userbadge.putExtra("user", tutuApp.getCurrentUser());
				startActivity(intent_userbadge);
			}
		});
		
		listAdapter = new EventAdapter(UserConsumeListActivity.this);
		consume_list.setAdapter(listAdapter);
		consume_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> list, View view, int position,
					long id) {
				Intent intent = new Intent(UserConsumeListActivity.this, ConsumeDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("venue", venue);
				// The list has no header views, so the click position indexes the adapter
				// directly.
				bundle.putSerializable("event", listAdapter.getItem(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		// Each task updates only its own views and adapter.
		new getEventList().execute();
		new getUserBadge().execute();
	}

	private class getEventList extends AsyncTask<Void, Void, List<Event>> {
		@Override
		protected void onPreExecute() {
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Event> doInBackground(Void... params) {
			List<Event> listEvent = null;
			try {
				// Any exception leaves null as the result, which onPostExecute reports as a load
				// error.
				listEvent = WSVenue.getEventList(venue.getVid(), 0, 0);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return listEvent;
		}

		@Override
		protected void onPostExecute(List<Event> result) {
			loadingView.setVisibility(View.GONE);
			if (result == null) {
				Toast.makeText(UserConsumeListActivity.this, R.string.load_error, Toast.LENGTH_SHORT).show();
			} else {
				// An empty list shows the no-result panel with the no-event text, then still goes
				// through addAll, which adds nothing.
				if (result.size() == 0) {
					layout_no_result.setVisibility(View.VISIBLE);
					text_no_result.setText(R.string.text_venue_noevent);
				}
				// Items are appended without clearing first; since the task runs once per
				// onCreate, the adapter holds just this result.
				listAdapter.addAll(result);
				listAdapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
		}
	}
	
	private class getUserBadge extends AsyncTask<Void, Void, List<Badge>> {
		@Override
		protected void onPreExecute() {
			// Hidden before loading, so an empty or failed fetch never shows an empty badge
			// section.
			user_badge_layout.setVisibility(View.GONE);
		}

		@Override
		protected List<Badge> doInBackground(Void... params) {
			List<Badge> badge = null;
			try {
				// If getCurrentUser() returns null, the resulting NullPointerException is caught
				// by the Exception branch and null is returned, so the section stays hidden.
				badge = WSUser.getUserBadge(tutuApp.getCurrentUser().getUid());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return badge;
		}

		@Override
		protected void onPostExecute(List<Badge> result) {
			// Null and empty results are handled alike: the section stays hidden.
			if (result != null && result.size()>0 ) {
				user_badge_layout.setVisibility(View.VISIBLE);
				badgeAdapter.addAll(result);
				badgeAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}
}
