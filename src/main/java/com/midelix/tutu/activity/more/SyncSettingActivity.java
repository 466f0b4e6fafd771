/*
 * Activity that only inflates the setting_web layout, with no title, listeners or data set up.
 */
package com.midelix.tutu.activity.more;

import android.app.Activity;
import android.os.Bundle;

import com.midelix.tutu.activity.R;

public class SyncSettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_web);

	}

}
