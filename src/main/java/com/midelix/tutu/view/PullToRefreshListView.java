/*
 * Adds pull-to-refresh to a ListView by watching touches in dispatchTouchEvent and driving a
 * four-state header through setState. While not refreshing, a downward drag at the top of the list
 * pads the header open and moves it between PULL_TO_REFRESH and RELEASE_TO_REFRESH. Lifting in the
 * release state calls refresh; lifting earlier returns to TAP_TO_REFRESH. The header stays in
 * REFRESHING, ignoring drags and taps, until the owner calls onRefreshComplete.
 */
package com.midelix.tutu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midelix.tutu.activity.R;

/**
 * A ListView with a header row (pull_to_refresh_header) at position 0. Dragging the list down
 * past the header's height while at the top and releasing, or tapping the header, calls the
 * OnRefreshListener; onRefreshComplete resets the header.
 */
public class PullToRefreshListView extends ListView {

	/**
	 * These are the header states kept in mRefreshState. setState is the only method that changes
	 * it, and it also updates the header's text, arrow and spinner to match.
	 */
	private static final int TAP_TO_REFRESH = 1;
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	private OnRefreshListener mOnRefreshListener;
	private View mRefreshView;
	private TextView mRefreshViewText;
	private ImageView mRefreshViewImage;
	private ProgressBar mRefreshViewProgress;
	private TextView mRefreshViewLastUpdated;
	private int mRefreshState;
	/**
	 * The header's layout top padding, read once before any drag so that every reset returns to
	 * it.
	 */
	private int mRefreshOriginalTopPadding;
	/**
	 * Y position of the last ACTION_DOWN, the origin for measuring the pull.
	 */
	private float mDownY;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated with this list as parent for its layout params but not attached, because
		// addHeaderView attaches it below.
		mRefreshView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mRefreshViewText = (TextView) mRefreshView.findViewById(R.id.pull_to_refresh_text);
		mRefreshViewImage = (ImageView) mRefreshView.findViewById(R.id.pull_to_refresh_image);
		mRefreshViewProgress = (ProgressBar) mRefreshView.findViewById(R.id.pull_to_refresh_progress);
		mRefreshViewLastUpdated = (TextView) mRefreshView.findViewById(R.id.pull_to_refresh_updated_at);
		mRefreshOriginalTopPadding = mRefreshView.getPaddingTop();
		mRefreshView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mRefreshState != REFRESHING) {
					refresh();
				}
			}
		});
		// As a header, this row takes adapter position 0, so data rows start at position 1 in
		// getView and in click callbacks.
		addHeaderView(mRefreshView);
		// Sets the tap label and hides the spinner before any touch arrives.
		resetHeader();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	/** Ends a refresh: shows lastUpdated (when not null) and puts the header back. */
	public void onRefreshComplete(CharSequence lastUpdated) {
		// A null argument keeps whatever last-updated text was shown before.
		if (lastUpdated != null) {
			mRefreshViewLastUpdated.setText(lastUpdated);
			mRefreshViewLastUpdated.setVisibility(View.VISIBLE);
		}
		resetHeader();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// During a refresh every event goes straight to the ListView, so the header neither
		// stretches nor starts another refresh.
		if (mRefreshState != REFRESHING) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Half the drag distance stretches the header while the list is at its top.
				int pull = (int) (event.getY() - mDownY) / 2;
				// The cast applies before the division, so a drag of 301.5 pixels gives 301 / 2 =
				// 150. An upward drag gives a negative pull and leaves the header alone.
				if (getFirstVisiblePosition() == 0 && pull > 0) {
					mRefreshView.setPadding(mRefreshView.getPaddingLeft(), mRefreshOriginalTopPadding + pull,
							mRefreshView.getPaddingRight(), mRefreshView.getPaddingBottom());
					// The threshold is the header's height as last laid out. A pull of 150 against
					// a header 200 pixels tall stays PULL_TO_REFRESH; against one 100 pixels tall
					// it becomes RELEASE_TO_REFRESH.
					setState(pull > mRefreshView.getHeight() ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
				}
				break;
			case MotionEvent.ACTION_UP:
			// CANCEL is treated like UP, so a gesture taken over by a parent can still start a
			// refresh from the release state.
			case MotionEvent.ACTION_CANCEL:
				// From TAP_TO_REFRESH nothing happens here, so an ordinary tap or scroll leaves
				// the header as it is.
				if (mRefreshState == RELEASE_TO_REFRESH) {
					refresh();
				} else if (mRefreshState == PULL_TO_REFRESH) {
					resetHeader();
				}
				break;
			}
		}
		// The event always reaches ListView as well, so scrolling and item clicks keep working
		// alongside the pull tracking.
		return super.dispatchTouchEvent(event);
	}

	private void refresh() {
		setState(REFRESHING);
		// The state becomes REFRESHING before the listener runs. A listener that finishes at once
		// and calls onRefreshComplete therefore ends in TAP_TO_REFRESH.
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	private void resetHeader() {
		setState(TAP_TO_REFRESH);
	}

	private void setState(int state) {
		mRefreshState = state;
		// Only these two states restore the padding; PULL_TO_REFRESH and RELEASE_TO_REFRESH keep
		// the stretch set by the last move.
		if (state == REFRESHING || state == TAP_TO_REFRESH) {
			mRefreshView.setPadding(mRefreshView.getPaddingLeft(), mRefreshOriginalTopPadding,
					mRefreshView.getPaddingRight(), mRefreshView.getPaddingBottom());
		}
		mRefreshViewImage.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		// The arrow points up once releasing would refresh.
		mRefreshViewImage.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		mRefreshViewProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case TAP_TO_REFRESH:
			mRefreshViewText.setText(R.string.pull_to_refresh_tap_label);
			break;
		case PULL_TO_REFRESH:
			mRefreshViewText.setText(R.string.pull_to_refresh_pull_label);
			break;
		case RELEASE_TO_REFRESH:
			mRefreshViewText.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFRESHING:
			mRefreshViewText.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		}
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
