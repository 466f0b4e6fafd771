/*
 * A full-screen splash that loads the client configuration and tries an automatic login from saved
 * preferences. A background thread does the file, network and login work and reports one of three
 * message codes to a Handler. The Handler runs on the main thread and chooses the next screen. If
 * a login returns a user, that user and the device id are published to the application and to
 * Tutu, and MainActivity opens. A failed login opens LoginActivity, and a missing network only
 * shows a toast.
 */
package com.midelix.tutu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.midelix.tutu.Tutu;
import com.midelix.tutu.activity.user.LoginActivity;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.bean.Config;
import com.midelix.tutu.bean.User;
import com.midelix.tutu.util.ActivityUtil;
import com.midelix.tutu.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

	private SharedPreferences settings;
	private User user;
	private String account;
	private String password;
	private String devId;

	private TutuApplication tutuApp;

	/**
	 * Message codes passed from the worker thread to handler; each one selects a branch in
	 * handleMessage.
	 */
	private static final int LOGIN_OK = 0;
	private static final int LOGIN_FAIL = 1;
	private static final int NET_ERROR = 2;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //设置密度
        Tutu.density = dm.density;
		
		tutuApp = (TutuApplication) getApplication();
		// Network login must not run on the main thread. The results are kept in the fields user
		// and devId and handed back through handler.
		new Thread() {
			public void run() {
				// 设置客户端信息
				initConfig();					
				// 从配置中读取数据（账号和密码和设备ID）
				settings = getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
				ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo info = mConnectivity.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					account = settings.getString("account", "");
					// 获取密码
					password = settings.getString("password", "");
					// 获取设备id
					devId = settings.getString("devId", tutuApp.getDevId());
					try {
						// Any exception leaves user null, so a failed request is treated the same
						// as bad credentials and leads to LOGIN_FAIL.
						user = WSUser.login(account, password, devId);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (user != null) {
						handler.sendEmptyMessage(LOGIN_OK);
					} else {
						handler.sendEmptyMessage(LOGIN_FAIL);
					}
				} else {
					// With no usable network, no login is attempted and the activity stays on the
					// splash screen.
					handler.sendEmptyMessage(NET_ERROR);
				}
			}
		}.start();
	}

	/*
	 * 读取系统客户端设置
	 */
	private void initConfig() {
		Config sysConfig = new Config();
		String configJsonStr = ActivityUtil.fileToString("/sdcard/tutu/cache/config.json");
		// With no cached config file (null or empty content), a default Config is built and
		// written back so later launches read it from the file.
		if (configJsonStr == null || "".equals(configJsonStr)) {
			String coords = "117.024967,36.682785";
			// The coordinate string is "lon,lat": index 1 becomes the latitude and index 0 the
			// longitude.
			String[] coordArr = coords.split(",");
			sysConfig.setProvince_id(274);
			sysConfig.setCity_id(275);
			sysConfig.setProvince_val("山东");
			sysConfig.setCity_val("济南");
			sysConfig.setCoord("117.024967,36.682785");
			sysConfig.setLat(Double.parseDouble(coordArr[1]));
			sysConfig.setLon(Double.parseDouble(coordArr[0]));
			
			sysConfig.setRefresh_frequency(30);
			sysConfig.setRefresh_frequency_text("30分钟");
			sysConfig.setIs_notification(true);
			sysConfig.setIs_chime(true);
			sysConfig.setIs_vibrate(true);
			sysConfig.setIs_msg(true);
			sysConfig.setIs_request(true);
			sysConfig.setIs_unreadpm(true);
			sysConfig.setJson("");
			String content = JsonUtil.toJson(sysConfig);
			try {
				// A failed write is only logged; the default config is still used for this run.
				ActivityUtil.writeFile(content, "/sdcard/tutu/cache/config.json");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			JSONObject obj;
			try {
				obj = new JSONObject(configJsonStr);
				// If parsing fails, sysConfig remains the empty Config created above, and that is
				// what gets published.
				sysConfig = new Config(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The config is published in two places, the static Tutu.config and the application
		// object, before any login happens.
		Tutu.config = sysConfig;
		tutuApp.setConfig(sysConfig);
	}

	/**
	 * Created as a field initializer on the main thread, so handleMessage runs on the UI thread
	 * and may start activities.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_OK:
				// devId is stored alongside the user so the application keeps the id that the
				// login actually used.
				tutuApp.setUser(user);
				tutuApp.setDevId(devId);
				Tutu.user = user;
				Intent intent = new Intent(SplashActivity.this,MainActivity.class);
				startActivity(intent);
				SplashActivity.this.finish();
				break;
			case LOGIN_FAIL:
				Intent intent2 = new Intent(SplashActivity.this,LoginActivity.class);
				startActivity(intent2);
				SplashActivity.this.finish();
				break;
			case NET_ERROR:
				Toast.makeText(SplashActivity.this,
						"手机接入点设置有误，请重新设置", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
