/*
 * Lists the tips posted at one venue, given as the "venue" extra, in a ListActivity. onCreate sets
 * the title to the venue's name, binds a TipsAdapter as the list adapter and starts UpdateTips.
 * UpdateTips fetches tips by venue id on a background thread. On success it replaces the adapter
 * contents; on failure it shows a load error. Tapping a row opens TipDetailActivity with that tip.
 */
package com.midelix.tutu.activity.venue;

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
import com.midelix.tutu.bean.Venue;

import java.util.List;

import org.json.JSONException;

public class VenueTipsActivity extends ListActivity {
	private TipsAdapter tipsAdapter;
	private AsyncTask<Void, Void, List<Tip>> updateTips;
	private Venue venue;
	/**
	 * Paging argument for getTipsByVid; no code in this class assigns it, so it is 0.
	 */
	private int endid;

	private View loadingView;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_tip);

		venue = (Venue) getIntent().getSerializableExtra("venue");

		loadingView = findViewById(R.id.view_loading);

		TextView title_text = (TextView) findViewById(R.id.title_text);
		// The venue must be non-null here, because its name is read before any loading starts.
		title_text.setText(venue.getVenue());

		tipsAdapter = new TipsAdapter(this);
		setListAdapter(tipsAdapter);

		updateTips = new UpdateTips();

		updateTips.execute();
	}

	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		final Intent intent = new Intent(this, TipDetailActivity.class);
		// The item at the tapped position is sent as the "tip" extra.
		intent.putExtra("tip", tipsAdapter.getItem(position));
		startActivity(intent);
	}

	private class UpdateTips extends AsyncTask<Void, Void, List<Tip>> {
		@Override
		protected void onPreExecute() {
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Tip> doInBackground(final Void... params) {
			try {
				// Any exception is printed and becomes null, which shows a short load-error toast.
				return WSVenue.getTipsByVid(venue.getVid(), endid);
			} catch (final JSONException e) {
				e.printStackTrace();
			} catch (final Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final List<Tip> result) {
			loadingView.setVisibility(View.GONE);
			if (result == null) {
				Toast.makeText(VenueTipsActivity.this, R.string.load_error,
						Toast.LENGTH_SHORT).show();
			} else {
				// Clearing first makes each successful load replace the list rather than add to
				// it. A failed load leaves the current rows untouched.
				tipsAdapter.clear();
				tipsAdapter.addAll(result);
				tipsAdapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
		}
	}
}
