/*
 * Lets the user post a text entry for the venue whose id arrives as the "vid" extra. Input is
 * checked first locally and then with WSVenue.checkPostInfo, and WSVenue.addWantGo sends it on a
 * worker thread. Every outcome is routed through handler on the main thread as an integer code.
 * The integer returned by addWantGo is used directly as the message code, so the server's values
 * must line up with the constants below: 1 closes the screen.
 */
package com.midelix.tutu.activity.venue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.api.WSVenue;

public class ScheduleActivity extends Activity {

	/**
	 * Message codes read by handler. A value with no matching case only dismisses the progress
	 * dialog.
	 */
	private final static int SEND_ERROR = 0;
	private final static int SEND_OK = 1;
	private final static int SEND_NOINFO = 2;
	private final static int SEND_NET_ERROR = 3;
	private final static int LOAD_SYNCSETTING_OK = 4;
	private final static int LOAD_SYNCSETTING_ERROR = 5;
	private final static int SEND_INFO_ERROR = 6;

	private EditText schedule_edit;
	private Button schedult_post_button;
	private ProgressDialog pd;
	private String uid, schedultContent, sessionId;
	private int vid;
	private LinearLayout loading_sync;
	private TutuApplication tutuApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule);
		tutuApp = (TutuApplication) getApplication();
		findView();
		initData();
	}

	private void findView() {
		schedule_edit = (EditText) findViewById(R.id.schedule_edit);
		schedult_post_button = (Button) findViewById(R.id.schedult_post_button);
		loading_sync = (LinearLayout) findViewById(R.id.loading_sync);

		schedult_post_button.setOnClickListener(postListener);
	}

	/**
	 * If the extras are missing, the exception is swallowed and vid stays 0, which checkSubmit
	 * then reports as missing info.
	 */
	private void initData() {
		try {
			Bundle bundle = getIntent().getExtras();
			vid = bundle.getInt("vid");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private OnClickListener postListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			checkSubmit();
		}
	};

	/**
	 * Runs on the main thread and needs getCurrentUser() to be non-null. A vid of 0 or an empty
	 * text, uid or sessionId sends SEND_NOINFO without any network call.
	 */
	private void checkSubmit() {
		schedultContent = schedule_edit.getText().toString();
		uid = tutuApp.getCurrentUser().getUid();
		sessionId = tutuApp.getCurrentUser().getSessionid();
		if (vid == 0 || "".equals(schedultContent) || "".equals(uid)
				|| "".equals(sessionId)) {
			handler.sendEmptyMessage(SEND_NOINFO);
		} else {
			boolean result = WSVenue.checkPostInfo(schedultContent);
			if (result) {
				submitInfo();
			} else {
				handler.sendEmptyMessage(SEND_INFO_ERROR);
			}
		}
	}

	private void submitInfo() {
		showLoading();
		// The worker stores the reply in callbackId and posts it. Any exception, including a
		// NumberFormatException, becomes SEND_ERROR, so the loading dialog is always dismissed.
		new Thread() {
			int callbackId;

			public void run() {
				try {
					callbackId = WSVenue.addWantGo(sessionId, uid, vid,
							schedultContent);
					handler.sendEmptyMessage(callbackId);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SEND_ERROR);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SEND_ERROR);
				}
			};
		}.start();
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

	private void toastMsg(int resId) {
		Toast.makeText(this, getResources().getString(resId), Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Created on the main thread, so worker-thread messages are handled there. hideLoading runs
	 * first for every code, including local-validation codes sent when no dialog was shown.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			hideLoading();
			switch (msg.what) {
			case SEND_ERROR:
				toastMsg(R.string.text_send_error);
				break;
			case SEND_OK:
				toastMsg(R.string.text_send_ok);
				finish();
				break;
			case SEND_NOINFO:
				toastMsg(R.string.text_send_noinfo);
				break;
			case SEND_NET_ERROR:
				toastMsg(R.string.text_send_error);
				break;
			case LOAD_SYNCSETTING_OK:
				loading_sync.setVisibility(View.GONE);
				break;
			case LOAD_SYNCSETTING_ERROR:
				toastMsg(R.string.text_load_sync_error);
				break;
			case SEND_INFO_ERROR:
				toastMsg(R.string.text_send_info_error);
				break;
			}
			super.handleMessage(msg);
		}
	};
}
