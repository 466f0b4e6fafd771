/*
 * Signs a user in. The account and password fields are pre-filled from the "SETTING_Infos"
 * preferences. login() shows a progress dialog and calls WSUser.login on a new thread with the two
 * texts and the device id. The thread reports back through a Handler by message code, and the
 * handler works on the UI. On a non-null user it saves the credentials and device id, stores them
 * in TutuApplication and opens MainActivity. Otherwise it shows a toast.
 */
package com.midelix.tutu.activity.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.midelix.tutu.activity.MainActivity;
import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.bean.User;

/**
 * 登录
 */
public class LoginActivity extends Activity {
	/**
	 * Message codes sent from the login thread to the handler. LOGIN_OK means the call returned,
	 * not that it found a user.
	 */
	private static final int LOGIN_OK = 1;
	private static final int LOGIN_ERROR = 2;
	private EditText account;
	private EditText password;
	private TextView user_register;
	private ProgressDialog pd;
	private String devId = "";
	private User user;
	private TutuApplication tutuApp;
	private SharedPreferences settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);

		this.tutuApp = (TutuApplication) getApplication();
		settings = getSharedPreferences("SETTING_Infos", 0);
		// The device id comes from the application, and is saved back with the credentials after a
		// successful login.
		devId = tutuApp.getDevId();
		
		account = (EditText) findViewById(R.id.username);
		account.setText(settings.getString("account", ""));
		password = (EditText) findViewById(R.id.password);
		password.setText(settings.getString("password", ""));

		user_register = (TextView) findViewById(R.id.user_register);
		
		Button login = (Button) findViewById(R.id.login);
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				login();
			}

		});
		
		user_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it=new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(it);
				// The login screen closes when registration opens, so going back from
				// RegisterActivity does not return here.
				finish();
			}
		});

	}

	/**
	 * 登录
	 */
	public void login() {
		pd = ProgressDialog.show(this, null, getResources().getString(
				R.string.logining), true);
		new Thread() {
			@Override
			public void run() {
				try {
					// user is assigned before the message is sent, so the handler reads this
					// result. A call that returns null still sends LOGIN_OK.
					user = WSUser.login(account.getText().toString(), password
							.getText().toString(), devId);
					handler.sendEmptyMessage(LOGIN_OK);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOGIN_ERROR);
				}
			}
		}.start();
	}

	/**
	 * Created when the activity is constructed, so handleMessage runs on the main thread and may
	 * touch views and the dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd != null) {
				pd.dismiss();
			}
			switch (msg.what) {
			case LOGIN_OK:
				// A null user after a call that did not throw is treated as a wrong username or
				// password.
				if (user != null) {
					// 记住密码
					settings.edit()
							.putString("account",
									account.getText().toString())
							.putString("password",
									password.getText().toString())
							.putString("devId", devId)
							.commit();
					// The user and device id go into the application object before MainActivity
					// starts, so the next screen can read them from there.
					tutuApp.setUser(user);
					tutuApp.setDevId(devId);

					Intent it = new Intent(LoginActivity.this,
							MainActivity.class);
					startActivity(it);
					finish();
				} else {
					Toast.makeText(LoginActivity.this, "用户名或密码错误，请重新登录",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case LOGIN_ERROR:
				Toast.makeText(LoginActivity.this, "登录失败，请重新登录",
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
}
