/*
 * Fills the rows of a user's badge list inside UserExchangeBadgeActivity with the badge image,
 * venue, name, a status label and an action button. The status and button text are chosen from the
 * badge's isuse, issend, isdown and isout flags. Tapping the button passes the badge's event id to
 * the activity's joinEvent.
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
import com.midelix.tutu.activity.user.UserExchangeBadgeActivity;
import com.midelix.tutu.bean.Badge;
import com.midelix.tutu.bean.User;

public class UserBadgeAdapter extends BaseCacheListAdapter<Badge> {

	private LayoutInflater layoutInflater;
	private UserExchangeBadgeActivity context;

	public UserBadgeAdapter(Context context, User user) {
		super(context);

		// The adapter only works inside UserExchangeBadgeActivity; building it with another
		// Context throws ClassCastException at this cast.
		this.context = (UserExchangeBadgeActivity) context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item_user_badge,
					null);
		}

		final Badge badge = getItem(position);

		ImageView badge_img = (ImageView) convertView
				.findViewById(R.id.badge_img);
		setCacheImage(badge_img, badge.getBadgeImg(),
				R.drawable.img_default_avatar_small);

		TextView badge_venue = (TextView) convertView
				.findViewById(R.id.badge_venue);
		badge_venue.setText(badge.getBadgeVenue());

		TextView badge_name = (TextView) convertView
				.findViewById(R.id.badge_name);
		badge_name.setText(badge.getBadgeName());

		TextView badge_status = (TextView) convertView
				.findViewById(R.id.badge_status);

		// The branches below are tried top to bottom and the first match decides, so isdown and
		// isout are only checked when neither isuse/issend pair matched. For example, isuse 0,
		// issend 0 and isdown 1 disables the button and shows 已下架 on both the button and the
		// status.
		Button badge_consume = (Button) convertView
				.findViewById(R.id.badge_consume);

		// isuse (1表示该条形码已消费过) &&(0表示未消费) issend (0表示未处于发送状态) (1表示处于发送状态)
		if (badge.getIsuse() == 1 && badge.getIssend() == 1) {
			badge_consume.setText("结束");
			badge_status.setText("已消费");
			badge_consume.setEnabled(false);

		} else if (badge.getIsuse() == 0 && badge.getIssend() == 1) {
			badge_consume.setText("发短信");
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
			badge_consume.setText("消费");
			badge_consume.setEnabled(true);
			badge_status.setText("未消费");
		}

		// The listener is replaced on each bind, so a recycled row reports its current badge;
		// buttons disabled above do not deliver the click.
		badge_consume.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof UserExchangeBadgeActivity) {
					context.joinEvent(badge.getEventId());
				}
			}
		});

		return convertView;
	}
}
