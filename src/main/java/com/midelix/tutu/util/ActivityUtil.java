/*
 * Static helpers shared by activities: soft keyboard toggling, a notification that opens a user's
 * profile, and reads and writes of the welcome and coordinate preference files. The coordinate
 * file holds latitude, longitude, timestamps, accuracy, cell and Wi-Fi details and a running flag.
 * A set flag makes updateLocation skip unless forced, and saveCoordinate clears it. The rest
 * builds files under external storage, keeps a text cache named by key under /sdcard/tutu/cache,
 * and sizes a ListView to show all its rows.
 */
package com.midelix.tutu.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.user.ProfileActivity;
import com.midelix.tutu.bean.NetwrokData;
import com.midelix.tutu.bean.User;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class ActivityUtil {

	/**
	 * Broadcast action names; the filter getters below match the change-tab and refresh-location
	 * actions.
	 */
	public final static String INTENT_ACTION_REFRESH_LOCATION = "com.midelix.tutu.android.intent.action.REFRESH_LOCATION";

	public final static String INTENT_ACTION_REFRESH_CHAT = "com.midelix.tutu.android.intent.action.REFRESH_CHAT";

	public final static String INTENT_ACTION_CHANGE_TAB = "com.midelix.tutu.android.intent.action.CHANGE_TAB";

	public static void showSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state, so if the keyboard is already showing this
		// call hides it.
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void hideSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// This is also a toggle: on a hidden keyboard it shows the keyboard rather than doing
		// nothing.
		imm.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 通知栏options
	 */
	public static void setNotiType(Context context, User user, int type,
			String showText) {
		NotificationManager myNotiManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(context, ProfileActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", user);
		notifyIntent.putExtras(bundle);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Intents differing only in extras match, so an existing PendingIntent is returned:
		// FLAG_UPDATE_CURRENT gives it this user's extras. Android 12 and later also require
		// FLAG_IMMUTABLE or FLAG_MUTABLE.
		PendingIntent appIntent = PendingIntent.getActivity(context, 0,
				notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification myNoti = new Notification();
		myNoti.icon = R.drawable.icon;
		myNoti.tickerText = showText;
		// FLAG_AUTO_CANCEL dismisses the notification once tapped; type becomes the defaults
		// bitmask, e.g. DEFAULT_SOUND | DEFAULT_VIBRATE.
		myNoti.flags = Notification.FLAG_AUTO_CANCEL;
		myNoti.defaults = type;
		myNoti.setLatestEventInfo(context,
				context.getResources().getString(R.string.app_name), showText,
				appIntent);
		// The fixed id 0 makes each call replace the previous notification instead of adding
		// another.
		myNotiManager.notify(0, myNoti);

	}

	/**
	 * 检查是否显示欢迎界面
	 * 
	 * @return true显示，false不显示
	 */
	public static boolean getShowWelcom(Activity act) {
		SharedPreferences shared = act.getSharedPreferences("welcome",
				Activity.MODE_PRIVATE);
		// When nothing has been written yet this returns true, so a first run shows the welcome
		// screen.
		return shared.getBoolean("show_welcome", true);

	}

	public static IntentFilter getChangeTabIntentFilter() {
		return new IntentFilter(INTENT_ACTION_CHANGE_TAB);
	}

	public static IntentFilter getRefreshLocationIntentFilter() {
		return new IntentFilter(INTENT_ACTION_REFRESH_LOCATION);
	}

	/**
	 * 获得坐标
	 * 
	 * @return 纬度
	 */
	public static String getLatitude(Activity act) {
		// Coordinates are kept as strings; before any save this returns "0".
		return act.getSharedPreferences("coordinate", Activity.MODE_PRIVATE)
				.getString("latitude", "0");
	}

	/**
	 * 获得坐标
	 * 
	 * @return 经度
	 */
	public static String getLongitude(Activity act) {
		return act.getSharedPreferences("coordinate", Activity.MODE_PRIVATE)
				.getString("longitude", "0");
	}

	public static LocationUpdater updateLocation(Activity act, boolean force) {
		SharedPreferences pref = act.getSharedPreferences("coordinate",
				Activity.MODE_PRIVATE);

		LocationUpdater locationUpdater = null;

		// Starts an update when forced or when the running flag is unset; otherwise returns null,
		// so callers must allow for null.
		if (force || !pref.getBoolean("update_position_running", false)) {

			locationUpdater = new LocationUpdater(act);
			locationUpdater.update();
		}

		return locationUpdater;
	}

	public static boolean checkRegionState(Activity act) {
		Long timestamp = act.getSharedPreferences("coordinate",
				Activity.MODE_PRIVATE).getLong("update_region_datetime",
				0);
		// True while the region timestamp is under one hour (3,600,000 ms) old; an unset timestamp
		// reads as 0, so the result is false.
		if ((System.currentTimeMillis() - timestamp) < 3600000) {
			return true;
		}
		return false;
	}

	public static void saveUpdatePosotionRunning(Activity act, boolean flag) {
		SharedPreferences.Editor editor = act.getSharedPreferences(
				"coordinate", Activity.MODE_PRIVATE).edit();
		editor.putBoolean("update_position_running", flag);
		editor.commit();
	}

	/**
	 * 保存坐标
	 * 
	 * @param act
	 * @param latitude
	 * @param longitude
	 */
	static void saveCoordinate(Activity act, String latitude, String longitude) {
		SharedPreferences.Editor editor = act.getSharedPreferences(
				"coordinate", Activity.MODE_PRIVATE).edit();
		editor.putString("latitude", latitude);
		editor.putString("longitude", longitude);
		// A saved fix also records its time and clears the running flag, letting the next
		// updateLocation start without force.
		editor.putLong("update_datetime", System.currentTimeMillis());
		editor.putBoolean("update_position_running", false);
		editor.commit();
	}

	static void saveCoordinateAccuracy(Activity act, float accuracy) {
		SharedPreferences.Editor editor = act.getSharedPreferences(
				"coordinate", Activity.MODE_PRIVATE).edit();
		editor.putFloat("accuracy", accuracy);
		editor.commit();
	}

	static void saveCoordinateWifiMac(Activity act, String wifi_mac) {
		SharedPreferences.Editor editor = act.getSharedPreferences(
				"coordinate", Activity.MODE_PRIVATE).edit();
		editor.putString("wifi_mac", wifi_mac);
		editor.commit();
	}

	static void saveCoordinateCellInfo(Activity act, NetwrokData.CellInfo cellInfo) {
		SharedPreferences.Editor editor = act.getSharedPreferences(
				"coordinate", Activity.MODE_PRIVATE).edit();
		editor.putInt("cell_id", cellInfo.getCellId());
		// mcc and mnc stay null when the operator string was too short; putString with null
		// removes the key instead.
		editor.putString("cell_mcc", cellInfo.getMobileCountryCode());
		editor.putString("cell_mnc", cellInfo.getMobileNetworkCode());
		editor.putInt("cell_lac", cellInfo.getLocationAreaCode());
		editor.commit();
	}

	/**
	 * 判断SDCARD是否存在[当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
	 */
	public static boolean isSDCARDMounted() {
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			return true;
		}
		return false;
	}

	/**
	 * 获取临时目录文件
	 * 
	 * @param filename
	 * @return
	 */
	public static File getTempFile(String filename) {
		File tempFile = null;
		// Returns null when external storage is not mounted; only the tutu directory is created,
		// never the file.
		if (isSDCARDMounted()) {
			File sdRoot = Environment.getExternalStorageDirectory();
			// 存放路径
			String tempDir = sdRoot + "/tutu";
			// 存放路径文件
			File divDir = new File(tempDir);
			if (!divDir.exists()) {
				divDir.mkdirs();
			}
			tempFile = new File(divDir, filename);
		}
		return tempFile;
	}

	/**
	 * 检测文件是否存在，不存在则新建，父目录中的文件也一并创建
	 */
	public static File checkExist(String path) throws Exception {
		File f = new File(path);
		// An existing regular file is left as is, since createNewFile returns false for it; a
		// missing path gets its parent directories and an empty file. A bare name has no parent,
		// so new File(null) throws NullPointerException out through throws Exception.
		if (f.exists()) {
			if (!f.isDirectory()) {
				f.createNewFile();
			}
		} else {
			File parentDir = new File(f.getParent());
			parentDir.mkdirs();
			if (!f.isDirectory()) {
				f.createNewFile();
			}
		}
		return f;
	}

	/**
	 * 写入文件
	 * 
	 * @param s
	 * @param path
	 * @return boolean true 写入成功 false 写入失败
	 * @throws Exception
	 */
	public static boolean writeFile(String s, String path) throws Exception {
		boolean success = false;
		File outFile = checkExist(path);
		BufferedWriter bw = null;
		try {
			// Append mode false truncates, so the file ends up holding s plus one line separator.
			FileWriter fw = new FileWriter(outFile, false);
			bw = new BufferedWriter(fw);
			bw.write(s);
			bw.newLine();
			bw.flush();
			bw.close();
			success = true;
		} catch (IOException e) {
			success = false;
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return success;
	}

	/**
	 * 读取文件
	 */
	public static String readfileFromLocal(String fileName) {
		// 读出数据
		File temFile = getTempFile(fileName);
		String content = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(temFile);
			// For a local file available() gives its length, so one buffer holds the whole
			// content. An empty file gives an empty buffer, into which read returns 0, not -1.
			byte[] buffer = new byte[fis.available()];
			while (fis.read(buffer) > 0) {
			}

			content = new String(buffer);
		} catch (Exception err) {
			err.printStackTrace();
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return content;
	}

	public static String fileToString(String fileName) {
		StringBuffer sb = new StringBuffer();
		int len = 512;
		String result = null;
		FileReader file = null;
		try {
			file = new FileReader(fileName);
			char[] c = new char[len];
			int count;
			// Reads 512 characters at a time until read returns -1.
			while ((count = file.read(c)) != -1) {
				sb.append(c, 0, count);
			}
			result = sb.toString();
			// 去除所有空格,回车 符号;
			result = result.trim().replaceAll("\\s", "");
		} catch (Exception e) {
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static void setCache(String key, String val) {
		try {
			// Because getCache reads through fileToString, every whitespace character is gone on
			// read, spaces inside values included, and so is the newline that writeFile adds.
			// checkExist creates the cache directory on first write.
			writeFile(val.trim().replaceAll("\\r\\n", ""), "/sdcard/tutu/cache/"
					+ key + ".temp");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getCache(String key) {
		// A missing cache file, as before the first setCache, gives null as fileToString does.
		String cacheJsonStr = fileToString("/sdcard/tutu/cache/" + key + ".temp");
		if (cacheJsonStr != null) {
			cacheJsonStr = cacheJsonStr.trim().replaceAll("\\r\\n", "");
		}
		return cacheJsonStr;
	}

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// Each row is built by the adapter and measured unconstrained, so every row reports
			// its natural height.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Example: three rows of 100 px with 1 px dividers give 300 + 1 * 2 = 302 px.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
}
