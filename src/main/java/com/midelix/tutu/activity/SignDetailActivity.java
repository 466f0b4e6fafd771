/*
 * Shows one check-in passed in the "sign" intent extra: the author's avatar and nickname, the
 * venue name, the text, an optional image and the time. Tapping the nickname opens the author's
 * profile and tapping the venue name opens the venue screen, each passing the object taken from
 * the sign.
 */
package com.midelix.tutu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midelix.tutu.activity.user.ProfileActivity;
import com.midelix.tutu.activity.venue.VenueActivity;
import com.midelix.tutu.bean.Sign;
import com.midelix.tutu.util.ImageBuilder;

public class SignDetailActivity extends Activity{
	private Sign sign;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_detail);
		
		// Every view below reads from this object, so the activity relies on the extra being set
		// by the caller.
		sign = (Sign)getIntent().getSerializableExtra("sign");

		
		 ImageView image_default_avatar =
		 (ImageView)findViewById(R.id.image_default_avatar);
		 ImageBuilder.asyncImg(sign.getUser().getBavatar(), image_default_avatar);
		 
		 TextView text_user_name = (TextView)findViewById(R.id.text_user_name);
		 text_user_name.setText(sign.getUser().getNickname());
		 text_user_name.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(SignDetailActivity.this, ProfileActivity.class);
						intent.putExtra("user", sign.getUser());
						startActivity(intent);
					}
				});
		 
		 TextView text_at = (TextView)findViewById(R.id.text_at);
		 text_at.setVisibility(View.VISIBLE);
		 
		 TextView text_location_name =(TextView)findViewById(R.id.text_location_name);
		 text_location_name.setText(sign.getVenue().getVenue());
		 text_location_name.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(SignDetailActivity.this, VenueActivity.class);
					intent.putExtra("venue", sign.getVenue());
					startActivity(intent);
				}
			});
		 
		 TextView text_post_body = (TextView)findViewById(R.id.text_post_body);
		 text_post_body.setText(sign.getText());
		 
		 ImageView image_checkin_view = (ImageView)findViewById(R.id.image_checkin_view);
		 // The image view is made visible and loaded only when the sign's image string is
		 // non-empty; otherwise it keeps its layout visibility.
		 if(!"".equals(sign.getImg())){
			 image_checkin_view.setVisibility(View.VISIBLE);
			 ImageBuilder.asyncImg(sign.getImg(), image_checkin_view);
		 }
		 
		 TextView text_create_on = (TextView)findViewById(R.id.text_create_on);
		 text_create_on.setText(sign.getTime());
		 
	}
}
