/*
 * Lets the user pick a location. Any tap on the map moves the shared pop-up to that point and
 * shows a fixed prompt in it. Tapping the prompt returns the point to the calling activity as a
 * "coord" extra and finishes that activity. Drawing and touch handling go straight to the base
 * overlay.
 */
package com.midelix.tutu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.venue.DigActivity;

public class MapOverSign extends Overlay {
	private GeoPoint curpoint;
	private Context context;
	private Drawable drawable;
	private MapView mMapView;
	private View mPopView;

	public MapOverSign(Context context, Drawable drawable, MapView mapView,
			View popView) {
		this.context = context;
		this.drawable = drawable;
		mMapView = mapView;
		mPopView = popView;
	}

	@Override
	public void draw(Canvas canvas, MapView mapview, boolean flag) {
		super.draw(canvas, mapview, flag);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return super.onTouchEvent(event, mapView);
	}

	@Override
	public boolean onTap(GeoPoint geoPoint, MapView mapview) {
		// The pop-up's bottom centre is anchored to the exact tapped point, not to a marker.
		mapview.updateViewLayout(mPopView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, geoPoint,
				MapView.LayoutParams.BOTTOM_CENTER));
		mPopView.setVisibility(View.VISIBLE);
		final TextView shop_name_text = (TextView) mPopView
				.findViewById(R.id.shop_name_text);
		shop_name_text.setText("点击标注该点");
		// Captured as finals so that the click handler uses this tap's point and the activity.
		final GeoPoint curPoint = geoPoint;
		// The constructor's context must be an Activity, because setResult and finish are called
		// on it.
		final Activity curContext = (Activity) context;
		shop_name_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toast shows raw microdegree integers with latitude first, e.g. 39909000 and
				// then 116397000.
				Toast.makeText(curContext,
						"纬度：" + curPoint.getLatitudeE6() + "，经度："
								+ curPoint.getLongitudeE6(), Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(curContext, DigActivity.class);
				// The "coord" extra is "longitude,latitude" in degrees, with longitude first, the
				// reverse of the toast, e.g. "116.397,39.909". It is returned with result code 1
				// before finishing.
				intent.putExtra("coord", curPoint.getLongitudeE6() / 1E6 + ","
						+ curPoint.getLatitudeE6() / 1E6);
				curContext.setResult(1, intent);
				curContext.finish();
			}
		});
		return super.onTap(geoPoint, mapview);
	}
}
