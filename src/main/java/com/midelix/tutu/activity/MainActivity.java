/*
 * Builds four tabs, each hosting its own activity, and listens for a broadcast that switches tabs
 * by index so screens inside the tabs can change it. The receiver is registered in onCreate and
 * unregistered in onDestroy, matching this activity's lifetime. Once the tabs exist it starts the
 * push connection, but only when a user is logged in.
 */
package com.midelix.tutu.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.midelix.tutu.util.ActivityUtil;
import com.midelix.tutu.util.TabsUtil;

/**
 * The tab host opened after login: check-in feed, check in, search and more. Other screens switch
 * its tab with the CHANGE_TAB broadcast (int extra "tab_index").
 */
public class MainActivity extends TabActivity {

	private TabHost tabHost;

	private BroadcastReceiver changeTabReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without tab_index falls back to 0, the feed tab.
			tabHost.setCurrentTab(intent.getIntExtra("tab_index", 0));
		}
	};

	/** Adds a tab whose indicator is its label with the icon on top. */
	private void addTab(String tag, int labelId, int iconId, Class<?> cls) {
		// Inflating with the tab widget as parent but attachToRoot false gives the view layout
		// params without adding it; tabHost.addTab places it.
		View view = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator_view_main, tabHost.getTabWidget(), false);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(labelId);
		title.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
		TabHost.TabSpec spec = tabHost.newTabSpec(tag).setContent(
				new Intent(this, cls));
		// getString turns the label id into the text that TabsUtil sets along with the custom
		// view.
		TabsUtil.setTabIndicator(spec, getString(labelId), null, view);
		tabHost.addTab(spec);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		tabHost = getTabHost();

		// The order gives the "tab_index" values: 0 feed, 1 check in, 2 search, 3 more.
		addTab("home", R.string.main_home, R.drawable.ic_tab_home, SignListActivity.class);
		addTab("sign", R.string.main_sign, R.drawable.ic_tab_sign, SignActivity.class);
		addTab("search", R.string.main_search, R.drawable.ic_tab_search, SearchActivity.class);
		addTab("more", R.string.main_more, R.drawable.ic_tab_more, MoreActivity.class);

		// tabHost is assigned above, before the receiver can run, because onReceive uses it.
		registerReceiver(changeTabReceiver, ActivityUtil.getChangeTabIntentFilter());

		TutuApplication tutuApp = (TutuApplication) getApplication();
		if (tutuApp.getCurrentUser() != null) {
			// This runs on every creation of this activity, and with no current user nothing
			// starts.
			tutuApp.startAPNS();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(changeTabReceiver);
		super.onDestroy();
	}
}
