/*
 * Lets the logged-in user view and edit their extended profile: text fields, gender, birthday,
 * current and home city, and avatar. onCreate binds the rows and then starts two background
 * threads, one loading the profile and one loading the province/city list. Both report back as
 * message codes to the handler, which runs on the main thread; the city rows become clickable only
 * after both have arrived. Each edit sends a key and value through setExtUser on a new thread, and
 * the server's result code comes back through the same handler. curTextView and curTextVal carry a
 * pending text edit from its dialog to the handler's REFRESH_OK case, which shows it in the row.
 */
package com.midelix.tutu.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.bean.Area;
import com.midelix.tutu.bean.ExtUser;
import com.midelix.tutu.bean.User;
import com.midelix.tutu.task.UploadAvater;
import com.midelix.tutu.util.DataUtil;
import com.midelix.tutu.view.UserHeadView;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;

/**
 * 编辑用户资料
 */
public class EditUserInfoActivity extends Activity {

	private LinearLayout change_area_layout, change_home_area_layout;

	/**
	 * These refer to the spinners in the most recently inflated city dialog, because each opening
	 * of a city dialog replaces them.
	 */
	private Spinner spinner_city, spinner_home_city, spinner_province,
			spinner_home_province;

	/**
	 * A new adapter is built each time a city dialog opens, so these track the spinners currently
	 * on screen.
	 */
	private ArrayAdapter<String> provinceAdapter;
	private ArrayAdapter<String> homeProvinceAdapter;

	private ArrayAdapter<String> cityAdapter;

	private ArrayAdapter<String> homeCityAdapter;

	private TutuApplication tutuApp;

	// 默认false
	private boolean isRefresh = false;

	/**
	 * Request codes for startActivityForResult. NONE is compared with resultCode, and its value 0
	 * matches a cancelled result, so onActivityResult stops there.
	 */
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";// 选择图片

	// 用户当前的所在省市id
	private int userProvinceId = 0;
	/**
	 * These ids and the province id above start from the profile's stored area and are overwritten
	 * with parsed keys when a city dialog is confirmed.
	 */
	private int userCityId = 0;

	// 用户当前的家乡省市id
	private int userHomeProvinceId = 0;
	private int userHomeCityId = 0;

	private int userSexId = 0;

	/**
	 * Dialog ids passed to showDialog and read in onCreateDialog. They share values with the
	 * message codes below but are used separately.
	 */
	private static final int SEX_DIALOG_ID = 2;

	private static final int SPINNER_STAYINGCITY_DIALOG_ID = 3;
	private static final int SPINNER_HOMETOWNCITY_DIALOG_ID = 4;
	private static final int DATE_DIALOG_ID = 1;

	private static final int UPLOAD_WAY_DIALOG_ID = 5;
	private static final int SHOW_UPLOAD_WAY_DIALOG_ID = 8;

	/**
	 * Message codes the handler turns into showDialog calls, so a dialog can be opened by posting
	 * a message.
	 */
	private static final int SHOW_STAYINGCITY_DIALOG = 6;
	private static final int SHOW_HOMECITY_DIALOG = 7;

	// 基础对象
	private User user;
	/**
	 * Stays null until the profile thread succeeds. Several click listeners read it, so they are
	 * attached only after a successful load.
	 */
	private ExtUser extUser;

	// 用户滑动当前选择的省市位置id
	private int curSelectProvinceId = 0;
	/**
	 * Spinner positions, not area keys. refreshStayingCity and refreshHomeCity turn them into keys
	 * when the dialog is confirmed.
	 */
	private int curSelectHomeProvinceId = 0;
	private int curSelectCityId = 0;
	private int curSelectHomeCityId = 0;

	// 默认选中的位置id
	private int defSelectProvinceId = 0;
	/**
	 * Positions chosen to preselect the user's stored province and city when a dialog opens.
	 */
	private int defSelectHomeProvinceId = 0;
	private int defSelectCityId = 0;
	private int defSelectHomeCityId = 0;

	private TableRow stayingcity_tablerow, hometowncity_tablerow, sex_tablerow,
			birthday_tablerow, vocation_tablerow, company_tablerow,
			school_tablerow, realname_tablerow, mobile_tablerow, qq_tablerow,
			msn_tablerow, website_tablerow;

	private TextView stayingcity_text, hometowncity_text, sex_text,
			birthday_text, vocation_text, company_text, school_text,
			realname_text, mobile_text, qq_text, msn_text, website_text;

	private Calendar calendar = Calendar.getInstance();
	/**
	 * mMonth is zero-based as in Calendar and DatePickerDialog. The stored birthday string uses a
	 * one-based month.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private Area areaInfo;

	private UserHeadView userHeadView;
	private View dialog_view;

	private String avatarFileName = "";
	/**
	 * Set when the camera option is chosen and read back in onActivityResult, because the camera
	 * writes the photo to this file.
	 */
	private File avatarFile;

	// 隐藏显示ProgressBar
	private ProgressBar loading_small;

	/**
	 * Holds only the progress dialog opened most recently by showLoading, and that is the one
	 * hideLoading dismisses.
	 */
	private ProgressDialog pd;

	/**
	 * Codes posted from the worker threads and read in handleMessage.
	 */
	private static final int USER_LOAD_OK = 2;
	private static final int USER_LOAD_ERROR = 3;

	private static final int AREA_LOAD_OK = 4;
	private static final int AREA_LOAD_ERROR = 5;

	/**
	 * setExtUser posts the server's integer result directly as the message code, so a result of 1
	 * lands in REFRESH_OK and 0 in REFRESH_ERROR.
	 */
	private static final int REFRESH_OK = 1;
	private static final int REFRESH_ERROR = 0;

	private static final int REFRESH_AVATER_OK = 9;

	// 当前文本框
	private TextView curTextView;
	private String curTextVal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_edit);

		// findView has to run before getExtUser, because getExtUser calls showLoading, which uses
		// loading_small.
		tutuApp = (TutuApplication) getApplication();

		// 加载基础数据
		findView();

		// 获取用户数据
		getExtUser();

		// 获取地区
		getAreaInfo();

	}

	/**
	 * 加载基础数据
	 */
	private void findView() {

		loading_small = (ProgressBar) findViewById(R.id.layout_loading_small);

		stayingcity_tablerow = (TableRow) findViewById(R.id.stayingcity_tablerow);
		hometowncity_tablerow = (TableRow) findViewById(R.id.hometowncity_tablerow);
		sex_tablerow = (TableRow) findViewById(R.id.sex_tablerow);
		birthday_tablerow = (TableRow) findViewById(R.id.birthday_tablerow);
		vocation_tablerow = (TableRow) findViewById(R.id.vocation_tablerow);
		company_tablerow = (TableRow) findViewById(R.id.company_tablerow);
		school_tablerow = (TableRow) findViewById(R.id.school_tablerow);
		realname_tablerow = (TableRow) findViewById(R.id.realname_tablerow);
		mobile_tablerow = (TableRow) findViewById(R.id.mobile_tablerow);
		qq_tablerow = (TableRow) findViewById(R.id.qq_tablerow);
		msn_tablerow = (TableRow) findViewById(R.id.msn_tablerow);
		website_tablerow = (TableRow) findViewById(R.id.website_tablerow);

		// These rows stay hidden, although setInputListener still attaches their click listeners.
		school_tablerow.setVisibility(View.GONE);
		website_tablerow.setVisibility(View.GONE);

		stayingcity_text = (TextView) findViewById(R.id.stayingcity_text);
		hometowncity_text = (TextView) findViewById(R.id.hometowncity_text);
		sex_text = (TextView) findViewById(R.id.sex_text);
		birthday_text = (TextView) findViewById(R.id.birthday_text);
		vocation_text = (TextView) findViewById(R.id.vocation_text);
		company_text = (TextView) findViewById(R.id.company_text);
		school_text = (TextView) findViewById(R.id.school_text);
		realname_text = (TextView) findViewById(R.id.realname_text);
		mobile_text = (TextView) findViewById(R.id.mobile_text);
		qq_text = (TextView) findViewById(R.id.qq_text);
		msn_text = (TextView) findViewById(R.id.msn_text);
		website_text = (TextView) findViewById(R.id.website_text);
	}

	/**
	 * 获取当前居住城市
	 * 
	 * @return
	 */
	private View getStayingAreaDialoglView() {
		// 获取布局
		View dialog_view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.user_info_edit_dialog, null);
		// Every call inflates a fresh copy of the shared dialog layout and shows only the
		// current-area section, so each dialog gets new spinners.
		change_area_layout = (LinearLayout) dialog_view
				.findViewById(R.id.change_area_layout);
		change_area_layout.setVisibility(View.VISIBLE);

		spinner_province = (Spinner) dialog_view
				.findViewById(R.id.spinner_province);
		spinner_city = (Spinner) dialog_view.findViewById(R.id.spinner_city);

		return dialog_view;
	}

	/**
	 * 获取家乡城市
	 * 
	 * @return
	 */
	private View getHomeAreaDialoglView() {
		// 获取布局
		View dialog_view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.user_info_edit_dialog, null);
		// Same layout as the current-area dialog, but here only the home-area section is made
		// visible.
		change_home_area_layout = (LinearLayout) dialog_view
				.findViewById(R.id.change_home_area_layout);
		change_home_area_layout.setVisibility(View.VISIBLE);

		spinner_home_province = (Spinner) dialog_view
				.findViewById(R.id.spinner_home_province);
		spinner_home_city = (Spinner) dialog_view
				.findViewById(R.id.spinner_home_city);

		return dialog_view;
	}

	/**
	 * 设置监听和填入信息
	 */
	private void setInputListener() {
		// Called from setUserInfoVal only when extUser is non-null, since several of these
		// listeners read extUser.
		sex_tablerow.setOnClickListener(sexListener);
		birthday_tablerow.setOnClickListener(birthdayListener);
		vocation_tablerow.setOnClickListener(vocationListener);
		company_tablerow.setOnClickListener(companyListener);
		school_tablerow.setOnClickListener(schoolListener);
		realname_tablerow.setOnClickListener(realnameListener);
		mobile_tablerow.setOnClickListener(mobileListener);
		qq_tablerow.setOnClickListener(qqListener);
		msn_tablerow.setOnClickListener(msnListener);
		website_tablerow.setOnClickListener(websiteListener);
	}

	/**
	 * 加载用户名片和监听
	 */
	private void initUserHeadinfo() {

		// The profile header is built only when a user is present, so without one there is no
		// header and no avatar, nickname or bio listeners.
		if (user != null) {
			userHeadView = new UserHeadView(this, user);
			userHeadView.getText_screeen_name().setOnClickListener(
					nicknameListener);
			userHeadView.getText_bio_layout()
					.setOnClickListener(userbioListener);
			userHeadView.getImage_avatar().setOnClickListener(avatarListener);
			userHeadView.getRelative_profile_badges().setOnClickListener(
					new OnClickListener() {

						public void onClick(View v) {
							Intent intent_userbadge = new Intent(
									EditUserInfoActivity.this,
									UserExchangeBadgeActivity.class);
							intent_userbadge.putExtra("user", user);

							startActivity(intent_userbadge);
						}
					});
		}
	}

	/**
	 * 设置Spinner监听
	 */
	private void setSpinnerListener() {

		// The city rows need both areaInfo and extUser, so the handler calls this only once both
		// loads have succeeded.
		stayingcity_tablerow.setOnClickListener(stayingcityListener);
		hometowncity_tablerow.setOnClickListener(hometowncityListener);
	}

	/**
	 * 初使化所在地区信息
	 */
	private void initStayingAreaInfo() {

		// 加载所在地区信息
		provinceAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				areaInfo.getProvinceArrayName());
		provinceAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_province.setAdapter(provinceAdapter);
		spinner_province.setOnItemSelectedListener(provinceListener);

		// The user's stored province key is matched against the province key array, and the result
		// is used as the spinner position to preselect.
		defSelectProvinceId = DataUtil.getArrayKeyByVal(
				areaInfo.getProvinceArrayKey(),
				String.valueOf(extUser.getUser_areaP()));
		// Selecting a province triggers provinceListener, which rebuilds the city spinner for that
		// province.
		spinner_province.setSelection(defSelectProvinceId, true);
	}

	/**
	 * 初使化家乡省市信息
	 */
	private void initHomeAreaInfo() {

		// 加载家乡省市信息
		homeProvinceAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				areaInfo.getProvinceArrayName());
		homeProvinceAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_home_province.setAdapter(homeProvinceAdapter);
		spinner_home_province.setOnItemSelectedListener(homeProvinceListener);

		defSelectHomeProvinceId = DataUtil.getArrayKeyByVal(
				areaInfo.getProvinceArrayKey(),
				String.valueOf(extUser.getUser_homeareaP()));
		spinner_home_province.setSelection(defSelectHomeProvinceId, true);
	}

	/**
	 * 刷新当前地区
	 */
	private void refreshStayingCity() {
		// The spinner positions index parallel key and name arrays. For example, province position
		// 2 and city position 0 give the key at getProvinceArrayKey()[2] and
		// getProvinceArrayCitysKey()[2][0], each parsed to int.
		userProvinceId = Integer.parseInt(areaInfo.getProvinceArrayKey()[curSelectProvinceId]);
		userCityId = Integer.parseInt(areaInfo.getProvinceArrayCitysKey()[curSelectProvinceId][curSelectCityId]);

		StringBuffer stayingCity = new StringBuffer();
		stayingCity.append(areaInfo.getProvinceArrayName()[curSelectProvinceId]);
		stayingCity.append("-");
		stayingCity.append(areaInfo.getProvinceArrayCitysName()[curSelectProvinceId][curSelectCityId]);
		stayingcity_text.setText(stayingCity);
		// The pair is sent as "province,city", for example "11,1101" for keys 11 and 1101, and the
		// row text is updated before the server replies.
		setExtUser("Place", userProvinceId + "," + userCityId);
	}

	/**
	 * 刷新家乡
	 */
	private void refreshHomeCity() {
		// Same lookup as refreshStayingCity, but using the home spinners' positions, and it is
		// saved under the key "Homecity".
		userHomeProvinceId = Integer.parseInt(areaInfo.getProvinceArrayKey()[curSelectHomeProvinceId]);
		userHomeCityId = Integer.parseInt(areaInfo.getProvinceArrayCitysKey()[curSelectHomeProvinceId][curSelectHomeCityId]);

		StringBuffer homeCity = new StringBuffer();
		homeCity.append(areaInfo.getProvinceArrayName()[curSelectHomeProvinceId]);
		homeCity.append("-");
		homeCity.append(areaInfo.getProvinceArrayCitysName()[curSelectHomeProvinceId][curSelectHomeCityId]);

		hometowncity_text.setText(homeCity);
		setExtUser("Homecity", userHomeProvinceId + "," + userHomeCityId);
	}

	/**
	 * 加载用户扩展资料
	 */
	private void getExtUser() {
		// The application's current user supplies the credentials for the profile request. Its
		// session id is later copied onto the returned user.
		user = tutuApp.getCurrentUser();
		showLoading();
		new Thread() {
			public void run() {
				try {
					// A null result and any exception both end as USER_LOAD_ERROR, so the screen
					// stays unfilled and only a toast is shown.
					extUser = WSUser.getExtUser(user);
					if (extUser != null)
						handler.sendEmptyMessage(USER_LOAD_OK);
					else
						handler.sendEmptyMessage(USER_LOAD_ERROR);
				} catch (JSONException e) {
					handler.sendEmptyMessage(USER_LOAD_ERROR);
					e.printStackTrace();
				} catch (Exception e) {
					handler.sendEmptyMessage(USER_LOAD_ERROR);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 设置个人信息内容
	 */
	private void setUserInfoVal() {

		// Runs on the main thread from USER_LOAD_OK. After this, user refers to the server's copy
		// of the user rather than the one read from the application.
		if (extUser != null) {
			// 已保存的昵称、签名等随服务器资料进入登录用户，会话不变
			extUser.getUser().setSessionid(user.getSessionid());
			user = extUser.getUser();
			tutuApp.setUser(user);
			// 个人信息初始化
			stayingcity_text.setText(extUser.getUser_stayingcity());
			hometowncity_text.setText(extUser.getUser_hometowncity());
			vocation_text.setText(extUser.getUser_vocation());
			company_text.setText(extUser.getUser_company());
			school_text.setText(extUser.getUser_school());
			realname_text.setText(extUser.getUser_realname());
			mobile_text.setText(extUser.getUser_mobile());
			qq_text.setText(extUser.getUser_qq());
			msn_text.setText(extUser.getUser_msn());
			website_text.setText(extUser.getUser_website());

			// 获取生日
			String birthdayVal = extUser.getUser_birthday();
			// A stored birthday such as "1990-5-20" gives mYear 1990, mMonth 4 and mDay 20. The
			// month is made zero-based for DatePickerDialog.
			if (!"".equals(birthdayVal)) {
				birthday_text.setText(birthdayVal);

				String[] birthdayArr = birthdayVal.split("-");
				mYear = Integer.parseInt(birthdayArr[0]);
				mMonth = Integer.parseInt(birthdayArr[1]) - 1;
				mDay = Integer.parseInt(birthdayArr[2]);
			} else {
				// With an empty birthday, the date picker opens on today's date and the birthday
				// row keeps its layout text.
				Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);
			}

			// 设置性别
			sex_text.setText(DataUtil.getUserGenderByKey(extUser.getUser_sex()));

			// 获取地理位置
			try {
				// All four ids are parsed in one try block, so if one of them fails to parse, it
				// and the ids after it keep their previous values, which are 0 at first.
				userProvinceId = Integer.parseInt(extUser.getUser_areaP());
				userCityId = Integer.parseInt(extUser.getUser_areaC());

				userHomeProvinceId = Integer.parseInt(extUser
						.getUser_homeareaP());
				userHomeCityId = Integer.parseInt(extUser.getUser_homeareaC());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Listeners are attached only after the profile fields are filled, so a click never
			// opens a dialog before extUser exists.
			setInputListener();
			initUserHeadinfo();
		}
	}

	/**
	 * 获取地区
	 */
	private void getAreaInfo() {

		// Runs at the same time as the profile thread, so either may finish first; the handler
		// deals with both orders.
		new Thread() {
			public void run() {
				try {
					// isRefresh is passed to the area request unchanged.
					areaInfo = WSUser.getAreaInfo(tutuApp.getCurrentUser(),
							isRefresh);
					if (areaInfo != null)
						handler.sendEmptyMessage(AREA_LOAD_OK);
					else
						handler.sendEmptyMessage(AREA_LOAD_ERROR);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(AREA_LOAD_ERROR);
				}
			}
		}.start();
	}

	/**
	 * 修改用户资料
	 * 
	 * @param key
	 * @param val
	 */
	private void setExtUser(final String key, final String val) {
		// Each save shows a new progress dialog, which the handler dismisses when the result
		// message arrives.
		showLoading();
		new Thread() {
			public void run() {
				try {
					int backId = WSUser.setExtUser(user.getSessionid(),
							user.getUid(), key, val);
					// The server's result is used directly as the message code, and the handler's
					// switch interprets it.
					handler.sendEmptyMessage(backId);
				} catch (NumberFormatException e) {
					handler.sendEmptyMessage(REFRESH_ERROR);
					e.printStackTrace();
				} catch (Exception e) {
					handler.sendEmptyMessage(REFRESH_ERROR);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * input content
	 */
	public void inputTextBox(int titleId, final String key, String content,
			final int maxSize, final int inputType) {
		// Single-line text editor: the positive button sends the entered text to the server under
		// the given key.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(titleId);

		final EditText input = new EditText(this);

		InputFilter[] filters = new InputFilter[1];
		// LengthFilter caps the entry at maxSize characters, for example 11 for the mobile number.
		filters[0] = new InputFilter.LengthFilter(maxSize);
		input.setFilters(filters);
		input.setInputType(inputType);
		input.setText(content);
		input.setLines(1);
		alert.setView(input);

		alert.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String value = input.getText().toString();
						// The value is kept so that REFRESH_OK can put it into curTextView once
						// the server accepts it.
						curTextVal = value;
						setExtUser(key, value);
						dialog.dismiss();
					}
				});

		alert.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		alert.show();
	}

	/**
	 * input content
	 */
	public void inputTextBox(int titleId, final String key, String content,
			final int maxSize, final int inputType, final int line) {
		// Multi-line version used for the bio. It sets the line count and aligns text to the top;
		// otherwise it behaves the same as the single-line version.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(titleId);

		final EditText input = new EditText(this);

		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(maxSize);
		input.setFilters(filters);
		input.setInputType(inputType);
		input.setText(content);
		input.setLines(line);
		input.setGravity(Gravity.TOP);
		alert.setView(input);

		alert.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String value = input.getText().toString();
						curTextVal = value;
						setExtUser(key, value);
						dialog.dismiss();
					}
				});

		alert.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		alert.show();
	}

	// 公用消息输出
	private void toastMsg(int resId) {
		// Takes a string resource id and shows it as a short toast using the application context.
		Toast.makeText(getApplicationContext(), getResources().getString(resId),
				Toast.LENGTH_SHORT).show();
	}

	/** 修改头像 */
	private OnClickListener avatarListener = new OnClickListener() {

		public void onClick(View v) {
			// The upload-way dialog is opened by posting a message to the handler rather than by
			// calling showDialog directly.
			handler.sendEmptyMessage(SHOW_UPLOAD_WAY_DIALOG_ID);
		}
	};

	/** 修改昵称 */
	private OnClickListener nicknameListener = new OnClickListener() {

		public void onClick(View v) {
			// Records which header view should get the new nickname after REFRESH_OK.
			curTextView = userHeadView.getText_screeen_name();
			inputTextBox(R.string.text_user_nick, "Nickname", user.getNickname(),
					20, InputType.TYPE_CLASS_TEXT);
		}
	};

	/** 修改个人介绍 */
	private OnClickListener userbioListener = new OnClickListener() {

		public void onClick(View v) {
			curTextView = userHeadView.getText_bio();
			// The bio editor allows 60 characters over 5 lines and saves under "MyIntroduce".
			inputTextBox(R.string.text_user_sign_title, "MyIntroduce",
					user.getBio(), 60, InputType.TYPE_CLASS_TEXT, 5);
		}
	};

	/**
	 * 当前所在地区省份监听事件
	 */
	private OnItemSelectedListener provinceListener = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {

			// 当前所选择省份的id
			int pos = spinner_province.getSelectedItemPosition();
			// The position is stored so refreshStayingCity can read it. The city spinner below is
			// then rebuilt from that province's city list.
			curSelectProvinceId = position;

			// 加载省对应城市信息
			cityAdapter = new ArrayAdapter<String>(getApplicationContext(),
					android.R.layout.simple_spinner_item,
					areaInfo.getProvinceArrayCitysName()[pos]);
			cityAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_city.setAdapter(cityAdapter);
			spinner_city.setOnItemSelectedListener(cityListener);
			spinner_city.setVisibility(View.VISIBLE);

			// The stored city is looked up in the selected province's city keys. If the user picks
			// a different province, the lookup result still becomes the city selection.
			defSelectCityId = DataUtil.getArrayKeyByVal(areaInfo
					.getProvinceArrayCitysKey()[pos], String
					.valueOf(extUser.getUser_areaC()));
			spinner_city.setSelection(defSelectCityId, true);
		}

		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	};

	/**
	 * 当前所在地区城市监听事件
	 */
	private OnItemSelectedListener cityListener = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			// Records the city position so the positive button can turn it into a key.
			curSelectCityId = position;
		}

		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	};

	/**
	 * 家乡地区省份监听事件
	 */
	private OnItemSelectedListener homeProvinceListener = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {

			// 当前所选择省份的id
			int pos = spinner_home_province.getSelectedItemPosition();
			// Mirrors provinceListener for the home spinners and fills the home city list for the
			// chosen province.
			curSelectHomeProvinceId = position;

			// 加载省对应城市信息
			homeCityAdapter = new ArrayAdapter<String>(getApplicationContext(),
					android.R.layout.simple_spinner_item,
					areaInfo.getProvinceArrayCitysName()[pos]);
			homeCityAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_home_city.setAdapter(homeCityAdapter);
			spinner_home_city.setOnItemSelectedListener(homeCityListener);
			spinner_home_city.setVisibility(View.VISIBLE);

			// Preselects the stored home city within the selected province's city keys.
			defSelectHomeCityId = DataUtil.getArrayKeyByVal(areaInfo
					.getProvinceArrayCitysKey()[pos],
					String.valueOf(extUser.getUser_homeareaC()));
			spinner_home_city.setSelection(defSelectHomeCityId, true);
		}

		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	};

	/**
	 * 家乡地区城市监听事件
	 */
	private OnItemSelectedListener homeCityListener = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			curSelectHomeCityId = position;
		}

		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	};

	/** 修改居住城市 */
	private OnClickListener stayingcityListener = new OnClickListener() {

		public void onClick(View v) {
			// The dialog view and its spinners must be in place before onCreateDialog passes
			// dialog_view to the builder.
			dialog_view = getStayingAreaDialoglView();
			initStayingAreaInfo();
			showDialog(SPINNER_STAYINGCITY_DIALOG_ID);
		}
	};

	/** 修改家乡城市 */
	private OnClickListener hometowncityListener = new OnClickListener() {

		public void onClick(View v) {
			// Same sequence as the current-city row, but with the home-area view and adapters.
			dialog_view = getHomeAreaDialoglView();
			initHomeAreaInfo();
			showDialog(SPINNER_HOMETOWNCITY_DIALOG_ID);
		}
	};

	/** 修改性别 */
	private OnClickListener sexListener = new OnClickListener() {

		public void onClick(View v) {
			showDialog(SEX_DIALOG_ID);
		}
	};

	/** 修改生日 */
	private OnClickListener birthdayListener = new OnClickListener() {

		public void onClick(View v) {
			showDialog(DATE_DIALOG_ID);
		}
	};

	/** 修改职业 */
	private OnClickListener vocationListener = new OnClickListener() {

		public void onClick(View v) {
			// Sets the target row so a successful save updates its text.
			curTextView = vocation_text;
			inputTextBox(R.string.text_user_vocation, "JobName",
					extUser.getUser_vocation(), 20, InputType.TYPE_CLASS_TEXT);
		}
	};

	/** 修改公司 */
	private OnClickListener companyListener = new OnClickListener() {

		public void onClick(View v) {
			curTextView = company_text;
			inputTextBox(R.string.text_user_company, "CompanyName",
					extUser.getUser_company(), 20, InputType.TYPE_CLASS_TEXT);
		}
	};

	/** 修改毕业学校 */
	private OnClickListener schoolListener = new OnClickListener() {

		public void onClick(View v) {
			inputTextBox(R.string.text_user_school, "user_school",
					extUser.getUser_school(), 20, InputType.TYPE_CLASS_TEXT);
		}
	};

	/** 修改实名 */
	private OnClickListener realnameListener = new OnClickListener() {

		public void onClick(View v) {
			curTextView = realname_text;
			// Real names are limited to 5 characters and use the person-name text variation.
			inputTextBox(R.string.text_user_realname, "Realname",
					extUser.getUser_realname(), 5, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		}
	};

	/** 修改手机 */
	private OnClickListener mobileListener = new OnClickListener() {

		public void onClick(View v) {
			curTextView = mobile_text;
			// Mobile numbers are limited to 11 characters and use the numeric keyboard.
			inputTextBox(R.string.text_user_mobile, "Mobile",
					extUser.getUser_mobile(), 11, InputType.TYPE_CLASS_NUMBER);
		}
	};

	/** 修改QQ */
	private OnClickListener qqListener = new OnClickListener() {

		public void onClick(View v) {
			curTextView = qq_text;
			inputTextBox(R.string.text_user_qq, "QQIM", extUser.getUser_qq(),
					12, InputType.TYPE_CLASS_NUMBER);
		}
	};

	/** 修改MSN */
	private OnClickListener msnListener = new OnClickListener() {

		public void onClick(View v) {
			curTextView = msn_text;
			inputTextBox(R.string.text_user_msn, "MsnIM", extUser.getUser_msn(),
					50, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
	};

	/** 修改个人网址 */
	private OnClickListener websiteListener = new OnClickListener() {

		public void onClick(View v) {
			inputTextBox(R.string.text_user_website, "user_website",
					extUser.getUser_website(), 50, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		}
	};

	/**
	 * 更新生日
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker arg0, int year, int monthOfYear,
				int dayOfMonth) {
			// The date stays in these fields, so the next date dialog opens on the date picked
			// most recently.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// The month is turned back to one-based, so picking 20 May 1990 (monthOfYear 4) gives
			// "1990-5-20" and matches the format parsed in setUserInfoVal.
			StringBuilder birthday = new StringBuilder().append(mYear)
					.append("-").append(mMonth + 1).append("-").append(mDay);
			birthday_text.setText(birthday.toString()); // 以1为基数
			setExtUser("Birthday", birthday.toString());
		}
	};

	/** 异步消息处理 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message hides the loading indicators, including messages that only open a
			// dialog.
			hideLoading();

			switch (msg.what) {
			case REFRESH_OK:
				// 文本框修改数据
				if (curTextView != null && curTextVal != null) {
					curTextView.setText(curTextVal);
					// 清空对象
					curTextView = null;
				}
				toastMsg(R.string.refresh_ok);

				break;
			// Redraws the avatar from the current user once the upload reports success.
			case REFRESH_AVATER_OK:
				toastMsg(R.string.refresh_ok);
				userHeadView.refreshAvatar(user);
				break;
			case REFRESH_ERROR:
				toastMsg(R.string.refresh_error);

				break;
			case USER_LOAD_OK:
				// Fills the screen and replaces user with the server's copy before the city rows
				// are enabled below.
				setUserInfoVal();
				// The city rows need both the area list and the profile, whichever comes last.
				if (areaInfo != null)
					setSpinnerListener();
				break;
			case USER_LOAD_ERROR:
				toastMsg(R.string.load_error);
				break;

			case AREA_LOAD_OK:
				if (extUser != null)
					setSpinnerListener();
				break;
			case AREA_LOAD_ERROR:
				toastMsg(R.string.load_error);
				break;

			case SHOW_STAYINGCITY_DIALOG:
				showDialog(SPINNER_STAYINGCITY_DIALOG_ID);
				break;

			case SHOW_HOMECITY_DIALOG:
				showDialog(SPINNER_HOMETOWNCITY_DIALOG_ID);
				break;

			// This case is last in the switch, so having no break does not let it fall into
			// another case.
			case SHOW_UPLOAD_WAY_DIALOG_ID:
				showDialog(UPLOAD_WAY_DIALOG_ID);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 更换头像
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The crop size is taken from the large-avatar dimension and used for both sides, so the
		// result is square.
		int length = (int) getResources().getDimension(R.dimen.user_avatar_big);
		// A cancelled picker, camera or crop screen ends handling here.
		if (resultCode == NONE)
			return;
		// 拍照
		if (requestCode == PHOTOHRAPH) {
			// This is checked before the null-data test because the camera writes to avatarFile
			// and its result may carry no data.
			startPhotoZoom(Uri.fromFile(avatarFile), length, length);

		}
		// The album and crop results both need data, so without it nothing more is done.
		if (data == null)
			return;

		// 读取相册缩放图片
		if (requestCode == PHOTOZOOM) {
			startPhotoZoom(data.getData(), length, length);
		}
		// 处理结果
		if (requestCode == PHOTORESOULT) {

			Bundle extras = data.getExtras();
			if (extras != null) {
				showLoading();
				// The crop intent sets return-data, so the cropped bitmap arrives in the extras
				// under "data".
				Bitmap photo = extras.getParcelable("data");
				// The upload runs on its own thread. It is given the handler and
				// REFRESH_AVATER_OK, and that code's handler case refreshes the avatar.
				UploadAvater uploadAvater = new UploadAvater(handler,
						REFRESH_AVATER_OK, 0, user, photo);
				uploadAvater.start();

			}

		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 比例缩放
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri, int width, int height) {

		// Asks a crop activity for a 1:1 crop of the image at the given size. The result comes
		// back under PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		// The bitmap is asked for in the result extras instead of a file, which is what
		// onActivityResult reads.
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTORESOULT);
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		// 出生日期
		case DATE_DIALOG_ID:
			// A zero year or day is treated as not set and is replaced with the current value for
			// that field; month 0 is January.
			if (mYear == 0) {
				mYear = calendar.get(Calendar.YEAR);
			}

			if (mDay == 0) {
				mDay = calendar.get(Calendar.DAY_OF_MONTH);
			}

			// mMonth is passed as it is, so its zero default opens the picker in January when no
			// birthday was loaded.
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);

			break;

		// 修改性别
		case SEX_DIALOG_ID:

			// This case and the others that use a builder show their own dialog and leave the
			// return value null; only the date case returns a dialog.
			new AlertDialog.Builder(this)
					.setTitle(R.string.text_user_sex)
					.setSingleChoiceItems(R.array.sex,
							Integer.parseInt(extUser.getUser_sex()),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The chosen item index becomes the gender key, so picking the
									// second item sends "1". The row text is updated before the
									// server replies.
									setExtUser("Gender", String.valueOf(which));
									sex_text.setText(DataUtil
											.getUserGenderByKey(String
													.valueOf(which)));
									dialog.dismiss();

								}
							}).show();
			break;

		// 修改居住城市
		case SPINNER_STAYINGCITY_DIALOG_ID:
			// Uses the dialog_view prepared by stayingcityListener. The positive button saves the
			// spinner positions through refreshStayingCity.
			new AlertDialog.Builder(this)
					.setTitle(R.string.text_user_staying_city)
					.setView(dialog_view)
					.setPositiveButton(R.string.sure,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									refreshStayingCity();
									dialog.cancel();
								}
							})

					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			break;

		// 修改家乡城市
		case SPINNER_HOMETOWNCITY_DIALOG_ID:

			// Same structure as the current-city dialog, but confirming calls refreshHomeCity.
			new AlertDialog.Builder(this)
					.setTitle(R.string.text_user_hometown)
					.setView(dialog_view)
					.setPositiveButton(R.string.sure,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									refreshHomeCity();
									dialog.cancel();
								}
							})

					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			break;
		case UPLOAD_WAY_DIALOG_ID:
			new AlertDialog.Builder(this)
					.setTitle(R.string.text_pick_image)
					.setItems(R.array.uploadway,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									// Opens the gallery. The chosen image comes back under
									// PHOTOZOOM and is then sent to the crop step.
									case 0:
										// 打开相册
										Intent intentAlbum = new Intent(
												Intent.ACTION_PICK, null);
										intentAlbum
												.setDataAndType(
														MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
														IMAGE_UNSPECIFIED);
										startActivityForResult(intentAlbum,
												PHOTOZOOM);
										break;

									case 1:
										// 拍照
										Intent shootIntent = new Intent(
												"android.media.action.IMAGE_CAPTURE");
										// The camera writes its photo to this path, and PHOTOHRAPH
										// then crops that same file.
										String avatarpath = "/sdcard/tutu/avatar.jpg";
										avatarFile = new File(avatarpath);
										if (avatarFile != null) {
											shootIntent.putExtra(
													MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(avatarFile));
											startActivityForResult(shootIntent,
													PHOTOHRAPH);

										} else {
											Toast.makeText(
													EditUserInfoActivity.this,
													R.string.message_no_sdcard,
													Toast.LENGTH_SHORT).show();
										}
										break;
									}
									dialog.dismiss();
								}

							}).show();
			break;
		}
		return dialog;
	}

	/**
	 * 显示载入图标
	 */
	private void showLoading() {

		// Shows the inline spinner and also opens a new indeterminate progress dialog, kept in pd.
		loading_small.setVisibility(View.VISIBLE);
		pd = ProgressDialog.show(this, null, getResources().getString(
				R.string.loading), true);
	}

	/**
	 * 隐藏载入图标
	 */
	private void hideLoading() {

		// Dismisses only the dialog held in pd; the null check covers messages that arrive before
		// any loading was shown.
		loading_small.setVisibility(View.GONE);
		if (pd != null)
			pd.dismiss();
	}
}
