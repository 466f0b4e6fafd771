/*
 * A settings screen whose rows open other activities, start an update check, or change the user's
 * city. Changing the city runs in a fixed order. The click handler inflates the dialog view, which
 * takes over the spinner fields, and then loads area data on a worker thread. The handler then
 * fills the province spinner and shows the dialog. Confirming the dialog copies the chosen
 * province and city into the shared Tutu.config, writes it to a JSON file and updates the city
 * label.
 */
package com.midelix.tutu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.midelix.tutu.Tutu;
import com.midelix.tutu.activity.more.AboutUsActivity;
import com.midelix.tutu.activity.more.FeedbackActivity;
import com.midelix.tutu.activity.more.NotifSettingActivity;
import com.midelix.tutu.activity.more.SyncSettingActivity;
import com.midelix.tutu.activity.user.EditUserInfoActivity;
import com.midelix.tutu.activity.user.LoginActivity;
import com.midelix.tutu.activity.user.UserSearchActivity;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.bean.Area;
import com.midelix.tutu.bean.Config;
import com.midelix.tutu.listener.CommonBtnListener;
import com.midelix.tutu.util.ActivityUtil;
import com.midelix.tutu.util.DataUtil;
import com.midelix.tutu.util.JsonUtil;
import com.midelix.tutu.util.MyAutoUpdate;

import java.io.File;

public class MoreActivity extends Activity {

	/**
	 * Message codes sent from the area-loading thread to handler; the values only need to differ
	 * from each other.
	 */
	private static final int AREA_LOAD_OK=4;
	private static final int AREA_LOAD_ERROR=5;
	
	private TutuApplication tutuApp;
	private TextView top_title;
	private LinearLayout setting_sync;
	private LinearLayout setting_edit_into;
	private LinearLayout setting_notification; 
	private LinearLayout setting_privacy;
	private LinearLayout setting_logout;
	private LinearLayout setting_upgrade;
	private LinearLayout setting_userfeedback;
	private LinearLayout setting_aboutus;
	private LinearLayout setting_addfriend;
	
	private ProgressDialog pd;
	
	private RelativeLayout setting_change_city;
	private LinearLayout change_area_layout;
	private Spinner spinner_province;
	private Spinner spinner_city;

	private ArrayAdapter<String> provinceAdapter;
	private ArrayAdapter<String> cityAdapter;

	/**
	 * These hold spinner positions (array indexes), not area ids; refreshSystemConfig uses them to
	 * index the areaInfo arrays.
	 */
	private int curSelectProvinceId = 0;
	private int curSelectCityId = 0;

	/**
	 * These are filled from areaInfo at the chosen positions only when the city dialog is
	 * confirmed.
	 */
	private int provinceKey = 0;
	private int cityKey = 0;
	private String provinceName = "";
	private String cityName = "";
	private String coord = "";
	
	/**
	 * Area data is set on the worker thread in getAreaInfo and read on the main thread only after
	 * AREA_LOAD_OK is handled.
	 */
	private Area areaInfo;
	private File configCache;
	/**
	 * These are the start positions looked up from the saved province and city ids, so the dialog
	 * opens on the current choice.
	 */
	private int defProvinceIdposition=0;
	private int defCityIdPosition=0;
	
    private View city_dialog_view;
    private TextView city_text;
    
    private View.OnClickListener addfriendListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(MoreActivity.this, UserSearchActivity.class);
            startActivity(intent);
		}
    };
	private View.OnClickListener syncListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(MoreActivity.this, SyncSettingActivity.class);
            startActivity(intent);
		}
    };
    private View.OnClickListener edit_intoListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent_useredit = new Intent(MoreActivity.this, EditUserInfoActivity.class);
            startActivity(intent_useredit);
		}
    };
    private View.OnClickListener notificationListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(getApplicationContext(), NotifSettingActivity.class);
			startActivity(intent);
		}
    };
    private View.OnClickListener privacyListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {	
			
		}
    };
    private CommonBtnListener logoutListener = new CommonBtnListener("user_logout");

    /**
     * The dialog view must be built first, because it points spinner_province and spinner_city at
     * the dialog's spinners, which initArea and provinceListener then fill.
     */
    private View.OnClickListener change_cityListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {	
			city_dialog_view = getAreaDialoglView();
			getAreaInfo();
		}
    };
    
    private View.OnClickListener upgradeListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {	
        	MyAutoUpdate softUpdate = new MyAutoUpdate(MoreActivity.this);
            softUpdate.check();
		}
    };
    
    private View.OnClickListener feedbackListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {	
			Intent intent = new Intent(getApplicationContext(), FeedbackActivity.class);
			startActivity(intent);
		}
    };
    
    private View.OnClickListener aboutusListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {	
			Intent intent = new Intent(MoreActivity.this, AboutUsActivity.class);
			startActivity(intent);
		}
    };
	
    /**
     * On each province change a new city adapter is built from that province's row of city names,
     * so the city list always matches the province. The city spinner is then moved to the saved
     * city id's position within that row.
     */
    private AdapterView.OnItemSelectedListener provinceListener = new AdapterView.OnItemSelectedListener() {
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
              int pos=spinner_province.getSelectedItemPosition();
              curSelectProvinceId = position;
              cityAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, areaInfo.getProvinceArrayCitysName()[pos]);
              cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);             
              spinner_city.setAdapter(cityAdapter);
              spinner_city.setOnItemSelectedListener(cityListener);
              spinner_city.setVisibility(View.VISIBLE);
              
              // The saved city id is turned into a string and looked up in this province's
              // city-key row; the position found is then selected.
              defCityIdPosition = DataUtil.getArrayKeyByVal(areaInfo.getProvinceArrayCitysKey()[pos], String.valueOf(Tutu.config.getCity_id()));
              spinner_city.setSelection(defCityIdPosition, true);
          }
          public void onNothingSelected(AdapterView<?> arg0){
          }
    };
    private AdapterView.OnItemSelectedListener cityListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        	// Only the index is kept; names, keys and coordinates are read from areaInfo at
        	// confirm time.
        	curSelectCityId = position;
        }
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };
    
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);  
		
	    setContentView(R.layout.more);  
	    
	    tutuApp = (TutuApplication) this.getApplication();
	    
	    findView();
	    // findView must run first, because setListener attaches listeners to the views it looks
	    // up.
	    setListener();
	} 
	
	private void findView() {
		top_title = (TextView) findViewById(R.id.title);
		top_title.setText(R.string.main_more);
		
		// 添加好友
		setting_addfriend = (LinearLayout) findViewById(R.id.setting_addfriend);
		// 同步设置
		setting_sync = (LinearLayout) findViewById(R.id.setting_sync);
		// 用户信息设置
		setting_edit_into = (LinearLayout) findViewById(R.id.setting_edit_into);
		// 提醒设置
		setting_notification = (LinearLayout) findViewById(R.id.setting_notification);
		// 隐私
		setting_privacy = (LinearLayout) findViewById(R.id.setting_privacy);
		// 注销
		setting_logout = (LinearLayout) findViewById(R.id.setting_logout);
		// 检查升级
		setting_upgrade = (LinearLayout) findViewById(R.id.setting_upgrade);
		// 意见反馈
		setting_userfeedback = (LinearLayout) findViewById(R.id.setting_userfeedback);
		// 关于我们
		setting_aboutus = (LinearLayout) findViewById(R.id.setting_aboutus);
		// 切换城市
		setting_change_city = (RelativeLayout) findViewById(R.id.setting_change_city);
		// These first point at spinners in the main layout; getAreaDialoglView later reassigns
		// them to the dialog's spinners.
		spinner_province =(Spinner) findViewById(R.id.spinner_province);
        spinner_city =(Spinner) findViewById(R.id.spinner_city);
        city_text = (TextView) findViewById(R.id.city_text);
        
        // If reading the saved city name throws, the exception is printed and the label keeps its
        // layout text.
        try {
        	city_text.setText(Tutu.config.getCity_val());
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	private void setListener() {
		setting_addfriend.setOnClickListener(addfriendListener);
		// 同步设置
		setting_sync.setOnClickListener(syncListener);
		// 用户信息设置
		setting_edit_into.setOnClickListener(edit_intoListener);
		// 提醒设置
		setting_notification.setOnClickListener(notificationListener);
		// 隐私
		setting_privacy.setOnClickListener(privacyListener);
		// 注销
		setting_logout.setOnClickListener(logoutListener);
		// 检查升级
		setting_upgrade.setOnClickListener(upgradeListener);
		// 意见反馈
		setting_userfeedback.setOnClickListener(feedbackListener);
		// 关于我们
		setting_aboutus.setOnClickListener(aboutusListener);
		
		setting_change_city.setOnClickListener(change_cityListener);
	}
	
	/**
	 * A new view is inflated on every city click, so each dialog gets fresh spinners with no
	 * adapters yet.
	 */
	private View getAreaDialoglView() {
		View dialog_view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.user_info_edit_dialog, null);
		
		change_area_layout = (LinearLayout) dialog_view.findViewById(R.id.change_area_layout);
    	change_area_layout.setVisibility(View.VISIBLE);
		spinner_province =(Spinner) dialog_view.findViewById(R.id.spinner_province);
        spinner_city =(Spinner) dialog_view.findViewById(R.id.spinner_city);
		
        return dialog_view;
	}
	
    /**
     * The province spinner is filled from the province names, so its positions match the indexes
     * of the province arrays. Selecting the saved province's position fires provinceListener,
     * which fills the city spinner.
     */
    private void initArea() {
    	provinceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, areaInfo.getProvinceArrayName());
        provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_province.setAdapter(provinceAdapter); 
        spinner_province.setOnItemSelectedListener(provinceListener);
        
        defProvinceIdposition = DataUtil.getArrayKeyByVal(areaInfo.getProvinceArrayKey(), String.valueOf(Tutu.config.getProvince_id()));
        spinner_province.setSelection(defProvinceIdposition, true);
	}
    
    private void getAreaInfo() {
    	showLoading();
    	// The area request runs off the main thread. The result goes back through handler, because
    	// views may only be touched on the thread that created them.
    	new Thread() {
			public void run() {
				try {
					areaInfo = WSUser.getAreaInfo(tutuApp.getCurrentUser(), false);
					// Only a non-null result sends AREA_LOAD_OK. An exception sends
					// AREA_LOAD_ERROR instead.
					if (null != areaInfo) {
						handler.sendEmptyMessage(AREA_LOAD_OK);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(AREA_LOAD_ERROR);
				}
		}
		}.start();
    }

    /**
     * Reads key, name and coordinate at the current province and city positions and writes them
     * into the shared config. For example, with province position 2 and city position 0 it uses
     * getProvinceArrayKey()[2] and getProvinceArrayCitysKey()[2][0]. The keys must be integer
     * strings, or parseInt throws.
     */
    private void refreshSystemConfig() {
    	provinceKey = Integer.parseInt(areaInfo.getProvinceArrayKey()[curSelectProvinceId]);
    	cityKey = Integer.parseInt(areaInfo.getProvinceArrayCitysKey()[curSelectProvinceId][curSelectCityId]);
    	provinceName = areaInfo.getProvinceArrayName()[curSelectProvinceId];
    	cityName = areaInfo.getProvinceArrayCitysName()[curSelectProvinceId][curSelectCityId];
    	coord = areaInfo.getProvinceArrayCitysCoord()[curSelectProvinceId][curSelectCityId];
    	// The coordinate string is split on commas, with longitude first and latitude second. For
    	// example, "116.4,39.9" gives lon 116.4 and lat 39.9. A string with no comma throws
    	// ArrayIndexOutOfBoundsException at coordArr[1].
    	String[] coordArr = coord.split(",");
    	Config sysConfig = Tutu.config;
    	sysConfig.setProvince_id(provinceKey);
    	sysConfig.setCity_id(cityKey);
    	sysConfig.setProvince_val(provinceName);
    	sysConfig.setCity_val(cityName);
    	sysConfig.setCoord(coord);
    	sysConfig.setLat(Double.parseDouble(coordArr[1]));
    	sysConfig.setLon(Double.parseDouble(coordArr[0]));
    	// The json field is blanked before the config is serialized, then the whole config is
    	// written to the cache file.
    	sysConfig.setJson("");
    	
    	String json = JsonUtil.toJson(sysConfig);
		// A failed write is only printed. The in-memory config and the label still change, so the
		// new city lasts until the config is loaded again.
		try {
			ActivityUtil.writeFile(json, "/sdcard/tutu/cache/config.json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Tutu.config = sysConfig;
		city_text.setText(cityName);
    }
    
    /**
     * Shows the view built by getAreaDialoglView. Only the positive button applies the choice;
     * cancel just dismisses the dialog and leaves config and label unchanged.
     */
    public void showCityDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.text_user_staying_city)
                .setView(city_dialog_view)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                    	refreshSystemConfig();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
	
	/** 注销消息提示 */
	public void confirmCheckOutDialog(final Context cur_context) {
		new AlertDialog.Builder(this).setTitle(R.string.text_logout).setMessage(R.string.confirm_checkout).setPositiveButton(R.string.sure,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Logging out overwrites the stored account and password with empty strings,
					// stops the push service, and then opens the login screen.
					SharedPreferences settings = getSharedPreferences("SETTING_Infos", Context.MODE_PRIVATE);
					settings.edit().putString("account", "").putString("password", "").commit();
					tutuApp.stopAPNS();
					
					Intent intent = new Intent(cur_context, LoginActivity.class);
					startActivity(intent);
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).setIcon(android.R.drawable.ic_dialog_alert).create().show();
	}
	
	  /**
	   * The progress dialog is indeterminate and has no title. Its reference is kept so that
	   * handler can dismiss it.
	   */
	  private void showLoading() {
			pd = ProgressDialog.show(this, null,
					getResources().getString(R.string.loading), true);
		}
	  private void hideLoading() {
			if (pd != null) {
				pd.dismiss();
			}
		}
	  private void toastMsg(int msgId) {
		  	Toast.makeText(getApplicationContext(), getResources().getString(msgId), Toast.LENGTH_SHORT).show();
	  }
	  
	  /**
	   * A Handler built with no Looper argument is bound to the creating thread's looper. Here
	   * that is the activity's main thread, so handleMessage may update views.
	   */
	  private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// The loading dialog is dismissed before branching, so it closes on success and on
				// failure.
				hideLoading();
				switch (msg.what) {
				case AREA_LOAD_OK:
					// initArea must run before the dialog is shown, so the spinners already hold
					// data when the dialog appears.
					initArea();
					showCityDialog();
					break;
				case AREA_LOAD_ERROR:
					toastMsg(R.string.load_error);
				}
				super.handleMessage(msg);
			};
		};

	// 按键事件不交给默认处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, back included, returns false without calling super.onKeyDown, so the base
		// Activity key handling never runs here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		}
		return false;
	}
	
}
