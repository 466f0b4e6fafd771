/*
 * Fills the rows of a points ranking list from User items held by BaseCacheListAdapter. Each row
 * shows a rank taken from its list position, the user's nickname and point total. The row whose
 * uid matches TutuApplication's current user is drawn in red.
 */
package com.midelix.tutu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.bean.User;

public class PointRankAdapter extends BaseCacheListAdapter<User> {
	
	private LayoutInflater layoutInflater;
	private TutuApplication app;
	
	public PointRankAdapter(Context context, TutuApplication app){
		super(context);
		layoutInflater = LayoutInflater.from(context);
		this.app = app;
	}

	/**
	 * Inflates a row only when no convertView is passed in for reuse. Every text and colour is
	 * rewritten on each call, so a recycled row never shows the previous user.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null){
			convertView = layoutInflater.inflate(R.layout.list_item_rank_item, null);
		}
		
		User user = getItem(position);
		
		TextView rank_item_sort = (TextView) convertView.findViewById(R.id.rank_item_sort);
		// The rank comes from the position alone, so the items must already be in ranking order:
		// position 0 shows "1" and position 9 shows "10".
		rank_item_sort.setText(String.valueOf(position + 1));
		
		TextView rank_item_name = (TextView) convertView.findViewById(R.id.rank_item_name);
		rank_item_name.setText(user.getNickname());
		
		TextView rank_item_score = (TextView) convertView.findViewById(R.id.rank_item_score);
		rank_item_score.setText(String.valueOf(user.getPoint()));
		
		
		// All three colours are set in both branches because rows are reused. Without the else, a
		// row that once showed the current user would stay red. getCurrentUser().getUid() must be
		// non-null here.
		if(app.getCurrentUser().getUid().equals(user.getUid())){
			rank_item_sort.setTextColor(Color.RED);
			rank_item_name.setTextColor(Color.RED);
			rank_item_score.setTextColor(Color.RED);
		}else{
			rank_item_sort.setTextColor(0xff676767);
			rank_item_name.setTextColor(Color.BLACK);
			rank_item_score.setTextColor(0xff18a4de);
		}
				
		return convertView;
	}
}
