/*
 * A footer row for paged lists. The constructor inflates item_footer into this layout, finds its
 * progress bar and hides it. Callers then toggle the bar with setPBVisible and setPBGone around
 * each page load.
 */
package com.midelix.tutu.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.midelix.tutu.activity.R;

/**
 * The "more" row of a paged list (item_footer), with a progress bar shown while a page loads.
 */
public class ListFooterView extends LinearLayout {

	private ProgressBar more_progress;

	public ListFooterView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_footer, this);
		more_progress = (ProgressBar) findViewById(R.id.more_progress);
		// The bar starts hidden, so the row shows no spinner until a load begins.
		setPBGone();
	}

	public void setPBVisible() {
		more_progress.setVisibility(View.VISIBLE);
	}

	public void setPBGone() {
		more_progress.setVisibility(View.GONE);
	}
}
