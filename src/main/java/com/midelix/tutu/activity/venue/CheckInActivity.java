/*
 * Lets the signed-in user check in at the venue whose id comes in as the int extra "vid", with
 * text, emoticons and an optional square photo. faceAndImm makes the emoticon panel and the
 * keyboard take turns, and onActivityResult sends picker or camera images through a 320x320 crop
 * into photo. checkSubmit validates the input and starts submitInfo, whose worker thread stores
 * the service's JSON reply in callbackStr before it signals SEND_OK. handler then calls sendOk,
 * which fills the inflated result view from that JSON and shows it in place of the edit area.
 */
package com.midelix.tutu.activity.venue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midelix.tutu.Tutu;
import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.adapter.FacesAdapter;
import com.midelix.tutu.api.WSVenue;
import com.midelix.tutu.util.ActivityUtil;
import com.midelix.tutu.util.DataUtil;
import com.midelix.tutu.util.DateUtil;
import com.midelix.tutu.util.Map_ValueGetKey;
import com.midelix.tutu.util.TextUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInActivity extends Activity {

	/**
	 * Equals the platform's cancelled result code (0), which onActivityResult treats as the user
	 * backing out.
	 */
	public final static int NONE = 0;
	/** 拍照 */
	public final static int PHOTOHRAPH = 1;
	/** 相册选图 */
	public final static int PHOTOZOOM = 2;
	/** 裁剪后 */
	public final static int PHOTORESOULT = 3;
	/** 内容类型 */
	public final static String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * Message codes for handler: submitInfo sends only SEND_OK or SEND_ERROR, and checkSubmit
	 * sends SEND_NOINFO or SEND_INFO_ERROR.
	 */
	private static final int SEND_ERROR = 0;
	private static final int SEND_OK = 1;
	private static final int SEND_NOINFO = 2;
	private static final int SEND_NET_ERROR = 3;
	private static final int LOAD_SYNCSETTING_OK = 4;
	private static final int LOAD_SYNCSETTING_ERROR = 5;
	private static final int SEND_INFO_ERROR = 6;

	/**
	 * Venue id taken from the launching intent; Bundle.getInt returns 0 for a missing key, and
	 * checkSubmit rejects 0.
	 */
	private int vid;
	/**
	 * JSON reply of the last successful check-in, written by the worker thread and read by sendOk
	 * on the UI thread after SEND_OK.
	 */
	private String callbackStr = "";

	/**
	 * Bitmap from the last successful crop; it stays null if no photo was chosen.
	 */
	private Bitmap photo;
	private ImageView image_venue_avatar;

	private ProgressDialog pd;
	private Button check_in_post_button;
	private LinearLayout check_in_edit_layout;
	private String signContent;
	private String uid;
	private String sessionId;
	private File tempfile;
	/** 图片byte */
	private byte[] photoByte;

	private EditText check_in_edit;
	private GridView face_grid;
	private FacesAdapter gridAdapter;
	/**
	 * True while the emoticon panel is shown and the keyboard hidden; only faceAndImm changes it.
	 */
	private boolean isface;
	private InputMethodManager imm;
	private Button face_btn;
	private View faceLayout;

	/**
	 * Result view inflated from checkin_send_ok_layout; initData hides it and sendOk shows it.
	 */
	private View send_ok_view;
	private ViewStub checkin_send_ok_layout;
	private TextView checkin_back_info;
	private TextView checkin_back_num;
	private TextView checkin_integral_rule;
	private TextView checkin_integral_total;
	private Button check_in_finish_btn;

	private TutuApplication tutuApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		setContentView(R.layout.check_in);
		tutuApp = (TutuApplication) getApplication();
		findView();
		initData();
	}

	private void findView() {
		image_venue_avatar = (ImageView) findViewById(R.id.image_check_in);
		check_in_edit = (EditText) findViewById(R.id.check_in_edit);
		check_in_edit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP && isface) {
					faceAndImm();
				}
				// A tap on the field closes an open emoticon panel; returning false lets the field
				// place the cursor and bring up the keyboard.
				return false;
			}
		});
		check_in_post_button = (Button) findViewById(R.id.check_in_post_button);
		check_in_edit_layout = (LinearLayout) findViewById(R.id.check_in_edit_layout);
		checkin_send_ok_layout = (ViewStub) findViewById(R.id.checkin_send_ok_layout);
		// The stub is inflated at once so that the result TextViews and the finish button can be
		// looked up here; the inflated view stays hidden until a check-in succeeds.
		send_ok_view = checkin_send_ok_layout.inflate();
		check_in_finish_btn = (Button) send_ok_view
				.findViewById(R.id.check_in_finish_btn);
		image_venue_avatar.setOnClickListener(new upPhotoListener());
		check_in_post_button.setOnClickListener(postListener);

		checkin_back_info = (TextView) send_ok_view
				.findViewById(R.id.checkin_back_info);
		checkin_back_num = (TextView) send_ok_view
				.findViewById(R.id.checkin_back_num);
		checkin_integral_rule = (TextView) send_ok_view
				.findViewById(R.id.checkin_integral_rule);
		checkin_integral_total = (TextView) send_ok_view
				.findViewById(R.id.checkin_integral_total);
		check_in_finish_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckInActivity.this.finish();
			}
		});

		face_grid = (GridView) findViewById(R.id.face_grid);
		gridAdapter = new FacesAdapter(this);
		face_grid.setAdapter(gridAdapter);
		face_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reverse lookup: finds the key in Tutu.faces whose value is the tapped grid item,
				// appends it to the text, and renders the whole text again with emoticon images.
				String key = (String) new Map_ValueGetKey(Tutu.faces)
						.getKey(gridAdapter.getItem(position));
				check_in_edit.setText(TextUtil.getTextWithImage(
						CheckInActivity.this, check_in_edit.getText() + key));
				// Moves the cursor past the inserted emoticon so typing continues at the end.
				check_in_edit.setSelection(check_in_edit.getText().length());
			}
		});

		faceLayout = findViewById(R.id.face_layout);
		face_btn = (Button) findViewById(R.id.face_btn);
		face_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				faceAndImm();
			}
		});
	}

	/**
	 * When the panel is open it is hidden and the keyboard is shown; otherwise it fades in over
	 * 500 ms and the keyboard is hidden.
	 */
	private void faceAndImm(){
		if (isface) {
			face_btn.setBackgroundResource(R.drawable.btn_face);
			faceLayout.setVisibility(View.GONE);
			imm.showSoftInput(check_in_edit, 0);
			isface = false;
		} else {
			face_btn.setBackgroundResource(R.drawable.btn_face_pressed);
			faceLayout.setVisibility(View.VISIBLE);
			Animation animation = new AlphaAnimation(0, 1);
			animation.setDuration(500);
			faceLayout.startAnimation(animation);
			imm.hideSoftInputFromWindow(check_in_edit.getWindowToken(), 0);
			isface = true;
		}
	}
	
	private void initData() {
		// A launch without a "vid" extra leaves vid at 0, so every later submit stops at the
		// SEND_NOINFO check.
		vid = getIntent().getExtras().getInt("vid");
		send_ok_view.setVisibility(View.GONE);
		
		// Fills the grid with every value of Tutu.faces; the item click handler maps each value
		// back to its key.
		gridAdapter.addAll(new ArrayList<Integer>(Tutu.faces.values()));
		gridAdapter.notifyDataSetChanged();
	}

	/**
	 * Needs the keys "venue", "num", "todaynum", "rule" and "total" in callbackStr. "venue" and
	 * "num" go into one formatted line, "todaynum" and "rule" fill one line each, and "total" is
	 * shown as a plain number.
	 */
	private void sendOk() {
		try {
			JSONObject json = new JSONObject(callbackStr);
			String venueVal = getResources().getString(
					R.string.text_checkin_back_info, json.getString("venue"),
					json.getInt("num"));
			String todaynumVal = getResources().getString(
					R.string.text_checkin_back_num, json.getInt("todaynum"));
			String ruleVal = getResources().getString(
					R.string.text_checkin_integral_rule, json.getInt("rule"));
			String totalVal = String.valueOf(json.getInt("total"));

			checkin_back_info.setText(venueVal);
			checkin_back_num.setText(todaynumVal);
			checkin_integral_rule.setText(ruleVal);
			checkin_integral_total.setText(totalVal);
			
			// Sets the "signcontent" cache entry to an empty string.
			ActivityUtil.setCache("signcontent", "");
			// Keeps the keyboard hidden now that the edit area is removed.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			check_in_edit_layout.setVisibility(View.GONE);
			check_in_post_button.setVisibility(View.GONE);
			send_ok_view.setVisibility(View.VISIBLE);
		} catch (JSONException e) {
			// If the reply is not JSON or a key is missing, the success toast has already
			// appeared, but the edit area stays and the result view remains hidden.
			e.printStackTrace();
		}
	}

	private View.OnClickListener postListener = new View.OnClickListener() {
		public void onClick(View v) {
			checkSubmit();
		}
	};

	private void checkSubmit() {
		// All inputs are read here on the UI thread; the worker thread uses these fields, not the
		// views.
		signContent = check_in_edit.getText().toString();
		uid = tutuApp.getCurrentUser().getUid();
		sessionId = tutuApp.getCurrentUser().getSessionid();
		// Cleared so that a byte array from an earlier send is not reused if this conversion
		// fails.
		photoByte = null;
		/** 判断是否有输入内容 */
		if ((vid == 0) || ("").equals(signContent) || ("").equals(uid)
				|| ("").equals(sessionId)) {
			// Reached when vid is 0 or the text, uid or session id is empty; for example, an empty
			// text field ends here without contacting the server.
			handler.sendEmptyMessage(SEND_NOINFO);
		} else {
			// WSVenue.checkPostInfo decides whether the text may be posted; if it refuses, the
			// server is not contacted.
			if (WSVenue.checkPostInfo(signContent)) {
				submitInfo();
			} else {
				handler.sendEmptyMessage(SEND_INFO_ERROR);
			}
		}

	}

	private void submitInfo() {
		// handleMessage dismisses this dialog, and every path through the worker sends exactly one
		// message.
		showLoading();
		new Thread() {
			@Override
			public void run() {
				try {
					// If conversion throws, photoByte keeps the null set in checkSubmit and the
					// check-in goes out without an image.
					photoByte = DataUtil.BitmapToBytes(photo);
				} catch (Exception e) {
					
				}
				
				try {
					// callbackStr is set before SEND_OK is sent, so sendOk reads this reply. Any
					// exception sends SEND_ERROR and leaves callbackStr as it was.
					callbackStr = WSVenue.addSignIn(sessionId, uid, vid,
							signContent, photoByte, 0);
					handler.sendEmptyMessage(SEND_OK);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SEND_ERROR);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SEND_ERROR);
				}
			}
		}.start();
	}

	/**
	 * The handler is created on the UI thread while the activity is constructed, so handleMessage
	 * runs there even when the worker thread sends the message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This runs for every code, including codes sent before any dialog exists; the null
			// check covers the case where none has been shown yet.
			hideLoading();
			switch (msg.what) {
			case SEND_OK:
				toastMsg(R.string.text_send_ok);
				// The toast appears first; sendOk then shows the result view in place of the edit
				// area.
				sendOk();
				break;
			case SEND_ERROR:
				toastMsg(R.string.text_send_error);
				break;
			case SEND_NET_ERROR:
				toastMsg(R.string.text_send_error);
				break;
			case SEND_NOINFO:
				toastMsg(R.string.text_send_noinfo);
				break;
			case SEND_INFO_ERROR:
				toastMsg(R.string.text_send_info_error);
				break;
			case LOAD_SYNCSETTING_ERROR:
				toastMsg(R.string.text_load_sync_error);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private class upPhotoListener implements View.OnClickListener {
		public void onClick(View v) {
			new AlertDialog.Builder(CheckInActivity.this)
					.setTitle(R.string.text_pick_image)
					.setItems(R.array.uploadway,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Index 0 of R.array.uploadway opens the image picker; index 1
									// starts the camera.
									switch (which) {
									case 0:
										Intent intentAlbum = new Intent(
												Intent.ACTION_PICK, null);
										intentAlbum
												.setDataAndType(
														MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
														IMAGE_UNSPECIFIED);
										startActivityForResult(intentAlbum,
												PHOTOZOOM);
										break;
									case 1:
										tempfile = ActivityUtil
												.getTempFile(DateUtil.getTime()
														+ ".jpg");
										// A null file means none could be created, so the camera
										// is not started and a toast is shown instead.
										if (tempfile != null) {
											Intent shootIntent = new Intent(
													"android.media.action.IMAGE_CAPTURE");
											// With EXTRA_OUTPUT the camera writes the picture into
											// tempfile, and its result intent may carry no data.
											shootIntent
													.putExtra(
															MediaStore.EXTRA_OUTPUT,
															Uri.fromFile(tempfile));
											startActivityForResult(shootIntent,
													PHOTOHRAPH);
										} else {
											toastMsg(R.string.message_no_sdcard);
										}
										break;
									}
									dialog.dismiss();
								}
							}).show();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Backing out of the picker, camera or crop returns 0 and leaves the current photo
		// unchanged.
		if (resultCode == NONE)
			return;
		if (requestCode == PHOTOHRAPH) {
			// This check must come before the null check on data, because a camera result may have
			// no intent; the image is read from tempfile instead.
			startPhotoZoom(Uri.fromFile(tempfile), 320, 320);
		}
		if (data == null)
			return;
		if (requestCode == PHOTOZOOM) {
			startPhotoZoom(data.getData(), 320, 320);
		}
		// The crop activity returns the bitmap inline in the "data" extra, because startPhotoZoom
		// sets return-data.
		if (requestCode == PHOTORESOULT) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				photo = extras.getParcelable("data");
				image_venue_avatar.setImageBitmap(photo);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(Uri uri, int width, int height) {
		// Asks for a 1:1 crop scaled to width x height (320 x 320 from onActivityResult) and
		// returned as a bitmap; the result arrives under PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void showLoading() {
		pd = ProgressDialog.show(this, null,
				getResources().getString(R.string.send_loading), true);
	}

	private void hideLoading() {
		if (pd != null) {
			pd.dismiss();
		}
	}

	private void toastMsg(int rid) {
		Toast.makeText(this, getResources().getString(rid), Toast.LENGTH_SHORT)
				.show();
	}

}
