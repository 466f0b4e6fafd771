/*
 * Lists the events of one venue within one category, read from the launching intent's extras
 * "cateid", "catename" and "venue". onCreate builds the header from the venue, wires a back button
 * that finishes the activity, binds an EventAdapter to the list and starts UpdateEvent. That task
 * shows the loading view around a background WSVenue.getEventList call. It then fills the adapter,
 * shows a no-result message for an empty list, or shows a toast when the call failed. Tapping an
 * event opens EventActivity with the venue and that event.
 */
package com.midelix.tutu.activity.venue;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.adapter.BadgeAdapter;
import com.midelix.tutu.adapter.EventAdapter;
import com.midelix.tutu.api.WSVenue;
import com.midelix.tutu.bean.Event;
import com.midelix.tutu.bean.Venue;
import com.midelix.tutu.view.VenueHeadView;

import java.util.List;

import org.json.JSONException;

public class VenueEventListActivity extends Activity {
	private int cateId = 0;
	/**
	 * Passed as the paging argument to getEventList; nothing in this class assigns it, so every
	 * request sends 0.
	 */
	private int endId = 0;
	private EventAdapter listAdapter;
	private String cateName = "";
	private VenueHeadView venueHeadView;
	private int vid = 0;
	private View loadingView;
	private ListView event_list;

	private BadgeAdapter badgeAdapter;
	private View layout_no_result;
	private TextView text_no_result;
	private Venue venue;
	private View venue_intro_layout;
	private Button button_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.venue_list);

		Bundle extras = getIntent().getExtras();
		// getExtras must return a bundle here. getInt yields 0 when "cateid" is absent, and
		// "venue" must be present because its id is read on the next lines.
		cateId = extras.getInt("cateid");
		cateName = extras.getString("catename");
		venue = (Venue) extras.getSerializable("venue");
		vid = venue.getVid();

		venueHeadView = new VenueHeadView(this, venue);

		loadingView = findViewById(R.id.view_loading);
		layout_no_result = findViewById(R.id.layout_no_result);

		event_list = (ListView) findViewById(R.id.event_list);
		button_back = (Button) findViewById(R.id.button_back);

		button_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		text_no_result = (TextView) findViewById(R.id.text_no_result);

		listAdapter = new EventAdapter(this);

		event_list.setAdapter(listAdapter);

		event_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Both the venue and the tapped event go into the bundle.
				Intent intent = new Intent(VenueEventListActivity.this,
						EventActivity.class);
				Bundle extras = new Bundle();

				extras.putSerializable("venue", venue);
				extras.putSerializable("event",
						listAdapter.getItem(position));
				intent.putExtras(extras);

				startActivity(intent);

			}
		});

		// Started last, after every view the task touches has been found, since onPreExecute runs
		// immediately on this thread.
		new UpdateEvent().execute();
	}

	private class UpdateEvent extends AsyncTask<Void, Void, List<Event>> {
		@Override
		protected void onPreExecute() {
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Event> doInBackground(Void... params) {
			try {
				// Failures of any kind are printed and yield null, which the main thread turns
				// into a short load-error toast.
				return WSVenue.getEventList(vid, cateId, endId);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Event> result) {
			loadingView.setVisibility(View.GONE);
			if (result == null) {
				Toast.makeText(VenueEventListActivity.this, R.string.load_error,
						Toast.LENGTH_SHORT).show();
			} else {
				// A successful but empty result shows the no-result layout with the venue-no-event
				// text. The empty list is still passed to the adapter below.
				if (result.size() == 0) {
					layout_no_result.setVisibility(View.VISIBLE);
					text_no_result.setText(R.string.text_venue_noevent);
				}

				// Items are appended, so the adapter's earlier contents stay in place.
				listAdapter.addAll(result);
				listAdapter.notifyDataSetChanged();

				super.onPostExecute(result);
			}
		}
	}

}
