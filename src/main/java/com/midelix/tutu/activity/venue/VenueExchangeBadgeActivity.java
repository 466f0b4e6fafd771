/*
 * Sets up a badge exchange screen for a venue, passed as the "venue" extra, and for the current
 * user taken from TutuApplication. onCreate inflates the layout and looks up its views.
 * GetVenueBadge is a background task that shows the loading view and fetches the user's badges
 * through WSUser.getUserBadge. It hides the loading view again on the main thread.
 */
package com.midelix.tutu.activity.venue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.adapter.ShopBadgeAdapter;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.bean.Badge;
import com.midelix.tutu.bean.User;
import com.midelix.tutu.bean.Venue;
import com.midelix.tutu.view.VenueHeadView;

import java.util.List;

import org.json.JSONException;

public class VenueExchangeBadgeActivity extends Activity {
	private TutuApplication tutuApp;
	private Venue venue;
	private User user;

	private ShopBadgeAdapter shopBadgeAdapter;
	private View view_loading;
	private VenueHeadView venueHeadView;
	private ListView shop_badge_list;
	private Button exchange_button;
	private ProgressBar loading_small;
	private TextView topText;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_exchange_badge);

		tutuApp = (TutuApplication) this.getApplication();
		venue = (Venue)getIntent().getSerializableExtra("venue");
		// The user is read once here. GetVenueBadge reads its uid on a background thread, so it
		// must be non-null by then.
		user = tutuApp.getCurrentUser();

		topText = (TextView) findViewById(R.id.text);
		loading_small = (ProgressBar) findViewById(R.id.layout_loading_small);

		shop_badge_list = (ListView) findViewById(R.id.shop_badge_list);

		exchange_button = (Button) findViewById(R.id.exchange_button);

		view_loading = findViewById(R.id.view_loading);
	}

	/**
	 * view_loading is used in onPreExecute, so onCreate must have found it before this task is
	 * executed.
	 */
	private class GetVenueBadge extends AsyncTask<Void, Void, List<Badge>> {

		@Override
		protected void onPreExecute() {

			view_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Badge> doInBackground(Void... params) {
			try {
				// Any exception is printed and becomes a null result.
				return WSUser.getUserBadge(user.getUid());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Badge> result) {
			// The loading view is hidden for both a list and a null result.
			view_loading.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
	}

}
