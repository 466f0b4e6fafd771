/*
 * Shows a profile screen, either the logged-in viewer's own or another user's passed in the intent
 * extra "user". onCreate binds the views and starts UpdateUserTask, which fetches the profile in
 * the background and then fills the header, recent check-ins and weibos, friends grid, album and
 * tips blocks. The shared fields user and meuser choose the branch through isIsme. The own profile
 * gets message counters from UpdateMessageNum, and other profiles get friend, message and chat
 * buttons. AddFriend and RemoveFriend change the friendship on the server, then rerun
 * UpdateUserTask so the screen redraws from fresh data.
 */
package com.midelix.tutu.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.midelix.tutu.activity.DetailActivity;
import com.midelix.tutu.activity.HomeActivity;
import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.SignDetailActivity;
import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.activity.more.FindFriendActivity;
import com.midelix.tutu.adapter.UserDiscoverImageAdapter;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.bean.Notice;
import com.midelix.tutu.bean.Sign;
import com.midelix.tutu.bean.User;
import com.midelix.tutu.bean.Weibo;
import com.midelix.tutu.util.TextUtil;
import com.midelix.tutu.view.UserHeadView;

import java.util.List;

import org.json.JSONException;

public class ProfileActivity extends Activity{
	private LinearLayout lastCheckinLayout;
	private LinearLayout lastWeiboLayout;
	private GridView	friendsCommonGridView;
	private UserDiscoverImageAdapter friendsCommonAdapter;
	private View no_friend_layout;
	private UserHeadView userHeadView;
	private RelativeLayout communication_bar;
	private TextView toptitle;
	private Button button_friend;
	private Button button_msg;
	private Button button_chart;
	/**
	 * user is the profile on screen, and each successful load overwrites it with the server's
	 * copy. meuser is the logged-in account, passed as the requester to every WSUser call here.
	 */
	private User user,meuser;
	private AsyncTask<Void, Void, User> updateUserTask;
	private View loadingView;
	private View view_scroll;
	private TutuApplication tutuApp;
	private View user_friends_grid_layout;
	private TextView text_user_friends_title;
	private ImageView user_show_image;
	private TextView text_user_history_piecenum;
	private TextView text_user_weibo_piecenum;
	private TextView text_user_album_piecenum;
	private TextView text_user_tip_piecenum;
	private TextView text_user_friend_piecenum;
	private View layout_user_message_block;
	private TextView text_talk_piecenum;
	private View user_friend_layout;
	private TextView text_message_piecenum;
	private TextView text_reply_piecenum;
	private View layout_album_grid;
	private View layout_tip_and_plan_block;
	private View user_friends_layout;
	private View user_tip_layout;
	private View user_talk_layout;
	private View user_reply_layout;
	private View user_message_layout;
	private View user_history_layout;
	private View user_weibo_layout;
	private TextView text_friend_piecenum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile);
		tutuApp = (TutuApplication)this.getApplication();
		meuser = tutuApp.getCurrentUser();
		
		// If no current user is stored, a login is attempted. meuser can still end up null, and
		// then isIsme returns false for every profile.
		if(meuser == null){
			meuser = tutuApp.userLogin();
		}
		
		// use the intent carry the user object
		try{
			// A missing extra leaves user null, which isIsme treats as the viewer's own profile. A
			// failed cast is printed and also leaves user null.
			user = (User)this.getIntent().getSerializableExtra("user");
		}catch(Exception e){
			e.printStackTrace();
		}
		view_scroll = this.findViewById(R.id.view_scroll);
		toptitle = (TextView)this.findViewById(R.id.title);
		communication_bar = (RelativeLayout)this.findViewById(R.id.communication_bar);
		button_friend = (Button)this.findViewById(R.id.button_friend);
		button_msg = (Button) this.findViewById(R.id.button_msg);
		button_chart = (Button)this.findViewById(R.id.button_chart);
		loadingView = this.findViewById(R.id.view_loading);
		lastCheckinLayout = (LinearLayout) this.findViewById(R.id.last_checkin_layout);
		user_history_layout = this.findViewById(R.id.user_history_layout);
		text_user_history_piecenum = (TextView)this.findViewById(R.id.text_user_history_piecenum);
		
		lastWeiboLayout = (LinearLayout) this.findViewById(R.id.last_weibo_layout);
		user_weibo_layout = this.findViewById(R.id.user_weibo_layout);
		text_user_weibo_piecenum = (TextView) this.findViewById(R.id.text_user_weibo_piecenum);
		
		layout_album_grid = this.findViewById(R.id.layout_album_grid);
		text_user_album_piecenum = (TextView)this.findViewById(R.id.text_user_album_piecenum);
		text_user_tip_piecenum = (TextView)this.findViewById(R.id.text_user_tip_piecenum);
		user_tip_layout = this.findViewById(R.id.user_tip_layout);
		layout_tip_and_plan_block = this.findViewById(R.id.layout_tip_and_plan_block);
		text_user_friend_piecenum = (TextView)this.findViewById(R.id.text_user_friend_piecenum);
		user_friends_layout = this.findViewById(R.id.user_friends_layout);
		text_user_friends_title = (TextView)this.findViewById(R.id.text_user_friends_title);
		// The adapter is attached once here, and each completed load refills it with the loaded
		// user's friends.
		friendsCommonAdapter = new UserDiscoverImageAdapter(this);
		friendsCommonGridView = (GridView) this.findViewById(R.id.image_gridview);
		friendsCommonGridView.setAdapter(friendsCommonAdapter);
		user_friends_grid_layout = this.findViewById(R.id.user_friends_grid_layout);
		no_friend_layout = this.findViewById(R.id.no_friend_layout);
		no_friend_layout.setVisibility(View.GONE);
		// The message/chat/friend bar is hidden on the viewer's own profile: no user passed, or one
		// with the logged-in user's uid.
		if(isIsme()){
			communication_bar.setVisibility(View.GONE);
		}
		layout_user_message_block = this.findViewById(R.id.layout_user_message_block);
		user_talk_layout = this.findViewById(R.id.user_talk_layout);
		user_reply_layout = this.findViewById(R.id.user_reply_layout);
		user_friend_layout = this.findViewById(R.id.user_friend_layout);
		user_message_layout = this.findViewById(R.id.user_message_layout);
		text_talk_piecenum = (TextView)this.findViewById(R.id.text_talk_piecenum);
		text_reply_piecenum = (TextView)this.findViewById(R.id.text_reply_piecenum);
		text_friend_piecenum = (TextView)this.findViewById(R.id.text_friend_piecenum);
		text_message_piecenum = (TextView)this.findViewById(R.id.text_message_piecenum);
		// The load starts only after every view is found, because execute runs onPreExecute at
		// once on this thread and it touches view_scroll and loadingView.
		updateUserTask = new UpdateUserTask();
		updateUserTask.execute();
		// On the own profile the counters are fetched here and again after each load finishes, so
		// a first open requests them twice.
		if(isIsme()){
			new UpdateMessageNum().execute();
		}

	}

	@Override
	public void onResume(){
		super.onResume();
		// A new load starts only while no profile has been obtained yet. Once a load succeeds,
		// user is non-null and this lifecycle callback starts nothing.
		if(user == null){
			updateUserTask = new UpdateUserTask().execute();
		}
	}

	@Override
	protected void onPause(){
		super.onPause();
		if(user == null){
			updateUserTask = new UpdateUserTask().execute();
		}
	}

	@Override
	protected void onRestart(){
		super.onRestart();
		if(user == null){
			updateUserTask = new UpdateUserTask().execute();
		}
	}


	private class UpdateUserTask extends AsyncTask<Void,Void,User>{
		@Override
		protected void onPreExecute(){
			// Content stays hidden until onPostExecute has filled every section. It is shown again
			// only when a user was obtained, so a load that yields no user leaves just the loading
			// view hidden.
			view_scroll.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected User doInBackground(Void... params){
			try{
				// Replaces the field with the server's copy. The request sends both the viewer's
				// uid and the viewed uid, the viewer's own when no user was passed. Any exception
				// is printed and swallowed, so the field keeps its previous value.
				user = WSUser.getUserDetail(meuser.getUid(), (user == null ? meuser : user).getUid());
			}catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			// The field is returned, so on failure onPostExecute receives the previous profile, or
			// null if there never was one.
			return user;
		}

		@Override
		protected void onPostExecute(User user){
			
			loadingView.setVisibility(View.GONE);
			if(user != null){
				userHeadView = new UserHeadView(ProfileActivity.this,user);
				toptitle.setText(user.getNickname());
			}else if(meuser != null){
				// With no user, the header is built from the logged-in user, if any, and nothing
				// else is filled in.
				userHeadView = new UserHeadView(ProfileActivity.this,meuser);
			}
			if(user != null){
				// The own-profile branch always lists recent check-ins and weibos. For other users
				// they are listed only when the friendship code is 1.
				if(isIsme()){
					setupRecentCheckins(user);
					setupRecentWeibos(user);
					// With no friends the grid is hidden and the row invites the viewer to find
					// friends. Otherwise that row is hidden and the grid title carries the count,
					// for example "3" with R.string.text_user_friend_num.
					if(user.getFriend().getNum()==0){
						user_friends_grid_layout.setVisibility(View.GONE);
						text_user_friend_piecenum.setText(R.string.content_no_self_friend);
						text_user_friends_title.setText(R.string.text_user_friend);
						user_friends_layout.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(ProfileActivity.this,FindFriendActivity.class);
								startActivity(intent);
							}
						});
					}else{
						user_friends_layout.setVisibility(View.GONE);
						text_user_friends_title.setText(getResources().getString(R.string.text_user_friend_num, user.getFriend().getNum()));
					}
					
					// Counters are refreshed after every load of the own profile, including
					// reloads after lifecycle callbacks.
					new UpdateMessageNum().execute();
					// The badge area in the freshly built header opens the badge exchange screen
					// for the loaded profile.
					userHeadView.getRelative_profile_badges().setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent_userbadge = new Intent(ProfileActivity.this,UserExchangeBadgeActivity.class);
							intent_userbadge.putExtra("user",user);
							startActivity(intent_userbadge);
						}
					});
				}else{
					// The message and counter block belongs only to the own profile, so it is
					// hidden when viewing someone else.
					layout_user_message_block.setVisibility(View.GONE);
					// isIsfriend codes handled here. 1 shows "already friends" with a
					// confirm-to-remove dialog. 2 shows "add friend" and wires the button to send a friend request. 3
					// shows the "sent" text and removes the click handler. Any other value leaves
					// the button as laid out.
					if(user.isIsfriend()==1){
						// button friend change
						button_friend.setCompoundDrawables(null, null, null, null);
						button_friend.setBackgroundResource(R.drawable.button_red);
						button_friend.setText(R.string.text_friends_already);
						button_friend.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The dialog's positive button starts RemoveFriend. The negative
								// button only closes the dialog.
								new AlertDialog.Builder(ProfileActivity.this)
				                .setMessage("删除好友？")
				                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				                    @Override
				                    public void onClick(DialogInterface dialog, int which) {
				                    	new RemoveFriend().execute();
				                    }
				                })
				                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				                    @Override
				                    public void onClick(DialogInterface dialog, int which) {
				                    	
				                    }
				                })
				                .create()
				                .show();
							}
						});
						setupRecentCheckins(user);
						setupRecentWeibos(user);
					}else if(user.isIsfriend()==2){
						button_friend.setBackgroundResource(android.R.drawable.btn_default);
						button_friend.setText(R.string.text_friends_invite);
						button_friend.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								new AddFriend().execute();
							}
						});
					}else if(user.isIsfriend()==3){
						button_friend.setCompoundDrawables(null, null, null, null);
						button_friend.setBackgroundResource(R.drawable.button_red);
						button_friend.setText(R.string.text_friends_send);
						button_friend.setOnClickListener(null);
					}
					// Codes 2, 3 and any other value replace the check-in and weibo counts with
					// the not-friend texts, since setupRecentCheckins and setupRecentWeibos were
					// not called for them.
					if(user.isIsfriend()!=1){
						text_user_history_piecenum.setText(R.string.content_not_friend_history_checkin);
						text_user_weibo_piecenum.setText(R.string.content_not_friend_history_weibo);
					}
					// Same split as the own-profile branch, but with the other-user text and no
					// click target on the empty friends row.
					if(user.getFriend().getNum()==0){
						user_friends_grid_layout.setVisibility(View.GONE);
						text_user_friend_piecenum.setText(R.string.content_no_user_friend);
					}else{
						user_friends_layout.setVisibility(View.GONE);
						text_user_friends_title.setText(getResources().getString(R.string.text_user_friend_num, user.getFriend().getNum()));
						
					}
					// The message and chat buttons are wired on every load of another user's
					// profile, each passing the loaded user to the opened screen.
					button_msg.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ProfileActivity.this,MessagesViewActivity.class);
							intent.putExtra("user", user);
							startActivity(intent);
						}
					});
					button_chart.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ProfileActivity.this,TalkActivity.class);
							intent.putExtra("user", user);
							startActivity(intent);
						}
					});
				}
				
				// A profile with zero photos hides the album block. Otherwise the block shows the
				// count formatted into R.string.text_album_num.
				if(user.getPhotos().getNum()==0){
					layout_album_grid.setVisibility(View.GONE);
				}else{
					text_user_album_piecenum.setText(getResources().getString(R.string.text_album_num, user.getPhotos().getNum()));
				}
				
				// Zero tips hides the whole tip and plan block. Otherwise the count is shown and
				// the row opens UserTipsActivity.
				if(user.getTips()==0){
					layout_tip_and_plan_block.setVisibility(View.GONE);
				}else{
					text_user_tip_piecenum.setText(getResources().getString(R.string.text_user_tip_num,user.getTips()));
					user_tip_layout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ProfileActivity.this,UserTipsActivity.class);
							intent.putExtra("user", user);
							startActivity(intent);
						}
					});
				}
				
				// Any touch that ends on the grid opens the full friends list. Returning false
				// lets the grid go on handling the same event.
				friendsCommonGridView.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction()==MotionEvent.ACTION_UP){
							Intent intent = new Intent(ProfileActivity.this,UserFriendsActivity.class);
							intent.putExtra("user", user);
							startActivity(intent);
						}
						return false;
					}
				});
				// Clearing first replaces the previous load's friends instead of appending to
				// them.
				friendsCommonAdapter.clear();
				friendsCommonAdapter.addAll(user.getFriend().getFriends());
				friendsCommonAdapter.notifyDataSetChanged();
				
				// The content is made visible last, after every section above has been set for
				// this load.
				view_scroll.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * Rebuilds the recent check-in rows from the user's history signs, with a divider inflated
	 * between rows but not before the first. For example, three signs give five children: row,
	 * divider, row, divider, row. An empty list leaves the layout empty and shows a no-history
	 * text instead. On the own profile that text becomes a shortcut to another tab.
	 */
	private void setupRecentCheckins(final User user) {
		final List<Sign> recentCheckinsList = user.getHistory().getSigns();
		// Old rows are removed first, because this runs on every load and would otherwise stack
		// duplicates.
		lastCheckinLayout.removeAllViews();
		if(recentCheckinsList.size() > 0){
			lastCheckinLayout.setVisibility(View.VISIBLE);
			boolean notFirst = false;
			for( final Sign sign : recentCheckinsList){
				if(notFirst){
					View divider = LayoutInflater.from(ProfileActivity.this).inflate(R.layout.img_divider, null);
					lastCheckinLayout.addView(divider);
				}
				RelativeLayout recent_checkin = (RelativeLayout)LayoutInflater.from(ProfileActivity.this).inflate(R.layout.list_item_recent_checkins, null);
				// getDimension returns pixels as a float, and the cast truncates it to set each
				// row's fixed height.
				int imageLength = (int) ProfileActivity.this.getResources().getDimension(R.dimen.user_image_length);
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,imageLength);
				recent_checkin.setLayoutParams(params);
				TextView text_for_at = (TextView)recent_checkin.findViewById(R.id.text_for_at);
				TextView lastcheckin_venue_name = (TextView)recent_checkin.findViewById(R.id.lastcheckin_venue_name);
				TextView text_user_lastcheckin_time = (TextView)recent_checkin.findViewById(R.id.text_user_lastcheckin_time);
				text_for_at.setVisibility(View.VISIBLE);
				text_for_at.setText(R.string.text_at);
				lastcheckin_venue_name.setVisibility(View.VISIBLE);
				lastcheckin_venue_name.setText(sign.getVenue().getVenue());
				text_user_lastcheckin_time.setVisibility(View.VISIBLE);
				text_user_lastcheckin_time.setText(sign.getTime());
				recent_checkin.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ProfileActivity.this, SignDetailActivity.class);
						// The owner is attached to the sign before it is put in the intent, so the
						// detail screen receives it together with the sign.
						sign.setUser(user);
						intent.putExtra("sign", sign);
						startActivity(intent);
					}
				});
				// This is reassigned on each pass with the same target, so the number of rows
				// makes no difference to it.
				user_history_layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ProfileActivity.this, UserSignHistoryActivity.class);
						intent.putExtra("user", user);
						startActivity(intent);
					}
				});
				// The count shown comes from the history's getNum, not from the size of the list
				// of rows built here.
				text_user_history_piecenum.setText(getResources().getString(R.string.text_user_history_num, user.getHistory().getNum()));
				lastCheckinLayout.addView(recent_checkin);
				notFirst = true;
			}
		}else{
			if(isIsme()){
				text_user_history_piecenum.setText(R.string.content_no_self_history);
				user_history_layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The broadcast asks for tab index 1, and finish then closes this profile
						// so that tab is what remains.
						Intent intent = new Intent("com.midelix.tutu.android.intent.action.CHANGE_TAB");
						intent.putExtra("tab_index", 1);
						sendBroadcast(intent);
						finish();
					}
				});
			}else{
				text_user_history_piecenum.setText(R.string.content_no_user_history);
			}
		}
	}

	/**
	 * Rebuilds the recent weibo rows in the same row-and-divider pattern as setupRecentCheckins.
	 * Each row's text goes through TextUtil.getTextWithImage. On the own profile an empty list
	 * turns the block into a shortcut to WriteWeiboActivity, and on other profiles it just shows a
	 * no-weibo text.
	 */
	private void setupRecentWeibos(final User user) {
		final List<Weibo> recentWeibosList = user.getWeibohistory().getList();
		lastWeiboLayout.removeAllViews();
		if(recentWeibosList.size() > 0){
			lastWeiboLayout.setVisibility(View.VISIBLE);
			boolean notFirst = false;
			for(final Weibo weibo : recentWeibosList){
				if(notFirst){
					View divider = LayoutInflater.from(ProfileActivity.this).inflate(R.layout.img_divider, null);
					lastWeiboLayout.addView(divider);
				}
				RelativeLayout recent_weibo = (RelativeLayout)LayoutInflater.from(ProfileActivity.this).inflate(R.layout.list_item_recent_weibos, null);
				int imageLength = (int) ProfileActivity.this.getResources().getDimension(R.dimen.user_image_length);
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,imageLength);
				recent_weibo.setLayoutParams(params);
				TextView text_for_said = (TextView)recent_weibo.findViewById(R.id.text_for_said);
				TextView text = (TextView)recent_weibo.findViewById(R.id.text);
				TextView text_user_lastweibo_time = (TextView)recent_weibo.findViewById(R.id.text_user_lastweibo_time);
				text_for_said.setVisibility(View.VISIBLE);
				text_for_said.setText(R.string.text_said);
				text.setVisibility(View.VISIBLE);
				text.setText(TextUtil.getTextWithImage(ProfileActivity.this, weibo.getText()));
				text_user_lastweibo_time.setVisibility(View.VISIBLE);
				text_user_lastweibo_time.setText(weibo.getTime());
				recent_weibo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ProfileActivity.this, DetailActivity.class);
						// The author is set on the weibo before it is passed, so DetailActivity
						// gets it together with the weibo.
						weibo.setUser(user);
						intent.putExtra("weibo", weibo);
						startActivity(intent);
					}
				});
				user_weibo_layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The whole weibo block opens HomeActivity with the profile user in the
						// "user" extra.
						Intent intent = new Intent(ProfileActivity.this,HomeActivity.class);
						intent.putExtra("user", user);
						startActivity(intent);
					}
				});
				text_user_weibo_piecenum.setText(getResources().getString(R.string.text_user_weibo_num, user.getWeibohistory().getNum()));
				lastWeiboLayout.addView(recent_weibo);
				notFirst = true;
			}
		}else{
			if(isIsme()){
				text_user_weibo_piecenum.setText(R.string.content_no_self_weibo);
				user_weibo_layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ProfileActivity.this,WriteWeiboActivity.class);
						startActivity(intent);
					}
				});
			}else{
				text_user_weibo_piecenum.setText(R.string.content_no_user_weibo);
			}
		}
	}

	/**
	 * Sends a friend request from meuser to the viewed user, then reloads the profile so the
	 * friend button reflects the new friendship code.
	 */
	private class AddFriend extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected void onPreExecute() {
			// The content is hidden here and comes back only through the UpdateUserTask started in
			// onPostExecute.
			view_scroll.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// It starts as false, so an exception in the call is reported as a failed request.
			Boolean friend = false;
			try {
				friend = WSUser.addFriend(meuser,user.getUid());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return friend;
		}
		@Override
		protected void onPostExecute(Boolean success){
			
			if(!success){
				Toast.makeText(ProfileActivity.this,R.string.text_addfriend_error,Toast.LENGTH_SHORT).show();
			}
			// The profile is reloaded even after a failure, and that reload is what hides the
			// loading view again.
			new UpdateUserTask().execute();
		}
	}

	/**
	 * Removes the friendship between meuser and the viewed user, then reloads the profile. Unlike
	 * AddFriend it leaves the content visible while the request runs.
	 */
	private class RemoveFriend extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				result = WSUser.removeFriend(meuser,user.getUid());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			
			// Only the exact result "1" counts as success. Any other string, or null after an
			// exception, shows the failure toast.
			if("1".equals(result)){
				Toast.makeText(ProfileActivity.this, R.string.text_remove_success, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(ProfileActivity.this, R.string.text_remove_fail, Toast.LENGTH_SHORT).show();
			}
			new UpdateUserTask().execute();
			super.onPostExecute(result);
		}
	}

	/**
	 * Fetches the viewer's notice counts and writes them into the four counter rows. A row becomes
	 * clickable only when its count is above zero.
	 */
	private class UpdateMessageNum extends AsyncTask<Void,Void,Notice>{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Notice doInBackground(Void... params) {
			Notice notice = null;
			try{
				notice = WSUser.getUserRemind(meuser);
			}catch (Exception e) {
				e.printStackTrace();
				// An exception yields a new Notice instead of null, so onPostExecute can read
				// counts without a null check.
				notice = new Notice();
			}
			return notice;
		}

		@Override
		protected void onPostExecute(Notice notice) {
			// A zero count sets no listener, so any listener set by an earlier run stays in place.
			if(notice.getFriend()>0){
				user_friend_layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ProfileActivity.this, FriendRequestActivity.class);
						intent.putExtra("user",user);
						startActivity(intent);
					}
				});
			}
			if(notice.getMessage()>0){
				user_message_layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ProfileActivity.this, MyMessageActivity.class);
						intent.putExtra("user",user);
						startActivity(intent);
					}
				});
			}
			if(notice.getTalk()>0){
				user_talk_layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ProfileActivity.this, MyChatActivity.class);
						intent.putExtra("user",user);
						startActivity(intent);
					}
				});
			}
			if(notice.getReply()>0){
				user_reply_layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
			}
			// All four counters are written on every run, whether or not their rows got a
			// listener.
			text_talk_piecenum.setText(getResources().getString(R.string.text_talk_num, notice.getTalk()));
			text_reply_piecenum.setText(getResources().getString(R.string.text_reply_num, notice.getReply()));
			text_friend_piecenum.setText(getResources().getString(R.string.text_friend_num,notice.getFriend()));
			text_message_piecenum.setText(getResources().getString(R.string.text_message_num,notice.getMessage()));
		}
		
	}

	private boolean isIsme() {
		// True for the viewer's own profile: someone is logged in and either no user was passed or
		// the passed user's uid equals the logged-in uid.
		return meuser != null && (user == null || user.getUid().equals(meuser.getUid()));
	}
	
	

	/**
	 * The same user menu is inflated whether the profile is the viewer's own or someone else's.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_user, menu);
		return true;
	}
	
	/**
	 * Returns true for the three handled items and false for any other, so the platform can
	 * process those.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rtn = true;
		switch (item.getItemId()) {
		case R.id.item_menu_exchange:
			Intent intent = new Intent(ProfileActivity.this,UserExchangeBadgeActivity.class);
			// The badge exchange from the menu always opens for the logged-in user, not for the
			// profile being viewed.
			intent.putExtra("user", meuser);
			startActivity(intent);
			break;
		case R.id.item_menu_ranking:
			Intent intent_rank = new Intent(ProfileActivity.this,AllPointRankActivity.class);
			startActivity(intent_rank);
			break;
		case R.id.item_menu_edit:
			Intent intent_me = new Intent(ProfileActivity.this,EditUserInfoActivity.class);
			startActivity(intent_me);
			break;
		default:
			rtn = false;
		}
		return rtn;
	}
	


}
