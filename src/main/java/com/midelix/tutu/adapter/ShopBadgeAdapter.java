/*
 * Fills the rows of a badge list shown inside EventActivity, one Badge per row, with its image, a
 * status label and an action button. The status and button text come from the badge's isuse,
 * issend, isdown and isout flags. The button calls the hosting activity's joinEvent with the
 * badge's event id.
 */
package com.midelix.tutu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.venue.EventActivity;
import com.midelix.tutu.bean.Badge;
import com.midelix.tutu.bean.User;

public class ShopBadgeAdapter extends BaseCacheListAdapter<Badge> {

	private LayoutInflater layoutInflater;
	private EventActivity context;

	public ShopBadgeAdapter(Context context, User user) {
		super(context);
		// The context must be an EventActivity; with any other Context this cast throws
		// ClassCastException when the adapter is built.
		this.context = (EventActivity) context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item_shop_badge,
					null);
		}

		final Badge badge = getItem(position);

		ImageView badge_img = (ImageView) convertView
				.findViewById(R.id.badge_img);
		setCacheImage(badge_img, badge.getBadgeImg(),
				R.drawable.img_default_avatar_small);

		TextView badge_status = (TextView) convertView
				.findViewById(R.id.badge_name);

		// The state checks below run in order and the first match wins. For example, isuse 1 with
		// issend 0 matches neither flag pair, and with isdown and isout both 0 it falls to the
		// last branch with an enabled button.
		Button badge_consume = (Button) convertView
				.findViewById(R.id.badge_consume);

		// isuse (1表示该条形码已消费过) &&(0表示未消费) issend (0表示未处于发送状态) (1表示处于发送状态)
		if (badge.getIsuse() == 1 && badge.getIssend() == 1) {
			badge_consume.setText("结束");
			badge_status.setText("已消费");
			badge_consume.setEnabled(false);

		} else if (badge.getIsuse() == 0 && badge.getIssend() == 1) {
			badge_consume.setText("重发短信");
			badge_consume.setEnabled(true);
			badge_status.setText("消费中");

		} else if (badge.getIsdown() == 1) {
			badge_consume.setText("已下架");
			badge_consume.setEnabled(false);
			badge_status.setText("已下架");
		} else if (badge.getIsout() == 1) {
			badge_consume.setText("已过期");
			badge_consume.setEnabled(false);
			badge_status.setText("已过期");
		} else {
			badge_consume.setText("立即消费");
			badge_consume.setEnabled(true);
			badge_status.setText("未消费");
		}

		// A new listener is attached on every call, so a recycled button sends the event id of the
		// badge now in that row; buttons disabled above do not deliver the click.
		badge_consume.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof EventActivity) {
					context.joinEvent(badge.getEventId());
				}
			}
		});

		return convertView;
	}
}
