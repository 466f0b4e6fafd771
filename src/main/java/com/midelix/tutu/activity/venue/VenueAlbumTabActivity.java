/*
 * Hosts two tabs for one venue's album, each running its own activity: VenueAlbumThumbActivity
 * first and VenueAlbumActivity second, both given the same venue extra. Both tabs use one custom
 * indicator layout, built by setCustomizedTabIndicator.
 */
package com.midelix.tutu.activity.venue;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.bean.Venue;
import com.midelix.tutu.util.TabsUtil;

public class VenueAlbumTabActivity extends TabActivity {
	/** 设置tabhost的样式 */
	private void setCustomizedTabIndicator(TabHost.TabSpec spec,
			ViewGroup tabIndicators, String title) {
		// Inflates with the tab widget as parent but attachToRoot false, so the view takes the
		// parent's layout params without being added here. The view and title then go to
		// TabsUtil.setTabIndicator for the spec.
		LayoutInflater inflater = LayoutInflater.from(this);
		View tabIndicator = inflater.inflate(R.layout.tab_indicator_view,
				tabIndicators, false);
		tabIndicator.findViewById(R.id.tab_cust).setBackgroundResource(
				R.drawable.tab_venue);

		TextView tvTitle = (TextView) tabIndicator.findViewById(R.id.title);
		tvTitle.setText(title);

		TabsUtil.setTabIndicator(spec, title, null, tabIndicator);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover);

		Venue venue = (Venue) getIntent().getSerializableExtra("venue");

		Intent thumbIntent = new Intent(this, VenueAlbumThumbActivity.class);
		thumbIntent.putExtra("venue", venue);
		Intent dynamicIntent = new Intent(this, VenueAlbumActivity.class);
		dynamicIntent.putExtra("venue", venue);

		TabHost tabHost = getTabHost();
		TabWidget tabWidget = tabHost.getTabWidget();
		TabHost.TabSpec thumbTab = tabHost.newTabSpec("first tab").setContent(
				thumbIntent);
		setCustomizedTabIndicator(thumbTab, tabWidget, "照片缩略图");
		// The first tab added becomes the current one, so the thumbnail view opens by default.
		tabHost.addTab(thumbTab);

		TabHost.TabSpec dynamicTab = tabHost.newTabSpec("second tab")
				.setContent(dynamicIntent);
		setCustomizedTabIndicator(dynamicTab, tabWidget, "照片动态");
		tabHost.addTab(dynamicTab);
	}
}
