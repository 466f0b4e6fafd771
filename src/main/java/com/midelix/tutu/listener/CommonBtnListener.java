/*
 * One listener class serves several buttons by action name, and an unknown action does nothing.
 */
package com.midelix.tutu.listener;

import android.view.View;

import com.midelix.tutu.activity.MoreActivity;

/**
 * A click listener chosen by an action name. "user_logout" asks to log out; the view must belong
 * to a MoreActivity.
 */
public class CommonBtnListener implements View.OnClickListener {

	private String action;

	public CommonBtnListener(String action) {
		this.action = action;
	}

	@Override
	public void onClick(View v) {
		// The cast throws ClassCastException when the view's context is not a MoreActivity.
		if ("user_logout".equals(action)) {
			((MoreActivity) v.getContext()).confirmCheckOutDialog(v.getContext());
		}
	}
}
