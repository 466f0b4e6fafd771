/*
 * Loads the badges of the user passed in the "user" extra into a list, and offers two server
 * actions as public methods. joinEvent opens a full-screen popup asking for a mobile number, and
 * JoinEventTask submits it together with the badge id. exchangeBadge asks the user to confirm a
 * points cost, then ExchangeShopBadgeTask requests the badge. The popup's views are stored in
 * fields when joinEvent inflates them, so the send listener and JoinEventTask work only after
 * joinEvent has run. Both submit tasks share the single progress dialog field pd.
 */
package com.midelix.tutu.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.adapter.UserBadgeAdapter;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.api.WSVenue;
import com.midelix.tutu.bean.Badge;
import com.midelix.tutu.bean.User;
import com.midelix.tutu.view.UserHeadView;

import java.util.List;

import org.json.JSONException;

public class UserExchangeBadgeActivity extends Activity {

	private ListView user_badge_list;
	private UserHeadView userHeadView;
	private View view_loading;
	private TextView topText;

	private TutuApplication tutuApp;
	/**
	 * Viewed user from the intent; the head view, the adapter, the badge load and the exchange
	 * request all use it.
	 */
	private User user;
	private UserBadgeAdapter userBadgeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_exchange_badge);

		tutuApp = (TutuApplication) getApplication();
		user = (User) getIntent().getSerializableExtra("user");
		userHeadView = new UserHeadView(UserExchangeBadgeActivity.this, user);

		topText = (TextView) findViewById(R.id.text);
		user_badge_list = (ListView) findViewById(R.id.user_badge_list);
		view_loading = findViewById(R.id.view_loading);

		// The adapter is given this activity and the user; the list starts empty until
		// GetUserBadge fills it.
		userBadgeAdapter = new UserBadgeAdapter(this, user);
		user_badge_list.setAdapter(userBadgeAdapter);

		// Loading starts at once from onCreate, so the list shows the loading view before any
		// badge appears.
		new GetUserBadge().execute();
	}

	/**
	 * Stores bid in a field because JoinEventTask reads it later on the worker thread. Each call
	 * inflates a new layout and a new popup, replacing the previous references.
	 */
	public void joinEvent(int bid) {
		this.bid = bid;
		joinEventLayout = super.getLayoutInflater().inflate(R.layout.join_event_dialog, null);
		popJoinEvent = new PopupWindow(joinEventLayout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		popJoinEvent.setFocusable(true);
		popJoinEvent.setTouchable(true);
		popJoinEvent.showAtLocation(joinEventLayout, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		// The background drawable is set after the popup is shown, so update() below applies it to
		// the showing window.
		popJoinEvent.setBackgroundDrawable(new BitmapDrawable());

		join_send_button = (Button) joinEventLayout.findViewById(R.id.join_send_button);
		join_back_button = (Button) joinEventLayout.findViewById(R.id.join_back_button);
		join_mobile = (EditText) joinEventLayout.findViewById(R.id.join_mobile);
		
		// Send starts enabled; JoinEventTask disables it while a request is in flight.
		join_send_button.setEnabled(true);
		join_send_button.setOnClickListener(joinSendListener);
		join_back_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (popJoinEvent.isShowing()) {
					popJoinEvent.dismiss();
				}
			}
		});
		popJoinEvent.update();
	}

	/**
	 * Written by the send listener and read by JoinEventTask, so the task sends whatever these
	 * hold when it runs.
	 */
	private String mobileNum = "";
	private int eid = 0;
	private int bid = 0;
	private View.OnClickListener joinSendListener = new View.OnClickListener() {

		public void onClick(View v) {
			mobileNum = join_mobile.getText().toString();
			if (TextUtils.isEmpty(mobileNum)) {
				Toast.makeText(UserExchangeBadgeActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			} else if (!TextUtils.isEmpty(mobileNum) && mobileNum.length() != 11) {
				Toast.makeText(UserExchangeBadgeActivity.this, "请检查号码是否正确", Toast.LENGTH_SHORT).show();
			} else {
				new JoinEventTask().execute();
			}
		}
	};

	private class JoinEventTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			// Disabling send blocks repeated taps during the request. It is re-enabled only in the
			// failure branch; after code 2 it stays disabled.
			join_send_button.setEnabled(false);
			pd = ProgressDialog.show(UserExchangeBadgeActivity.this, null,
			UserExchangeBadgeActivity.this.getResources().getString(R.string.send_loading));
			super.onPreExecute();
		}

		protected String doInBackground(Void... params) {
			String result = null;
			try {
				// Sends the bid and mobileNum fields as they are when this runs, acting as
				// tutuApp.getCurrentUser().
				result = WSVenue.joinEvent(tutuApp.getCurrentUser(), bid, mobileNum);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			System.out.println("result:" + result);
			// a failed request yields null and is reported as a failure
			int backId = result == null ? 0 : Integer.parseInt(result);
			// Reply codes: 2 means already joined and the popup stays open, 1 means success and
			// closes the popup, anything else is a failure.
			if (backId == 2) {
				Toast.makeText(UserExchangeBadgeActivity.this, "您已经参加了该活动!",
				Toast.LENGTH_SHORT).show();
			} else if (backId == 1) {// 提交成功
				if (popJoinEvent.isShowing()) {
					popJoinEvent.dismiss();
				}
				Toast.makeText(UserExchangeBadgeActivity.this, "提交成功!",
				Toast.LENGTH_SHORT).show();
			} else {
				join_send_button.setEnabled(true);
				Toast.makeText(UserExchangeBadgeActivity.this, "提交失败！",
				Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}
	}

	private View joinEventLayout;
	private PopupWindow popJoinEvent;
	private Button join_send_button;
	private Button join_back_button;
	private EditText join_mobile;
	private ProgressDialog pd;

	/**
	 * eventId is final so the positive-button listener can pass it to the task. badgePrice only
	 * appears in the confirmation text, and nothing is sent until "领取" is pressed.
	 */
	public void exchangeBadge(final int eventId, int badgePrice) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("领取徽章")
		.setMessage("领取该徽章要消费积分：" + badgePrice + "，您确定领取吗？")
		.setPositiveButton("领取", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new ExchangeShopBadgeTask().execute(eventId);//领取店铺徽章
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * @description 领取店铺的徽章
	 * */
	private class ExchangeShopBadgeTask extends AsyncTask<Integer, Void, String>{

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(UserExchangeBadgeActivity.this, null, 
			UserExchangeBadgeActivity.this.getResources().getString(R.string.send_loading));
		}

		@Override
		protected String doInBackground(Integer... eventId) {
			String result = null;
			try{
				// Exchanges the badge for the viewed user's uid on behalf of tutuApp.getCurrentUser().
				result =  WSUser.exchangeShopBadge(tutuApp.getCurrentUser(), eventId[0], user.getUid());//领取店铺徽章
			}catch(Exception e){
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// pd is the same field JoinEventTask uses; this dismisses whichever dialog was last
			// assigned to it.
			pd.dismiss();
			System.out.println("result:" + result);
			// a failed request yields null and is reported as a failure
			int backId = result == null ? 0 : Integer.parseInt(result);
			// 1 means the badge was granted, and 2 shows the point_short message.
			if(backId == 1){
				Toast.makeText(UserExchangeBadgeActivity.this, "您已成功领取徽章!", Toast.LENGTH_SHORT).show();
			}else if(backId == 2){
				Toast.makeText(UserExchangeBadgeActivity.this, R.string.point_short, Toast.LENGTH_SHORT).show();//积分不足
			}else{
				Toast.makeText(UserExchangeBadgeActivity.this, "领取失败，请重试！", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}

	private class GetUserBadge extends AsyncTask<Void, Void, List<Badge>> {
		@Override
		protected void onPreExecute() {
			// Clears the adapter before loading, so an earlier list does not stay visible during
			// the request.
			view_loading.setVisibility(View.VISIBLE);
			userBadgeAdapter.clear();
			userBadgeAdapter.notifyDataSetChanged();
		}

		@Override
		protected List<Badge> doInBackground(Void... params) {
			try {
				return WSUser.getUserBadge(user.getUid());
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
			// A null list (request threw) or an empty list leaves the already-cleared adapter
			// empty, and no error toast is shown.
			if (list != null && list.size() > 0) {
				userBadgeAdapter.clear();
				userBadgeAdapter.addAll(list);
				userBadgeAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(list);
		}
	}
}
