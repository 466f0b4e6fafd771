/*
 * Shows a grid of sign entries for one venue, passed in as the serializable "venue" extra.
 * onCreate binds the grid to an empty VenueAlbumGridAdapter and then starts UpdateAlbum.
 * UpdateAlbum shows the loading view and calls WSVenue.getSignAlbum for the current user and the
 * venue id on a background thread. Back on the main thread it either appends the results to the
 * adapter or shows a load error. Tapping a cell opens SignDetailActivity with that cell's item.
 */
package com.midelix.tutu.activity.venue;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.SignDetailActivity;
import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.adapter.VenueAlbumGridAdapter;
import com.midelix.tutu.api.WSVenue;
import com.midelix.tutu.bean.Sign;
import com.midelix.tutu.bean.Venue;

import java.util.List;

import org.json.JSONException;

public class VenueAlbumThumbActivity extends Activity {
	private TutuApplication tutuApp;
	private Venue venue;
	private GridView grid_view_badges;
	private VenueAlbumGridAdapter listAdapter;
	private View view_loading;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_thumb);

		tutuApp = (TutuApplication) this.getApplication();

		// The "venue" extra must be present, because UpdateAlbum reads its id in the background.
		this.venue = (Venue) this.getIntent().getSerializableExtra("venue");

		view_loading = findViewById(R.id.view_loading);

		grid_view_badges = (GridView) findViewById(R.id.grid_view_badges);

		grid_view_badges.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(VenueAlbumThumbActivity.this,
						SignDetailActivity.class);
				// The adapter item is sent as the "sign" extra.
				intent.putExtra("sign", listAdapter.getItem(position));

				startActivity(intent);

			}

		});

		// The adapter is bound before the task starts, so onPostExecute always has an adapter to
		// fill.
		listAdapter = new VenueAlbumGridAdapter(VenueAlbumThumbActivity.this);
		grid_view_badges.setAdapter(listAdapter);

		// execute runs onPreExecute at once on this thread, so view_loading must already have been
		// found above.
		new UpdateAlbum().execute();
	}

	private class UpdateAlbum extends AsyncTask<Void, Void, List<Sign>> {
		@Override
		protected void onPreExecute() {
			view_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Sign> doInBackground(Void... params) {
			try {
				// Any exception, JSON or otherwise, is printed and becomes a null result, which
				// onPostExecute reports as a long load-error toast.
				return WSVenue.getSignAlbum(tutuApp.getCurrentUser(), venue.getVid(),
						0);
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
			if (result == null) {
				Toast.makeText(VenueAlbumThumbActivity.this, R.string.load_error,
						Toast.LENGTH_LONG).show();
			} else {

				// Results are appended to whatever the adapter already holds; in this class the
				// task is started only from onCreate.
				listAdapter.addAll(result);
				listAdapter.notifyDataSetChanged();

				super.onPostExecute(result);
			}
		}
	}

}
