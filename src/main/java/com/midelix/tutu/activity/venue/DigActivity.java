/*
 * Form that collects a new place (name, address, two-level category, province and city,
 * coordinates) and submits it for the current user. onCreate starts two background threads that
 * load area data and category lists into the fields areaInfo and list. Each thread posts a message
 * code to handler, which builds the matching spinners on the main thread, so the init methods run
 * only after their data field is set. The submit button validates the text fields, maps spinner
 * positions to area ids and starts a thread whose WSVenue.addPlace return value is posted to
 * handler as the message code.
 */
package com.midelix.tutu.activity.venue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.midelix.tutu.Tutu;
import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.activity.map.MapMarkerActivity;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.api.WSVenue;
import com.midelix.tutu.bean.Area;
import com.midelix.tutu.bean.VenueCate1;
import com.midelix.tutu.util.DataUtil;

import java.util.List;

/**
 * 挖红薯
 * 
 */
public class DigActivity extends Activity {

	private TutuApplication tutuApp;
	private TextView top_title;
	private EditText place_address;
	private EditText place_name;
	private TextView dip_coord_val;
	private Spinner place_type;
	private Spinner sub_place_type;
	private Spinner spinner_province;
	private Spinner spinner_city;
	private ArrayAdapter<String> adapter, subadapter;
	private ArrayAdapter<String> provinceAdapter, cityAdapter;
	private String placeName, placeAddr;
	private String uid;
	private String sessionId;
	private List<VenueCate1> list;

	private boolean isRefresh = false;

	private ProgressDialog pd;
	private Button tip_post_button;
	private Area areaInfo;
	/**
	 * Holds "longitude,latitude" from the current location (e.g. lng 116.4, lat 39.9 gives
	 * "116.4,39.9"), or the "coord" extra from the map screen; stays empty if neither is
	 * available.
	 */
	private String curCoordVal = "";
	private int defProvinceIdposition = 0;
	private int defCityIdPosition = 0;

	/** 用户地区选择(position) */
	private int userProvince;
	/** 用户地区选择(id) */
	private int userProvinceVal;
	/** 用户地区-市 */
	private int userCity;
	/** 用户地区-城市 */
	private int userCityVal;
	/** 用户所选的分类 */
	private int userCateVal;

	/**
	 * Message codes for handler; the three SEND_ values must match what WSVenue.addPlace returns,
	 * because that return value is posted unchanged as the message code.
	 */
	private static final int SEND_OK = 1;
	private static final int SEND_ERROR = 0;
	private static final int SEND_ISEXIST = 2;
	private static final int VENUECATE_LOAD_OK = 4;
	private static final int VENUECATE_LOAD_ERROR = 5;
	private static final int AREA_LOAD_OK = 6;
	private static final int AREA_LOAD_ERROR = 7;
	/**
	 * Equals 1 and hides Activity.RESULT_OK; onActivityResult compares the map screen's result
	 * code against this value.
	 */
	private static final int RESULT_OK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dig);
		tutuApp = (TutuApplication) getApplication();

		findView();
		getAreaInfo();
		getVenueCateInfo();
	}

	private void findView() {
		top_title = (TextView) findViewById(R.id.title);
		top_title.setText(R.string.text_dip);

		place_address = (EditText) findViewById(R.id.place_address);
		place_name = (EditText) findViewById(R.id.place_name);
		dip_coord_val = (TextView) findViewById(R.id.dip_coord_val);
		findViewById(R.id.dip_coord_map).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 0; onActivityResult switches only on the result code, not on this
				// value.
				startActivityForResult(new Intent(DigActivity.this, MapMarkerActivity.class), 0);
			}
		});
		place_type = (Spinner) findViewById(R.id.place_type);
		sub_place_type = (Spinner) findViewById(R.id.sub_place_type);
		tip_post_button = (Button) findViewById(R.id.tip_post_button);
		tip_post_button.setOnClickListener(postListener);
		spinner_province = (Spinner) findViewById(R.id.spinner_province);
		spinner_city = (Spinner) findViewById(R.id.spinner_city);

		if (Tutu.curLocation != null) {
			double lat = Tutu.curLocation.getLatitude();
			double lng = Tutu.curLocation.getLongitude();
			this.curCoordVal = lng + "," + lat;
		}
		// The coordinate label keeps its layout text when the cached address is empty.
		if (!"".equals(Tutu.curLocationAddr)) {
			dip_coord_val.setText(Tutu.curLocationAddr);
		}

	}

	/**
	 * Called only after VENUECATE_LOAD_OK, so list is non-null; it must also be non-empty and its
	 * first category must have at least one subtype, or the default selection at the end throws.
	 */
	private void initVenueCateInfo() {
		String[] catename = new String[list.size()];
		for (int i = 0; i < catename.length; i++) {
			catename[i] = list.get(i).getName();
		}
		adapter = new ArrayAdapter<String>(DigActivity.this,
				android.R.layout.simple_spinner_item, catename);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		place_type.setAdapter(adapter);

		place_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				initSubtype(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		// 默认选择第一项
		initSubtype(0);
		// Sets the default category id before any user selection, so submitting without touching
		// the spinners sends the first subtype of the first category.
		userCateVal = list.get(0).getTypes().get(0).getId();

	}

	/**
	 * Replaces the subtype adapter on each top-level selection; the listener captures
	 * parentposition, so userCateVal always comes from the category that was selected when this
	 * adapter was built.
	 */
	private void initSubtype(int parentposition) {
		String[] subcatename = new String[list.get(parentposition).getTypes().size()];
		for (int i = 0; i < subcatename.length; i++) {
			subcatename[i] = list.get(parentposition).getTypes().get(i).getName();
		}
		subadapter = new ArrayAdapter<String>(DigActivity.this,
				android.R.layout.simple_spinner_item, subcatename);
		subadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sub_place_type.setAdapter(subadapter);
		sub_place_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				userCateVal = list.get(parentposition).getTypes()
						.get(position).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}

	/**
	 * 加载初始化地区
	 */
	private void initArea() {
		// Runs only after AREA_LOAD_OK; the province names and the key arrays used below are
		// parallel by index.
		provinceAdapter = new ArrayAdapter<String>(DigActivity.this,
				android.R.layout.simple_spinner_item,
				areaInfo.getProvinceArrayName());
		provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner_province.setAdapter(provinceAdapter);
		spinner_province.setOnItemSelectedListener(provinceListener);

		// 初始化 默认省份
		defProvinceIdposition = DataUtil.getArrayKeyByVal(
				areaInfo.getProvinceArrayKey(),
				String.valueOf(Tutu.config.getProvince_id()));
		// Selecting the default position fires provinceListener, which fills the city spinner for
		// that province.
		spinner_province.setSelection(defProvinceIdposition, true);

	}

	/**
	 * 地区事件监听
	 */
	private AdapterView.OnItemSelectedListener provinceListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Reads the spinner's current position rather than the callback argument; both index
			// the per-province city name and key arrays.
			int pos = spinner_province.getSelectedItemPosition();
			cityAdapter = new ArrayAdapter<String>(getApplicationContext(),
					android.R.layout.simple_spinner_item,
					areaInfo.getProvinceArrayCitysName()[pos]);
			cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_city.setAdapter(cityAdapter);
			spinner_city.setVisibility(View.VISIBLE);

			// 初始化 默认城市
			defCityIdPosition = DataUtil.getArrayKeyByVal(
					areaInfo.getProvinceArrayCitysKey()[pos],
					String.valueOf(Tutu.config.getCity_id()));
			spinner_city.setSelection(defCityIdPosition, true);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// With nothing selected, the default province from the configuration is selected
			// again.
			int position = DataUtil.getArrayKeyByVal(
					areaInfo.getProvinceArrayKey(),
					String.valueOf(Tutu.config.getProvince_id()));
			spinner_province.setSelection(position, true);
		}
	};

	/**
	 * 提交数据
	 */
	private void submitInfo() {
		showLoading();

		new Thread() {
			int callbackId;

			@Override
			public void run() {
				try {
					// The returned int is posted directly; a value outside the handled codes only
					// hides the loading dialog.
					callbackId = WSVenue.addPlace(sessionId, uid, placeName,
							placeAddr, userCateVal, userProvinceVal,
							userCityVal, curCoordVal);
					handler.sendEmptyMessage(callbackId);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SEND_ERROR);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SEND_ERROR);
				}

			}
		}.start();
	}

	/**
	 * 提交按钮点击事件监听
	 */
	private View.OnClickListener postListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			placeName = place_name.getText().toString();
			placeAddr = place_address.getText().toString();
			uid = tutuApp.getCurrentUser().getUid();
			sessionId = tutuApp.getCurrentUser().getSessionid();

			// ArrayAdapter item ids are positions, so these are indexes into the area key arrays,
			// not area ids.
			userProvince = (int) spinner_province.getSelectedItemId();
			userCity = (int) spinner_city.getSelectedItemId();

			// Name is checked before address; only the first empty field is reported.
			if ("".equals(placeName)) {
				toastMsg(R.string.text_dip_place_name);
			} else if ("".equals(placeAddr)) {
				toastMsg(R.string.text_dip_place_intro);
			} else {
				// If area data never loaded, userProvinceVal and userCityVal keep their previous
				// values (0 on first submit). Example: province position 3, city position 2 gives
				// the parsed keys getProvinceArrayKey()[3] and getProvinceArrayCitysKey()[3][2].
				if (areaInfo != null) {
					userProvinceVal = Integer.parseInt(areaInfo
							.getProvinceArrayKey()[userProvince]);
					userCityVal = Integer.parseInt(areaInfo
							.getProvinceArrayCitysKey()[userProvince][userCity]);
				}

				submitInfo();
			}
		}
	};

	/**
	 * Handler 消息处理
	 */
	private Handler handler = new Handler() {
		// Every message, whether load or submit result, first dismisses the current progress
		// dialog.
		public void handleMessage(Message msg) {
			hideLoading();

			switch (msg.what) {
			case SEND_OK:
				toastMsg(R.string.text_send_ok);
				// Success closes the form; the other submit codes keep it open so the user can
				// retry.
				finish();
				break;
			case SEND_ISEXIST:
				toastMsg(R.string.text_send_isexist);
				break;
			case SEND_ERROR:
				toastMsg(R.string.text_send_error);
				break;
			case VENUECATE_LOAD_OK:
				initVenueCateInfo();
				break;
			case VENUECATE_LOAD_ERROR:
				toastMsg(R.string.load_error);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			// Replaces the location-derived coordinate with the string from the map screen and
			// shows it in place of the address text.
			curCoordVal = data.getStringExtra("coord");
			dip_coord_val.setText(curCoordVal);
			break;
		}

	}

	/**
	 * 获取分类信息
	 */
	private void getVenueCateInfo() {
		// The loading dialog is shown only for this load; getAreaInfo shows none.
		showLoading();
		new Thread() {
			@Override
			public void run() {
				try {
					// Assigned on the worker thread; the handler reads it only after the message
					// posted below.
					list = WSVenue.getVenueCateInfo1(tutuApp.getCurrentUser(),
							isRefresh);

					// A null result sends no message, so the spinners are never filled in that
					// case.
					if (list != null) {
						handler.sendEmptyMessage(VENUECATE_LOAD_OK);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(VENUECATE_LOAD_ERROR);
				}

			}
		}.start();
	}

	/**
	 * 获取地区信息
	 */
	private void getAreaInfo() {
		// Runs in parallel with the category load; the two results can reach the handler in either
		// order.
		new Thread() {
			@Override
			public void run() {
				try {
					areaInfo = WSUser.getAreaInfo(tutuApp.getCurrentUser(),
							isRefresh);

					if (areaInfo != null) {
						handler.sendEmptyMessage(AREA_LOAD_OK);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(AREA_LOAD_ERROR);
				}

			}
		}.start();
	}

	private void showLoading() {
		pd = ProgressDialog.show(this, null, getResources().getString(
				R.string.loading), true);
	}

	private void hideLoading() {
		// pd is null until the first showLoading, so messages arriving earlier are handled without
		// a dialog.
		if (pd != null) {
			pd.dismiss();
		}
	}

	private void toastMsg(int resId) {
		Toast.makeText(this, getResources().getString(resId), Toast.LENGTH_SHORT)
				.show();
	}

}
