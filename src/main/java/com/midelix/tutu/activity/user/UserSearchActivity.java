/*
 * Lets the user search other users by keyword and search type, either within a chosen range around
 * their position or within the configured city, and browse the results in pages. Each full search
 * runs UpdateUserList, which resets page to 1, refreshes cenpoint, replaces the list and shows the
 * header bar. Tapping the footer runs MoreUserListTask, which advances page and appends rows. Both
 * tasks read the shared fields keyword, searchType, curDistance, searchDistance, cenpoint and
 * page, and both keep hasFooter in step with whether the footer view is attached. Submitted
 * keywords are stored in a cache file and offered back as a filtered list of earlier searches.
 */
package com.midelix.tutu.activity.user;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.midelix.tutu.Tutu;
import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.activity.map.MapMainActivity;
import com.midelix.tutu.adapter.ExtUserListAdapter;
import com.midelix.tutu.api.WSUser;
import com.midelix.tutu.bean.ExtUser;
import com.midelix.tutu.location.MyLocation;
import com.midelix.tutu.util.DataUtil;
import com.midelix.tutu.view.ListFooterView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class UserSearchActivity extends ListActivity {
	/**
	 * Page size: a result with at least this many rows is taken to have more pages, so it gets the
	 * footer.
	 */
	private int avgpage = Tutu.avgpage;

	private View noResultView;
	private LayoutInflater mInflater;
	private View headLayout;

	private Button button_map;
	private Button button_distances;

	private Spinner search_type;
	private ArrayAdapter<String> searchTypeadapter;
	private Button search_btn;
	private EditText edit_search;
	
	private View search_log_layout;
	private ArrayAdapter<String> adapterSearchLog;
	private ListView words_list;
	private EditText edit_search_head;
	private Button button_reset;

	private ExtUserListAdapter listAdapter;
	private ListFooterView footerview;
	/**
	 * Tracks whether footerview is attached, so it is never added twice and never removed when
	 * absent.
	 */
	private boolean hasFooter;

	private TutuApplication tutuApp;

	private int searchType;
	/**
	 * Maps a spinner position to the type sent with the search. The spinner array must have no
	 * more than three entries, or the lookup in onItemSelected runs past the end.
	 */
	private final int[] searchTypes = {0, 1, 2};
	/**
	 * Null until first set and empty after a reset; doSearch ignores both values.
	 */
	private String keyword;
	
	private int searchDistance = 0;
	private String distanceText = "";
	/**
	 * Index into the distances arrays; index 3 switches both tasks to the city search.
	 */
	private int curDistance = 0;
	/**
	 * Read once when the activity is created, so every city search and every later page uses this
	 * value.
	 */
	private int curCityId = Tutu.config.getCity_id();
	private MyLocation mylocation;
	/**
	 * Set only by UpdateUserList and reused unchanged by MoreUserListTask.
	 */
	private GeoPoint cenpoint;

	private ArrayList<String> searchLogList = new ArrayList<String>();

	/**
	 * Cache file name that DataUtil uses to read and store earlier keywords.
	 */
	private String searchLogCache = "user_search_log.txt";
	
	/**
	 * One-based page number; UpdateUserList resets it to 1 and MoreUserListTask raises it before
	 * each request.
	 */
	private int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_search_user);
		tutuApp = ((TutuApplication) getApplication());

		try {
			// Index 2 is the item preselected in the range dialog; initDistances(curDistance) below
			// sets its distance for the first search.
			curDistance = 2;
		} catch (Exception e) {
			e.printStackTrace();

		}
		mylocation = new MyLocation(this);

		button_distances = (Button) findViewById(R.id.button_distances);
		// Must run after button_distances is found, because it writes the label into that button.
		initDistances(curDistance);
		button_distances.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseRange();
			}
		});
		
		button_map = (Button) findViewById(R.id.button_map);
		button_map.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_map = new Intent(UserSearchActivity.this,
						MapMainActivity.class);
				intent_map.putExtra("overlaytype", 2);//show user on map
				startActivity(intent_map);
			}
		});

		mInflater = LayoutInflater.from(this);
		headLayout = mInflater.inflate(R.layout.user_search_bar, null);
		noResultView = findViewById(R.id.layout_no_result);
		// The header is added as not selectable, so position 0 never reaches onListItemClick as a
		// row, and adapter row i sits at list position i+1.
		getListView().addHeaderView(headLayout, null, false);
		// Hidden until the first search finishes; UpdateUserList shows it again in onPostExecute.
		headLayout.setVisibility(View.GONE);

		edit_search_head = (EditText) headLayout.findViewById(R.id.edit_search_head);
		edit_search_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getSearchLogData();
			}
		});

		button_reset = (Button) headLayout.findViewById(R.id.button_reset);
		button_reset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initSearchLogData();
				// Reset clears the keyword to an empty string and searches again without a filter,
				// keeping the type and range.
				doUserSearch();
			}
		});

		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(tutuApp.getCurrentUser().getNickname());

		search_type = (Spinner) findViewById(R.id.search_type);
		searchTypeadapter = new ArrayAdapter<String>(this,
				R.layout.myspinner, getResources().getStringArray(R.array.search_user_type));
		searchTypeadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		search_type.setAdapter(searchTypeadapter);
		search_type
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Changing the type does not start a search; it applies to the next one.
						searchType = searchTypes[position];
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		search_btn = (Button) findViewById(R.id.search_btn);
		search_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// edit_search is assigned further down in onCreate. This listener reads it only
				// when clicked, after it has been set.
				keyword = edit_search.getText().toString();
				doSearch();
			}
		});

		search_log_layout = findViewById(R.id.search_log_layout);
		words_list = (ListView) findViewById(R.id.search_log_list);

		adapterSearchLog = new ArrayAdapter<String>(this,
				R.layout.list_item_simple, searchLogList);
		words_list.setAdapter(adapterSearchLog);

		words_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping an earlier keyword runs it directly; doSearch then copies it into the
				// header and hides the log.
				keyword = adapterSearchLog.getItem(position).toString();
				doSearch();
			}

		});

		
		edit_search = (EditText) findViewById(R.id.edit_search);
		edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				keyword = v.getText().toString();
				doSearch();
				// Returning false lets the editor's default action handling go ahead after the
				// search has started.
				return false;
			}
		});
		edit_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit updates keyword and reopens the log filtered by it. Text that was
				// typed but never submitted therefore becomes the keyword of a later range change
				// or footer load.
				keyword = edit_search.getText().toString();
				getSearchLogData();
			}
		});

		footerview = new ListFooterView(this);
		listAdapter = new ExtUserListAdapter(this);
		setListAdapter(listAdapter);
		
		// keyword has not been set yet, so this first search runs with a null keyword and the
		// default range.
		doUserSearch();
	}
	
    /**
     * Reads the label and the numeric value at the same index from two parallel string arrays, so
     * both must list the ranges in the same order. The value must parse as an int, or parseInt
     * throws. Example: which = 2 takes the third label and the third value.
     */
    private void initDistances(int which)
    {
		distanceText = getResources().getStringArray(R.array.distances_text)[which];
		searchDistance = Integer.parseInt(getResources().getStringArray(R.array.distances_text_value)[which]);
		
		button_distances.setText(distanceText);
		button_distances.setVisibility(View.VISIBLE);
    }
	
	private void chooseRange()
    {
		new AlertDialog.Builder(this)
	     .setTitle(R.string.text_distances)
	     .setSingleChoiceItems(R.array.distances_text, curDistance, new DialogInterface.OnClickListener() {
		  @Override
		  public void onClick(DialogInterface dialog, int which) {
		   curDistance = which;
		   initDistances(curDistance);
		   dialog.dismiss();
		   doUserSearch();
		  }

	     }).show();
    }
	
	/**
	 * Only clears the keyword and the header; the caller starts the search.
	 */
	private void initSearchLogData() {
		keyword = "";
		edit_search_head.setText("");
		button_reset.setVisibility(View.GONE);
	}

	private void getSearchLogData() {
		search_log_layout.setVisibility(View.VISIBLE);
		searchLogList.clear();
		// The list is rebuilt in place because adapterSearchLog wraps searchLogList itself;
		// notifyDataSetChanged then redraws it.
		searchLogList.addAll(DataUtil.getCacheArray(searchLogCache, keyword));
		adapterSearchLog.notifyDataSetChanged();
	}

	public void doSearch() {
		// A null or empty keyword does nothing, and the result list and the log stay as they are.
		if (!TextUtils.isEmpty(keyword)) {
			edit_search_head.setText(keyword);
			button_reset.setVisibility(View.VISIBLE);
			// The search starts before the keyword is cached. A failure to cache is only printed,
			// so it never stops the search.
			doUserSearch();
			try {
				DataUtil.addCacheArray(keyword, searchLogCache);
			} catch (Exception e) {
				e.printStackTrace();
			}
			search_log_layout.setVisibility(View.GONE);
		}
	}

	public void doUserSearch(){
        new UpdateUserList().execute();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// With the header at position 0, rows fill 1 to getCount() and the footer comes next. For
		// example, 20 results put rows at 1–20 and the footer at 21.
		if (position == listAdapter.getCount() + 1) {
			// footer is clicked!
			if (listAdapter.getCount() != 0){
			    new MoreUserListTask().execute();
			}
		} else {
			// list positions are offset by the header row
			if (listAdapter.getCount()!=0){
				Intent intent = new Intent(this, ProfileActivity.class);
				intent.putExtra("user", listAdapter.getItem(position-1).getUser());
				startActivity(intent);
			}
		}
	}

	private class MoreUserListTask extends AsyncTask<Void, Void, List<ExtUser>> {

		@Override
		protected void onPreExecute() {
			// Raised on the UI thread before doInBackground reads it, so the request asks for the
			// next page; after a fresh search, page goes from 1 to 2.
			page++;
			footerview.setPBVisible();
		}

		@Override
		protected List<ExtUser> doInBackground(Void... params) {
			List<ExtUser> userlist = null;
			try {
				// A curDistance of 3 searches within curCityId and sends 0 as the last argument.
				// Any other choice searches around cenpoint within searchDistance and
				// sends 1. This task does not refresh cenpoint, so later pages use the point of
				// the last full search.
				if (curDistance == 3) {
					userlist = WSUser.searchUser(tutuApp.getCurrentUser()
							.getUid(), searchType, keyword, curCityId, page, 0);
				} else {
					userlist = WSUser.searchUser(tutuApp.getCurrentUser()
							.getUid(), searchType, keyword,
							cenpoint, searchDistance, page, 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return userlist;
		}

		@Override
		protected void onPostExecute(List<ExtUser> userlist) {
			footerview.setPBGone();
			if (userlist == null) {
				if (hasFooter) {
					getListView().removeFooterView(footerview);
					hasFooter = false;
				}
				Toast.makeText(UserSearchActivity.this, R.string.load_error,
						Toast.LENGTH_SHORT).show();
			} else {
				// A page of at least avgpage rows adds or keeps the footer, and a shorter page
				// removes it. With a page size of 20, a 20-row page shows the footer and a 12-row
				// page hides it.
				if (userlist.size() >= avgpage
						&& hasFooter == false) {
					getListView().addFooterView(footerview);
					hasFooter = true;
				} else if (hasFooter
						&& userlist.size() < avgpage) {
					getListView().removeFooterView(footerview);
					hasFooter = false;
				}

                // Appends to the current rows rather than replacing them.
                listAdapter.addAll(userlist);
                listAdapter.notifyDataSetChanged();
				super.onPostExecute(userlist);
			}
		}

	}	
	
	private class UpdateUserList extends
			AsyncTask<Void, Void, List<ExtUser>> {

		@Override
		protected void onPreExecute() {
			// a new search always starts from the first page
			page = 1;
			headLayout.setVisibility(View.GONE);
		}

		@Override
		protected List<ExtUser> doInBackground(Void... params) {
			List<ExtUser> userlist = null;
			try {
				// With no current location, the previous cenpoint is kept; it is null until a
				// location has been seen.
				if (Tutu.curLocation != null) {
					cenpoint = mylocation.getPoint(Tutu.curLocation);
				}
				// Same city-or-range choice as MoreUserListTask, with page held at 1 by
				// onPreExecute.
				if (curDistance == 3) {
					userlist = WSUser.searchUser(tutuApp.getCurrentUser()
							.getUid(), searchType, keyword, curCityId, page, 0);
				} else {
					userlist = WSUser.searchUser(tutuApp.getCurrentUser()
							.getUid(), searchType, keyword,
							cenpoint, searchDistance, page, 1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return userlist;
		}

		@Override
		protected void onPostExecute(List<ExtUser> userlist) {
			// The header comes back whether or not the load failed; on failure the old rows
			// remain.
			headLayout.setVisibility(View.VISIBLE);
			if (userlist == null) {
				if (hasFooter) {
					getListView().removeFooterView(footerview);
					hasFooter = false;
				}
				Toast.makeText(UserSearchActivity.this, R.string.load_error,
						Toast.LENGTH_SHORT).show();
			} else {
				// An empty result still clears the list below, so old rows and the footer vanish
				// along with the toast.
				if (userlist.size() == 0) {
					Toast.makeText(UserSearchActivity.this, R.string.text_no_user,
							Toast.LENGTH_SHORT).show();
				}
				// Same page-full footer rule as in MoreUserListTask.
				if (userlist.size() >= avgpage
						&& hasFooter == false) {
					getListView().addFooterView(footerview);
					hasFooter = true;
				} else if (hasFooter
						&& userlist.size() < avgpage) {
					getListView().removeFooterView(footerview);
					hasFooter = false;
				}

                // Clearing first makes a new search replace the rows instead of adding to them.
                listAdapter.clear();
                listAdapter.addAll(userlist);
                listAdapter.notifyDataSetChanged();
				super.onPostExecute(userlist);
			}
		}

	}

}
