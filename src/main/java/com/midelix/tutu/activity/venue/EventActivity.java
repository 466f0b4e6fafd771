/*
 * Shows one venue event passed in the launching Intent (title, HTML body, start and end times, and
 * a status from isIsout), and loads the badges the current user holds for that event into a list
 * in the background. The exchange button asks for confirmation and then runs
 * ExchangeShopBadgeTask, keyed by the event id. joinEvent opens a full-screen popup that collects
 * a mobile number for JoinEventTask. Both tasks parse a numeric code from the server reply and
 * share the pd dialog field. popJoinEvent and the join_* views exist only after joinEvent has run,
 * and JoinEventTask depends on them.
 */
package com.midelix.tutu.activity.venue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.activity.user.UserConsumeListActivity;
import com.midelix.tutu.adapter.BadgeAdapter;
import com.midelix.tutu.adapter.EventAdapter;
import com.midelix.tutu.adapter.ShopBadgeAdapter;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.api.WSVenue;
import com.midelix.tutu.bean.Badge;
import com.midelix.tutu.bean.Event;
import com.midelix.tutu.bean.User;
import com.midelix.tutu.bean.Venue;
import com.midelix.tutu.util.ActivityUtil;
import com.midelix.tutu.view.VenueHeadView;

import java.util.List;

import org.json.JSONException;

public class EventActivity extends Activity {

	private ProgressDialog pd;

	private VenueHeadView venueHeadView;

	private PopupWindow popJoinEvent;

	private EditText join_mobile;
	private Button join_send_button;
	private Button join_back_button;
	private View joinEventLayout;
	private TutuApplication tutuApp;

	private String mobileNum = "";
	private Venue venue;
	private Event event;

	private EventAdapter listAdapter;
	private BadgeAdapter badgeAdapter;
	private ShopBadgeAdapter shopBadgeAdapter;

	private ListView user_badge_list;
	private LinearLayout user_badge_layout;

	private TextView topText;
	private TextView event_title;
	private TextView event_info;
	private TextView event_starttime;
	private TextView event_endtime;
	private TextView event_status;

	private View view_loading;
	private View layout_no_result;
	private TextView text_no_result;

	private Button consume_button;
	private Button exchange_button;

	private int eid = 0;
	private int bid = 0;

	private RelativeLayout user_badge_title_layout;

	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.venue_event);

		tutuApp = (TutuApplication) getApplication();
		user = tutuApp.getCurrentUser();

		Bundle bundle = this.getIntent().getExtras();
		venue = (Venue) bundle.getSerializable("venue");
		event = (Event) bundle.getSerializable("event");

		// Precondition: the extras must hold an Event under "event", or this dereference throws.
		// eid is later read by both the badge load and the exchange task.
		eid = event.getEid();

		if (venueHeadView == null) {
			venueHeadView = new VenueHeadView(this, venue);
		}

		topText = (TextView) findViewById(R.id.text);

		event_title = (TextView) findViewById(R.id.event_title);
		event_info = (TextView) findViewById(R.id.event_info);
		event_starttime = (TextView) findViewById(R.id.event_starttime);
		event_starttime.setText("开始时间：" + event.getStartime());
		event_endtime = (TextView) findViewById(R.id.event_endtime);
		event_endtime.setText("结束时间：" + event.getEndtime());
		event_status = (TextView) findViewById(R.id.event_status);

		event_title.setText(event.getTitle());
		// Html.fromHtml turns the markup in the event body into styled text instead of showing raw
		// tags.
		event_info.setText(Html.fromHtml(event.getBody()));

		view_loading = findViewById(R.id.view_loading);
		layout_no_result = findViewById(R.id.layout_no_result);
		text_no_result = (TextView) findViewById(R.id.text_no_result);

		consume_button = (Button) findViewById(R.id.consume_button);

		user_badge_layout = (LinearLayout) findViewById(R.id.user_badge_layout);
		user_badge_title_layout = (RelativeLayout) findViewById(R.id.user_badge_title_layout);
		user_badge_list = (ListView) findViewById(R.id.user_badge_list);

		// The adapter starts empty and is filled only by GetEventUserBadge.onPostExecute, which
		// calls addAll once per onCreate.
		shopBadgeAdapter = new ShopBadgeAdapter(EventActivity.this,
				user);

		user_badge_list.setAdapter(shopBadgeAdapter);

		exchange_button = (Button) findViewById(R.id.exchange_button);

		// An ended event disables the exchange button, so exchangeBadge can only be reached while
		// the event is running.
		if (event.isIsout()) {
			event_status.setText("活动状态：已结束");
			exchange_button.setEnabled(false);
		} else {
			event_status.setText("活动状态：正在进行...");
			exchange_button.setEnabled(true);

		}

		consume_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_userbadge = new Intent(EventActivity.this,
						UserConsumeListActivity.class);
				intent_userbadge.putExtra("venue", venue);
				startActivity(intent_userbadge);
			}
		});

		exchange_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exchangeBadge(event.getBadge());
			}
		});

		// Started last because onPreExecute and onPostExecute touch view_loading, the badge layout
		// and the adapter, which must already be bound above.
		new GetEventUserBadge().execute();

	}

	/**
	 * badgePrice only fills the confirmation text. The task that runs on "领取" sends eid and the
	 * user's uid, not the price. Cancelling just closes the dialog.
	 */
	private void exchangeBadge(int badgePrice) {

		new AlertDialog.Builder(EventActivity.this)
				.setTitle("领取徽章")
				.setMessage("领取该徽章要消费积分：" + badgePrice + "，您确定领取吗？")
				.setPositiveButton("领取",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								new ExchangeShopBadgeTask().execute();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * Checks length only. An empty field asks for a number, and any other length than 11
	 * characters (for example 10) asks the user to check it. Only an 11-character entry starts
	 * JoinEventTask, with mobileNum holding the text that is sent.
	 */
	private OnClickListener joinSendListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mobileNum = join_mobile.getText().toString();

			if (TextUtils.isEmpty(mobileNum)) {
				Toast.makeText(EventActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			} else if (!TextUtils.isEmpty(mobileNum) && mobileNum.length() != 11) {
				Toast.makeText(EventActivity.this, "请检查号码是否正确", Toast.LENGTH_SHORT).show();
			} else {
				new JoinEventTask().execute();
			}
		}
	};

	/**
	 * The send button is disabled for the whole request and re-enabled only on failure. After code
	 * 2 (already joined) it stays disabled until joinEvent inflates a new popup.
	 */
	private class JoinEventTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			join_send_button.setEnabled(false);
			pd = ProgressDialog.show(EventActivity.this, null, getResources()
					.getString(R.string.send_loading));
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				// Sends the bid stored by joinEvent and mobileNum from the listener. Any exception
				// leaves result null.
				result = WSVenue.joinEvent(tutuApp.getCurrentUser(), bid,
						mobileNum);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			pd.dismiss();
			System.out.println("result:" + result);
			// a failed request leaves no number and is treated as a failure
			int backId = 0;
			try {
				backId = Integer.parseInt(result);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Code 2 means already joined, and code 1 means success, which closes the popup.
			// Anything else, including 0 from an unparseable reply, shows a failure toast.
			if (backId == 2) {
				Toast.makeText(EventActivity.this, "您已经参加了该活动!",
						Toast.LENGTH_SHORT).show();
			} else if (backId == 1) {

				if (popJoinEvent.isShowing()) {
					popJoinEvent.dismiss();
				}

				Toast.makeText(EventActivity.this, "提交成功!",
						Toast.LENGTH_SHORT).show();

			} else {
				join_send_button.setEnabled(true);
				Toast.makeText(EventActivity.this, "提交失败！",
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Has three outcomes. A non-empty list fills the adapter and resizes the ListView from its
	 * rows. An empty list shows the badge section with a "no badge" message. A null list, which
	 * means the request threw, shows the load-error text and a toast and leaves the badge section
	 * as it was.
	 */
	private class GetEventUserBadge extends
			AsyncTask<Void, Void, List<Badge>> {
		@Override
		protected void onPreExecute() {
			view_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Badge> doInBackground(Void... params) {
			try {

				return WSUser.getEventUserBadge(
						eid, user);

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Badge> list) {
			view_loading.setVisibility(View.GONE);
			if (list != null && list.size() > 0) {
				user_badge_layout.setVisibility(View.VISIBLE);
				shopBadgeAdapter.addAll(list);
				shopBadgeAdapter.notifyDataSetChanged();

				ActivityUtil.setListViewHeightBasedOnChildren(user_badge_list);

			} else if (list != null && list.size() == 0) {
				user_badge_layout.setVisibility(View.VISIBLE);
				layout_no_result.setVisibility(View.VISIBLE);
				text_no_result.setText(R.string.text_no_user_badge);

			} else {
				layout_no_result.setVisibility(View.VISIBLE);
				text_no_result.setText(R.string.load_error);
				Toast.makeText(EventActivity.this, R.string.load_error,
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(list);
		}
	}
	
	/**
	 * Reuses the activity-wide pd field, so onPostExecute dismisses whichever dialog was shown
	 * last.
	 */
	private class ExchangeShopBadgeTask extends
			AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(EventActivity.this, null, getResources()
					.getString(R.string.send_loading));
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				result = WSUser
						.exchangeShopBadge(tutuApp.getCurrentUser(), eid, user.getUid());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			System.out.println("result:" + result);
			// a failed request leaves no number and is treated as a failure
			int backId = 0;
			try {
				backId = Integer.parseInt(result);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Code 1 is success and code 2 shows the point_short message. Every other value,
			// including 0 after a parse failure, asks the user to retry. The badge list is not
			// reloaded here.
			if (backId == 1) {
				Toast.makeText(EventActivity.this, "您已成功领取徽章!",
						Toast.LENGTH_SHORT).show();

			} else if (backId == 2) {
				Toast.makeText(EventActivity.this, R.string.point_short,
						Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(EventActivity.this, "领取失败，请重试！",
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Stores bid for JoinEventTask, then builds a new popup from a fresh layout on each call. The
	 * popup is focusable so the EditText can take keyboard input.
	 */
	public void joinEvent(int bid) {
		this.bid = bid;

		joinEventLayout = super.getLayoutInflater().inflate(
				R.layout.join_event_dialog, null);
		popJoinEvent = new PopupWindow(joinEventLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popJoinEvent.setFocusable(true);
		popJoinEvent.setTouchable(true);
		popJoinEvent.showAtLocation(joinEventLayout, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		// The background is set after showAtLocation, and the update() call at the end applies it
		// to the popup already on screen.
		popJoinEvent.setBackgroundDrawable(new BitmapDrawable());

		join_send_button = (Button) joinEventLayout
				.findViewById(R.id.join_send_button);
		join_back_button = (Button) joinEventLayout
				.findViewById(R.id.join_back_button);
		join_mobile = (EditText) joinEventLayout.findViewById(R.id.join_mobile);

		// The freshly inflated button is re-enabled and bound to the shared joinSendListener on
		// every call.
		join_send_button.setEnabled(true);
		join_send_button.setOnClickListener(joinSendListener);
		join_back_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popJoinEvent.isShowing()) {
					popJoinEvent.dismiss();
				}
			}
		});

		popJoinEvent.update();
	}

	/**
	 * Only the first Back press acts, not auto-repeats: it closes the popup if one is showing,
	 * otherwise it finishes the activity. The null check covers the case where joinEvent never
	 * ran. The method returns false for every key, including a Back press it handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("onKeyDown", ":" + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			if (popJoinEvent != null && popJoinEvent.isShowing()) {
				popJoinEvent.dismiss();
			} else {
				this.finish();
			}
		}

		return false;
	}

}
