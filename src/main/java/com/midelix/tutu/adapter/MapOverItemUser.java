/*
 * Places a marker for each User at that user's latitude and longitude on a Baidu MapView and shows
 * a shared pop-up over the tapped marker. Users become OverlayItems with the nickname as title and
 * the user's JSON as snippet, and populate() makes the overlay read them back through size() and
 * createItem(). A marker tap moves the pop-up there and shows the nickname, which opens that
 * user's profile when tapped. Any tap on the map hides the pop-up before the inherited handling
 * runs.
 */
package com.midelix.tutu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.user.ProfileActivity;
import com.midelix.tutu.bean.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MapOverItemUser extends ItemizedOverlay<OverlayItem> {
	private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	private MapView mMapView;
	private View mPopView;
	private Activity mContext;
	private User curUser;

	public MapOverItemUser(Activity context, Drawable marker, MapView mapView,
			View popView) {
		super(boundCenterBottom(marker));
		mContext = context;
		mMapView = mapView;
		mPopView = popView;
	}

	/**
	 * Adds to any markers already present, and one populate() call covers the whole batch.
	 */
	public void showAllOverLay(ArrayList<User> list) {
		for (User user : list) {
			addItem(user);
		}
		populate();
	}

	public void showOneOverLay(User user) {
		addItem(user);
		populate();
	}

	/**
	 * Maps categories 3 and 2 to their own markers and all others to the first; addItem always
	 * passes 0, so every user gets the first marker.
	 */
	public Drawable getMarkIcon(int cateId) {
		Drawable drawable1 = mContext.getResources().getDrawable(
				R.drawable.shop_marker1);
		Drawable drawable2 = mContext.getResources().getDrawable(
				R.drawable.shop_marker2);
		Drawable drawable3 = mContext.getResources().getDrawable(
				R.drawable.shop_marker3);
		if (cateId == 3) {
			return drawable3;
		}
		if (cateId == 2) {
			return drawable2;
		}
		return drawable1;
	}

	private void addItem(User user) {
		// Degrees are scaled to microdegrees, e.g. a latitude of 31.23 becomes 31230000, truncated
		// toward zero.
		GeoPoint point = new GeoPoint((int) (user.getmLat() * 1E6),
				(int) (user.getmLon() * 1E6));
		OverlayItem oi = new OverlayItem(point, user.getNickname(),
				user.getJson());
		oi.setMarker(getMarkIcon(0));
		mGeoList.add(oi);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		mapView.getProjection();
		// Gives each item's marker bottom-centre bounds so that its tip sits on the point before
		// the inherited drawing.
		for (int index = size() - 1; index >= 0; index--) {
			OverlayItem overLay = getItem(index);

			Drawable marker = overLay.getMarker(0);

			boundCenterBottom(marker);
		}
		super.draw(canvas, mapView, shadow);
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mGeoList.get(i);
	}

	@Override
	public int size() {
		return mGeoList.size();
	}

	@Override
	protected boolean onTap(int i) {
		showTap(i);
		return true;
	}

	@Override
	public boolean onTap(GeoPoint geoPoint, MapView mapView) {
		mPopView.setVisibility(View.GONE);
		return super.onTap(geoPoint, mapView);
	}

	private void showTap(int i) {
		// Focuses the tapped item and places the pop-up's bottom centre on its point.
		setFocus(mGeoList.get(i));
		GeoPoint pt = mGeoList.get(i).getPoint();
		mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, pt,
				MapView.LayoutParams.BOTTOM_CENTER));
		mPopView.setVisibility(View.VISIBLE);
		try {
			// The User shown here and passed to ProfileActivity is rebuilt from the snippet JSON.
			JSONObject jb = new JSONObject(mGeoList.get(i).getSnippet());
			curUser = new User(jb);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Looked up in the activity's layout, not inside mPopView.
		TextView shopName = (TextView) mContext
				.findViewById(R.id.shop_name_text);
		shopName.setText(curUser.getNickname());
		shopName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ProfileActivity.class);
				intent.putExtra("user", curUser);
				mContext.startActivity(intent);
			}
		});
	}

}
