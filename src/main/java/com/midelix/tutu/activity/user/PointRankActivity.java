/*
 * Hosts two tabs in a TabHost, each running its own activity: the friends' points ranking first
 * and the site-wide points ranking second. onCreate builds each TabSpec, gives it a custom
 * indicator through setCustomizedTabIndicator, then adds it. The tab order follows the order of
 * the addTab calls.
 */
package com.midelix.tutu.activity.user;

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
import com.midelix.tutu.util.TabsUtil;

public class PointRankActivity extends TabActivity {

	/**
	 * 设置Tab标签
	 * 
	 * @param mts
	 *            Tab键
	 * @param tabwidget
	 *            Tab控件
	 * @param title
	 *            Tab标题
	 */
	private void setCustomizedTabIndicator(TabHost.TabSpec mts,
			ViewGroup tabwidget, String title) {
		// Inflated against the tab widget with attachToRoot false, so it takes layout params from
		// that parent but is attached only when the TabHost shows it.
		View view = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator_view, tabwidget, false);
		view.findViewById(R.id.tab_cust).setBackgroundResource(R.drawable.tab_venue);
		TextView title_text = (TextView) view.findViewById(R.id.title);
		title_text.setText(title);
		TabsUtil.setTabIndicator(mts, title, null, view);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.discover);

		Intent intent1 = new Intent(this, FriendPointRankActivity.class);
		Intent intent2 = new Intent(this,
				AllPointRankActivity.class);
		TabHost tabs = getTabHost();
		TabWidget tabIndicator = tabs.getTabWidget();

		// The tag strings identify the tabs inside the TabHost and are never displayed.
		TabHost.TabSpec tabspec1 = tabs.newTabSpec("first tab").setContent(
				intent1);
		setCustomizedTabIndicator(tabspec1, tabIndicator, "好友积分排名");
		tabs.addTab(tabspec1);

		TabHost.TabSpec tabspec2 = tabs.newTabSpec("second tab").setContent(
				intent2);
		setCustomizedTabIndicator(tabspec2, tabIndicator, "全站积分排名");
		tabs.addTab(tabspec2);
	}

}
