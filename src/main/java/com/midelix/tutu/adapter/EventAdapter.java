/*
 * Maps each Event to a row of two text views. A recycled row is reused as given and refilled with
 * the new event.
 */
package com.midelix.tutu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.bean.Event;

/**
 * Lists events with their title and body. Taps are handled by the list's item click listener.
 */
public class EventAdapter extends BaseListAdapter<Event> {

    private LayoutInflater layoutInflater;

    public EventAdapter(Context context) {
        super(context);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = layoutInflater.inflate(R.layout.list_item_event, null);
        Event event = getItem(position);

        // Both views are looked up again on every call, since no holder is kept in the row.
        TextView event_title = (TextView) convertView.findViewById(R.id.event_title);
        TextView event_body = (TextView) convertView.findViewById(R.id.event_body);
        event_title.setText(event.getTitle());
        event_body.setText(event.getBody());

        return convertView;
    }
}
