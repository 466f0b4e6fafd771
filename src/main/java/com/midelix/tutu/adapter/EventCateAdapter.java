/*
 * Lists a venue's event categories, each row showing the category name and the title and body of
 * its first event. Tapping the header opens VenueEventListActivity for the whole category with its
 * id, name and the venue. Tapping the event area opens EventActivity for that first event. The
 * venue given at construction is added to every screen launched from here.
 */
package com.midelix.tutu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.venue.EventActivity;
import com.midelix.tutu.activity.venue.VenueEventListActivity;
import com.midelix.tutu.bean.EventCate;
import com.midelix.tutu.bean.Venue;

public class EventCateAdapter extends BaseCacheListAdapter<EventCate> {

    private LayoutInflater layoutInflater;
    private Activity curContext;
    private Venue curVenue;

    public EventCateAdapter(Activity context, Venue venue) {
        super(context);
        this.curContext = context;
        this.curVenue = venue;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = layoutInflater.inflate(R.layout.venue_event_cate, null);
        EventCate eventCate = getItem(position);

        TextView venue_event_cate_title = (TextView) convertView.findViewById(R.id.venue_event_cate_title);
        TextView event_title = (TextView) convertView.findViewById(R.id.event_title);
        TextView event_body = (TextView) convertView.findViewById(R.id.event_body);


        RelativeLayout venue_event_cate_layout = (RelativeLayout) convertView.findViewById(R.id.venue_event_cate_layout);
        LinearLayout venue_event_layout = (LinearLayout) convertView.findViewById(R.id.venue_event_layout);

        venue_event_cate_title.setText(eventCate.getCateName());
        event_title.setText(eventCate.getCateFirstEvent().getTitle());
        event_body.setText(eventCate.getCateFirstEvent().getBody());

        // Copied into final locals so the header listener keeps this row's category even after the
        // recycled view is bound to another item, until the next bind sets new listeners.
        final int cateId = eventCate.getCateId();
        final String cateName = eventCate.getCateName();

        venue_event_cate_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(curContext, VenueEventListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("cateid", cateId);
                bundle.putString("catename", cateName);
                bundle.putSerializable("venue", curVenue);
                intent.putExtras(bundle);
                curContext.startActivity(intent);
            }
        });

        // Like the header listener, this one is replaced on every bind, so a tap always opens the
        // event of the category the row currently shows.
        venue_event_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(curContext, EventActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("venue", curVenue);
                // eventCate is captured from this bind, so the event opened is the first event of
                // the category this listener was set for.
                bundle.putSerializable("event", eventCate.getCateFirstEvent());
                intent.putExtras(bundle);
                curContext.startActivity(intent);
            }
        });

        return convertView;
    }
}
