/*
 * Shows the notification settings and lets the user change them by editing a shared Config in
 * place. initData copies the reference in Tutu.config on a worker thread, then posts LOAD_OK so
 * handler runs initSetting on the UI thread. initSetting fills the check boxes and attaches
 * listeners that write each change straight into config. A new refresh frequency is saved to the
 * config file as soon as it is picked. A first back press runs saveConfig, and the screen closes
 * only after its write thread posts LOAD_EXIT.
 */
package com.midelix.tutu.activity.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.midelix.tutu.Tutu;
import com.midelix.tutu.activity.R;
import com.midelix.tutu.bean.Config;
import com.midelix.tutu.util.ActivityUtil;
import com.midelix.tutu.util.DataUtil;
import com.midelix.tutu.util.JsonUtil;

public class NotifSettingActivity extends Activity {
	private ProgressDialog pd;
	private static final int LOAD_OK = 1;
	private static final int LOAD_ERROR = 2;
	private static final int LOAD_EXIT = 3;

	private TextView toptitle;
	private TableRow set_frequency;
	/**
	 * Holds the same object as Tutu.config once initData has run, so the check box listeners
	 * change the global settings directly rather than a copy.
	 */
	private Config config;

	private CheckBox check_box_notification;
	private CheckBox check_box_vibrate;
	private CheckBox check_box_chime;
	private CheckBox check_box_msg;
	private CheckBox check_box_reply;
	private CheckBox check_box_request;
	private CheckBox check_box_unreadpm;

	private String frequencyText;
	private int frequencyVal;
	private TextView cur_frequency_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_settings);
		findView();
		initData();
	}

	private void findView() {
		toptitle = (TextView) findViewById(R.id.title);
		set_frequency = (TableRow) findViewById(R.id.set_frequency);
		cur_frequency_text = (TextView) findViewById(R.id.cur_frequency_text);
		check_box_notification = (CheckBox) findViewById(R.id.check_box_notification);
		check_box_vibrate = (CheckBox) findViewById(R.id.check_box_vibrate);
		check_box_chime = (CheckBox) findViewById(R.id.check_box_chime);
		check_box_msg = (CheckBox) findViewById(R.id.check_box_msg);
		check_box_reply = (CheckBox) findViewById(R.id.check_box_reply);
		check_box_request = (CheckBox) findViewById(R.id.check_box_request);
		check_box_unreadpm = (CheckBox) findViewById(R.id.check_box_unreadpm);
	}

	private void initSetting() {
		toptitle.setText(R.string.text_notification_setting);
		
		// With no config loaded, no box is filled and no listener is attached, so the boxes show
		// layout defaults and toggling them stores nothing.
		if(config!=null){
			cur_frequency_text.setText(config.getRefresh_frequency_text());
			// The boxes are checked before the listeners below are attached, so filling them in
			// does not call the setters.
			check_box_notification.setChecked(config.isIs_notification());
			check_box_vibrate.setChecked(config.isIs_vibrate());
			check_box_chime.setChecked(config.isIs_chime());
			check_box_msg.setChecked(config.isIs_msg());
			check_box_reply.setChecked(config.isIs_reply());
			check_box_request.setChecked(config.isIs_request());
			check_box_unreadpm.setChecked(config.isIs_unreadpm());

			set_frequency.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					showChooseDialog();
				}
			});

			check_box_notification
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							config.setIs_notification(isChecked);
						}
					});

			check_box_vibrate
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							config.setIs_vibrate(isChecked);
						}
					});

			check_box_chime
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							config.setIs_chime(isChecked);
						}
					});

			check_box_msg
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							config.setIs_msg(isChecked);
						}
					});

			check_box_reply
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							config.setIs_reply(isChecked);
						}
					});

			check_box_request
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							config.setIs_request(isChecked);
						}
					});

			check_box_unreadpm
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							config.setIs_unreadpm(isChecked);
						}
					});
		}
	}

	private void initData() {
		pd = ProgressDialog.show(this, null, getResources().getString(
				R.string.send_loading), true);
		// The thread only copies a reference. Routing LOAD_OK through handler makes initSetting
		// run on the UI thread, after the progress dialog is up.
		new Thread() {
			public void run() {
				config = Tutu.config;
				handler.sendEmptyMessage(LOAD_OK);
			}
		}.start();
	}

	/**
	 * Called from the back key. It serializes the whole config to the same path the frequency
	 * dialog uses, on a worker thread, and leaves closing the screen to handler.
	 */
	private void saveConfig() {
		pd = ProgressDialog.show(this, null, getResources().getString(
				R.string.send_loading), true);
		new Thread() {
			public void run() {
				try {
					// A null config or a write failure is only logged. LOAD_EXIT is still posted, so
					// the screen closes even if the file was not written.
					config.setJson("");
					String json = JsonUtil.toJson(config);
					ActivityUtil.writeFile(json, "/sdcard/tutu/cache/config.json");
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(LOAD_EXIT);
			}
		}.start();
	}

	private void showChooseDialog() {
		// The preselected row is what DataUtil.getArrayKeyByVal returns for the current frequency,
		// as text, within the values array. It reads Tutu.config, the same object as config after
		// initData.
		new AlertDialog.Builder(this)
				.setTitle(R.string.text_frequency)
				.setSingleChoiceItems(
						R.array.notification_frequency_in_minutes,
						DataUtil.getArrayKeyByVal(getResources().getStringArray(R.array.notification_frequency_in_minutes_val),
								String.valueOf(Tutu.config.getRefresh_frequency())),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// which indexes both the label array and the values array, so the
								// two must stay parallel; picking row 2 reads the label and the
								// value at index 2 of each. Every value entry must parse as an
								// int.
								frequencyText = getResources().getStringArray(
										R.array.notification_frequency_in_minutes)[which];
								frequencyVal = Integer.parseInt(getResources()
										.getStringArray(
												R.array.notification_frequency_in_minutes_val)[which]);
								config.setRefresh_frequency(frequencyVal);
								config.setRefresh_frequency_text(frequencyText);
								cur_frequency_text.setText(frequencyText);
								config.setJson("");
								// Sets the global reference and writes the file right away, so a
								// new frequency is stored as soon as it is picked, not only on
								// back.
								Tutu.config = config;
								String json = JsonUtil.toJson(config);
								try {
									ActivityUtil.writeFile(json, "/sdcard/tutu/cache/config.json");
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								dialog.dismiss();
							}
						}).show();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// pd holds the latest dialog, from initData or saveConfig, so LOAD_OK and LOAD_EXIT
			// each close the one showing.
			if (pd != null) {
				pd.dismiss();
			}
			switch (msg.what) {
			case LOAD_OK:
				initSetting();
				break;
			case LOAD_ERROR:
				Toast.makeText(NotifSettingActivity.this,
						getResources().getString(R.string.load_error),
						Toast.LENGTH_SHORT).show();
				break;
			case LOAD_EXIT:
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat events are ignored, so holding back starts only one save.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			saveConfig();
		}
		// false is returned for every key without calling the super method; on back the screen
		// closes through LOAD_EXIT once saving ends.
		return false;
	}
	
	
}
