/*
 * Collects a nickname, email, password, confirmation and a province and city choice, checks them,
 * and registers the account on a background thread. Area data is fetched once from onCreate on
 * another thread. Both threads report back through the shared handler: AREA_LOAD_OK fills the
 * province spinner, and REGISTER_OK opens LoginActivity and finishes this screen. Choosing a
 * province rebuilds the city spinner, and getEditTextVal turns the two selected positions into the
 * area keys sent with the registration.
 */
package com.midelix.tutu.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.bean.Area;
import com.midelix.tutu.util.DataUtil;

public class RegisterActivity extends Activity{

	/**
	 * These codes share one message space with the area codes below. The int returned by
	 * WSUser.userRegister is posted as msg.what unchanged, so the handler reads it as one of these
	 * codes; a value that matches no case only hides the progress dialog.
	 */
	private final static int REGISTER_ERROR = 0; 		// 注册失败
	private final static int REGISTER_OK = 1; 			// 注册成功
	private final static int REGISTER_USER_HAVE = 2; 	// 帐号已经存在
	private final static int AREA_LOAD_OK = 4; 			// area load ok
	private final static int AREA_LOAD_ERROR = 5; 		// area load error

	private boolean agreement_yes = false; 				// 用户是否已经阅读

	private TextView  text_sign_up_agree 			; 		// 注册协议文字说明
	private CheckBox  checkbox_agree_terms 			; 		// 注册协议同意状态
	private EditText  edit_user_nick 				; 		// 昵称
	private EditText  edit_email 					; 		// 邮箱地址
	private EditText  edit_password 				; 		// 密码
	private EditText  edit_confirm_password 		; 		// 密码确认
	private Spinner   spinner_province 				; 		// 省份选择控件
	private Spinner   spinner_city 					; 		// 城市选择控件
	private Button    button_sign_up 				; 		// 注册按钮

	private String nickName				; 		// 用户昵称
	private String userEmail				; 		// 用户邮箱
	private String userPass				; 		// 用户密码
	private String userPassConfirm		; 		// 用户密码确认

	/**
	 * These are positions within the spinners. userProvinceVal and userCityVal are the keys found
	 * at those positions, and only the keys are sent to the server.
	 */
	private int userProvince 			; 		// 用户 省份名称的序号 值
	private int userCity 				; 		// 用户 城市名称的序号 值
	private int userProvinceVal 		; 		// 用户 省份选项的key值
	private int userCityVal 			; 		// 用户 城市选项的key值
	/**
	 * Passed unchanged to WSUser.getAreaInfo; nothing in this class sets it to true.
	 */
	private boolean isRefresh = false;
	private ProgressDialog pd;

	private TutuApplication tutuApp;
	ArrayAdapter<String> provinceAdapter;
	ArrayAdapter<String> cityAdapter;
	private Area areaInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register);
		tutuApp = (TutuApplication) getApplication();
		findView();
		setListener();
		getAreaInfo();
	}

	private void findView() {
		edit_user_nick       		= (EditText) findViewById(R.id.edit_user_nick);
		edit_email          		= (EditText) findViewById(R.id.edit_email);
		edit_password        		= (EditText) findViewById(R.id.edit_password);
		edit_confirm_password 		= (EditText) findViewById(R.id.edit_confirm_password);
		spinner_province       		= (Spinner)  findViewById(R.id.spinner_province);
		spinner_city          		= (Spinner)  findViewById(R.id.spinner_city);
		checkbox_agree_terms 		= (CheckBox) findViewById(R.id.checkbox_agree_terms);
		text_sign_up_agree    		= (TextView) findViewById(R.id.text_sign_up_agree);
		button_sign_up         		= (Button)   findViewById(R.id.button_sign_up);
	}

	private void setListener() {
		text_sign_up_agree.setOnClickListener(signUpAgree); 	// 设置阅读注册协议
		button_sign_up.setOnClickListener(signUpListener);
	}

	private View.OnClickListener signUpAgree = new View.OnClickListener() {
		public void onClick(View v) {
			showAgree();
		}
	};

	private View.OnClickListener signUpListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			submitReg();
		}
	};

	private void getEditTextVal() {
		nickName		= edit_user_nick.getText().toString();
		userEmail 			= edit_email.getText().toString();
		userPass 				= edit_password.getText().toString();
		userPassConfirm 		= edit_confirm_password.getText().toString();
		// With an ArrayAdapter the item id equals the position, so these values are indexes into
		// the key arrays.
		userProvince			= (int) spinner_province.getSelectedItemId();
		userCity				= (int) spinner_city.getSelectedItemId();
		// If area data never loaded, both keys keep their earlier values (0 on the first attempt)
		// and registration still goes ahead. Example: province position 2 and city position 1 give
		// userProvinceVal from getProvinceArrayKey()[2] and userCityVal from
		// getProvinceArrayCitysKey()[2][1], each parsed from a string.
		if(areaInfo != null) {
			userProvinceVal = Integer.parseInt(areaInfo.getProvinceArrayKey()[userProvince]);
			userCityVal     = Integer.parseInt(areaInfo.getProvinceArrayCitysKey()[userProvince][userCity]);
		}
	}

	private void showAgree() {
		new AlertDialog.Builder(this).setTitle(R.string.text_agree_terms).setMessage(
				R.string.text_sign_up_agreement_content).setPositiveButton(
						R.string.text_sign_up_agreement_yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialoginterface, int i) {
								// checkEditText tests the checkbox state, not this flag.
								agreement_yes = true;
								checkbox_agree_terms.setChecked(true);
								dialoginterface.dismiss();
							}
						}).show();
	}

	private void toastMsg(int resId){
		Toast.makeText(getApplicationContext(),getResources().getString(resId), Toast.LENGTH_SHORT).show();
	}

	private boolean checkEditText() {
		getEditTextVal();
		// Checks run in order, and only the first failure is reported, with its field focused. The
		// order is nickname (4 to 30 characters and user-name form), email format, password (6 to
		// 16 characters), matching confirmation, then agreement.
		if(!DataUtil.checkStringLength(nickName, 4, 30) || !DataUtil.isUserName(nickName)) {
			toastMsg(R.string.text_prompt_msg_nickname);
			edit_user_nick.requestFocus();
		}else if(!DataUtil.isEmail(userEmail)) {
			toastMsg(R.string.text_prompt_msg_email);
			edit_email.requestFocus();
		}else if(!DataUtil.checkStringLength(userPass, 6, 16)) {
			toastMsg(R.string.text_prompt_msg_pass);
			edit_password.requestFocus();
		}else if(!DataUtil.compareStrings(userPass, userPassConfirm)) {
			toastMsg(R.string.text_prompt_msg_pass_confirm);
			edit_confirm_password.requestFocus();
		}else if(!checkbox_agree_terms.isChecked()) {
			toastMsg(R.string.text_prompt_msg_agree);
			// A missing agreement opens the terms dialog so the user can accept it and submit
			// again.
			showAgree();
		}else {
			return true;
		}
		return false;
	}

	private void submitReg(){
		// checkEditText refreshes the cached field values first, so doRegister's thread sends
		// exactly the values that were checked.
		if(checkEditText()) {
			doRegister();
		}
	}

	/**
	 * 提交 注册
	 */
	private void doRegister() {
		// The dialog is shown before the thread starts. Every outcome of the thread posts a
		// message, and the handler dismisses the dialog for any message it receives.
		showLoading();
		new Thread() {

			@Override
			public void run() {
				try {
					int regStatus = WSUser.userRegister(nickName, userPass, userEmail, userProvinceVal, userCityVal);
					handler.sendEmptyMessage(regStatus);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(REGISTER_ERROR);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(REGISTER_ERROR);
				}
			}

		}.start();
	}

	private AdapterView.OnItemSelectedListener provinceListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
			int pos = spinner_province.getSelectedItemPosition();
			// Takes the row of city names at the selected province's position. City index i in
			// this adapter therefore matches getProvinceArrayCitysKey()[pos][i] in getEditTextVal.
			cityAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, areaInfo.getProvinceArrayCitysName()[pos]);
			cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_city.setAdapter(cityAdapter);
			spinner_city.setVisibility(View.VISIBLE);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	};

	/**
	 * Created as a field of the activity, so it binds to the main thread's looper. handleMessage
	 * therefore runs on the UI thread even when worker threads post to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// pd stays null until the first registration attempt, so an area message that arrives
			// earlier passes the null check in hideLoading.
			hideLoading();
			switch(msg.what){
			case REGISTER_ERROR:
				toastMsg(R.string.text_register_error);
				break;
			case REGISTER_USER_HAVE:
				toastMsg(R.string.text_register_error_have);
				break;
			case REGISTER_OK:
				toastMsg(R.string.text_register_ok);
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case AREA_LOAD_OK:
				initArea();
				break;
			case AREA_LOAD_ERROR:
				toastMsg(R.string.load_error);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void initArea(){
		provinceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, areaInfo.getProvinceArrayName());
		provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_province.setAdapter(provinceAdapter);
		// From here on, each province selection rebuilds the city spinner through
		// provinceListener.
		spinner_province.setOnItemSelectedListener(provinceListener);
	}

	private void getAreaInfo(){
		new Thread(){
			@Override
			public void run() {
				try {
					areaInfo = WSUser.getAreaInfo(tutuApp.getCurrentUser(), isRefresh);
					// A null result posts no message, so the spinners get no adapters and no error
					// is shown.
					if(areaInfo != null) {
						handler.sendEmptyMessage(AREA_LOAD_OK);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(AREA_LOAD_ERROR);
				}
			}
		}.start();
	}

	// 显示正在处理
	private void showLoading() {
		pd = ProgressDialog.show(this, null, getResources().getString(R.string.loading), true);
	}

	private void hideLoading() {
		if(pd != null) {
			pd.dismiss();
		}
	}
}
