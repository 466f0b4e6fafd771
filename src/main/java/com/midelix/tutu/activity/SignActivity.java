/*
 * Shows a paged list of venues near the device or in the current city, filtered by a keyword, a
 * venue category and a chosen search radius. On creation a location task finds the position and
 * its onPostExecute starts the first list load. Meanwhile a worker thread fetches venue categories
 * and hands them back through the handler to fill the category spinner. Searches are typed in a
 * full-screen popup that also shows cached past keywords. Keyword, category, radius, page and
 * position live in fields that both load tasks read. Tapping the footer appends the next page;
 * tapping a venue opens its detail screen.
 */
package com.midelix.tutu.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.midelix.tutu.Tutu;
import com.midelix.tutu.activity.map.MapMainActivity;
import com.midelix.tutu.activity.venue.DigActivity;
import com.midelix.tutu.activity.venue.VenueActivity;
import com.midelix.tutu.adapter.VenueAdapter;
import com.midelix.tutu.api.WSVenue;
import com.midelix.tutu.bean.Config;
import com.midelix.tutu.bean.User;
import com.midelix.tutu.bean.Venue;
import com.midelix.tutu.bean.VenueCate;
import com.midelix.tutu.location.MyLocation;
import com.midelix.tutu.util.DataUtil;
import com.midelix.tutu.view.ListFooterView;

import java.util.ArrayList;
import java.util.List;

public class SignActivity extends ListActivity{
	
	private User user;
	
	/**
	 * Map point of the last known position; stays null until the location task or the listener
	 * sets it, and while null UpdateVenueListTask skips position-based requests.
	 */
	private GeoPoint cenpoint;
	private View headloadingLayout;
	private TextView headloadingTextView;
	private View headLayout;
	/**
	 * Tracks whether footerview is currently attached to the list, so it is added or removed at
	 * most once per state change.
	 */
	private boolean hasFooter;
	private View loadingView;
	private VenueAdapter listAdapter;

	private Button button_reset;
	private EditText edit_text_search;
	private EditText edit_search;
	private TutuApplication tutuApp;

	private AsyncTask<Void, Void, List<Venue>> updateVenueListTask;
	private AsyncTask<Void, Void, GeoPoint> updatePostionTask;
	private ListFooterView footerview;
	private View noResultView;
	private TextView text_no_result;
	/**
	 * 1-based page number sent with each venue request; reset to 1 by doUpdateVenueList and raised
	 * by one for each footer tap.
	 */
	private int page = 1;
	private LayoutInflater mInflater;
	private ArrayAdapter<String> adapterSearchLog;
	private ListView search_log_list;
	
	private VenueCate venuecate;
	private static final int VENUECATE_LOAD_OK = 1;
	private static final int VENUECATE_LOAD_ERROR = 2;
	private static final int SEARCH_LOG_LOAD_OK = 5;
	
	/**
	 * Radius value parsed from distances_text_value for the current choice; used only by
	 * position-based queries.
	 */
	private int searchDistance = 0;
	private String distanceText = "";
	private Config config;
	/**
	 * Index of the chosen distance entry; index 3 switches both load tasks to a city-wide query
	 * using curCityId.
	 */
	private int curDistance = 0;
	private Button button_distances;
	private TextView text_distances;
	private int curCityId = 0;
	private String[] distanceArr;
	
	private String keyword="";
	/**
	 * Category key sent with each venue query; 0 after a reset, otherwise parsed from the category
	 * key array in doSearch.
	 */
	private int searchType = 0;
	private int searchTypeSelectedId;
	
	private ArrayAdapter<String> venueCateAdapter;
	private Spinner search_type;
	private String searchLogCache = "shop_search_log.txt"; // 搜索记录缓存文件
	private ArrayList<String> searchLogList = new ArrayList<String>();
	private PopupWindow mSearchPopupWindow;
	private View venueSearchView;
	private Button button_search;
	private boolean issearch;
	private MyLocation mylocation;
	
	//每页列表数
	private int avgpage = Tutu.avgpage;

	/**
	 * Created on the main thread, so messages sent from the category worker thread run their UI
	 * updates on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VENUECATE_LOAD_OK:
				initVenueCateInfo();
				break;

			case VENUECATE_LOAD_ERROR:
				Toast.makeText(SignActivity.this,
						R.string.load_error, Toast.LENGTH_SHORT).show();
				break;
				
			case SEARCH_LOG_LOAD_OK:
				adapterSearchLog.notifyDataSetChanged();
				search_log_list.setVisibility(View.VISIBLE);
				break;
			
			}
			super.handleMessage(msg);
		}
	};
	private View.OnClickListener inputSearchBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showVenueSearchView();
			
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign);
		
		// The user is read once here, and its uid is sent with every venue query.
		this.tutuApp = (TutuApplication)getApplication();
		this.user=tutuApp.getCurrentUser();
		
		// When started with issearch true, the back key finishes this screen (see onKeyDown).
		issearch = getIntent().getBooleanExtra("issearch", false);
		mylocation = new MyLocation(this);
		
		button_distances = (Button)findViewById(R.id.button_distances);
		button_distances.setOnClickListener(distancesBtnListener);
		
		//获得距离选择列表
		distanceArr  =  getResources().getStringArray(R.array.distances_text);
		// The first distance entry is the default; a failure here leaves searchDistance at
		// 0 and the button text unset.
		try {
			this.curCityId=Tutu.config.getCity_id();
			initDistances(0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mInflater = LayoutInflater.from(this);
		loadingView = mInflater.inflate(R.layout.loading, null)
				.findViewById(R.id.view_loading);
		loadingView.setVisibility(View.GONE);

		headloadingLayout = findViewById(R.id.layout_loading);
		headloadingTextView = (TextView) headloadingLayout
				.findViewById(R.id.loading_text);
		
		headLayout = mInflater.inflate(R.layout.venue_search_bar, null);
		noResultView = headLayout.findViewById(R.id.layout_no_result);
		text_no_result = (TextView) headLayout
				.findViewById(R.id.text_no_result);
		edit_search = (EditText) headLayout.findViewById(R.id.edit_search);
		button_reset = (Button) headLayout.findViewById(R.id.button_reset);
		button_reset.setOnClickListener(resetBtnListener);
		edit_search.setOnClickListener(inputSearchBtnListener);
		// The search bar is added as a non-selectable header, so list positions shift by one:
		// position 0 is the header and venue i sits at position i+1, which onListItemClick relies
		// on.
		getListView().addHeaderView(headLayout, null, false);
		// Hidden until the first load finishes; UpdateVenueListTask shows it.
		headLayout.setVisibility(View.GONE);

		listAdapter = new VenueAdapter(this);
		setListAdapter(listAdapter);
		
		// The popup fills the screen and holds the keyword box, the category spinner and the
		// search-log list.
		venueSearchView = super.getLayoutInflater().inflate(R.layout.search_venue, null);
		mSearchPopupWindow = new PopupWindow(venueSearchView,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		button_search = (Button) venueSearchView.findViewById(R.id.button_search);
		search_type  = (Spinner)venueSearchView.findViewById(R.id.search_type);
		button_search.setOnClickListener(searchBtnListener);
		edit_text_search = (EditText) venueSearchView
				.findViewById(R.id.edit_text_search);
		edit_text_search.setOnEditorActionListener(searchActionListener);
		edit_text_search.addTextChangedListener(searchWatcher);
		search_log_list = (ListView) venueSearchView
				.findViewById(R.id.search_log_list);

		footerview = new ListFooterView(this);
		
		//更新位置
		if(updatePostionTask == null){
			updatePostionTask = new UpdatePostionTask();
		}
		updatePostionTask.execute();
		
		//更新分类
		getVenueCateInfo();
		
	}

	private View.OnClickListener searchBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			keyword = edit_text_search.getText().toString();
			doSearch();
		}
	};
	private View.OnClickListener resetBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			initSearchLogData();
			doUpdateVenueList();
		}
	};

	private TextView.OnEditorActionListener searchActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returns false, so the editor action is not marked as handled.
			keyword = v.getText().toString();
			doSearch();
			return false;
		}
	};
	
	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every edit reloads the log entries for the current text, so the suggestion list
			// follows the typing.
			keyword = edit_text_search.getText().toString();
			getSearchLogData();

		}
	};
	
	private void showVenueSearchView() {
		// Focusable lets the popup's EditText take input; the keyboard is then toggled and the log
		// list refreshed.
		mSearchPopupWindow.setFocusable(true);
		mSearchPopupWindow.setTouchable(true);
		mSearchPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mSearchPopupWindow.showAtLocation(venueSearchView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		mSearchPopupWindow.update();	
		
		InputMethodManager imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		initSearchLog();
		
	}
	
	
	private void initSearchLog() {
		// A new adapter is built each time the popup opens, but it wraps the same searchLogList
		// that getSearchLogData refills.
		adapterSearchLog = new ArrayAdapter<String>(this,
				R.layout.list_item_simple, searchLogList);
		search_log_list.setAdapter(adapterSearchLog);
		search_log_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Picking a past keyword runs the search with it at once.
						keyword = adapterSearchLog.getItem(position).toString();
						doSearch();
					}
				});
		getSearchLogData();
	}

	private void getVenueCateInfo() {
		new Thread() {
			@Override
			public void run() {
				try {
					// Runs on a worker thread; a null result sends no message, leaving the spinner
					// empty, while an exception shows a load-error toast through the handler.
					venuecate = WSVenue.getVenueCateInfo(tutuApp.getCurrentUser(),false);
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

	private void initVenueCateInfo() {
		// Names fill the spinner in the same order as getCateKeyArray, which doSearch indexes by
		// the selected position.
		venueCateAdapter = new ArrayAdapter<String>(this,
				R.layout.myspinner,
				venuecate.getCateNameArray());
		venueCateAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		search_type.setAdapter(venueCateAdapter);
	}

	// 读搜索缓存信息
	private void getSearchLogData() {
		// Refills the shared list in place, so any adapter already wrapping it sees the new
		// entries after notifyDataSetChanged.
		searchLogList.clear();
		searchLogList.addAll(DataUtil.getCacheArray(searchLogCache,
				keyword));
		if (searchLogList != null) {
			handler.sendEmptyMessage(SEARCH_LOG_LOAD_OK);
		}
	}
	
	/**
	 * Clears keyword and category and hides the reset button; resetBtnListener then reloads the
	 * unfiltered list.
	 */
	private void initSearchLogData() {
		keyword ="";
		searchType = 0;
		edit_search.setText("");
		edit_text_search.setText("");
		button_reset.setVisibility(View.GONE);
	}
	
	// 提交搜索请求
	private void doSearch() {
		// An empty keyword shows a hint toast and leaves the popup open without loading.
		if ("".equals(keyword) || keyword == null) {
			Toast.makeText(SignActivity.this,
					R.string.text_search_venue_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		mSearchPopupWindow.dismiss();
		// For an ArrayAdapter the item id equals its position, so this indexes the category key
		// array; e.g. selecting the third name picks getCateKeyArray()[2]. If categories never
		// loaded, searchType keeps its previous value.
		searchTypeSelectedId = (int) search_type.getSelectedItemId();
		if (venuecate!=null){
			searchType = Integer.parseInt(venuecate.getCateKeyArray()[searchTypeSelectedId]);
		}
		doUpdateVenueList();
		// The search bar shows the active keyword, and the reset button appears so it can be
		// cleared.
		this.edit_search.setText(keyword);
		button_reset.setVisibility(View.VISIBLE);

		// 写缓存
		try {
			// The keyword is saved to the log file after the load starts; a write failure is only
			// logged.
			DataUtil.addCacheArray(keyword, searchLogCache);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	private void doUpdateVenueList() {
		// A new task per call, since each AsyncTask instance runs once; a new search starts at page 1.
		page = 1;
		updateVenueListTask = new UpdateVenueListTask();
		updateVenueListTask.execute();
	}


	private class UpdateVenueListTask extends
			AsyncTask<Void, Void, List<Venue>> {
		@Override
		protected void onPreExecute() {
			// The previous result's footer is removed before loading, so no stale more-row shows
			// during the reload.
			if (hasFooter) {
				getListView().removeFooterView(footerview);
				hasFooter = false;
			}
			noResultView.setVisibility(View.GONE);
			headloadingLayout.setVisibility(View.VISIBLE);
			headloadingTextView.setText(R.string.new_places_loading);
		}

		@Override
		protected List<Venue> doInBackground(Void... params) {
			List<Venue> list = null;
			try {
				// Index 3 queries by city id; any other index needs a position, and with cenpoint
				// still null no request is made and list stays null, which onPostExecute reports
				// as a load error.
				if (curDistance == 3){
					list = WSVenue.getVenueList(user.getUid(), keyword,curCityId, Tutu.avgpage,
							page, searchType);
				}else if (cenpoint != null){
					list = WSVenue.getVenueList(user.getUid(), cenpoint, searchDistance,
							keyword, searchType, Tutu.avgpage, page);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Venue> list) {
			headloadingLayout.setVisibility(View.GONE);
			headLayout.setVisibility(View.VISIBLE);

			// null means the request failed or was skipped; the current list contents are kept.
			if (list == null) {
				if (hasFooter) {
					getListView().removeFooterView(footerview);
					hasFooter = false;
				}
				Toast.makeText(SignActivity.this,
						R.string.load_error, Toast.LENGTH_SHORT).show();
			} else {
				if (list.size() == 0) {
					text_no_result.setText(R.string.text_no_venue);
					noResultView.setVisibility(View.VISIBLE);
					Toast.makeText(SignActivity.this,
							R.string.text_no_venue, Toast.LENGTH_SHORT).show();
				} else {
					noResultView.setVisibility(View.GONE);
					// A full page means more may exist, so the footer is shown; e.g. if avgpage
					// were 10, 10 results add the footer and 7 remove it.
					if (list.size() >= avgpage && !hasFooter) {
						getListView().addFooterView(footerview);
						hasFooter = true;
					} else if (hasFooter && list.size() < avgpage) {
						getListView().removeFooterView(footerview);
						hasFooter = false;
					}
				}

				// A new load replaces the list rather than appending to it.
				listAdapter.clear();
				listAdapter.addAll(list);
				listAdapter.notifyDataSetChanged();
				super.onPostExecute(list);
			}
		}
	}
	
	/**
	 * 更新位置
	 */
	private class UpdatePostionTask extends AsyncTask<Void, Void, GeoPoint> {
		@Override
		protected void onPreExecute() {
			headloadingLayout.setVisibility(View.VISIBLE);
			headloadingTextView.setText(R.string.message_locating);
			noResultView.setVisibility(View.GONE);
			// The list is emptied while locating, so venues for an older position are not shown.
			listAdapter.clear();
			listAdapter.notifyDataSetChanged();
		}

		@Override
		protected GeoPoint doInBackground(Void... params) {
			try {
				// AsyncTask worker threads can be reused and Looper.prepare throws if the thread
				// already has a looper, hence the catch.
				Looper.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
			long startime = System.currentTimeMillis();
			Location location;
			// Polls the location source until it yields a fix or 10000 ms pass; a fix already
			// stored in Tutu.curLocation skips the loop entirely.
			while (Tutu.curLocation == null) {
				Tutu.curLocation = mylocation.getLocation();
				if ((System.currentTimeMillis() - startime) > 10000) {
					break;
				}
			}
			location = Tutu.curLocation;
			return mylocation.getPoint(location);
		}

		@Override
		protected void onPostExecute(GeoPoint geoPoint) {
			cenpoint = geoPoint;
			if (cenpoint != null) {
				Toast.makeText(SignActivity.this,R.string.message_position_located, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SignActivity.this,R.string.loaction_load_error, Toast.LENGTH_SHORT).show();
			}
			// The list is loaded either way; without a point, only the city-wide distance choice
			// can return results.
			doUpdateVenueList();
		}

	}
	
	private View.OnClickListener distancesBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			chooseRange();
		}
	};
	
	//距离初始化
	private void initDistances(int which){
		// distances_text and distances_text_value are parallel arrays: index which gives both the
		// button label and the numeric radius, so both need the same length and order.
		distanceText = getResources()
				.getStringArray(R.array.distances_text)[which];

		// 限定Coupon所在店铺的显示范围
		searchDistance = Integer.parseInt(getResources()
				.getStringArray(R.array.distances_text_value)[which]);
		button_distances.setText(distanceText);
		button_distances.setVisibility(View.VISIBLE);
	}

	//距离选择
	private void chooseRange() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.text_distances)
				.setSingleChoiceItems(distanceArr, curDistance, new DialogInterface.OnClickListener(){

							
							public void onClick(DialogInterface dialog,
									int which) {
								curDistance = which;
								try{
									initDistances(curDistance);
									config = Tutu.config;
									config.setDistances(curDistance);
									Tutu.config = config;
								}catch (Exception e){
									e.printStackTrace();
								}
								dialog.dismiss();
								doUpdateVenueList();
							}
									});
		
		builder.show();

	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Position count+1 is the footer, since the header takes position 0; e.g. with 10 venues,
		// position 11 loads the next page and position 3 opens getItem(2).
		if (position == listAdapter.getCount() + 1) {
			if (listAdapter.getCount() != 0) {
				// page is raised before the task runs, so MoreVenueListTask fetches the following
				// page.
				page++;
				new MoreVenueListTask().execute();
			}
		} else {
			Intent intent = new Intent(this, VenueActivity.class);
			intent.putExtra("venue", listAdapter.getItem(position - 1));
			startActivity(intent);
		}
	}
	
	private class MoreVenueListTask extends
			AsyncTask<Void, Void, List<Venue>> {
		@Override
		protected void onPreExecute() {
			// Shows the footer's progress indicator until onPostExecute hides it.
			footerview.setPBVisible();
		}

		@Override
		protected List<Venue> doInBackground(Void... params) {
			List<Venue> list = null;
			try {
				// Paging uses the first page's query: by city for index 3, else by position.
				list = curDistance == 3 ? WSVenue.getVenueList(user.getUid(), keyword, curCityId, Tutu.avgpage, page, searchType)
						: WSVenue.getVenueList(user.getUid(), cenpoint, searchDistance,
						keyword, searchType, Tutu.avgpage, page);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Venue> list) {
			footerview.setPBGone();
			if (list == null) {
				if (hasFooter) {
					getListView().removeFooterView(footerview);
					hasFooter = false;
				}
				Toast.makeText(SignActivity.this,
						R.string.load_error, Toast.LENGTH_SHORT).show();
			} else {
				// Same footer rule as the first page: a full page keeps the footer, a short one
				// removes it.
				if (list.size() >= avgpage && !hasFooter) {
					getListView().addFooterView(footerview);
					hasFooter = true;
				} else if (hasFooter && list.size() < avgpage) {
					getListView().removeFooterView(footerview);
					hasFooter = false;
				}

				// Appends to the current list, unlike UpdateVenueListTask, which replaces it.
				listAdapter.addAll(list);
				listAdapter.notifyDataSetChanged();
				super.onPostExecute(list);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("onKeyDown", ":" + keyCode);
		// Only the first back press (repeat count 0) is handled: it closes the popup if open and
		// finishes the activity when opened as a search.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (mSearchPopupWindow.isShowing())
				mSearchPopupWindow.dismiss();
			if(issearch){
				finish();
			}
		}
		// Returns false, so the key is not reported as consumed.
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_shop_list, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the three listed menu items and false for any other.
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.item_menu_refresh:
			doUpdateVenueList();
			break;
		case R.id.item_menu_add:
			Intent intent = new Intent(this,DigActivity.class);
			startActivity(intent);
			break;
		case R.id.item_menu_map:
			goMapActivity();
			break;
		default:
			result = false;
			break;
		}
		return result;
	}
	
	private void goMapActivity() {
		Intent intent_map = new Intent(this, MapMainActivity.class);
		// Both extras are read by MapMainActivity; their values are fixed at 1 here.
		intent_map.putExtra("overlaytype", 1);
		intent_map.putExtra("fromsign", 1);
		startActivity(intent_map);
	}
	
	@Override
	protected void onPause() {
		if (mylocation != null) {
			// Location updates arrive only while the activity is in the foreground: removed here,
			// requested again in onResume.
			mylocation.removeUpdates(mLocationListener);
		}
		super.onPause();

	}

	@Override
	protected void onResume() {
		if (mylocation != null) {
			mylocation.requestLocationUpdates(mLocationListener);
		}
		super.onResume();
	}
	
	private LocationListener mLocationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// Each fix updates both the shared location and cenpoint, so the next load, page or
			// refresh uses the newer position.
			Tutu.curLocation = location;
			cenpoint = mylocation.getPoint(location);
		}
	};
	
}
