/*
 * Binds one user's profile header to views already inflated in an activity: the constructor looks
 * each view up by id, fills the avatar, nickname, badge count, points and bio from the User, and
 * makes the score area open the points ranking screen. refreshAvatar can later reload just the
 * avatar into the same ImageView. The getters and setters only expose or swap the stored view
 * references and never rebind user data.
 */
package com.midelix.tutu.view;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.user.PointRankActivity;
import com.midelix.tutu.bean.User;
import com.midelix.tutu.util.ImageBuilder;

public class UserHeadView {
	
	private ImageView image_avatar;
	private TextView text_screeen_name;
	private TextView text_mayors;
	private TextView text_badges;
	private TextView text_points;
	private TextView text_bio;
	private LinearLayout text_bio_layout;
	
	private View relative_profile_badges;
	private View relative_profile_score;
	
	/**
	 * The activity's content view must already contain every id looked up here; a missing id gives
	 * null from findViewById and the following setText or setOnClickListener call throws.
	 */
	public UserHeadView(final Activity activity,User user){
		image_avatar = (ImageView)activity.findViewById(R.id.image_avatar);
		// The image is handed to ImageBuilder to load asynchronously, so the avatar may still be
		// blank when the constructor returns.
		ImageBuilder.asyncImg(user.getBavatar(), image_avatar);
		
		text_screeen_name = (TextView)activity.findViewById(R.id.text_screeen_name);
		text_screeen_name.setText(user.getNickname());
		
		text_mayors = (TextView)activity.findViewById(R.id.text_mayors);
		
		text_badges = (TextView)activity.findViewById(R.id.text_badges);
		// Badge and point counts are converted with String.valueOf because an int passed to
		// setText would be read as a string resource id.
		text_badges.setText(String.valueOf(user.getBadge()));
		
		text_points = (TextView)activity.findViewById(R.id.text_points);
		text_points.setText(String.valueOf(user.getPoint()));
		
		text_bio_layout = (LinearLayout)activity.findViewById(R.id.text_bio_layout);
		
		text_bio = (TextView)activity.findViewById(R.id.text_bio);
		// A bio equal to the four-letter string "null" is shown as empty; any other value,
		// including a Java null, is passed to setText unchanged.
		String bio = "null".equals(user.getBio())?"":user.getBio();
		text_bio.setText(bio);
		
		relative_profile_badges = activity.findViewById(R.id.relative_profile_badges);
		
		relative_profile_score = activity.findViewById(R.id.relative_profile_score);
		// The listener keeps the final activity parameter, so this view holder holds that activity
		// for as long as the listener lives.
		relative_profile_score.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent  = new Intent(activity,PointRankActivity.class);
				activity.startActivity(intent);
			}
		});
	}
	
	/**
	 * Appending a "?t=" query with the current millisecond time makes each call request a
	 * different URL even when the avatar path is unchanged, e.g. a path ending in a.jpg becomes
	 * a.jpg?t=1700000000000.
	 */
	public void refreshAvatar(User user){
		Log.d("refreshAvatar", "新头像:"+user.getBavatar()+"?t="+System.currentTimeMillis());
		ImageBuilder.asyncImg(user.getBavatar()+"?t="+System.currentTimeMillis(), image_avatar);
	}

	public LinearLayout getText_bio_layout() {
		return text_bio_layout;
	}

	public void setText_bio_layout(LinearLayout textBioLayout) {
		text_bio_layout = textBioLayout;
	}

	public ImageView getImage_avatar() {
		return image_avatar;
	}

	public TextView getText_screeen_name() {
		return text_screeen_name;
	}

	public TextView getText_mayors() {
		return text_mayors;
	}

	public TextView getText_badges() {
		return text_badges;
	}

	public TextView getText_points() {
		return text_points;
	}

	public TextView getText_bio() {
		return text_bio;
	}

	public void setImage_avatar(ImageView imageAvatar) {
		image_avatar = imageAvatar;
	}

	public void setText_screeen_name(TextView textScreeenName) {
		text_screeen_name = textScreeenName;
	}

	public void setText_mayors(TextView textMayors) {
		text_mayors = textMayors;
	}

	public void setText_badges(TextView textBadges) {
		text_badges = textBadges;
	}

	public void setText_points(TextView textPoints) {
		text_points = textPoints;
	}

	public void setText_bio(TextView textBio) {
		text_bio = textBio;
	}

	public View getRelative_profile_badges() {
		return relative_profile_badges;
	}

	public void setRelative_profile_badges(View relativeProfileBadges) {
		relative_profile_badges = relativeProfileBadges;
	}
	
	
	
}
