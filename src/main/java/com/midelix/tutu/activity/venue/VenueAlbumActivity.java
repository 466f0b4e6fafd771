/*
 * Lists the sign entries for one venue as a feed. onCreate reads the venue extra, installs an
 * empty SignListAdapter and starts UpdateAlbum. UpdateAlbum fetches the list in the background for
 * the current user and the venue's vid, then appends it to the adapter. Tapping a row opens
 * SignDetailActivity with that entry.
 */
package com.midelix.tutu.activity.venue;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.SignDetailActivity;
import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.adapter.SignListAdapter;
import com.midelix.tutu.api.WSVenue;
import com.midelix.tutu.bean.Sign;
import com.midelix.tutu.bean.Venue;

import java.util.List;

import org.json.JSONException;

public class VenueAlbumActivity extends ListActivity {
	private TutuApplication tutuApp;
	private Venue venue;
	private SignListAdapter listAdapter;
	private View view_loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.venue_album);
		tutuApp = (TutuApplication) getApplication();
		venue = (Venue) getIntent().getSerializableExtra("venue");
		view_loading = findViewById(R.id.view_loading);

		listAdapter = new SignListAdapter(this, tutuApp);
		setListAdapter(listAdapter);
		// Runs once per creation. Results are appended, so the adapter is empty before each fetch.
		new UpdateAlbum().execute();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, SignDetailActivity.class);
		// The position indexes the adapter directly, so rows keep the order in which the fetched
		// list was added.
		intent.putExtra("sign", listAdapter.getItem(position));
		startActivity(intent);
	}

	private class UpdateAlbum extends AsyncTask<Void, Void, List<Sign>> {

		@Override
		protected void onPreExecute() {
			view_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Sign> doInBackground(Void... params) {
			try {
				return WSVenue.getSignAlbum(tutuApp.getCurrentUser(),
						venue.getVid(), 0);
			} catch (JSONException e) {

				e.printStackTrace();
			} catch (Exception e) {

				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Sign> result) {
			view_loading.setVisibility(View.GONE);
			// A null list means the fetch threw; the toast is the only feedback, and the list
			// stays empty.
			if (result == null) {
				Toast.makeText(VenueAlbumActivity.this, R.string.load_error,
						Toast.LENGTH_LONG).show();
			} else{
				listAdapter.addAll(result);
				listAdapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
		}
	}
}
