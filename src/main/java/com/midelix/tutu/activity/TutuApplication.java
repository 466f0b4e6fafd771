/*
 * Holds app-wide state for one process: at startup it puts the application context into Tutu,
 * creates the shared image loader, reads the device ID and fills the emoticon table. Screens read
 * and replace the current user, config and device ID through the getters and setters. Push
 * messaging is started and stopped by intents sent to this app's own package, and the map engine
 * made by initMap is released in onTerminate.
 */
package com.midelix.tutu.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.baidu.mapapi.BMapManager;
import com.midelix.tutu.Tutu;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.bean.Config;
import com.midelix.tutu.bean.User;
import com.midelix.tutu.util.AsyncImageLoader;

public class TutuApplication extends Application {

	private User user;
	private Config config;
	private String devId;
	private AsyncImageLoader mAil;
	private BMapManager mBMapMan = null;

	public AsyncImageLoader getAsyncImageLoader() {
		return mAil;
	}

	// 全局初始化
	@Override
	public void onCreate() {
		super.onCreate();
		// Done first so that code reading Tutu.context gets the application context, not an
		// activity.
		Tutu.context = getApplicationContext();
		mAil = new AsyncImageLoader("tutu", "cache");
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a telephony service devId stays null, and startAPNS then sends a null devId
		// extra.
		if (tm != null) {
			devId = tm.getDeviceId();
		}
		initFace();// 初始化表情
	}

	/**
	 * 登录并获取用户信息
	 * 
	 * @return 登录得到的用户，出错时为 null
	 */
	public User userLogin() {

		SharedPreferences settings = getSharedPreferences("SETTING_Infos", Context.MODE_PRIVATE);

		User user = null; // 用户

		// Missing keys default to empty strings, so a fresh install still calls login with two
		// empty values; any exception from login is printed and null is returned.
		String account = settings.getString("account", "");
		String password = settings.getString("password", "");
		try {
			// 登录并获取用户所有信息数据
			user = WSUser.login(account, password, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	public void startAPNS() {
		Intent intent = new Intent("com.brarivia.APNService.START"); // 启动消息推送服务
		// Limiting the intent to this package means only a service declared in this app can
		// receive the action.
		intent.setPackage(getPackageName());
		intent.putExtra("ch", Tutu.channelId); // 渠道号
		intent.putExtra("devId", devId); // 设备ID
		startService(intent);
	}

	public void stopAPNS() {
		Intent intent = new Intent("com.brarivia.APNService.STOP"); // 停止消息推送
		intent.setPackage(getPackageName());
		startService(intent);
	}

	// 初始化 map
	public void initMap() {
		mBMapMan = new BMapManager(this);
		mBMapMan.init("YOUR_BAIDU_MAP_KEY",
				null);
	}

	// 程序终止时运行
	@Override
	public void onTerminate() {
		// 程序终止的时候执行
		if (mBMapMan != null) {
			// Skipped when initMap never ran; clearing the field means a later call does not
			// destroy the engine twice.
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onTerminate();
	}

	// 初始化表情
	public void initFace() {
		// Each key is the text code a message uses for a face, mapped to its drawable; onCreate
		// calls this once, so the table is filled before any screen opens.
		Tutu.faces.put("/爱", R.drawable.face_1);
		Tutu.faces.put("/闭嘴", R.drawable.face_2);
		Tutu.faces.put("/感动", R.drawable.face_3);

		Tutu.faces.put("/高兴", R.drawable.face_4);
		Tutu.faces.put("/拱手", R.drawable.face_5);
		Tutu.faces.put("/嗨", R.drawable.face_6);

		Tutu.faces.put("/坏笑", R.drawable.face_7);
		Tutu.faces.put("/惊恐", R.drawable.face_8);
		Tutu.faces.put("/可爱", R.drawable.face_9);

		Tutu.faces.put("/哭", R.drawable.face_10);
		Tutu.faces.put("/冷", R.drawable.face_11);
		Tutu.faces.put("/漂亮", R.drawable.face_12);

		Tutu.faces.put("/天使", R.drawable.face_13);
		Tutu.faces.put("/握手", R.drawable.face_14);
		Tutu.faces.put("/晕", R.drawable.face_15);

		Tutu.faces.put("/再见", R.drawable.face_16);
	}

	public User getCurrentUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public Config getConfig() {
		return config;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

}
