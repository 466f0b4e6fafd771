/*
 * Builds a venue's home screen from the "venue" extra: a header, a check-in button, a grid of the
 * venue's badges and a list of its event categories. onCreate starts two independent AsyncTasks,
 * UpdateVenueBadge and UpdateEventCate. Each fetches from WSVenue by venue id on a background
 * thread and fills its own adapter on the main thread. The badge section stays hidden unless
 * badges arrive. The category list shows a loading view, then its rows, a no-result message or a
 * load-error toast. The check-in button opens CheckInActivity with the venue id, and tapping a
 * category opens EventActivity.
 */
package com.midelix.tutu.activity.venue;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.adapter.BadgeAdapter;
import com.midelix.tutu.adapter.EventAdapter;
import com.midelix.tutu.adapter.EventCateAdapter;
import com.midelix.tutu.api.WSVenue;
import com.midelix.tutu.bean.Badge;
import com.midelix.tutu.bean.EventCate;
import com.midelix.tutu.bean.Venue;
import com.midelix.tutu.view.VenueHeadView;

import java.util.List;

import org.json.JSONException;

public class VenueHomeActivity extends Activity {

	private BadgeAdapter badgeAdapter;

	private EventAdapter listAdapter;
	private EventCateAdapter eventCateAdapter;
	private Button button_check_in;

	private View loadingView;

	private VenueHeadView venueHeadView;
	private View layout_no_result;
	private TextView text_no_result;
	private Venue venue;
	private View venue_intro_layout;

	private View venue_badge_layout;
	private GridView venue_badge_list;
	private ListView venue_event_cate_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.venue_home);

		venue = (Venue) getIntent().getSerializableExtra("venue");

		venueHeadView = new VenueHeadView(this, venue);
		button_check_in = (Button) findViewById(R.id.button_check_in);
		button_check_in.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VenueHomeActivity.this,
						CheckInActivity.class);
				// Only the id is passed, under "vid", not the whole venue.
				intent.putExtra("vid", venue.getVid());
				startActivity(intent);

			}
		});

		venue_badge_layout = findViewById(R.id.venue_badge_layout);
		venue_badge_list = (GridView) findViewById(R.id.venue_badge_list);
		badgeAdapter = new BadgeAdapter(this, false);
		venue_badge_list.setAdapter(badgeAdapter);
		// Started as soon as its layout and adapter exist. Its onPreExecute runs immediately on
		// this thread and touches only venue_badge_layout, which is already found.
		new UpdateVenueBadge().execute();

		loadingView = findViewById(R.id.view_loading);
		layout_no_result = findViewById(R.id.layout_no_result);
		text_no_result = (TextView) findViewById(R.id.text_no_result);
		venue_event_cate_list = (ListView) findViewById(R.id.venue_event_cate_list);
		eventCateAdapter = new EventCateAdapter(this, venue);
		venue_event_cate_list.setAdapter(eventCateAdapter);
		venue_event_cate_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(VenueHomeActivity.this,
						EventActivity.class);
				Bundle extras = new Bundle();

				// The tapped category's first event goes under "event", as EventCateAdapter sends it.
				extras.putSerializable("venue", venue);
				extras.putSerializable("event",
						eventCateAdapter.getItem(position).getCateFirstEvent());
				intent.putExtras(extras);

				startActivity(intent);

			}
		});
		// Started after the loading and no-result views are found, since both callbacks use them.
		// The two tasks touch separate views and adapters, so they may finish in either order.
		new UpdateEventCate().execute();
	}

	private class UpdateEventCate extends
			AsyncTask<Void, Void, List<EventCate>> {
		@Override
		protected void onPreExecute() {
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<EventCate> doInBackground(Void... params) {
			try {
				// Errors are printed and become null, which is reported as a short load-error
				// toast.
				return WSVenue.getEventCateList(venue.getVid());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<EventCate> result) {
			loadingView.setVisibility(View.GONE);
			if (result == null) {
				Toast.makeText(VenueHomeActivity.this, R.string.load_error,
						Toast.LENGTH_SHORT).show();
			} else {

				// Unlike the event list screen, an empty result is never passed to the adapter;
				// only the no-result layout and text are shown.
				if (result.size() == 0) {
					layout_no_result.setVisibility(View.VISIBLE);

					text_no_result.setText(R.string.text_venue_noevent);

				} else {
					eventCateAdapter.addAll(result);
					eventCateAdapter.notifyDataSetChanged();

				}

				super.onPostExecute(result);
			}
		}
	}

	private class UpdateVenueBadge extends AsyncTask<Void, Void, List<Badge>> {

		@Override
		protected void onPreExecute() {

			// The badge section starts hidden and is shown only once at least one badge arrives,
			// so a failed or empty load leaves no empty grid.
			venue_badge_layout.setVisibility(View.GONE);
		}

		@Override
		protected List<Badge> doInBackground(Void... params) {
			try {

				return WSVenue.getVenueBadgeList(venue.getVid());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Badge> result) {
			// A null result (an error) and an empty list are treated alike: the section stays
			// hidden and no toast appears.
			if (result != null && result.size() > 0) {
				venue_badge_layout.setVisibility(View.VISIBLE);

				badgeAdapter.addAll(result);
				badgeAdapter.notifyDataSetChanged();

			}
			super.onPostExecute(result);
		}
	}
}
