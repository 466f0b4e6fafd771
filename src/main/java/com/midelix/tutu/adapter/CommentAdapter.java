/*
 * Binds comments to list rows showing the author's avatar, nickname, comment text and time, and
 * opens the author's profile when the nickname is tapped.
 */
package com.midelix.tutu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.activity.user.ProfileActivity;
import com.midelix.tutu.bean.Comment;

public class CommentAdapter extends BaseCacheListAdapter<Comment> {

    private LayoutInflater layoutInflater;
    private Activity activity;

    public CommentAdapter(Context context) {
        super(context);
        // The context must be an Activity, because the cast throws for any other context; it is
        // used to start ProfileActivity.
        this.activity = (Activity) context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = layoutInflater.inflate(R.layout.list_item_comment, null);
        Comment comment = getItem(position);

        ImageView image_default_avatar = (ImageView) convertView.findViewById(R.id.image_default_avatar);
        setCacheImage(image_default_avatar, comment.getUser().getSavatar(), R.drawable.img_default_avatar_small);

        TextView text_user_name = (TextView) convertView.findViewById(R.id.text_user_name);
        text_user_name.setText(comment.getUser().getNickname());
        // Each bind sets a new listener, replacing the one from the recycled row's previous item.
        // The listener looks the item up by position when clicked and passes that comment's User
        // as the "user" extra.
        text_user_name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ProfileActivity.class);
                intent.putExtra("user", getItem(position).getUser());
                activity.startActivity(intent);
            }
        });

        TextView text_post_body = (TextView) convertView.findViewById(R.id.text_post_body);
        text_post_body.setText(comment.getText());

        TextView text_create_on = (TextView) convertView.findViewById(R.id.text_create_on);
        text_create_on.setText(comment.getTime());

        return convertView;
    }

}
