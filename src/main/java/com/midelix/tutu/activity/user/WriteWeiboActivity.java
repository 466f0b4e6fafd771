/*
 * Lets the signed-in user write a short post with text, emoticons and an optional square photo,
 * then sends it from a background thread. The emoticon panel and the soft keyboard take turns on
 * screen through faceAndImm, and isface records which one is showing. A picture from the album or
 * the camera goes through a 320x320 crop and is stored in photo. checkSubmit validates the input
 * and starts submitInfo, whose worker thread uploads the post and reports back through handler on
 * the UI thread.
 */
package com.midelix.tutu.activity.user;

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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.midelix.tutu.Tutu;
import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.adapter.FacesAdapter;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.api.WSVenue;
import com.midelix.tutu.util.ActivityUtil;
import com.midelix.tutu.util.DataUtil;
import com.midelix.tutu.util.DateUtil;
import com.midelix.tutu.util.Map_ValueGetKey;
import com.midelix.tutu.util.TextUtil;

import java.io.File;
import java.util.ArrayList;

public class WriteWeiboActivity extends Activity {

	/**
	 * Equals the platform's cancelled result code (0), so onActivityResult treats it as the user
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
	 * Message codes for handler; submitInfo sends the service's return value straight through as a
	 * code, so only values equal to these produce a toast.
	 */
	private static final int SEND_ERROR = 0;
	private static final int SEND_OK = 1;
	private static final int SEND_NOINFO = 2;
	private static final int SEND_NET_ERROR = 3;
	private static final int SEND_INFO_ERROR = 6;

	/**
	 * Bitmap from the last successful crop; it stays null if no photo was chosen.
	 */
	private Bitmap photo;
	private ImageView image_weibo;

	private ProgressDialog pd;
	private Button weibo_post_button;
	private String weiboContent;
	private String uid;
	private String sessionId;
	private File tempfile;
	private byte[] photoByte;

	private EditText weibo_edit;
	private GridView face_grid;
	private FacesAdapter gridAdapter;
	/**
	 * True while the emoticon panel is shown and the keyboard hidden; only faceAndImm changes it.
	 */
	private boolean isface;
	private InputMethodManager imm;
	private Button face_btn;
	private View faceLayout;

	private TutuApplication tutuApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		setContentView(R.layout.edit_weibo);
		tutuApp = (TutuApplication) getApplication();
		// findView must run first, because initData fills the adapter that findView creates.
		findView();
		initData();
	}

	private void findView() {
		image_weibo = (ImageView) findViewById(R.id.image_weibo);
		weibo_edit = (EditText) findViewById(R.id.weibo_edit);
		weibo_edit.setOnTouchListener(new View.OnTouchListener() {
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
		weibo_post_button = (Button) findViewById(R.id.weibo_post_button);
		image_weibo.setOnClickListener(new upPhotoListener());
		weibo_post_button.setOnClickListener(postListener);

		face_grid = (GridView) findViewById(R.id.face_grid);
		gridAdapter = new FacesAdapter(this);
		face_grid.setAdapter(gridAdapter);
		face_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reverse lookup: finds the key in Tutu.faces whose value is the tapped grid item,
				// appends it to the current text, and renders the whole text again through
				// TextUtil.getTextWithImage.
				String key = (String) new Map_ValueGetKey(Tutu.faces)
						.getKey(gridAdapter.getItem(position));
				weibo_edit.setText(TextUtil.getTextWithImage(
						WriteWeiboActivity.this, weibo_edit.getText() + key));
				// Moves the cursor past the inserted emoticon so typing continues at the end.
				weibo_edit.setSelection(weibo_edit.getText().length());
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

	private void initData() {
		// Fills the grid with every value of Tutu.faces; the item click handler maps these values
		// back to their keys.
		gridAdapter.addAll(new ArrayList<Integer>(Tutu.faces.values()));
		gridAdapter.notifyDataSetChanged();
	}

	/**
	 * When the panel is open it is hidden and the keyboard is shown; when it is closed it fades in
	 * over 500 ms and the keyboard is hidden.
	 */
	private void faceAndImm() {
		if (isface) {
			face_btn.setBackgroundResource(R.drawable.btn_face);
			faceLayout.setVisibility(View.GONE);
			imm.showSoftInput(weibo_edit, 0);
			isface = false;
		} else {
			face_btn.setBackgroundResource(R.drawable.btn_face_pressed);
			faceLayout.setVisibility(View.VISIBLE);
			Animation animation = new AlphaAnimation(0, 1);
			animation.setDuration(500);
			faceLayout.startAnimation(animation);
			imm.hideSoftInputFromWindow(weibo_edit.getWindowToken(), 0);
			isface = true;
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
		weiboContent = weibo_edit.getText().toString();
		uid = tutuApp.getCurrentUser().getUid();
		sessionId = tutuApp.getCurrentUser().getSessionid();
		// Cleared so that a byte array from an earlier send is not reused if this conversion
		// fails.
		photoByte = null;

		// Any empty value, such as an empty text field, reports SEND_NOINFO without contacting the
		// server; otherwise WSVenue.checkPostInfo decides whether the text may be posted.
		if (("").equals(weiboContent) || ("").equals(uid)
				|| ("").equals(sessionId)) {
			handler.sendEmptyMessage(SEND_NOINFO);
		} else {
			if (WSVenue.checkPostInfo(weiboContent)) {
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
					// post goes out without an image.
					photoByte = DataUtil.BitmapToBytes(photo);
				} catch (Exception e) {
				}

				try {
					int callbackId = WSUser.addMiniBlog(sessionId, uid,
							weiboContent, photoByte, 0, 0);
					// The return value becomes the message code: 1 (SEND_OK) closes the screen,
					// the other handled codes show a toast, and any other value only dismisses the
					// loading dialog.
					handler.sendEmptyMessage(callbackId);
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
			// This runs for every code, including SEND_NOINFO and SEND_INFO_ERROR, which are sent
			// before any dialog exists; the null check covers the case where none has been shown
			// yet.
			hideLoading();
			switch (msg.what) {
			case SEND_OK:
				toastMsg(R.string.text_send_ok);
				// Sets the "wbcontent" cache entry to an empty string before the screen closes.
				ActivityUtil.setCache("wbcontent", "");
				finish();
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
			}
			super.handleMessage(msg);
		}
	};

	private class upPhotoListener implements View.OnClickListener {
		public void onClick(View v) {
			new AlertDialog.Builder(WriteWeiboActivity.this)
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
				photo = (Bitmap) extras.getParcelable("data");
				image_weibo.setImageBitmap(photo);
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
