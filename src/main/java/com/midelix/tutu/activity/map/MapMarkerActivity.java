/*
 * Shows a map that marks either the venue passed in the "venue" extra or the user's own position,
 * and can plan a driving, transit or walking route from the current fix to that venue. Nearly
 * every step runs through the handler: onCreate posts LOAD_OK_VIEW, and the handler then sets up
 * the engine and chooses venue or own-location mode. Location updates write Tutu.curLocation,
 * which later reads turn into GeoPoints. Search callbacks replace the map overlays with the
 * result, and the handler hides the loading spinner before it acts on any message.
 */
package com.midelix.tutu.activity.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.midelix.tutu.Tutu;
import com.midelix.tutu.activity.R;
import com.midelix.tutu.adapter.MapOverItemShop;
import com.midelix.tutu.adapter.MapOverSign;
import com.midelix.tutu.bean.Venue;
import com.midelix.tutu.location.MyLocation;

/**
 * 地图类 显示地图标注地点
 */
public class MapMarkerActivity extends MapActivity {

	private Button map_btn_location; // 切换至我的位置的按钮
	private Button route_button; // 路线规划
	private TextView myplace_info;
	private ProgressBar loading_small; // 分析本地地区读取效果动画
	private BMapManager mBMapMan; // 地图引擎管理类
	private MapView mMapView; // 地图类
	private GeoPoint cenPoint; // location point 地图中心点
	private MapController mMapController; // 地图控制类
	private MyLocationOverlay myLocationOverlay; // 我的位置
	private View popView; // 弹出的view
	private MKSearch mkSearch = null; // 地图检索核心模块MKSearch，提供搜索及生成几何点集的能力
	private MyLocation myLocation; // 我的位置
	private double mLat; // 我的位置纬度信息
	private double mLon; // 我的位置经度信息
	/**
	 * Used by moveToPoint and signMyLocation; route results zoom to 16 instead.
	 */
	private int zoomLevel = 17; // 初始放大倍数
	/**
	 * Index chosen in the route dialog: 1 is transit, 2 is walking, and any other value is
	 * driving.
	 */
	private int naviPlan = 0; // 路线规划方案
	private Venue venue = null; // 标注的场馆
	private MapOverItemShop markerShoplist = null; // 标注场馆的覆写类
	private MapOverSign mapOver = null; // 选点覆写类

	private static final int LOCATION_ERROR = 0;
	private static final int LOCATION_OK = 1;
	private static final int LOCATION_OK_MOVE = 2;
	private static final int LOAD_OK_MOVE = 3;
	private static final int LOAD_OK_VIEW = 4;
	private static final int NAVI_SEARCH_NOINFO = 12;

	// 我的位置动作监听
	private View.OnClickListener locationButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getMyLocation();// 获得我的地址信息
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_marker);
		findView();
		// Posting the message instead of calling directly means initMap runs only after onCreate
		// has returned.
		handler.sendEmptyMessage(LOAD_OK_VIEW); // 加载完毕
	}

	/**
	 * 加载界面
	 */
	private void findView() {
		myplace_info = (TextView) findViewById(R.id.myplace_info);
		route_button = (Button) findViewById(R.id.route_button);
		map_btn_location = (Button) findViewById(R.id.map_btn_location);
		map_btn_location.setOnClickListener(locationButtonListener);
		// 分析本地地点读取效果动画
		loading_small = (ProgressBar) findViewById(R.id.layout_loading_small);

		// 选择规划路线方案
		route_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseNaviPlan(); // 选择规划路线
			}
		});
	}

	/**
	 * mBMapMan stays null until this runs, so the onPause and onResume hooks do nothing before
	 * then; this method registers the location listener itself.
	 */
	private void initMap() {
		mBMapMan = new BMapManager(getApplication());
		mBMapMan.init("YOUR_BAIDU_MAP_KEY",
				null);
		super.initMapActivity(mBMapMan);
		mMapView = (MapView) findViewById(R.id.mapview);
		mMapController = mMapView.getController();

		myLocation = new MyLocation(mBMapMan); // 获得定位对象
		mkSearch = new MKSearch(); // 获得搜索对象

		myLocation.requestLocationUpdates(mLocationListener);
		mkSearch.init(mBMapMan, mkSearchListener);

		popView = super.getLayoutInflater().inflate(R.layout.map_popview, null);
		// 宽高自适应，底部居中
		mMapView.addView(popView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER));
	}

	// 执行
	private void showVenueOrMyLocation() {
		try {
			// With no extras, getExtras returns null and the resulting exception is caught, so
			// venue stays null and the own-location branch runs.
			venue = (Venue) getIntent().getExtras().getSerializable("venue");// 获得场馆标注变量
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (venue != null) {
			markerVenue(venue); // 标注场馆
		} else {
			getMyLocation(); // 我的位置
			Drawable mark = this.getResources().getDrawable(
					R.drawable.my_location); // 获取标注图标
			// The thread started by getMyLocation can only have its LOCATION_OK_MOVE handled on
			// this same UI thread after this method returns, so mapOver is set by then and
			// signMyLocation puts it back on the map.
			mapOver = new MapOverSign(MapMarkerActivity.this, mark,
					mMapView, popView); // 标注我的位置覆写类
			mMapView.getOverlays().clear();// 清除地图覆盖物
			mMapView.getOverlays().add(mapOver);// 加入我的位置
		}
	}

	// 选择路线规划方案
	private void chooseNaviPlan() {
		// The current naviPlan is preselected; a choice updates the button from the same array
		// index, closes the dialog and sends NAVI_SEARCH_OK to start the search.
		AlertDialog.Builder build = new AlertDialog.Builder(MapMarkerActivity.this)
				.setTitle(R.string.map_route_plan).setSingleChoiceItems(
						R.array.route_text, naviPlan,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {
								naviPlan = item;
								// 改变路线规划按钮文字
								route_button.setText(getResources()
										.getStringArray(R.array.route_text)[item]);
								// 取消选择项，消失我的选择对话框
								dialog.dismiss();
                                //搜索路线结果
								handler.sendEmptyMessage(NAVI_SEARCH_OK);
							}
						});
		build.show();
	}

	
	// 搜索
	private void doNaviPlan(int item) {
		showLoading(); // 加载本地地点动画
		cenPoint = myLocation.getPoint(Tutu.curLocation); // 获得当前位置信息
		MKPlanNode stNode = new MKPlanNode(); // 开始
		stNode.pt = cenPoint; // 当前位置信息
		MKPlanNode enNode = new MKPlanNode();// 结束
		// GeoPoint takes microdegrees, with map_y as latitude and map_x as longitude: 39.9 × 1E6
		// gives 39900000, and the cast drops any fraction past six decimals.
		enNode.pt = new GeoPoint((int) (venue.getMap_y() * 1E6), (int) (venue // 场馆信息
				.getMap_x() * 1E6));
		// 步行
		if (naviPlan == 2) {
			mkSearch.walkingSearch(null, stNode, null, enNode);
		} else if (naviPlan == 1) {// 公交
			mkSearch.setTransitPolicy(4);
			mkSearch.transitSearch(null, stNode, enNode);
		} else {// 默认驾车路线
			mkSearch.setDrivingPolicy(0);
			mkSearch.drivingSearch(null, stNode, null, enNode);
		}
	}

	// 地址搜索监听
	private MKSearchListener mkSearchListener = new MKSearchListener() {

		// 根据坐标反查地址的回调函数
		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// A failed lookup (an error code and no result) or an empty address leaves the label
			// unchanged.
			if (error != 0 || res == null) {
				return;
			}
			if (!"".equals(res.strAddr)) {
				myplace_info.setText("我的位置："
						+ res.strAddr);
				myplace_info.setVisibility(View.VISIBLE);// 可见
			}
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
			// Only the first route of the first plan is drawn, and clearing the overlays first
			// removes the venue marker or any earlier route.
			if (res != null && res.getPlan(0) != null) { // no result or no plan: no route found
				// 地图路线覆盖物
				RouteOverlay routeOverlay = new RouteOverlay(
						MapMarkerActivity.this, mMapView);
				routeOverlay.setData(res.getPlan(0).getRoute(0));
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(routeOverlay);
				mMapView.invalidate(); // 刷新地图

				hideLoading(); // 隐藏动画
				// An empty overlay means the plan held no drawable route, which is reported the
				// same way as no result at all.
				if (routeOverlay.size() == 0) { // 没有找到路线
					handler.sendEmptyMessage(NAVI_SEARCH_NOINFO);
				} else {
					mMapController.setZoom(16); // 放大倍数
					mMapController.animateTo(res.getStart().pt);// 移动中心点坐标
				}
			} else {
				handler.sendEmptyMessage(NAVI_SEARCH_NOINFO);
			}
		}

		// POI 检索结果，不处理
		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
			// Transit draws the whole first plan, not a single route, because TransitOverlay takes
			// the plan itself.
			if (res != null && res.getPlan(0) != null) { // no result or no plan: no route found
				// 地图路线覆盖物
				TransitOverlay transitOverlay = new TransitOverlay(
						MapMarkerActivity.this, mMapView);
				transitOverlay.setData(res.getPlan(0));
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(transitOverlay);
				mMapView.invalidate(); // 刷新地图

				hideLoading(); // 隐藏动画
				if (transitOverlay.size() == 0) { // 没有找到路线
					handler.sendEmptyMessage(NAVI_SEARCH_NOINFO);
				} else {
					mMapController.setZoom(16); // 放大倍数
					mMapController.animateTo(res.getStart().pt);// 移动中心点坐标
				}
			} else {
				handler.sendEmptyMessage(NAVI_SEARCH_NOINFO);
			}
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
			// Handled the same way as the driving result.
			if (res != null && res.getPlan(0) != null) { // no result or no plan: no route found
				// 地图路线覆盖物
				RouteOverlay routeOverlay = new RouteOverlay(
						MapMarkerActivity.this, mMapView);
				routeOverlay.setData(res.getPlan(0).getRoute(0));
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(routeOverlay);
				mMapView.invalidate(); // 刷新地图

				hideLoading(); // 隐藏动画
				if (routeOverlay.size() == 0) { // 没有找到路线
					handler.sendEmptyMessage(NAVI_SEARCH_NOINFO);
				} else {
					mMapController.setZoom(16); // 放大倍数
					mMapController.animateTo(res.getStart().pt);// 移动中心点坐标
				}
			} else {
				handler.sendEmptyMessage(NAVI_SEARCH_NOINFO);
			}
		}

	};

	// 地图移动至目标点
	private void moveToPoint(GeoPoint point, int zoomSize) {
		// animateTo starts a pan, and setCenter then places the point at the centre at the new
		// zoom level.
		mMapController.animateTo(point); // 中心点坐标
		mMapController.setZoom(zoomSize); // 放大倍数
		mMapController.setCenter(point); // 设置地图中心点
	}

	// 标记我的位置
	private void signMyLocation() {
		mMapController.setCenter(cenPoint); // 设置地图中心点
		mMapController.animateTo(cenPoint); // 移动中心点坐标
		mMapController.setZoom(zoomLevel); // 放大倍数
		if (myLocationOverlay == null) { // one overlay follows the location for every later call
			myLocationOverlay = new MyLocationOverlay(MapMarkerActivity.this, // 描述我的位置
					mMapView);
			myLocationOverlay.enableMyLocation();// 设置显示我的位置
		}
		// Clearing drops any route or venue overlay, so this view shows only the position marker
		// and the picked point.
		mMapView.getOverlays().clear(); // 清除地图资源
		mMapView.getOverlays().add(myLocationOverlay);// 添加我的位置
		if (mapOver != null) {
			mMapView.getOverlays().add(mapOver); // the pick-a-point overlay stays on the map
		}
	}

	// 标注场馆
	private void markerVenue(Venue venue) {
		markerShoplist = new MapOverItemShop(MapMarkerActivity.this, getResources()
				.getDrawable(R.drawable.my_location), mMapView, popView);
		cenPoint = new GeoPoint((int) (venue.getMap_y() * 1E6),
				(int) (venue.getMap_x() * 1E6)); // 场馆坐标
		// Only when the overlay ends up holding an item are the map, route button and centre
		// changed; otherwise route_button's visibility is left as it was.
		markerShoplist.showOneOverLay(venue);// 添加场馆
		if (markerShoplist.size() > 0) {
			mMapView.getOverlays().clear(); // 清除地图资源
			mMapView.getOverlays().add(markerShoplist);// 添加场馆
			route_button.setVisibility(View.VISIBLE);// 规划路线按钮可见
            //移动至场馆位置
			handler.sendEmptyMessage(LOAD_OK_MOVE);
		}
	}

	// 获取当前所在位置
	private void getMyLocation() {
		showLoading(); // 加载本地地点动画
		// The fix is read off the UI thread, and the handler carries the result back to the thread
		// that owns the views.
		new Thread() { // 启动一条线程
			@Override
			public void run() {
				cenPoint = myLocation.getPoint(Tutu.curLocation); // 获得当前位置信息
				// Reverse geocoding runs only when there is a fix; its answer comes later through
				// onGetAddrResult, while LOCATION_OK_MOVE is sent either way.
				if (Tutu.curLocation != null) {
					mkSearch.reverseGeocode(cenPoint);// 搜索
				}
				handler.sendEmptyMessage(LOCATION_OK_MOVE); // 标注我的位置
			}
		}.start();
	}

	// 定位监听
	private LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// Null updates are ignored, so the last good fix stays in Tutu.curLocation.
			if (location != null) {
				Tutu.curLocation = location;
			}
		}
	};

	private static final int NAVI_SEARCH_OK = 11;
	private static final int NAVI_SEARCH_NOINFO_START = 9;
	private static final int NAVI_SEARCH_NOINFO_END = 10;

	// 消息处理者
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message ends the spinner first, so each case that starts new work, such as
			// doNaviPlan, turns it on again itself.
			hideLoading();
			switch (msg.what) {
			case LOCATION_ERROR: // 定位失败
				toastMsg(R.string.location_error);
				break;
			case LOCATION_OK_MOVE:
				signMyLocation();
				break;
			case LOAD_OK_MOVE:
				moveToPoint(cenPoint, zoomLevel);
				break;
			// Only onCreate sends this, so the engine and the overlay choice are set up once for
			// each activity.
			case LOAD_OK_VIEW:
				initMap(); // 初始化地图相关的
				showVenueOrMyLocation();
				break;
			case NAVI_SEARCH_NOINFO: // 没有线路
				toastMsg(R.string.navi_search_noinfo);
				break;
			case NAVI_SEARCH_OK: // 路线拟定成功
			    doNaviPlan(naviPlan);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	private void showLoading() {
		loading_small.setPressed(true);
		loading_small.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		loading_small.setPressed(false);
		loading_small.setVisibility(View.GONE);
	}

	private void toastMsg(int resid) {
		Toast.makeText(MapMarkerActivity.this.getApplicationContext(),
				getResources().getString(resid), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		// Clearing the field stops onPause and onResume from touching a destroyed engine.
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (mBMapMan != null) {
			// Location updates and the engine stop while the screen is hidden; onResume restarts
			// both in the same order.
			mBMapMan.getLocationManager().removeUpdates(mLocationListener);
			mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mBMapMan != null) {
			mBMapMan.getLocationManager().requestLocationUpdates(
					mLocationListener);
			mBMapMan.start();
		}
		super.onResume();
	}

}
