/*
 * Activity that only inflates the findfriend layout, setting no title and attaching no listeners.
 */
package com.midelix.tutu.activity.more;

import android.app.Activity;
import android.os.Bundle;

import com.midelix.tutu.activity.R;

public class FindFriendActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findfriend);
	}
}
