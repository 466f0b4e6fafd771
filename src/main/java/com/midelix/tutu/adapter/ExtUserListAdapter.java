/*
 * Binds extended user records to list rows showing the avatar, nickname, hometown city, school and
 * vocation, read from the ExtUser and its nested User.
 */
package com.midelix.tutu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midelix.tutu.activity.R;
import com.midelix.tutu.bean.ExtUser;

public class ExtUserListAdapter extends BaseCacheListAdapter<ExtUser> {

    private LayoutInflater mInflater;

    public ExtUserListAdapter(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.list_item_extuser, null);

        ExtUser user = getItem(position);
        ImageView image_default_avatar = (ImageView) convertView.findViewById(R.id.image_default_avatar);
        // An empty avatar URL sets the default avatar directly. setCacheImage does the same for an
        // empty URL, so both branches end at the placeholder in that case.
        if (!TextUtils.isEmpty(user.getUser().getSavatar())) {
            setCacheImage(image_default_avatar, user.getUser().getSavatar(), R.drawable.img_default_avatar_small);
        } else {
            image_default_avatar.setImageResource(R.drawable.img_default_avatar_small);
        }

        TextView text_user_name = (TextView) convertView.findViewById(R.id.text_user_name);
        text_user_name.setText(user.getUser().getNickname());

        TextView text_user_home = (TextView) convertView.findViewById(R.id.text_user_home);
        text_user_home.setText(user.getUser_hometowncity());

        TextView text_user_school = (TextView) convertView.findViewById(R.id.text_user_school);
        text_user_school.setText(user.getUser_school());

        TextView text_user_vocation = (TextView) convertView.findViewById(R.id.text_user_vocation);
        text_user_vocation.setText(user.getUser_vocation());
        return convertView;
    }
}
