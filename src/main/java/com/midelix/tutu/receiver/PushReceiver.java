/*
 * Turns each push broadcast into an optional notification, and always into a chat refresh
 * broadcast. Sound and vibration come from the Config flags, OR-ed into one defaults mask. For
 * example, chime on and vibrate off give DEFAULT_SOUND alone.
 */
package com.midelix.tutu.receiver;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.midelix.tutu.Tutu;
import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.bean.Config;
import com.midelix.tutu.util.ActivityUtil;

/**
 * Receives what the push agent broadcasts (com.apnsd.APNService.NOTIFICATION, extras "id" and
 * "data"): shows the data as a notification when notifications are on, and tells an open chat to
 * reload.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Config config = Tutu.config;
		if (config != null && config.isIs_notification()) {
			int type = (config.isIs_chime() ? Notification.DEFAULT_SOUND : 0)
					| (config.isIs_vibrate() ? Notification.DEFAULT_VIBRATE : 0);
			ActivityUtil.setNotiType(context, ((TutuApplication) context.getApplicationContext()).getCurrentUser(),
					type, intent.getStringExtra("data"));
		}
		// The refresh is sent even when notifications are off or config is still null.
		context.sendBroadcast(new Intent(ActivityUtil.INTENT_ACTION_REFRESH_CHAT));
	}
}
