/*
 * Shows a summary screen for the venue passed in the intent extra "venue". onCreate looks up the
 * views, wires the navigation buttons, then starts GetDetailTask. That task fetches the full venue
 * by its vid off the UI thread and, on success, fills in the address, recent visitors, mayor,
 * album, tips and action buttons before showing the scrolling content. The fetched venue replaces
 * the venue field, so listeners that read the field at click time forward the detailed object once
 * loading ends. A photo flow chains activity results: a gallery pick or camera capture leads to a
 * square crop, and the cropped bitmap goes to CheckInActivity with the venue id.
 */
package com.midelix.tutu.activity.venue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.map.MapMarkerActivity;
import com.midelix.tutu.activity.user.ProfileActivity;
import com.midelix.tutu.activity.user.UserListActivity;
import com.midelix.tutu.adapter.AlbumImageAdapter;
import com.midelix.tutu.api.WSVenue;
import com.midelix.tutu.bean.Venue;
import com.midelix.tutu.util.ActivityUtil;
import com.midelix.tutu.util.DateUtil;
import com.midelix.tutu.util.ImageBuilder;

import java.io.File;

import org.json.JSONException;

public class VenueActivity extends Activity {
	private View mayor_layout, tip_layout, other_info_layout, map_layout,
			venue_album_layout, recent_layout;
	private ImageView venue_avatar, image_default_avatar_venue;
	/**
	 * Kept in a field so onDestroy can cancel the fetch started in onCreate.
	 */
	private AsyncTask<Void, Void, Venue> getDetailTask;
	private TextView text_venue_name, text_venue_addr,

	text_recent_title, text_venue_recent_piecenum, text_venue_tip_piecenum,
			text_mayor_describe, text_mayor_name_venue,
			text_venue_album_piecenum;
	private View view_scroll, view_loading, view_default_avatar_venue,
			venue_no_album_layout;
	private Button button_check_in, venue_action_left, venue_action_mid,
			venue_action_right;
	private Button venue_home_btn, venue_event_btn, venue_map_btn;
	private AlbumImageAdapter venue_album_adapter;
	/**
	 * Starts as the intent's venue and is replaced by the fetched detail in setVenue; click
	 * handlers read it when clicked, not when they are registered.
	 */
	private Venue venue;
	private GridView album_image_gridview;
	/**
	 * Request codes for startActivityForResult in the photo flow. onActivityResult uses them to
	 * pick the next step: a capture or pick leads to a crop, and the crop result leads to
	 * check-in.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	/**
	 * Compared against resultCode; Activity.RESULT_CANCELED is also 0, so any step the user
	 * cancels ends the flow.
	 */
	public static final int NONE = 0;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Camera output file, set when the capture option is chosen and read back when the PHOTOHRAPH
	 * result arrives, so it must live in a field between the two calls.
	 */
	private File tempfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.venue_summary);
		try {
			// The extra must hold a Venue: its name is shown at once and its vid drives the detail
			// fetch, before anything else is loaded.
			venue = (Venue) getIntent().getSerializableExtra("venue");
		} catch (Exception e) {
			e.printStackTrace();
		}

		view_scroll = findViewById(R.id.view_scroll);
		venue_avatar = (ImageView) findViewById(R.id.venue_avatar);

		text_venue_name = (TextView) findViewById(R.id.text_venue_name);
		text_venue_name.setText(venue.getVenue());
		text_venue_addr = (TextView) findViewById(R.id.text_venue_addr);
		view_loading = findViewById(R.id.view_loading);

		recent_layout = findViewById(R.id.recent_layout);
		text_venue_recent_piecenum = (TextView) findViewById(R.id.text_venue_recent_piecenum);

		mayor_layout = findViewById(R.id.mayor_layout);
		text_mayor_describe = (TextView) findViewById(R.id.text_mayor_describe);
		text_mayor_name_venue = (TextView) findViewById(R.id.text_mayor_name_venue);
		view_default_avatar_venue = findViewById(R.id.view_default_avatar_venue);
		image_default_avatar_venue = (ImageView) findViewById(R.id.image_default_avatar_venue);

		text_venue_album_piecenum = (TextView) findViewById(R.id.text_venue_album_piecenum);
		venue_no_album_layout = findViewById(R.id.venue_no_album_layout);
		venue_album_layout = findViewById(R.id.venue_album_layout);
		album_image_gridview = (GridView) findViewById(R.id.album_image_gridview);

		tip_layout = findViewById(R.id.tip_layout);
		text_venue_tip_piecenum = (TextView) findViewById(R.id.text_venue_tip_piecenum);

		button_check_in = (Button) findViewById(R.id.button_check_in);

		// 标签按钮
		venue_home_btn = (Button) findViewById(R.id.venue_home_btn);
		venue_event_btn = (Button) findViewById(R.id.venue_event_btn);
		venue_map_btn = (Button) findViewById(R.id.venue_map_btn);

		// 添加监听
		venue_home_btn.setOnClickListener(new OnClickListener() {

			// Reads the venue field at click time, so once loading has finished this passes the
			// fetched detail rather than the intent's copy.
			public void onClick(View v) {
				{
					Intent intent = new Intent(VenueActivity.this,
							VenueInfoActivity.class);
					intent.putExtra("venue", venue);
					VenueActivity.this.startActivity(intent);
				}

			}
		});

		venue_event_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				{
					Intent intent = new Intent(VenueActivity.this,
							VenueHomeActivity.class);
					intent.putExtra("venue", venue);
					VenueActivity.this.startActivity(intent);
				}

			}
		});

		venue_map_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				{
					Intent intent = new Intent(VenueActivity.this,
							MapMarkerActivity.class);
					intent.putExtra("venue", venue);
					VenueActivity.this.startActivity(intent);
				}

			}
		});

		// The avatar and the name both open VenueHomeActivity, the same target as the event tab
		// button.
		venue_avatar.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(VenueActivity.this,
						VenueHomeActivity.class);
				intent.putExtra("venue", venue);
				VenueActivity.this.startActivity(intent);
			}
		});

		text_venue_name.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(VenueActivity.this,
						VenueHomeActivity.class);
				intent.putExtra("venue", venue);
				VenueActivity.this.startActivity(intent);
			}
		});

		button_check_in.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(VenueActivity.this,
						CheckInActivity.class);
				// Check-in receives only the venue id, not the whole object.
				intent.putExtra("vid", venue.getVid());
				VenueActivity.this.startActivity(intent);
			}
		});

		map_layout = findViewById(R.id.map_layout);
		venue_action_left = (Button) findViewById(R.id.venue_action_left);
		venue_action_mid = (Button) findViewById(R.id.venue_action_mid);
		venue_action_right = (Button) findViewById(R.id.venue_action_right);

		// The grid starts empty; GetDetailTask fills this adapter with the venue's photos on
		// success.
		venue_album_adapter = new AlbumImageAdapter(this);
		album_image_gridview.setAdapter(venue_album_adapter);

		other_info_layout = findViewById(R.id.other_info_layout);

		// Started last so every view that onPreExecute and onPostExecute touch has already been
		// looked up.
		getDetailTask = new GetDetailTask();
		getDetailTask.execute();
	}

	@Override
	protected void onDestroy() {
		// AsyncTask.cancel makes the framework skip onPostExecute, so no views are touched after
		// the screen is gone.
		getDetailTask.cancel(true);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled steps return 0 and are ignored. The camera case sits outside the data null
		// test because, with EXTRA_OUTPUT set, the image is written to tempfile and the returned
		// Intent may carry nothing.
		if (resultCode != NONE) {
			if (requestCode == PHOTOHRAPH) {
				startPhotoZoom(Uri.fromFile(tempfile), 320, 320);

			}
			if (data != null) {
				// A picked gallery image arrives as a Uri in data and goes to the same 320 by 320
				// crop as a captured photo.
				if (requestCode == PHOTOZOOM) {
					startPhotoZoom(data.getData(), 320, 320);

				}
				// The crop was asked for return-data, so the cropped Bitmap sits in the extras
				// under "data". It goes to CheckInActivity together with the vid in one Bundle.
				if (requestCode == PHOTORESOULT) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap photo = extras.getParcelable("data");
						Intent intent = new Intent(VenueActivity.this,
								CheckInActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("vid", venue.getVid());
						bundle.putParcelable("photo", photo);
						intent.putExtras(bundle);
						startActivity(intent);

					}
				}
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Requests a crop with a 1:1 aspect ratio, scaled to outputX by outputY pixels (320 by 320
	 * from each caller). It asks for the bitmap itself to come back, and onActivityResult receives
	 * it under PHOTORESOULT.
	 */
	public void startPhotoZoom(Uri uri, int outputX, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	private class upPhotoListener implements OnClickListener {

		/**
		 * Offers two sources from the uploadway array: item 0 picks from the shared image store,
		 * and item 1 captures with the camera. Any other index does nothing, and the dialog is
		 * dismissed after every choice.
		 */
		public void onClick(View v) {
			new AlertDialog.Builder(VenueActivity.this)
					.setTitle(R.string.text_pick_image)
					.setItems(R.array.uploadway,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										Intent intentAlbum = new Intent(
												Intent.ACTION_PICK, null);
										intentAlbum
												.setDataAndType(
														MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
														IMAGE_UNSPECIFIED);
										// The pick result comes back as PHOTOZOOM, which
										// onActivityResult turns into a crop.
										startActivityForResult(intentAlbum,
												PHOTOZOOM);
										break;
									case 1:
										// 拍照
										tempfile = ActivityUtil.getTempFile(DateUtil
												.getTime() + ".jpg");
										if (tempfile != null) {
											Intent shootIntent = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											// The camera writes the full image to this file
											// instead of returning it, which is why
											// onActivityResult reads tempfile for PHOTOHRAPH.
											shootIntent
													.putExtra(
															MediaStore.EXTRA_OUTPUT,
															Uri.fromFile(tempfile));
											startActivityForResult(shootIntent,
													PHOTOHRAPH);
										} else {
											Toast.makeText(VenueActivity.this,
													R.string.message_no_sdcard,
													Toast.LENGTH_SHORT).show();
										}

										break;
									default:
										break;
									}
									dialog.dismiss();
								}
							}).show();

		}
	}

	/**
	 * Shared by venue_action_left and the empty-album row; it reads the venue field when clicked.
	 */
	private OnClickListener checkInListener = new OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(VenueActivity.this,
					CheckInActivity.class);
			intent.putExtra("vid", venue.getVid());
			VenueActivity.this.startActivity(intent);

		}
	};

	private void setVenue(Venue venue2) {
		venue = venue2;

	}

	/**
	 * Fetches the full venue on a worker thread. onPreExecute and onPostExecute run on the UI
	 * thread and are the only parts that touch views.
	 */
	private class GetDetailTask extends AsyncTask<Void, Void, Venue> {

		@Override
		protected void onPreExecute() {
			view_scroll.setVisibility(View.GONE);
			view_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected Venue doInBackground(Void... params) {
			try {
				// Uses the vid of the intent's venue; any exception is printed and turns into a
				// null result.
				return WSVenue.getVenueDetail(venue.getVid());
			} catch (JSONException e) {

				e.printStackTrace();
			} catch (Exception e) {

				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Venue venue2) {
			view_loading.setVisibility(View.GONE);
			// On failure only a toast appears; view_scroll stays hidden because it is made visible
			// only at the end of the success branch.
			if (venue2 == null) {
				Toast.makeText(VenueActivity.this, R.string.load_error,
						Toast.LENGTH_SHORT).show();
			} else {
				// Replacing the field makes the onCreate listeners and checkInListener forward the
				// detailed venue from now on.
				setVenue(venue2);
				ImageBuilder.asyncImg(venue2.getAvatar(), venue_avatar);

				text_venue_addr.setText(venue2.getAddress() + "\n"
						+ venue2.getTel());

				text_recent_title = (TextView) findViewById(R.id.text_recent_title);
				text_recent_title.setText(R.string.text_venue_recent_summary);

				// With no visits the row gets no click listener, so tapping it does nothing.
				// Otherwise the count fills text_venue_recent_num's placeholder, for example 5
				// visits gives that string with 5 in it, and the row opens the visitor list.
				if (venue2.getCome_num() == 0) {
					text_venue_recent_piecenum
							.setText(R.string.content_no_visit_here);
				} else {
					text_venue_recent_piecenum.setText(getResources()
							.getString(R.string.text_venue_recent_num,
									venue2.getCome_num()));

					recent_layout.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							Intent intent = new Intent(VenueActivity.this,
									UserListActivity.class);
							intent.putExtra("venue", venue2);
							VenueActivity.this.startActivity(intent);
						}
					});
				}

				// A null or empty mayor uid means there is no mayor: the row then leads to
				// check-in and the default avatar area is hidden. Otherwise the mayor's name and
				// small avatar both open the profile.
				if (venue2.getMayor().getUid() == null
						|| "".equals(venue2.getMayor().getUid())) {

					text_mayor_describe.setText(R.string.content_no_mayor);
					mayor_layout.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							Intent intent = new Intent(VenueActivity.this,
									CheckInActivity.class);
							intent.putExtra("vid", venue2.getVid());
							VenueActivity.this.startActivity(intent);

						}
					});
					view_default_avatar_venue.setVisibility(View.GONE);
				} else {
					text_mayor_describe.setText(R.string.text_is_mayor);
					text_mayor_name_venue.setText(venue2.getMayor()
							.getNickname());

					ImageBuilder.asyncImg(venue2.getMayor().getSavatar(),
							image_default_avatar_venue);

					text_mayor_name_venue.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							Intent intent = new Intent(VenueActivity.this,
									ProfileActivity.class);
							intent.putExtra("user", venue2.getMayor());
							VenueActivity.this.startActivity(intent);

						}
					});

					image_default_avatar_venue
							.setOnClickListener(new OnClickListener() {

								public void onClick(View v) {
									Intent intent = new Intent(
											VenueActivity.this,
											ProfileActivity.class);
									intent.putExtra("user", venue2.getMayor());
									VenueActivity.this.startActivity(intent);
								}
							});
				}

				// With photos, the count is shown and the empty placeholder hidden. With none, the
				// album grid is hidden and the placeholder leads to check-in instead.
				if (venue2.getPhotos().getNum() != 0) {
					text_venue_album_piecenum.setText(getResources().getString(
							R.string.text_album_num,
							venue2.getPhotos().getNum()));
					venue_no_album_layout.setVisibility(View.GONE);
				} else {
					text_venue_album_piecenum.setText(R.string.text_venue_album);
					venue_album_layout.setVisibility(View.GONE);
					venue_no_album_layout.setOnClickListener(checkInListener);

				}

				// Zero tips sends the row to WriteTipActivity; any other count is shown and the
				// row opens VenueTipsActivity with the full venue.
				if (venue2.getTips() == 0) {
					text_venue_tip_piecenum
							.setText(R.string.text_venue_no_tip_summary);
					tip_layout.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							Intent intent = new Intent(VenueActivity.this,
									WriteTipActivity.class);
							intent.putExtra("vid", venue2.getVid());
							VenueActivity.this.startActivity(intent);
						}
					});
				} else {
					text_venue_tip_piecenum
							.setText(getResources()
									.getString(
											R.string.text_venue_tip_summary_num,
											venue2.getTips()));
					tip_layout.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							Intent intent = new Intent(VenueActivity.this,
									VenueTipsActivity.class);
							intent.putExtra("venue", venue2);
							VenueActivity.this.startActivity(intent);
						}
					});
				}

				map_layout.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {

					}
				});

				// The three action buttons open, left to right, check-in, tip writing and
				// ScheduleActivity, each given the venue id.
				venue_action_left.setOnClickListener(checkInListener);
				venue_action_mid.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent(VenueActivity.this,
								WriteTipActivity.class);
						intent.putExtra("vid", venue2.getVid());
						VenueActivity.this.startActivity(intent);
					}
				});

				venue_action_right.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent(VenueActivity.this,
								ScheduleActivity.class);
						intent.putExtra("vid", venue2.getVid());
						VenueActivity.this.startActivity(intent);
					}
				});

				// Clearing first means the grid holds exactly the fetched photo list.
				venue_album_adapter.clear();
				venue_album_adapter.addAll(venue2.getPhotos().getPhotos());
				venue_album_adapter.notifyDataSetChanged();

				album_image_gridview.setOnTouchListener(new OnTouchListener() {

					public boolean onTouch(View v, MotionEvent event) {
						// Any touch that ends with ACTION_UP opens the album tabs, including the
						// end of a scroll. Returning false lets the grid still handle the event
						// itself.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							Intent intent = new Intent(VenueActivity.this,
									VenueAlbumTabActivity.class);
							intent.putExtra("venue", venue2);
							VenueActivity.this.startActivity(intent);
						}
						return false;
					}
				});

				other_info_layout.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent(VenueActivity.this,
								VenueHomeActivity.class);
						intent.putExtra("venue", venue2);
						VenueActivity.this.startActivity(intent);

					}
				});

				// Made visible only here, once every section above has been filled.
				view_scroll.setVisibility(View.VISIBLE);

			}

			super.onPostExecute(venue2);
		}
	}

}
