/*
 * Shows the details of one venue. The "venue" extra supplies the id, and the full record is loaded
 * by WSVenue.getVenueDetail. onCreate finds the views through findView, which also wires the map
 * button to MapMarkerActivity, and then starts UpdateVenueInfo. That task shows a ProgressDialog
 * and fetches on a background thread. It then dismisses the dialog and either copies the record
 * into the views with initValue or shows a load error.
 */
package com.midelix.tutu.activity.venue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.map.MapMarkerActivity;
import com.midelix.tutu.api.WSVenue;
import com.midelix.tutu.bean.Venue;
import com.midelix.tutu.util.ImageBuilder;

import org.json.JSONException;

public class VenueInfoActivity extends Activity {

	private Venue venue;
	private ImageView venue_img;
	private Button venue_map_btn;
	private TextView venue_name;
	private TextView venue_address;
	private TextView venue_sphere;
	private TextView venue_special;
	private TextView venue_shop_hours;
	private TextView venue_tel;
	private RatingBar venue_rating_bar_hj;
	private RatingBar venue_rating_bar_fw;
	private RatingBar venue_rating_bar_zh;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.venue_info);

		venue = (Venue) getIntent().getSerializableExtra("venue");

		// findView must run before the task starts, because initValue writes into the fields it
		// assigns.
		findView();

		new UpdateVenueInfo().execute();

	}

	private void findView() {

		venue_map_btn = (Button) findViewById(R.id.venue_map_btn);
		venue_name = (TextView) findViewById(R.id.venue_name);
		venue_img = (ImageView) findViewById(R.id.venue_img);
		venue_shop_hours = (TextView) findViewById(R.id.venue_shop_hours);
		venue_address = (TextView) findViewById(R.id.venue_address);
		venue_sphere = (TextView) findViewById(R.id.venue_sphere);
		venue_special = (TextView) findViewById(R.id.venue_special);
		venue_tel = (TextView) findViewById(R.id.venue_tel);
		venue_rating_bar_hj = (RatingBar) findViewById(R.id.venue_rating_bar_hj);
		venue_rating_bar_fw = (RatingBar) findViewById(R.id.venue_rating_bar_fw);
		venue_rating_bar_zh = (RatingBar) findViewById(R.id.venue_rating_bar_zh);

		venue_map_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(VenueInfoActivity.this,
						MapMarkerActivity.class);
				// The map receives the venue from the intent, not the record loaded by
				// UpdateVenueInfo.
				intent.putExtra("venue", venue);
				startActivity(intent);

			}
		});

	}

	/**
	 * Called only from onPostExecute on the main thread, and only with a non-null record.
	 */
	private void initValue(Venue result) {
		ImageBuilder.asyncImg(result.getAvatar(), venue_img);
		venue_name.setText(result.getVenue());
		venue_address.setText(result.getAddress());
		venue_shop_hours.setText(result.getShop_hours());
		venue_sphere.setText(result.getAtmosphere());
		venue_special.setText(result.getSpecial());
		venue_tel.setText(result.getTel());

		// Five stars over a progress max of 100 gives 20 progress units per star, so a grade of
		// 3.5 sets progress 70 and fills three and a half stars. The same setup is repeated for
		// the other two bars.
		venue_rating_bar_hj.setNumStars(5);
		venue_rating_bar_hj.setMax(100);
		venue_rating_bar_hj.setRating(result.getHj_grade());
		// Disabled so the bar only displays the grade and cannot be changed by touch.
		venue_rating_bar_hj.setEnabled(false);

		venue_rating_bar_fw.setNumStars(5);
		venue_rating_bar_fw.setMax(100);
		venue_rating_bar_fw.setRating(result.getFw_grade());
		venue_rating_bar_fw.setEnabled(false);

		venue_rating_bar_zh.setNumStars(5);
		venue_rating_bar_zh.setMax(100);
		venue_rating_bar_zh.setRating(result.getZh_grade());
		venue_rating_bar_zh.setEnabled(false);

	}

	private class UpdateVenueInfo extends AsyncTask<Void, Void, Venue> {
		@Override
		protected void onPreExecute() {
			// The dialog is kept in pd so that onPostExecute can dismiss it.
			pd = ProgressDialog.show(VenueInfoActivity.this, null,
					getResources().getString(R.string.loading));
		}

		@Override
		protected Venue doInBackground(Void... params) {
			try {
				// Any failure is printed and becomes null, which takes the toast branch below.
				return WSVenue.getVenueDetail(venue.getVid());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Venue result) {
			// The dialog is dismissed before either branch, so it closes on both success and
			// failure.
			if (pd != null) {
				pd.dismiss();
			}

			// On null the fields keep their layout defaults and a load error is shown.
			if (result != null) {
				initValue(result);
			} else {
				Toast.makeText(VenueInfoActivity.this, R.string.load_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
