/*
 * Shows a map screen that can center on the user's own position, mark nearby venues or nearby
 * users, or open the venue and user search screens. Mode buttons call chooseMapCate, which starts
 * a location lookup or a background thread that fetches a list from the web service. Each worker
 * posts a message code to handler, which runs on the UI thread, hides the loading view, draws
 * markers and recenters the map. dispatchTouchEvent watches for double taps, horizontal drags and
 * zoom-level changes, and each of these reloads the current mode's data around the new map center.
 * cenPoint, inMoving, overLayType, showNum, rangeLong and the two result lists are shared between
 * the UI thread and those workers.
 */
package com.midelix.tutu.activity.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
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
import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.SignActivity;
import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.activity.user.UserSearchActivity;
import com.midelix.tutu.activity.venue.DigActivity;
import com.midelix.tutu.adapter.MapOverItemShop;
import com.midelix.tutu.adapter.MapOverItemUser;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.api.WSVenue;
import com.midelix.tutu.bean.User;
import com.midelix.tutu.bean.Venue;
import com.midelix.tutu.bean.VenueCate;
import com.midelix.tutu.location.MyLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图模式
 */
public class MapMainActivity extends MapActivity {

	private MapView mMapView;
	private MapController mMapController;
	/**
	 * Center used both for web queries and for moving the map; set from the current location, from
	 * a passed-in venue, and from the map center after a zoom, drag or double tap.
	 */
	private GeoPoint cenPoint;

	/**
	 * Selection marks in mode order, so index i is the mark shown when chooseMapCate(i) runs.
	 */
	private ArrayList<ImageView> cateIsChooseView;

	private Drawable marker;
	private BMapManager mBMapMan;
	private View popView;
	private MyLocation mylocation;
	private MyLocationOverlay myLocationOverlay;

	private TutuApplication tutuApp;

	/**
	 * Replaced whole by each loadVenueList worker and read on the UI thread by markerVenueList.
	 */
	private List<Venue> shopList = new ArrayList<Venue>(); // 商家列表
	private ArrayList<User> userList = new ArrayList<User>(); // 附近的人列表

	private MapOverItemShop markerShoplist = null; // 地图标注
	private MapOverItemUser markerUserlist = null; // 地图标注

	private static final int LOCATION_ERROR = 0; // 定位出错
	private static final int LOCATION_OK = 1; // 定位OK
	private static final int LOCATION_OK_MOVE = 2; // 定位OK
	private static final int LOAD_SHOP_LIST_OK = 3; // 载入商家
	private static final int LOAD_SHOP_LIST_ERROR = 4; // 载入商家
	private static final int LOCATION_CITY_ERROR = 5; // 城市定位出错
	private static final int LOAD_OK_MOVE = 6;
	private static final int LOAD_USER_LIST_OK = 7; // 载入附近的人
	private static final int LOAD_USER_LIST_ERROR = 8; // 载入附近的人
	private static final int NAVI_SEARCH_NOINFO_START = 9; // 路线搜索，没有起点

	private static final int NAVI_SEARCH_NOINFO_END = 10; // 路线搜索，没有终点

	private static final int LOAD_SHOP_LIST_OK_MOVE = 11; // 移动地图加载列表

	private static final int NAVI_SEARCH_NOINFO = 12; // 地图搜索没有搜索到数据
	private static final int LOAD_USER_LIST_OK_MOVE = 13; // 移动地图加载列表

	private static final int VENUECATE_LOAD_OK = 14;
	private static final int VENUECATE_LOAD_ERROR = 15;

	private TextView drawer_title;
	/**
	 * False while a venue or user load is in flight; onDragMove does nothing until a marker pass
	 * sets it back to true.
	 */
	private boolean isLoadOk = false;
	// 获取返回结果 设置地址
	private MKSearch mkSearch = null;
	private ImageView map_myloaction_sel;
	private ImageView map_around_shop_sel;
	private ImageView map_around_user_sel;
	private ImageView map_search_shop_sel;
	private ImageView map_route_plan_sel;
	private TextView top_type_text;

	private LinearLayout map_myloaction;
	private LinearLayout map_around_shop;
	private LinearLayout map_around_user;
	private LinearLayout map_search_shop;
	private LinearLayout map_search_user;

	/**
	 * Mirrors the drawer's state through the open and close listeners, so openDrawer and
	 * closeDrawer only toggle toward the wanted state.
	 */
	private boolean flagDrawer = false;

	private SlidingDrawer slidingDrawer;
	private Button map_dig;
	private Button map_btn_traffic;
	private Button map_btn_location;

	private boolean trafficFlag = false;
	/**
	 * getShowNumByLevel changes these on a double tap, and resetState sets them back to 2000
	 * metres and 20 items; the workers read them when their query runs.
	 */
	private int rangeLong = 2000; // 默认查询范围 2K
	private int zoomLevel = 17; // 地图缩放等级
	private int showNum = Tutu.avgpage; // 默认显示数量
	private int overLayType = 0; // 地图模式 0、我的位置 1、周边商家 2、附近的人 3、地图搜索名称
									// 4、用户搜索

	private int fromsign = 0;

	private ProgressBar myloadingbar;

	private LinearLayout myloadingLayout;

	/**
	 * Drawer title used when reverse geocoding returns an empty address.
	 */
	private String myLocationAdr = "更多选项";
	// 更多操作函数
	private int lastZoomlevel = -1;
	/**
	 * Gesture state for dispatchTouchEvent; -1 means nothing recorded, and resetState returns all
	 * of these to -1.
	 */
	private long lastTouchTime = -1;
	private long lastMoveTime = -1;
	private float firstMoveSize_x = -1;
	private float lastMoveSize_x = -1;
	private boolean zoomFinished = false;
	private ZoomEvent zoomEvent;

	/**
	 * When true, a finished load posts the _MOVE message so the map also recenters on cenPoint.
	 */
	protected boolean inMoving = false;

	private int curZoomlevel;
	private VenueCate venuecate; // 商家分类列表
	/**
	 * Category value passed to the venue query; 0 is the value for the dialog's first item.
	 */
	private int venueCateVal = 0;
	private String[] venuecateArrayTemp; // 商品分类
	private String venueCateName;
	private ArrayAdapter<String> venuecateAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_main);
		tutuApp = ((TutuApplication) getApplication());
		// Views are looked up first, because initMap and initData both use them.
		findView();
		initMap();
		initData();
	}

	private void initMap() {
		mBMapMan = new BMapManager(getApplication());
		mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		super.initMapActivity(mBMapMan);

		// 启动定位服务
		mylocation = new MyLocation(mBMapMan);

		mkSearch = new MKSearch();
		mkSearch.init(mBMapMan, mkSearchListener);

		// Fixes from the location helper land in mLocationListener, which stores them in
		// Tutu.curLocation for getMyLocation to poll.
		mylocation.requestLocationUpdates(mLocationListener);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapController = mMapView.getController();

		marker = getResources().getDrawable(R.drawable.marker);

		// 获取popview弹出框，底部居中
		popView = super.getLayoutInflater().inflate(R.layout.map_popview, null);
		// The same popView is handed to every shop and user overlay built later.
		mMapView.addView(popView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
	}

	private void findView() {

		map_myloaction_sel = (ImageView) findViewById(R.id.map_myloaction_sel);
		map_around_shop_sel = (ImageView) findViewById(R.id.map_around_shop_sel);
		map_around_user_sel = (ImageView) findViewById(R.id.map_around_user_sel);
		map_search_shop_sel = (ImageView) findViewById(R.id.map_search_shop_sel);
		map_route_plan_sel = (ImageView) findViewById(R.id.map_route_plan_sel);
		top_type_text = (TextView) findViewById(R.id.top_type_text);

		drawer_title = (TextView) findViewById(R.id.drawer_title);
		slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		slidingDrawer.setOnDrawerOpenListener(drawOpenListener);
		slidingDrawer.setOnDrawerCloseListener(drawerCloseListener);

		map_dig = (Button) findViewById(R.id.img_head_dig);
		myloadingbar = (ProgressBar) findViewById(R.id.startProgress);
		myloadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		map_btn_traffic = (Button) findViewById(R.id.map_btn_traffic);
		map_btn_location = (Button) findViewById(R.id.map_btn_location);

		map_myloaction = (LinearLayout) findViewById(R.id.map_myloaction);
		map_around_shop = (LinearLayout) findViewById(R.id.map_around_shop);
		map_around_user = (LinearLayout) findViewById(R.id.map_around_user);
		map_search_shop = (LinearLayout) findViewById(R.id.map_search_shop);
		map_search_user = (LinearLayout) findViewById(R.id.map_search_user);

		map_btn_location.setOnClickListener(myLocationListener);

		map_btn_traffic.setOnClickListener(trafficListener);
		map_myloaction.setOnClickListener(myLocationListener);
		map_around_shop.setOnClickListener(aroundShopListener);
		map_around_user.setOnClickListener(aroundUserListener);
		map_search_shop.setOnClickListener(searchShopListener);
		map_search_user.setOnClickListener(searchUserListener);
		map_dig.setOnClickListener(digShopListener);
	}

	private void initData() {

		// Added in the order of the mode numbers 0 to 4 used by chooseMapCate.
		cateIsChooseView = new ArrayList<ImageView>();
		cateIsChooseView.add(map_myloaction_sel);
		cateIsChooseView.add(map_around_shop_sel);
		cateIsChooseView.add(map_around_user_sel);
		cateIsChooseView.add(map_search_shop_sel);
		cateIsChooseView.add(map_route_plan_sel);

		Bundle bundle = null;
		Venue venue = null;
		// With no extras, getExtras returns null and the first read throws; the catch keeps the
		// defaults: mode 0, drawer closed, no venue, and fromsign still 0 because that line is
		// also skipped.
		try {
			bundle = getIntent().getExtras();
			venue = (Venue) bundle.getSerializable("venue");
			flagDrawer = bundle.getBoolean("opencate");
			overLayType = bundle.getInt("overlaytype");
			
			fromsign = getIntent().getIntExtra("fromsign", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (flagDrawer) {
			openDrawer();
		}

		// A passed-in venue is drawn and a move to it is queued before the mode is applied.
		if (venue != null) {
			markerVenue(venue);
		}

		chooseMapCate(overLayType);
	}

	/**
	 * 选择地图的类型
	 * 
	 * @param chooseid
	 */
	private void chooseMapCate(int chooseid) {
		// Stored so drags and zooms later reload the same kind of data.
		overLayType = chooseid;
		if (chooseid == 1) {
			getVenueCateInfo();
		} else {
			top_type_text.setVisibility(View.GONE);
		}
		// Shows the mark for chooseid and hides the rest; for a value outside 0 to 4 every mark is
		// hidden.
		for (int i = 0; i < cateIsChooseView.size(); i++) {
			if (chooseid == i) {
				cateIsChooseView.get(i).setVisibility(View.VISIBLE);
			} else {
				cateIsChooseView.get(i).setVisibility(View.GONE);
			}
		}
		switch (chooseid) {
		case 0:
			getMyLocation(); // 定位我的位置
			break;
		case 1:
			// Set so the finished load also recenters the map on the user's last known position.
			inMoving = true;
			cenPoint = mylocation.getPoint(Tutu.curLocation);
			loadDataLevel(1); // 默认载入商家列表
			break;
		case 2:
			inMoving = true;
			cenPoint = mylocation.getPoint(Tutu.curLocation);
			loadDataLevel(2); // 默认载入附近人
			break;
		// Modes 3 and 4 only open another screen; overLayType still keeps the chosen value.
		case 3:
			Intent intent = new Intent(MapMainActivity.this, SignActivity.class);
			intent.putExtra("issearch", true);
			startActivity(intent);
			// 跳转至地图搜索界面
			break;
		case 4:
			Intent intent_user = new Intent(MapMainActivity.this, UserSearchActivity.class);
			startActivity(intent_user);
			break;
		default:
			break;
		}
	}

	/**
	 * 我的位置
	 */
	private void getMyLocation() {
		// The loading view stays until handler gets LOCATION_ERROR or LOCATION_OK_MOVE.
		showLoading();
		new Thread() {
			@Override
			public void run() {
				// This runs on a worker thread: one look for a location, then the timed loop below
				// polls for up to 10 seconds.
				if (Tutu.curLocation == null) {
					Tutu.curLocation = mylocation.getLocation();
				}
				long startime = System.currentTimeMillis();
				while (Tutu.curLocation == null) {
					Tutu.curLocation = mylocation.getLocation();

					// 如果10秒内还是没有返回坐标则认为失败
					if (System.currentTimeMillis() - startime > 10 * 1000) {
						break;
					}
				}
				cenPoint = mylocation.getPoint(Tutu.curLocation);
				if (cenPoint == null) { // no fix within 10 seconds: the error hides the loading view
					handler.sendEmptyMessage(LOCATION_ERROR);
					return;
				}

				// E6 values are integer millionths of a degree, so a latitudeE6 of 31230000 gives
				// 31.23.
				double curlat = ((double) cenPoint.getLatitudeE6() / (double) 1000000); // 纬度
				double curlng = ((double) cenPoint.getLongitudeE6() / (double) 1000000); // 经度
				try {
					// 设置新经纬度到服务器
					WSUser.setExtUser(tutuApp.getCurrentUser().getSessionid(), tutuApp.getCurrentUser().getUid(), "AreasCoord",
							curlng + "," + curlat);
				} catch (NumberFormatException nfe) { // 处理异常
					nfe.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent even when the server update threw, so the map still moves to the found
				// position.
				handler.sendEmptyMessage(LOCATION_OK_MOVE);
			}
		}.start();

	}

	/**
	 * 获取商家分类列表
	 */
	private void getVenueCateInfo() {
		// A null result sends no message, so the category title stays hidden.
		new Thread() {
			public void run() {
				try {
					venuecate = WSVenue.getVenueCateInfo(tutuApp.getCurrentUser(), false);
					if (venuecate != null) {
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
	 * 商家分类标题栏
	 */
	private void showVenueCate() {

		// The title only becomes clickable once categories exist, so chooseVenueCateDialog always
		// has venuecate to read.
		top_type_text.setVisibility(View.VISIBLE);
		top_type_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseVenueCateDialog();

			}
		});
	}

	/**
	 * 地点类型列表
	 */
	private void chooseVenueCateDialog() {

		venuecateArrayTemp = venuecate.getCateNameArrayTemp();
		new AlertDialog.Builder(MapMainActivity.this).setTitle(R.string.text_venuecate)
				.setSingleChoiceItems(venuecateArrayTemp, venueCateVal, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						venueCateName = venuecateArrayTemp[which];
						// Item 0 has no key of its own; later items are shifted by one, so item 3
						// reads getCateKeyArray()[2] and parses it as the category value.
						if (which == 0) {
							venueCateVal = 0;
						} else {
							venueCateVal = Integer.parseInt(venuecate.getCateKeyArray()[which - 1]);
						}
						top_type_text.setText(venueCateName);
						// Reloads venues around cenPoint with the new category.
						loadVenueList();
						dialog.dismiss();
					}
				}).show();
	}

	/***
	 * 设置自己位置在地图上
	 */
	public void signMyLocation() {
		if (mMapController != null) {
			// Asynchronous; the address arrives in onGetAddrResult, which sets the drawer title.
			mkSearch.reverseGeocode(cenPoint); // 搜索坐标找到地址信息
			mMapController.setCenter(cenPoint); // 设置地图中心点
			mMapController.animateTo(cenPoint); // 动态生成
			mMapController.setZoom(zoomLevel);
			if (myLocationOverlay == null) { // one overlay follows the location for every later call
				myLocationOverlay = new MyLocationOverlay(this, mMapView); // 图层标注
				myLocationOverlay.enableMyLocation();
			}
			// Clears all earlier markers, so in mode 0 only the location overlay stays on the map.
			mMapView.getOverlays().clear();
			mMapView.getOverlays().add(myLocationOverlay); // 加入到图层列表
		}
	}

	/**
	 * Does nothing before initMap has set the controller.
	 */
	private void moveToPoint(GeoPoint point, int zoomSize) {
		if (mMapController != null) {
			mMapController.animateTo(point);
			mMapController.setZoom(zoomSize);
			mMapController.setCenter(point);
		}
	}

	/**
	 * 重新加载数据
	 * 
	 * @param dataLevel
	 */
	private void loadDataLevel(int dataLevel) {
		// Only 1 and 2 load anything; other modes fall through with no load.
		switch (dataLevel) {
		case 1: // 载入商家列表
			loadVenueList();
			break;
		case 2: // 附近的人位置
			loadUserList();
			break;
		}
	}

	/**
	 * 给定坐标标注
	 * 
	 * @param cenPoint
	 */
	public void markerLoaction(GeoPoint cenPoint) {
		// Adds its overlay without clearing, so it stacks on the markers already shown; the
		// address result again goes to onGetAddrResult.
		mkSearch.reverseGeocode(cenPoint);
		Drawable marker_myLocation = this.getResources().getDrawable(R.drawable.my_location);

		MyPositionOverlay mypositionoverlay = new MyPositionOverlay(cenPoint, marker_myLocation);
		mMapView.getOverlays().add(mypositionoverlay);
	}

	/**
	 * 载入商家列表
	 */
	private void loadVenueList() {
		// The loading view is hidden by the OK, OK_MOVE or ERROR message this worker posts.
		showLoading();
		isLoadOk = false;
		new Thread() {
			@Override
			public void run() {
				try {
					// Gives this worker thread its own Looper.
					Looper.prepare();
					shopList = WSVenue.getVenueList(tutuApp.getCurrentUser().getUid(), cenPoint, rangeLong, venueCateVal,
							showNum, 0);
					Log.d("loadVenueList", "商家数量：" + shopList.size());
					// inMoving is read when the result arrives, not when the load started.
					if (!inMoving) {
						handler.sendEmptyMessage(LOAD_SHOP_LIST_OK);
					} else {
						handler.sendEmptyMessage(LOAD_SHOP_LIST_OK_MOVE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOAD_SHOP_LIST_ERROR);
				}

			}
		}.start();
	}

	/**
	 * 载入附近的人列表
	 */
	private void loadUserList() {
		showLoading();
		isLoadOk = false;
		new Thread() {
			@Override
			public void run() {
				try {
					Looper.prepare();
					// Each load fills its own list, so loads started close together (a double tap
					// and its zoom event) don't fill one list; the UI thread reads the last one set.
					ArrayList<User> users = new ArrayList<User>();
					WSUser.getUserList(users, tutuApp.getCurrentUser().getUid(), cenPoint, rangeLong, showNum, 0, 1);
					userList = users;
					if (!inMoving) {
						handler.sendEmptyMessage(LOAD_USER_LIST_OK);
					} else {
						handler.sendEmptyMessage(LOAD_USER_LIST_OK_MOVE);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOAD_USER_LIST_ERROR);
				}

			}
		}.start();
	}

	/**
	 * 标注商家列表
	 */
	private void markerVenueList() {
		// A new overlay is built from the latest shopList on every load.
		markerShoplist = new MapOverItemShop(this, marker, mMapView, popView, true);
		markerShoplist.showAllOverLay(shopList);
		mMapView.getOverlays().clear();
		// An empty result leaves the map with no overlays at all.
		if (markerShoplist.size() > 0) {
			mMapView.getOverlays().add(markerShoplist);
			mMapView.invalidate();
		}

		// Re-enables drag reloads now that the markers match the data.
		isLoadOk = true;

	}

	/**
	 * 标记地点
	 */
	private void markerVenue(Venue venue) {

		markerShoplist = new MapOverItemShop(this, marker, mMapView, popView);
		// Coordinates are stored as millionths of a degree, map_y as latitude and map_x as
		// longitude; 31.23 becomes 31230000.
		cenPoint = new GeoPoint((int) (venue.getMap_y() * 1E6), (int) (venue.getMap_x() * 1E6));
		markerShoplist.showOneOverLay(venue);

		mMapView.getOverlays().clear();

		if (markerShoplist.size() > 0) {
			mMapView.getOverlays().add(markerShoplist);
			// The move is done through handler, after the current setup call has finished.
			handler.sendEmptyMessage(LOAD_OK_MOVE);
		}

	}

	/**
	 * 标注附近的人列表
	 */
	private void markerUserList() {
		// Same pattern as markerVenueList: rebuild, clear, add only when there are users.
		markerUserlist = new MapOverItemUser(this, marker, mMapView, popView);
		markerUserlist.showAllOverLay(userList);
		mMapView.getOverlays().clear();
		if (markerUserlist.size() > 0) {
			mMapView.getOverlays().add(markerUserlist);
		}
		isLoadOk = true;
	}

	// 实时路况开关
	private View.OnClickListener trafficListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Flips the traffic layer and the button image; a toast is shown only when it turns
			// on.
			if (!trafficFlag) {
				mMapView.setTraffic(true);
				trafficFlag = true;
				map_btn_traffic.setBackgroundResource(R.drawable.btn_its_open);
				toastMsg(R.string.map_traffic_open);
			} else {
				mMapView.setTraffic(false);
				trafficFlag = false;
				map_btn_traffic.setBackgroundResource(R.drawable.btn_its_close);
			}
		}
	};

	// 系统定位监听器 定位
	private LocationListener mLocationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// Null updates are ignored, so the last good fix is kept.
			if (location != null) {
				Tutu.curLocation = location;
			}
		}
	};

	private View.OnClickListener digShopListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent_map = new Intent(MapMainActivity.this, DigActivity.class);
			startActivity(intent_map);
		}
	};

	private View.OnClickListener myLocationListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			chooseMapCate(0);
		}
	};

	private View.OnClickListener aroundShopListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			chooseMapCate(1);
		}
	};

	private View.OnClickListener aroundUserListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			chooseMapCate(2);
		}
	};

	private View.OnClickListener searchShopListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			chooseMapCate(3);
		}
	};

	private View.OnClickListener searchUserListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			chooseMapCate(4);
		}
	};

	/**
	 * 打开
	 */
	private SlidingDrawer.OnDrawerOpenListener drawOpenListener = new SlidingDrawer.OnDrawerOpenListener() {
		@Override
		public void onDrawerOpened() {
			flagDrawer = true;
		}
	};
	/**
	 * 关闭
	 */
	private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {
		@Override
		public void onDrawerClosed() {
			flagDrawer = false;
		}
	};

	// MKSearch 反查的回调
	private MKSearchListener mkSearchListener = new MKSearchListener() {
		/**
		 * 返回查询的Poi详情页 Poi检索
		 */
		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {

		}

		/**
		 * 反查返回值 与标注有关
		 */
		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// A failed lookup (an error code and no result) leaves the title and the stored
			// address as they are; an empty address falls back to the default drawer title.
			if (error != 0 || res == null) {
				return;
			}
			if (!"".equals(res.strAddr)) {
				drawer_title.setText("我的位置：" + res.strAddr);
			} else {
				drawer_title.setText(myLocationAdr);
			}
			Tutu.curLocationAddr = res.strAddr;
		}

		/**
		 * 返回步行路线结果 路线分析
		 * 
		 */
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {}

		/**
		 * 返回 驾车导航结果
		 * 
		 */
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {}

		// 返回公交路线结果
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {}

	};

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, so any result, success or error, removes the loading view.
			hideLoading();
			switch (msg.what) {
			// Only hides the loading view.
			case LOCATION_OK: // 定位OK
				break;
			case LOCATION_OK_MOVE: // 定位OK并且移动
				signMyLocation(); // 标注我的位置
				closeDrawer();
				break;
			case LOAD_SHOP_LIST_OK: // 载入商家列表OK
				markerVenueList(); // 标注列表在地图上
				closeDrawer();
				break;
			case LOAD_SHOP_LIST_OK_MOVE: // 载入商家列表OK并且移动
				markerVenueList(); // 标注列表在地图上
				// Markers are drawn first, then the map moves to the center the query used.
				moveToPoint(cenPoint, zoomLevel);
				closeDrawer();
				break;
			case LOAD_SHOP_LIST_ERROR:
				toastMsg(R.string.load_error);
				break;

			case LOAD_OK_MOVE:
				moveToPoint(cenPoint, zoomLevel);
				break;
			case LOAD_USER_LIST_OK:
				markerUserList(); // 加载附近的人列表
				closeDrawer();
				break;
			case LOAD_USER_LIST_OK_MOVE:
				markerUserList(); // 标注列表在地图上
				moveToPoint(cenPoint, zoomLevel);
				closeDrawer();
				break;
			case LOAD_USER_LIST_ERROR:
				toastMsg(R.string.load_error);
				break;
			case LOCATION_ERROR:
				toastMsg(R.string.location_error);
				break;
			case LOCATION_CITY_ERROR:
				toastMsg(R.string.location_error_city);
				break;
			case NAVI_SEARCH_NOINFO_START:
				toastMsg(R.string.text_routeplan_place_from);
				break;
			case NAVI_SEARCH_NOINFO_END:
				toastMsg(R.string.text_routeplan_place_to);
				break;
			case NAVI_SEARCH_NOINFO:
				toastMsg(R.string.navi_search_noinfo);
				break;
			case VENUECATE_LOAD_OK:
				showVenueCate();
				break;
			case VENUECATE_LOAD_ERROR:
				toastMsg(R.string.load_error);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * animateToggle flips the drawer, so the flag check keeps an open drawer from being closed
	 * here.
	 */
	private void openDrawer() {
		if (!flagDrawer) {
			slidingDrawer.animateToggle();
		}
	}

	private void closeDrawer() {
		if (flagDrawer) {
			slidingDrawer.animateToggle();
		}
	}

	/**
	 * 根据地图级别汇报返回数据
	 * 
	 * @param level
	 */
	private void getShowNumByLevel(int level) {
		// Examples: level 18 gives 20 items within 2000 m; level 13 gives 30 within 5000 m; levels
		// 14 to 17 give 40 within 10000 m.
		if (level > 17) {
			showNum = 20;
			rangeLong = 2000;
		} else if (level <= 17 && level < 14) {
			showNum = 30;
			rangeLong = 5000;
		} else {
			showNum = 40;
			rangeLong = 10000;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		long thisTime;
		long moveTime;
		float movesizex;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			firstMoveSize_x = e.getX();
			/**
			 * 计算双击时间
			 */
			thisTime = System.currentTimeMillis();
			lastMoveTime = -1;
			// A press more than a second after the previous one is marked as a possible drag;
			// quicker presses can't start one.
			if (thisTime - lastTouchTime > 1000) {
				lastMoveTime = 1; // long型的值
			}
			// Two presses 100 to 250 ms apart count as a double tap, such as downs at 0 and 180
			// ms; lastTouchTime is cleared so a third quick tap starts a new pair.
			if (thisTime - lastTouchTime > 100 && thisTime - lastTouchTime < 250) {
				onDoubleClick(e);
				lastTouchTime = -1;
			} else {
				lastTouchTime = thisTime;
			}
			break;
		case MotionEvent.ACTION_UP:
			/**
			 * 拖动时间
			 */
			lastMoveSize_x = e.getX();
			moveTime = System.currentTimeMillis();
			movesizex = Math.abs(firstMoveSize_x - lastMoveSize_x);
			// A drag needs more than 100 ms since the recorded press, an eligible press and over
			// 10 px of horizontal travel; from x 200 to x 250 gives 50 px and reloads.
			if (moveTime - lastTouchTime > 100 && lastMoveTime > 0 && movesizex > 10) {
				onDragMove();
			}
			break;
		}
		/**
		 * 处理事件
		 */
		if (zoomFinished) {
			zoomFinished = false;
			invokeZoomFinished();
		}
		// The first event after a reset only records the zoom level.
		if (lastZoomlevel == -1) {
			lastZoomlevel = mMapView.getZoomLevel();
		}
		// A changed level reloads through onZoom; since resetState clears lastZoomlevel, the next
		// event records the level again.
		if (mMapView.getZoomLevel() != lastZoomlevel) {
			invokeZoomEvent(lastZoomlevel, mMapView.getZoomLevel());
			// 纠正最后缩放级别
			lastZoomlevel = mMapView.getZoomLevel();
		}
		return super.dispatchTouchEvent(e);
	}

	/**
	 * 地图事件
	 * 
	 * @param lastZoomLevel
	 * @param zoomLevel
	 * @return
	 */
	public boolean invokeZoomEvent(int lastZoomLevel, int zoomLevel) {
		// Action is -1 when zooming out and 1 when zooming in; the event is stored for onZoom and
		// then cleared by resetState.
		ZoomEvent zoomEvent = new ZoomEvent();
		zoomEvent.setEventTime(System.currentTimeMillis());
		zoomEvent.setZoomLevel(zoomLevel);
		if (lastZoomLevel > zoomLevel) {
			zoomEvent.setAction(-1);
		} else {
			zoomEvent.setAction(1);
		}
		this.zoomEvent = zoomEvent;

		invokeZoomFinished();

		return true;
	}

	/**
	 * onZoom reloads, then resetState clears all gesture state and restores the default range and
	 * count.
	 */
	protected void invokeZoomFinished() {
		inMoving = false;
		onZoom(zoomEvent);
		resetState();
	}

	/**
	 * 缩放事件
	 * 
	 * @param zoom
	 * @return
	 */
	public boolean onZoom(ZoomEvent zoom) {
		// The query center becomes wherever the map now is.
		curZoomlevel = mMapView.getZoomLevel();
		cenPoint = mMapView.getMapCenter();

		mMapController.setCenter(cenPoint);
		inMoving = false;

		// Levels 12 to 19 reload the current mode; above 19 is held at 20, 10 and 11 are set to
		// 11, and lower levels are set to their current value with no reload.
		if (curZoomlevel < 20 && curZoomlevel > 11) {
			loadDataLevel(overLayType); // 重新加载数据
		} else if (curZoomlevel > 19) {
			mMapController.setZoom(20);
		} else if (curZoomlevel > 9 && curZoomlevel < 12) {
			mMapController.setZoom(11);
		} else {
			mMapController.setZoom(curZoomlevel);
		}

		return false;
	}

	/**
	 * Drag 移动
	 */
	private void onDragMove() {
		// Skips mode 0 and any drag while a load is pending.
		if (!isLoadOk || overLayType <= 0) {
			return;
		}
		cenPoint = mMapView.getMapCenter();
		inMoving = false;
		loadDataLevel(overLayType);
	}

	/**
	 * 双击
	 * 
	 * @param e
	 */
	public boolean onDoubleClick(MotionEvent e) {
		// Zooms in around the tap point, then reloads around the new center with the range and
		// count for the new level.
		inMoving = false;
		// The level change this makes can also be caught by the zoom check in dispatchTouchEvent,
		// which then reloads once more through onZoom.
		mMapController.zoomInFixing((int) e.getX(), (int) e.getY());
		cenPoint = mMapView.getMapCenter();
		mMapController.animateTo(cenPoint);

		curZoomlevel = mMapView.getZoomLevel();
		mMapController.setCenter(cenPoint);
		// 根据地图级别获取返回数据条数
		getShowNumByLevel(curZoomlevel);
		loadDataLevel(overLayType); // 重新加载数据
		return false;
	}

	/**
	 * 重置
	 * 
	 * @return
	 */
	protected boolean resetState() {
		// Restores the gesture fields and the default zoom, count and range used for the next
		// load.
		inMoving = false;
		zoomEvent = null;
		lastTouchTime = -1;
		lastMoveTime = -1;
		firstMoveSize_x = -1;
		lastMoveSize_x = -1;
		lastZoomlevel = -1;
		zoomFinished = false;
		zoomLevel = 17;
		showNum = 20;
		rangeLong = 2000;
		return true;
	}

	private void toastMsg(int resId) {
		Toast.makeText(getApplicationContext(), getResources().getString(resId), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onDestroy() {
		// Nulled after destroy so the onPause and onResume checks skip it.
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (mBMapMan != null) {
			// Location updates are removed before the manager stops, and onResume adds them back
			// before starting it again.
			mBMapMan.getLocationManager().removeUpdates(mLocationListener);
			mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mBMapMan != null) {
			mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
			mBMapMan.start();
		}
		super.onResume();
	}

	/* 展现加载小菊花 */
	private void showLoading() {
		// Both the layout and the bar are shown, and hideLoading hides both.
		myloadingbar.setPressed(true);
		myloadingLayout.setVisibility(View.VISIBLE);
		myloadingbar.setVisibility(View.VISIBLE);
	}

	/* 关闭加载小菊花 */
	private void hideLoading() {
		myloadingbar.setPressed(false);
		myloadingLayout.setVisibility(View.GONE);
		myloadingbar.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on an open drawer closes it and consumes the key; when opened with fromsign 1, back
		// finishes the screen; other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			if (flagDrawer) {
				slidingDrawer.animateToggle();
				flagDrawer = false;
				return true;
			} else if(fromsign == 1){
				finish();
			}
		}

		return false;

	}
}
