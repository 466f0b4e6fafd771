/*
 * Shows one event for a venue. The venue and event come as serializable extras under "venue" and
 * "event". A VenueHeadView is built from the venue, and the event's title and body fill two text
 * views. The intent must carry extras with a non-null "event", or onCreate throws a
 * NullPointerException.
 */
package com.midelix.tutu.activity.user;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.bean.Event;
import com.midelix.tutu.bean.Venue;
import com.midelix.tutu.view.VenueHeadView;

public class ConsumeDetailActivity extends Activity {
	private VenueHeadView venueHeadView;

	private TextView event_title;
	private TextView event_info;

	private Venue venue;
	private Event event;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.venue_consume_detail);

		Bundle bundle = getIntent().getExtras();
		venue = (Venue) bundle.getSerializable("venue");
		event = (Event) bundle.getSerializable("event");

		// The view takes this activity and the venue; the field keeps a reference to it.
		venueHeadView = new VenueHeadView(this, this.venue);

		event_title = (TextView) this.findViewById(R.id.event_title);
		event_info = (TextView) this.findViewById(R.id.event_info);

		event_title.setText(event.getTitle());
		event_info.setText(event.getBody());
	}

	private void initData() {
		new Thread() {
			@Override
			public void run() {

			}
		}.start();
	}

}
