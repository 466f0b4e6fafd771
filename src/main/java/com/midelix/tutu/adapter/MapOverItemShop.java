/*
 * Places one marker per Venue on a Baidu MapView and shows a shared pop-up view above the tapped
 * marker. Venues become OverlayItems in mGeoList, each carrying the venue's JSON as its snippet,
 * and populate() makes the overlay read them back through size() and createItem(). A marker tap
 * moves the pop-up to that point, rebuilds the Venue from the snippet and shows its name and a
 * toast with its address. Tapping the name then opens the venue screen or hides the pop-up,
 * depending on isLink, and a tap on the map hides the pop-up first.
 */
package com.midelix.tutu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.venue.VenueActivity;
import com.midelix.tutu.bean.Venue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MapOverItemShop extends ItemizedOverlay<OverlayItem> {
	/**
	 * Backing list for the overlay; newly added items appear only after populate() runs.
	 */
	private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	private MapView mMapView;
	private View mPopView;
	private Activity mContext;
	private Venue curVenue;
	/**
	 * Set only by the five-argument constructor. When true, tapping the pop-up name opens
	 * VenueActivity; otherwise it closes the pop-up.
	 */
	private boolean isLink = false;

	public MapOverItemShop(Activity context, Drawable marker, MapView mapView,
			View popView) {
		super(boundCenterBottom(marker));
		mContext = context;
		mMapView = mapView;
		mPopView = popView;
	}

	public MapOverItemShop(Activity context, Drawable marker, MapView mapView,
			View popView, boolean navi) {
		super(boundCenterBottom(marker));
		mContext = context;
		mMapView = mapView;
		mPopView = popView;
		isLink = navi;
	}

	/**
	 * Appends to the existing markers rather than replacing them, and calls populate() once after
	 * the whole batch.
	 */
	public void showAllOverLay(List<Venue> list) {
		for (Venue shop : list) {
			addItem(shop);
		}
		populate();
	}

	public void showOneOverLay(Venue venue) {
		addItem(venue);
		populate();
	}

	private void addItem(Venue venue) {
		// Degrees are scaled to the microdegrees GeoPoint takes, latitude from getMap_y and
		// longitude from getMap_x; e.g. 39.909 becomes 39909000, and the cast truncates toward
		// zero.
		GeoPoint point = new GeoPoint((int) (venue.getMap_y() * 1E6),
				(int) (venue.getMap_x() * 1E6));
		OverlayItem oi = new OverlayItem(point, venue.getVenue(),
				venue.getJson());
		oi.setMarker(getMarkIcon(venue.getCateid()));
		mGeoList.add(oi);
	}

	public Drawable getMarkIcon(int cateId) {
		Drawable drawable1 = mContext.getResources().getDrawable(
				R.drawable.shop_marker1);
		Drawable drawable2 = mContext.getResources().getDrawable(
				R.drawable.shop_marker2);
		Drawable drawable3 = mContext.getResources().getDrawable(
				R.drawable.shop_marker3);
		// Categories 3 and 2 get their own markers; every other id, including 0, falls back to the
		// first.
		if (cateId == 3) {
			return drawable3;
		}
		if (cateId == 2) {
			return drawable2;
		}
		return drawable1;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		mapView.getProjection();
		// Applies bottom-centre bounds to each item's own marker, set in addItem, so that the
		// icon's bottom centre sits on the point before the inherited drawing.
		for (int index = size() - 1; index >= 0; index--) {
			OverlayItem overLay = getItem(index);

			Drawable marker = overLay.getMarker(0);

			boundCenterBottom(marker);
		}
		super.draw(canvas, mapView, shadow);
	}

	/**
	 * Converts a size in sp to pixels for the display and falls back to system resources when
	 * there is no context; e.g. 14sp at a scaled density of 2.0 gives 28px.
	 */
	public void setTextSize(Paint paintText, int textSize) {
		Resources r;
		if (mContext == null) {
			r = Resources.getSystem();
		} else {
			r = mContext.getResources();
		}
		float fontSize = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, textSize, r.getDisplayMetrics());
		paintText.setTextSize((int) fontSize);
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
		// Returning true marks the marker tap as handled.
		return true;
	}

	@Override
	public boolean onTap(GeoPoint geoPoint, MapView mapView) {
		// Every tap on the map hides the pop-up before the inherited tap handling runs.
		mPopView.setVisibility(View.GONE);
		return super.onTap(geoPoint, mapView);
	}

	private void showTap(int i) {
		setFocus(mGeoList.get(i));
		GeoPoint pt = mGeoList.get(i).getPoint();
		// Anchors the pop-up with its bottom centre on the tapped marker's point.
		mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, pt,
				MapView.LayoutParams.BOTTOM_CENTER));
		mPopView.setVisibility(View.VISIBLE);
		try {
			// The Venue is rebuilt from the JSON snippet that addItem stored, not kept as an
			// object.
			JSONObject jb = new JSONObject(mGeoList.get(i).getSnippet());
			curVenue = new Venue(jb);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The name view is looked up in the activity's layout, not inside mPopView.
		TextView shopName = (TextView) mContext
				.findViewById(R.id.shop_name_text);
		shopName.setText(curVenue.getVenue());
		shopName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLink) {
					Intent intent = new Intent(mContext, VenueActivity.class);
					intent.putExtra("venue", curVenue);
					mContext.startActivity(intent);
				} else {
					mPopView.setVisibility(View.GONE);
				}
			}
		});
		Toast.makeText(mContext, curVenue.getAddress(), Toast.LENGTH_SHORT)
				.show();
	}
}
