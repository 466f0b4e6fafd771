/* Stand-in of the map SDK (com.baidu.mapapi): a renderer, a location device and a vendor's search
 * service cannot be had here; this plain stand-in lets the app's code run. */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain map: a background with the overlays drawn over it, no tiles. The centre of the view
 * shows the map centre; the scale follows the zoom level (see Projection).
 */
public class MapView extends ViewGroup {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	/**
	 * Stored but never drawn; the SDK's map shows a traffic layer when it is on.
	 */
	private boolean traffic;
	private float downX;
	private float downY;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public void setTraffic(boolean on) {
		traffic = on;
	}

	public Projection getProjection() {
		return projection;
	}

	void moveTo(GeoPoint center, int zoom) {
		this.center = center;
		this.zoom = zoom;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightSpec);
		setMeasuredDimension(w, h);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (pointOf(child) != null) {
				measureChild(child, widthSpec, heightSpec);
			} else {
				child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			}
		}
	}

	/** Children with a point sit at its screen position, aligned by their gravity; others fill. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			GeoPoint point = pointOf(child);
			if (point == null) {
				child.layout(0, 0, r - l, b - t);
				continue;
			}
			Point p = projection.toPixels(point, null);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int align = ((LayoutParams) child.getLayoutParams()).align;
			int horizontal = align & Gravity.HORIZONTAL_GRAVITY_MASK;
			int vertical = align & Gravity.VERTICAL_GRAVITY_MASK;
			int x = horizontal == Gravity.CENTER_HORIZONTAL ? p.x - w / 2 : horizontal == Gravity.RIGHT ? p.x - w : p.x;
			int y = vertical == Gravity.CENTER_VERTICAL ? p.y - h / 2 : vertical == Gravity.BOTTOM ? p.y - h : p.y;
			child.layout(x, y, x + w, y + h);
		}
	}

	private static GeoPoint pointOf(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		return lp instanceof LayoutParams ? ((LayoutParams) lp).point : null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFEDEAE2);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	/** Every event goes to the overlays, topmost first; a tap also goes to their onTap. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		List<Overlay> list = new ArrayList<Overlay>(overlays);
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		// A drag never pans the map here and there is no pinch zoom, unlike the SDK's MapView;
		// only taps are handled.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
				GeoPoint tapped = projection.fromPixels((int) event.getX(), (int) event.getY());
				for (int i = list.size() - 1; i >= 0; i--) {
					if (list.get(i).onTap(tapped, this)) {
						break;
					}
				}
			}
		}
		return true;
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = 81;
		public GeoPoint point;
		public int align;

		/** align is a Gravity value: 81 is bottom centre. */
		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.align = alignment;
		}
	}
}
