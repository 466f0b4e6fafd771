/*
 * Shows a search screen with a Baidu map, five category rows and a location button, and marks the
 * user's current position on the map. onCreate sets the layout and wires the listeners. It then
 * creates the BMapManager that the map view, the MyLocation helper and MKSearch all share. A
 * location fix or a tap on the location button runs getMyLocation, whose worker thread resolves a
 * GeoPoint into cenPoint and may start a reverse geocode, then posts to the handler so the map is
 * recentered on the UI thread. The address arrives later in onGetAddrResult. onResume and onPause
 * start and stop the manager and its location updates, and onDestroy releases it.
 */
package com.midelix.tutu.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.midelix.tutu.Tutu;
import com.midelix.tutu.activity.map.MapMainActivity;
import com.midelix.tutu.activity.user.UserSearchActivity;
import com.midelix.tutu.activity.venue.DigActivity;
import com.midelix.tutu.location.MyLocation;

public class SearchActivity extends MapActivity {
	private MapView mMapView;
	private MapController mMapController;
	private BMapManager mBMapMan;
	/**
	 * Point the map centers on; written by the worker thread in getMyLocation and read by
	 * signMyLocation after the handler message arrives.
	 */
	private GeoPoint cenPoint;
	private MyLocationOverlay myLocationOverlay;
	private MyLocation myLocation;
	/**
	 * Message codes that handler switches on; getMyLocation sends LOCATION_OK_MOVE.
	 */
	private static final int LOCATION_ERROR = 0;
	private static final int LOCATION_OK = 1;
	private static final int LOCATION_OK_MOVE = 2;
	/**
	 * Fallback coordinates in degrees, read from Tutu.config when no current location is known.
	 */
	private double mLat;
	private double mLon;
	private Button map_btn_location;
	private Button img_head_dig;
	private ProgressBar loading_small;
	private RelativeLayout search_li_1;
	private RelativeLayout search_li_2;
	private RelativeLayout search_li_3;
	private RelativeLayout search_li_4;
	private RelativeLayout search_li_5;
	// 定义全局搜索模块
	private MKSearch mkSearch = null;
	private TextView myplace_info;
	// search + venue layout
	private View searchVenueView;
	// pop
	private PopupWindow allSearchVenuePopupWindow;
	/**
	 * Popups the back key dismisses; each stays null until built, which onKeyDown checks for.
	 */
	private PopupWindow allSearchUserPopupWindow;

	private View.OnClickListener digShopListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SearchActivity.this,
					DigActivity.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener searchBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	private View.OnClickListener locationButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getMyLocation();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findView and initMap, since both look up views in it.
		setContentView(R.layout.search);
		findView();
		initMap();
	}

	// category button Listener
	private View.OnClickListener cateListener1 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SearchActivity.this,
					MapMainActivity.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener cateListener2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SearchActivity.this,
					UserSearchActivity.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener cateListener3 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 跳转 到map 列表 调用现成的方法

			Intent intent = new Intent(SearchActivity.this,
					MapMainActivity.class);

			// Only this category passes overlaytype, set to 3, to MapMainActivity.
			intent.putExtra("overlaytype", 3);

			startActivity(intent);

		}
	};

	private View.OnClickListener cateListener4 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Instead of starting an activity, this row broadcasts a tab-change action with
			// tab_index 1.
			Intent intent = new Intent(
					"com.midelix.tutu.android.intent.action.CHANGE_TAB");
			intent.putExtra("tab_index", 1);

			sendBroadcast(intent);
		}
	};

	private View.OnClickListener cateListener5 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SearchActivity.this,
					MapMainActivity.class);
			startActivity(intent);

		}
	};

	private void findView() {
		loading_small = (ProgressBar) findViewById(R.id.layout_loading_small);
		myplace_info = (TextView) findViewById(R.id.myplace_info);

		img_head_dig = (Button) findViewById(R.id.img_head_dig);
		img_head_dig.setOnClickListener(digShopListener); // 采集店铺
		map_btn_location = (Button) findViewById(R.id.map_btn_location); // 定位
		map_btn_location.setOnClickListener(locationButtonListener);

		search_li_1 = (RelativeLayout) findViewById(R.id.search_li_1);
		search_li_2 = (RelativeLayout) findViewById(R.id.search_li_2);
		search_li_3 = (RelativeLayout) findViewById(R.id.search_li_3);
		search_li_4 = (RelativeLayout) findViewById(R.id.search_li_4);
		search_li_5 = (RelativeLayout) findViewById(R.id.search_li_5);

		search_li_1.setOnClickListener(cateListener1);
		search_li_2.setOnClickListener(cateListener2);
		search_li_3.setOnClickListener(cateListener3);
		search_li_4.setOnClickListener(cateListener4);
		search_li_5.setOnClickListener(cateListener5);

		// Inflated without a parent so it can be the content of the popup built in
		// showSearchVenueView.
		searchVenueView = super.getLayoutInflater().inflate(
				R.layout.search_venue, null);
	}

	private void initMap() {
		// The manager is created first because initMapActivity, MyLocation and MKSearch all take
		// it.
		mBMapMan = new BMapManager(getApplication());
		mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		// init地图
		super.initMapActivity(mBMapMan);
		mMapView = (MapView) findViewById(R.id.mapview);
		mMapController = mMapView.getController();
		// 我的位置
		myLocation = new MyLocation(mBMapMan);
		// 初始化搜索模块，注册事件监听
		mkSearch = new MKSearch();
		// Registers mkSearchListener, so reverseGeocode results come back through onGetAddrResult.
		mkSearch.init(mBMapMan, mkSearchListener);
	}

	private void showSearchVenueView() {
		// A new full-screen popup replaces the field on each call; onKeyDown dismisses whichever
		// one the field holds.
		allSearchVenuePopupWindow = new PopupWindow(searchVenueView,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		allSearchVenuePopupWindow.showAtLocation(searchVenueView,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	// show me
	private void signMyLocation() {
		// Runs on the UI thread via handler; cenPoint must already have been set by getMyLocation.
		mMapController.setCenter(cenPoint);
		mMapController.animateTo(cenPoint);
		mMapController.setZoom(17);

		// 显示我的位置: one overlay follows the location for every later call
		if (myLocationOverlay == null) {
			myLocationOverlay = new MyLocationOverlay(this, mMapView);
			myLocationOverlay.enableMyLocation();
		}
		// Clearing first leaves exactly one location overlay on the map however many times this
		// runs, and removes any other overlays.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(myLocationOverlay);
	}

	private void getMyLocation() {
		// The indicator stays visible until handler hides it.
		showLoading();
		// The lookup runs off the UI thread; its results reach the views only through handler.
		new Thread() {
			public void run() {
				cenPoint = myLocation.getPoint(Tutu.curLocation);
				if (Tutu.curLocation != null) {
					// The address for this point arrives asynchronously in onGetAddrResult.
					mkSearch.reverseGeocode(cenPoint);
				} else {
					// 如果第一种方法没有取到 那么取配置文件中的
					mLat = Tutu.config.getLat();
					mLon = Tutu.config.getLon();
					// Only positive values are used. For example, 39.5 and 116.25 become
					// GeoPoint(39500000, 116250000) in millionths of a degree, while zero or
					// negative values leave cenPoint as getPoint returned it.
					if (mLat > 0 && mLon > 0) {
						cenPoint = new GeoPoint((int) (mLat * 1E6),
								(int) (mLon * 1E6));
					}
				}
				// Sent on both branches, so the loading indicator is hidden whether or not a
				// location was found.
				handler.sendEmptyMessage(LOCATION_OK_MOVE);
			}
		}.start();
	}

	private void showLoading() {
		loading_small.setPressed(true);
		loading_small.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		loading_small.setPressed(false);
		loading_small.setVisibility(View.GONE);
	}

	/* ****** 百度各种接口监听 */

	private LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Each fix is stored globally and starts a new lookup thread.
			Tutu.curLocation = location;
			getMyLocation();
		}
	};

	@Override
	protected boolean isRouteDisplayed() {
		// This screen draws no route, so it reports none to the map activity.
		return false;
	}

	@Override
	protected void onDestroy() {
		if (mBMapMan != null) {
			// Nulling the manager makes the null checks in onPause and onResume skip it after
			// destruction.
			mBMapMan.destroy();
			mBMapMan = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (mBMapMan != null) {
			// Undoes onResume: location updates are removed before the manager stops.
			mBMapMan.getLocationManager().removeUpdates(mLocationListener);
			mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mBMapMan != null) {
			// Paired with onPause, so updates arrive only while the activity is in the foreground.
			mBMapMan.getLocationManager()
					.requestLocationUpdates(mLocationListener);
			mBMapMan.start();
		}
		super.onResume();
	}

	private void toastMsg(int resid) {
		Toast.makeText(getApplicationContext(), getResources().getString(resid),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Created during construction on the UI thread, so its messages run there, where the views and
	 * map may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message ends the loading state, whatever its code.
			hideLoading();
			switch (msg.what) {
			case LOCATION_ERROR:
				toastMsg(R.string.location_error);
				break;
			case LOCATION_OK_MOVE:
				signMyLocation();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private MKSearchListener mkSearchListener = new MKSearchListener() {
		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
		}

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// A failed lookup (an error code and no result) or an empty address leaves the
			// previous text and visibility unchanged.
			if (error != 0 || res == null) {
				return;
			}
			// An empty address changes no text, though it is still stored below.
			if (!"".equals(res.strAddr)) {
				myplace_info.setText("我的位置：" + res.strAddr);
				myplace_info.setVisibility(View.VISIBLE);
			}
			Tutu.curLocationAddr = res.strAddr;
		}
	};

	// 当点击了返回按钮，关闭搜索页面弹出的popwindow
	// 用户, 地点
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is acted on; repeats from a held key are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (allSearchUserPopupWindow != null
					&& allSearchUserPopupWindow.isShowing()) {
				allSearchUserPopupWindow.dismiss();
			}
			if (allSearchVenuePopupWindow != null
					&& allSearchVenuePopupWindow.isShowing()) {
				allSearchVenuePopupWindow.dismiss();
			}
		}
		// The event is reported as unhandled in every case, including after a popup was dismissed.
		return false;
	}
}
